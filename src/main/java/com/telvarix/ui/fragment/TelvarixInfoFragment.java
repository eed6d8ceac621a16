/*
 * Shows the organization's address, fax, phone and email, and its location on a map. Loading waits
 * until the fragment first becomes visible: setUserVisibleHint starts the details request once,
 * guarded by isLoad. The reply JSON is parsed into an Organization. udpateOrganizationInfo fills
 * the text views, stores the coordinates from GoogleAddress in lat and lon, and, when Play
 * services is available, adds a SupportMapFragment under map_root and requests the map. onMapReady
 * later reads lat and lon to place the marker and move the camera.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.Organization;
import com.telvarix.data.rest.InstitueRestService;
import com.telvarix.util.Telvarix;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class TelvarixInfoFragment extends Fragment
        implements OnMapReadyCallback {

    private TextView txtAddress, txtFax, txtEmail, txtPhone;
    /**
     * Written by udpateOrganizationInfo before the map is requested, and read by onMapReady.
     */
    private double lat, lon;
    private Context mContext;
    /**
     * Set after the first visible call even when offline, so later visibility changes do not
     * request the details again.
     */
    private boolean isLoad = false;

    /**
     * When offline it does nothing and shows no dialog; otherwise the parsed Organization goes to
     * udpateOrganizationInfo.
     */
    private void getOrganizationDetailes() {
        if (Telvarix.IsConnected(getActivity())) {

            new InstitueRestService(getActivity()).GetOrganizationDetails(new InstitueRestService.OrganizationDetails() {

                @Override
                public void error(int errorCode) {
                    Toast.makeText(
                            mContext,
                            getString(R.string.invalid_data),
                            Toast.LENGTH_LONG).show();
                }

                @Override
                public void onOrganizationDetailsReady(String data) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<Organization>() {
                    }.getType();
                    Organization organization = gson.fromJson(data, type);
                    udpateOrganizationInfo(organization);
                    Log.d("checking", "update finished");
                }

                @Override
                public void success(String data) {
                }

                @Override
                public void unAuthorized() {

                }
            });
        }
    }


    protected void udpateOrganizationInfo(Organization organization) {
        Log.d("checking", "updating org info");
        txtAddress.setText(organization.Address);
        txtFax.setText(organization.Fax);
        txtPhone.setText(organization.Phone);
        txtEmail.setText(organization.Email);

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // The availability result decides below whether the map is added or the
        // update_google_play_service toast is shown.
        int resultCode =
                apiAvailability.isGooglePlayServicesAvailable(getActivity());

        // GoogleAddress holds "latitude,longitude"
        String[] address = organization.GoogleAddress.split(",");
        // For example "12.5,45.25" gives lat 12.5 and lon 45.25; the text fields are filled
        // whatever the split yields.
        lat = Double.parseDouble(address[0]);
        lon = Double.parseDouble(address[1]);

        Log.d("checking", lat + " " + lon);

        if (resultCode == ConnectionResult.SUCCESS) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction =
                    getChildFragmentManager().beginTransaction();
            // The child fragment manager places the map inside this fragment's map_root container.
            fragmentTransaction.add(R.id.map_root, mapFragment);
            fragmentTransaction.commit();

            // The fields lat and lon are already set at this point, so onMapReady, called back on
            // this fragment, finds them.
            mapFragment.getMapAsync(this);

        } else {
            Toast.makeText(mContext, R.string.update_google_play_service, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View RootView = inflater.inflate(R.layout.fragment_telvarix_info,
                container, false);

        // The application context is kept for the toasts in the error path and the Play services
        // message.
        mContext = getActivity().getApplicationContext();
        txtAddress = RootView.findViewById(R.id.txvAddress);

        txtFax = RootView.findViewById(R.id.txtfax);
        txtPhone = RootView.findViewById(R.id.txttel);
        txtEmail = RootView.findViewById(R.id.txtemail);

        return RootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!isLoad) {
                getOrganizationDetailes();
                isLoad = true;
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng location = new LatLng(lat, lon);

        // The marker is titled app_name_en and uses the launcher icon; showInfoWindow opens its
        // label right away.
        googleMap.addMarker(new MarkerOptions()
                .position(location)
                .title(getResources().getString(R.string.app_name_en))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher))).showInfoWindow();

        // The camera moves, with animation, to the marker at zoom level 14.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 14));
    }
}
