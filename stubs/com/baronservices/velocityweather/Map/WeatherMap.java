// Stand-in for Baron VelocityWeather's com.baronservices.velocityweather.Map.WeatherMap (not served
// by Maven Central): the listener types of a weather map.
package com.baronservices.velocityweather.Map;

import com.baronservices.velocityweather.Core.ProductInstance;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Holds only listener interfaces; the private constructor keeps other classes from creating an
 * instance.
 */
public final class WeatherMap {
    private WeatherMap() {}

    public interface OnCreateWeatherMapListener {
        void onWeatherMapReady();

        void onWeatherMapLoaded(Throwable throwable);
    }

    public interface AnimationLoadingProgressListener {
        void onProgressChanged(int progress);
    }

    public interface OnWeatherMapDelegate {
        void onTimelineStateChanged(int state, ProductInstance instance, int progress);
    }

    public interface OnWeatherMapProductInstancesListener {
        void onProductInstancesUpdate(Layer layer, List<ProductInstance> productInstances);
    }

    public interface OnWeatherMapLongClickListener {
        void onWeatherMapLongClick(LatLng location);
    }
}
