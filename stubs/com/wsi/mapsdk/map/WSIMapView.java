// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.map.WSIMapView (not served by Maven
// Central): a plain FrameLayout that draws no map. It is never authorized
// nor ready, so it never calls back that the map is ready and the radar screen stays without layers.
package com.wsi.mapsdk.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WSIMapView extends FrameLayout {
    /** Told when a map view is ready; the stand-in never is. */
    public interface OnMapReadyCallback {
        void onMapReady(WSIMapView mapView);
    }

    private final WSIMap wsiMap = new WSIMap();

    public WSIMapView(Context context) { super(context); }

    public WSIMapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public static void setApiKey(Context context, String apiKey) {}

    public static void initBeforeCreate(Context context) {}

    public static boolean isAuthorized() { return false; }

    public boolean isReady() { return false; }

    public WSIMap getWsiMap() { return wsiMap; }

    public void setOnMapReadyCallback(OnMapReadyCallback callback) {}

    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onStop() {}

    public void onDestroy() {}

    public void onLowMemory() {}
}
