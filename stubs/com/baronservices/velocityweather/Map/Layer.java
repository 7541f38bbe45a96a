// Stand-in for Baron VelocityWeather's com.baronservices.velocityweather.Map.Layer (not served by
// Maven Central): a layer drawn over the weather map.
package com.baronservices.velocityweather.Map;

public abstract class Layer {
    protected Layer() {}
}
