/*
 * Builds a subcategory from its data object on top of the shared element fields. The constructor
 * derives optional push info, a set of feed paths, a device bitmask, a type and a metered flag,
 * then the getters serve them. Paths are kept in a FeedPathContainer that also receives the push
 * info. Device checks test single bits of the mask that convertDevicesToMask builds.
 */
package com.obdaro.mlndata.content.impl;

import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.ChannelType;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.data.PushInfo;
import com.obdaro.mlndata.content.data.SubcategoryData;
import com.obdaro.mlndata.content.util.StringUtils;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Set;

public class BaseSubcategory extends BaseContentStructureElement implements Subcategory {
    private final PushInfo pushInfo;
    private final FeedPathContainer pathContainer;
    private final int supportedDevices;
    private final SubcategoryType type;
    private final boolean metered;
    private final Category parent;
    private final String defaultImage;
    private final int itemCount;
    private final boolean enableAds;

    public BaseSubcategory(Category parent, SubcategoryData data) {
        super(data);
        // Push info exists only when the data carries a push audience id; otherwise it stays null
        // and is passed to the path container as null.
        PushInfo pushInfo = null;
        if (data.getPushAudienceId() != null) {
            pushInfo = new PushInfo(data.getPushAudienceId(), ChannelType.TOPIC, data.getName());
        }
        this.pushInfo = pushInfo;
        // A non-empty single path wins, and the merge paths are copied only when the path is null
        // or empty. For example, path "" with merge paths [a, b] gives [a, b]. Guava's copyOf
        // throws on a null list or a null element.
        ImmutableList<String> paths = Strings.isNullOrEmpty(data.getPath()) ? ImmutableList.copyOf(data.getMergePaths())
                : ImmutableList.of(data.getPath());
        this.pathContainer = new FeedPathContainer(pushInfo, paths);
        this.supportedDevices = convertDevicesToMask(data.getDevices());
        this.type = SubcategoryType.getType(data.getType());
        this.metered = StringUtils.testIntegerTruth(data.getMetered());
        this.parent = parent;
        this.defaultImage = data.getDefaultImage();
        this.itemCount = data.getItemCount();
        this.enableAds = data.getEnableAds();
    }

    @Override
    public int getSupportedDevices() {
        return supportedDevices;
    }

    @Override
    public SubcategoryType getSubcategoryType() {
        return type;
    }

    @Override
    public boolean isMetered() {
        return metered;
    }

    @Override
    public Category getParent() {
        return parent;
    }

    @Override
    public PushInfo getPushInfo() {
        return pushInfo;
    }

    @Override
    public String getDefaultImage() {
        return defaultImage;
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public boolean isAdEnabled() {
        return enableAds;
    }

    @Override
    public boolean supportsDevice(String deviceTypeId) {
        boolean result = false;
        // Each known id tests its own bit: android 2, iphone 1, ipad 4. Any other id, including
        // null and ott, returns false even when bit 8 is set. For mask 3, android and iphone are
        // true and ipad is false.
        if ("android".equals(deviceTypeId)) {
            result = (supportedDevices & 2) != 0;
        } else if ("iphone".equals(deviceTypeId)) {
            result = (supportedDevices & 1) != 0;
        } else if ("ipad".equals(deviceTypeId)) {
            result = (supportedDevices & 4) != 0;
        }
        return result;
    }

    @Override
    public Set<String> getPaths() {
        return pathContainer.getPaths();
    }

    @Override
    public String getHashCodeForSet() {
        return pathContainer.getHashCodeForSet();
    }

    @Override
    public String toString() {
        return super.toStringHelper(this).add("paths", getPaths()).add("pathHash", getHashCodeForSet())
                .add("supportedDevices", getSupportedDevices()).add("type", getSubcategoryType())
                .add("metered", isMetered()).add("pushInfo", getPushInfo()).toString();
    }

    // Bits: iphone = 1, android = 2, ipad = 4, ott = 8.
    public static int convertDevicesToMask(List<String> devices) {
        // A null list throws at isEmpty. Unknown names are ignored, and a duplicate only sets the
        // same bit again. For example, [iphone, ipad, tv] gives 1 | 4 = 5.
        int mask = 0;
        if (!devices.isEmpty()) {
            if (devices.contains("iphone")) {
                mask |= 1;
            }
            if (devices.contains("android")) {
                mask |= 2;
            }
            if (devices.contains("ipad")) {
                mask |= 4;
            }
            if (devices.contains("ott")) {
                mask |= 8;
            }
        }
        return mask;
    }
}
