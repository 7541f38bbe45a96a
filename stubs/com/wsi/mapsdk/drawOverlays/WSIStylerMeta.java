// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.drawOverlays.WSIStylerMeta (not served by Maven
// Central): global drawing settings.
package com.wsi.mapsdk.drawOverlays;

public final class WSIStylerMeta {
    /** Whether values are drawn in English (imperial) units. */
    public static boolean englishUnits;

    private WSIStylerMeta() {}
}
