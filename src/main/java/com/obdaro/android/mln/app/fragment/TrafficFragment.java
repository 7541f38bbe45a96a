/*
 * Shows the traffic subcategory in a MapView embedded in the fragment's layout. Unlike a map
 * fragment, a MapView needs each lifecycle event passed to it, so every callback here forwards its
 * event while mapView is set. The field is set in onCreateView and cleared in onDestroyView. The
 * map arrives asynchronously, and once it is ready it turns traffic on and moves the camera a
 * single time.
 */
package com.obdaro.android.mln.app.fragment;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.categoryviewer.SubcategoryBaseFragment;
import com.obdaro.android.mln.databinding.FragmentTrafficBinding;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.uri.MlnNavUri;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

/**
 * The TRAFFIC subcategory page: a Google map with its traffic layer on, centred on the user's
 * detected location when there is one.
 */
public class TrafficFragment extends SubcategoryBaseFragment {

    /** Close enough to read the traffic on the roads around the user. */
    private static final float TRAFFIC_ZOOM = 12f;

    /**
     * Non-null only between onCreateView and onDestroyView; every forwarding call checks it.
     */
    @Nullable
    private MapView mapView;

    public static TrafficFragment newInstance(MlnNavUri uri) {
        final TrafficFragment fragment = new TrafficFragment();
        // createArguments comes from SubcategoryBaseFragment and stores the uri in the arguments.
        fragment.setArguments(createArguments(uri));
        return fragment;
    }

    @Override
    protected SubcategoryType getSubcatType() {
        return SubcategoryType.TRAFFIC;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final FragmentTrafficBinding binding = FragmentTrafficBinding.inflate(inflater, container, false);
        mapView = binding.mapview;
        // Receives the state written by onSaveInstanceState, so the map can restore its camera and
        // other state.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(map -> {
            map.setTrafficEnabled(true);
            // Read only when the map is ready: with no location, the camera stays at the map's
            // default, and a location detected later does not move it.
            final Location location = MobileLocalNews.getDetectedLocation();
            if (location != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(location.getLatitude(), location.getLongitude()), TRAFFIC_ZOOM));
            }
        });
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapView != null) mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onResume();
    }

    @Override
    public void onPause() {
        // Pause and stop are forwarded before super, the reverse of start and resume.
        if (mapView != null) mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mapView != null) mapView.onStop();
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // The fragment can outlive its view, for example on the back stack, so the map is
        // destroyed with the view and the field is nulled; later callbacks then skip it.
        if (mapView != null) mapView.onDestroy();
        mapView = null;
        super.onDestroyView();
    }
}
