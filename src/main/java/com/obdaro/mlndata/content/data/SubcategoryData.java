/*
 * Gson target for a subcategory object, adding feed, device and display fields to the shared ones.
 * The getters, not the fields, apply the defaults, so code reading the fields directly would see
 * nulls.
 */
package com.obdaro.mlndata.content.data;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The raw JSON of a subcategory: its type id, feed path(s), devices and flags. Lists are never
 * null, item count defaults to 0 and ads to enabled.
 */
public class SubcategoryData extends ContentStructureElementData {
    @Expose
    private String pushAudienceId;
    /**
     * The single path and mergePaths are stored apart; combining them is left to the reader.
     */
    @Expose
    private String path;
    @Expose
    private List<String> mergePaths;
    @Expose
    private List<String> devices;
    @Expose
    private String type;
    @Expose
    private String metered;
    @Expose
    private String defaultImage;
    /**
     * Boxed types let the getters tell a missing key from an explicit 0 or false.
     */
    @Expose
    private Integer itemCount;
    @Expose
    private Boolean enableAds;

    public String getPushAudienceId() {
        return pushAudienceId;
    }

    public String getPath() {
        return path;
    }

    public List<String> getMergePaths() {
        return mergePaths == null ? ImmutableList.<String>of() : mergePaths;
    }

    public List<String> getDevices() {
        return devices == null ? ImmutableList.<String>of() : devices;
    }

    public String getType() {
        return type;
    }

    public String getMetered() {
        return metered;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public Integer getItemCount() {
        return itemCount == null ? 0 : itemCount;
    }

    public Boolean getEnableAds() {
        // A missing key enables ads; only an explicit false disables them.
        return enableAds == null ? Boolean.TRUE : enableAds;
    }
}
