// Stand-in for Baron VelocityWeather's com.baronservices.velocityweather.Map.WeatherMapExt (not
// served by Maven Central): the controller of a WeatherMapView. It draws nothing: it reports the map
// ready, then loaded, on the main looper, and keeps the settings and tile layers it is given.
package com.baronservices.velocityweather.Map;

import android.content.Context;

import com.baronservices.velocityweather.Map.TileProductLayer.TileProductLayer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WeatherMapExt {
    private int mapType = GoogleMap.MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 1f);
    private boolean legendViewVisible;
    private boolean nwsAlertPolygonsEnabled;
    private boolean loaded;
    private final List<Layer> layers = new ArrayList<>();

    public WeatherMapExt(WeatherMapView mapView, Context context, WeatherMap.OnCreateWeatherMapListener listener) {
        mapView.post(() -> {
            listener.onWeatherMapReady();
            loaded = true;
            listener.onWeatherMapLoaded(null);
        });
    }

    public boolean isLoaded() { return loaded; }

    /**
     * Listeners set here and below are dropped and never called, whereas the SDK reports long
     * clicks, timeline changes and product instances to them.
     */
    public void setOnWeatherMapLongClickListener(WeatherMap.OnWeatherMapLongClickListener listener) {}

    public void setOnWeatherMapDelegate(WeatherMap.OnWeatherMapDelegate delegate) {}

    public void setOnWeatherMapProductInstancesListener(WeatherMap.OnWeatherMapProductInstancesListener listener) {}

    public void setRefreshPeriod(int minutes) {}

    public boolean isLegendViewVisible() { return legendViewVisible; }

    public void showLegendView() { legendViewVisible = true; }

    public void hideLegendView() { legendViewVisible = false; }

    /**
     * No animation runs, and the progress listener is never called.
     */
    public void startAnimation(WeatherMap.AnimationLoadingProgressListener listener) {}

    public void stopAnimation() {}

    /** One of GoogleMap.MAP_TYPE_*. */
    public int getMapType() { return mapType; }

    public void setMapType(int mapType) { this.mapType = mapType; }

    public CameraPosition getCameraPosition() { return cameraPosition; }

    public void moveCamera(LatLng target, float zoom) { cameraPosition = CameraPosition.fromLatLngZoom(target, zoom); }

    public void setLayersOpacity(float opacity) {}

    public boolean getNwsAlertPolygonsEnabled() { return nwsAlertPolygonsEnabled; }

    public void setNwsAlertPolygonsEnabled(boolean enabled) { nwsAlertPolygonsEnabled = enabled; }

    /**
     * Keeps only a layer for the code and ignores the other arguments, which the SDK uses to draw
     * the tiles.
     */
    public void addTileProduct(String code, String config, float opacity, float timestep, boolean animated, float zIndex) {
        layers.add(new TileProductLayer(code));
    }

    public void addMapProduct(Product product, float opacity) {}

    public Collection<Layer> getLayersByType(Class<?> type) {
        List<Layer> found = new ArrayList<>();
        for (Layer layer : layers) if (type.isInstance(layer)) found.add(layer);
        return found;
    }

    public void removeTileProduct(TileProductLayer layer) { layers.remove(layer); }

    public void removeMapProduct(Product product) {}

    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    /** The map's built-in products, each known by its code. The stand-in offers none. */
    public enum Product {
        ;

        public String getCode() { return name(); }
    }
}
