// Stand-in for Google Play services' SupportMapFragment (a renderer is not rebuilt): a support
// library fragment showing a plain view; getMapAsync callbacks get the map on the main looper once
// the view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (map != null)
            deliver();
    }

    private void deliver() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                while (map != null && !waiting.isEmpty())
                    waiting.remove(0).onMapReady(map);
            }
        });
    }
}
