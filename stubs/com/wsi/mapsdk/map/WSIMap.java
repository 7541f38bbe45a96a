// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.map.WSIMap (not served by Maven
// Central): the map of a WSIMapView. It offers one raster layer, "Radar" (no legend), and no overlays;
// it keeps the settings and markers it is given, draws nothing, and tells its delegate when the display mode changes.
package com.wsi.mapsdk.map;

import android.graphics.PointF;

import com.weather.pangea.geom.LatLng;
import com.wsi.mapsdk.markers.WSIMarkerView;
import com.wsi.mapsdk.markers.WSIMarkerViewOptions;
import com.wsi.mapsdk.utils.WCameraPosition;
import com.wsi.mapsdk.utils.WLatLngBounds;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class WSIMap {
    private final EventBus eventBus = new EventBus();
    private final List<WSIMarkerView> markers = new ArrayList<>();
    private final List<WSIMapRasterLayer> rasterLayers = Collections.singletonList(new WSIMapRasterLayer() {
        @Override public String getName() { return "Radar"; }

        @Override public String getLegendName(WSIMapRasterLayerTimeDisplayMode mode, boolean englishUnits) { return ""; }
    });
    private WSIMapDelegate delegate;
    private WSIMapRasterLayer activeRasterLayer;
    private WSIMapRasterLayerTimeDisplayMode activeRasterLayerTimeDisplayMode = WSIMapRasterLayerTimeDisplayMode.PAST;

    WSIMap() {}

    /** The bus the map posts its events on, such as MapLongTouchEvent. */
    public EventBus getEventBus() { return eventBus; }

    public void setDelegate(WSIMapDelegate delegate) { this.delegate = delegate; }

    public List<WSIMapRasterLayer> getAvailableRasterLayers() { return rasterLayers; }

    public List<WSIMapGeoOverlay> getAllGeoOverlays() { return Collections.emptyList(); }

    /**
     * The camera does not move in this stub, unlike a real map, so nothing the app reads back
     * reflects the position.
     */
    public void moveCamera(WCameraPosition position) {}

    public void setMapType(WSIMapType mapType) {}

    public WSIMapRasterLayer getActiveRasterLayer() { return activeRasterLayer; }

    public void setActiveRasterLayer(WSIMapRasterLayer layer, WSIMapView mapView) { activeRasterLayer = layer; }

    public void setActiveRasterLayerTransparency(WSIMapRasterLayer layer, int transparencyPercent) {}

    public void setActiveRasterLayerTilesTime(long timeMillis, WSIMapSelectMode selectMode) {}

    public WSIMapRasterLayerTimeDisplayMode getActiveRasterLayerTimeDisplayMode() {
        return activeRasterLayerTimeDisplayMode;
    }

    public void setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode mode) {
        activeRasterLayerTimeDisplayMode = mode;
    }

    public void setFrameLimitForLooping(int frameLimit) {}

    public void setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode mode) {
        if (delegate != null) delegate.onActiveRasterLayerDataDisplayModeChanged(mode);
    }

    public WSIMarkerView addMarker(WSIMarkerViewOptions options) {
        WSIMarkerView marker = new WSIMarkerView(options.getPosition());
        markers.add(marker);
        return marker;
    }

    public void removeMarker(WSIMarkerView markerView) { markers.remove(markerView); }

    /** The markers on the map. */
    public List<WSIMarkerView> getMarkers() { return Collections.unmodifiableList(markers); }

    /** The map's visible area; null, since nothing is drawn. */
    public WLatLngBounds getScreenBounds() { return null; }

    /** The screen point of a location; the origin, since nothing is drawn. */
    public PointF convertToScreenLocation(LatLng latLng) { return new PointF(); }
}
