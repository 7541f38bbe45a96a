// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.map.WSIMap (not served by Maven
// Central): the map of a WSIMapView. It has no layers nor overlays, keeps the
// settings it is given, and places markers nowhere.
package com.wsi.mapsdk.map;

import android.graphics.PointF;

import com.weather.pangea.geom.LatLng;
import com.wsi.mapsdk.markers.WSIMarkerView;
import com.wsi.mapsdk.markers.WSIMarkerViewOptions;
import com.wsi.mapsdk.utils.WCameraPosition;
import com.wsi.mapsdk.utils.WLatLngBounds;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

public final class WSIMap {
    private final EventBus eventBus = new EventBus();
    private WSIMapRasterLayer activeRasterLayer;
    private WSIMapRasterLayerTimeDisplayMode activeRasterLayerTimeDisplayMode = WSIMapRasterLayerTimeDisplayMode.PAST;

    WSIMap() {}

    /** The bus the map posts its events on, such as MapLongTouchEvent. */
    public EventBus getEventBus() { return eventBus; }

    public void setDelegate(WSIMapDelegate delegate) {}

    public List<WSIMapRasterLayer> getAvailableRasterLayers() { return Collections.emptyList(); }

    public List<WSIMapGeoOverlay> getAllGeoOverlays() { return Collections.emptyList(); }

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

    public void setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode mode) {}

    public WSIMarkerView addMarker(WSIMarkerViewOptions options) { return new WSIMarkerView(options.getPosition()); }

    public void removeMarker(WSIMarkerView markerView) {}

    /** The map's visible area; null, since nothing is drawn. */
    public WLatLngBounds getScreenBounds() { return null; }

    /** The screen point of a location; the origin, since nothing is drawn. */
    public PointF convertToScreenLocation(LatLng latLng) { return new PointF(); }
}
