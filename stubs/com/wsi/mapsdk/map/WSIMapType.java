// Stand-in for the WSI (The Weather Company) map SDK's com.wsi.mapsdk.map.WSIMapType (not served by Maven
// Central): the base map styles (labels: strings "wsi_MapType_<name>").
package com.wsi.mapsdk.map;

public enum WSIMapType {
    LIGHT
}
