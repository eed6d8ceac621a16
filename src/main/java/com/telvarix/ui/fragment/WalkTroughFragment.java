/*
 * Shows one walkthrough page by inflating the fragment_walktrough layout. setPosition lets the
 * fragment's creator store a page index in the position field.
 */
package com.telvarix.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvarix.R;

public class WalkTroughFragment extends Fragment {

    public void setPosition(int position) {
        this.position = position;
    }

    private int position;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_walktrough, container, false);
    }
}
