// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.markers.WSIMarkerViewOptions (not served by Maven
// Central): the icon and place of a marker to add.
package com.wsi.mapsdk.markers;

import android.graphics.Bitmap;

import com.wsi.mapsdk.utils.WLatLng;

public final class WSIMarkerViewOptions {
    private WLatLng position;

    /**
     * The icon is dropped in this stub; the SDK keeps it for the marker.
     */
    public WSIMarkerViewOptions icon(Bitmap icon) { return this; }

    public WSIMarkerViewOptions position(WLatLng position) {
        this.position = position;
        return this;
    }

    public WLatLng getPosition() { return position; }
}
