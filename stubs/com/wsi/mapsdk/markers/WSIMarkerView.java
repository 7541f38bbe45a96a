// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.markers.WSIMarkerView (not served by Maven
// Central): a marker on the map, with a place and an opacity (animated by
// name, "opacity"). The stand-in map draws it nowhere.
package com.wsi.mapsdk.markers;

import com.wsi.mapsdk.utils.WLatLng;

public final class WSIMarkerView {
    private WLatLng position;
    private float opacity = 1f;

    public WSIMarkerView(WLatLng position) { this.position = position; }

    public WLatLng getPosition() { return position; }

    public void setPosition(WLatLng position) { this.position = position; }

    public void setOpacity(float opacity) { this.opacity = opacity; }
}
