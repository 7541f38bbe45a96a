// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.map.WSIMapView (not served by Maven
// Central): a plain FrameLayout that draws no map. It is authorized once given a non-empty API key,
// and ready at once: the ready callback comes on the main looper after it is set.
package com.wsi.mapsdk.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class WSIMapView extends FrameLayout {
    /** Told when a map view is ready. */
    public interface OnMapReadyCallback {
        void onMapReady(WSIMapView mapView);
    }

    private static String apiKey;
    private final WSIMap wsiMap = new WSIMap();

    public WSIMapView(Context context) { super(context); }

    public WSIMapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public static void setApiKey(Context context, String apiKey) { WSIMapView.apiKey = apiKey; }

    public static void initBeforeCreate(Context context) {}

    public static boolean isAuthorized() { return apiKey != null && !apiKey.isEmpty(); }

    public boolean isReady() { return true; }

    public WSIMap getWsiMap() { return wsiMap; }

    public void setOnMapReadyCallback(OnMapReadyCallback callback) { post(() -> callback.onMapReady(this)); }

    /**
     * Every lifecycle call from here on does nothing in this stub, while the SDK's map view needs
     * them passed on to run its map.
     */
    public void onCreate(Bundle savedInstanceState) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onStop() {}

    public void onDestroy() {}

    public void onLowMemory() {}
}
