// Stand-in for the Nativo SDK's net.nativo.sdk.ntvcore.NtvAdData (not served by Maven Central): an
// ad's data around its raw JSON. The stand-in SDK delivers no ads, so an NtvAdData never has ad
// content: its fields are null and its type is none.
package net.nativo.sdk.ntvcore;

import org.json.JSONObject;

public final class NtvAdData {
    private final JSONObject rawContent;
    private String sectionUrl;

    private NtvAdData(JSONObject rawContent) { this.rawContent = rawContent; }

    /** An ad from its raw JSON; null gives an ad without content. */
    public static NtvAdData initWithAdContent(JSONObject content) {
        return new NtvAdData(content != null ? content : new JSONObject());
    }

    public JSONObject getRawContent() { return rawContent; }

    public boolean isAdContentAvailable() { return false; }

    public String getSectionUrl() { return sectionUrl; }

    public void setSectionUrl(String sectionUrl) { this.sectionUrl = sectionUrl; }

    public NtvAdType getAdType() { return null; }

    public String getSponsoredArticleURL() { return null; }

    public String getTitle() { return null; }

    public String getAuthorName() { return null; }

    public String getAuthorImageURL() { return null; }

    public String getPreviewImageURL() { return null; }

    public String getPreviewText() { return null; }

    public enum NtvAdType {
        NATIVE,
        CLICK_OUT
    }

    /** The layout template of an ad. */
    public enum NtvAdTemplateType {
    }
}
