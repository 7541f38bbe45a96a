// Stand-in for Baron VelocityWeather's com.baronservices.velocityweather.Map.WeatherMapView (not
// served by Maven Central): a plain FrameLayout holding a Google Maps MapView with the id named
// "wm_WeatherMapView_GoogleMapView" (when the app's resources define it). Lifecycle calls do
// nothing; no map is loaded.
package com.baronservices.velocityweather.Map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapView;

public class WeatherMapView extends FrameLayout {
    public WeatherMapView(Context context) {
        super(context);
        addGoogleMapView(context);
    }

    public WeatherMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addGoogleMapView(context);
    }

    private void addGoogleMapView(Context context) {
        MapView googleMapView = new MapView(context);
        int id = getResources().getIdentifier("wm_WeatherMapView_GoogleMapView", "id", context.getPackageName());
        if (id != 0) googleMapView.setId(id);
        addView(googleMapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onCreate(Bundle savedInstanceState) {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    public void onLowMemory() {}
}
