// Stand-in for Amazon Publisher Services' com.amazon.device.ads.DTBAdSize (not served by Maven
// Central): a slot and its size in a bid request.
package com.amazon.device.ads;

import org.json.JSONObject;

public class DTBAdSize {
    /**
     * Discards its arguments; the SDK's DTBAdSize keeps them.
     */
    public DTBAdSize(int width, int height, String slotUuid) {}

    public void setPubSettings(JSONObject pubSettings) {}

    /** A video slot of the player's size. */
    public static class DTBVideo extends DTBAdSize {
        public DTBVideo(int width, int height, String slotUuid) { super(width, height, slotUuid); }
    }
}
