// Stand-in for Baron VelocityWeather's
// com.baronservices.velocityweather.Map.TileProductLayer.TileProductLayer (not served by Maven
// Central): a tiled weather product layer, known by its product code.
package com.baronservices.velocityweather.Map.TileProductLayer;

import com.baronservices.velocityweather.Map.Layer;

public final class TileProductLayer extends Layer {
    private final String productCode;

    public TileProductLayer(String productCode) { this.productCode = productCode; }

    public String getProductCode() { return productCode; }
}
