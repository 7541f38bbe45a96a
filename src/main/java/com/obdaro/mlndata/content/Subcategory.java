/*
 * A content screen that is both a tree node and a FeedPathProvider, so the content source can
 * fetch its articles straight from it. It also points back to its parent Category. Its push info
 * and ad and meter flags tell the screens how to treat its articles.
 */
package com.obdaro.mlndata.content;

import com.obdaro.mlndata.content.data.PushInfo;

import java.util.Set;

/**
 * A screen of content inside a {@link Category}: its type decides how it is shown and its feed
 * paths where its articles come from.
 */
public interface Subcategory extends ContentStructureElement, FeedPathProvider {
    /** Bit mask of the devices it is meant for (iphone 1, android 2, ipad 4, ott 8). */
    int getSupportedDevices();

    SubcategoryType getSubcategoryType();

    boolean isMetered();

    Category getParent();

    /** The push topic of this subcategory, or null when it has none. */
    PushInfo getPushInfo();

    String getDefaultImage();

    int getItemCount();

    boolean isAdEnabled();

    boolean supportsDevice(String deviceTypeId);

    @Override
    Set<String> getPaths();

    @Override
    String getHashCodeForSet();
}
