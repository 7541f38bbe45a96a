// Stand-in for Baron VelocityWeather's com.baronservices.velocityweather.Core.ProductInstance (not
// served by Maven Central): one time step of a weather product. The stand-in map has none.
package com.baronservices.velocityweather.Core;

public final class ProductInstance {
    private ProductInstance() {}
}
