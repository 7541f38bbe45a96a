/*
 * Converts raw category data into sorted, filtered categories. Builder sets the flags and device
 * list, and build copies them into a converter that never changes afterwards. convert builds each
 * category with keepSubcategory as its subcategory test, drops empty categories when asked, and
 * sorts the rest by Category's natural order. A converter holds no mutable state, so one instance
 * can convert any number of lists.
 */
package com.obdaro.mlndata.content.warden;

import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.data.CategoryData;
import com.obdaro.mlndata.content.impl.BaseCategory;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Turns the raw category tree of the content file into categories and subcategories, sorted by
 * order then id, and drops what this app cannot show: subcategories for none of the given devices,
 * of unknown type, radar (when unsupported), "dead" ones (a feed type with no feed path), and
 * categories left empty.
 */
public class CategoryConverter {
    /** Types that show a feed and so are dead without a path. */
    private static final Set<SubcategoryType> FEED_TYPES = EnumSet.of(SubcategoryType.ARTICLE_STREAM,
            SubcategoryType.MULTI_SLIDESHOW, SubcategoryType.ARTICLE, SubcategoryType.WEB_VIEW,
            SubcategoryType.SLIDESHOW, SubcategoryType.VIDEO, SubcategoryType.LIVE_VIDEO_STREAM,
            SubcategoryType.AUDIO_STREAM);

    /**
     * Copied from the builder at build time, so later builder calls do not change a converter that
     * is already built.
     */
    private final boolean filterDead;
    private final boolean filterEmpty;
    private final ImmutableSet<String> deviceTypes;
    private final boolean filterUnknown;
    private final boolean filterUnsupportedRadar;

    private CategoryConverter(Builder builder) {
        this.filterDead = builder.filterDead;
        this.filterEmpty = builder.filterEmpty;
        this.deviceTypes = builder.deviceTypes;
        this.filterUnknown = builder.filterUnknown;
        this.filterUnsupportedRadar = builder.filterUnsupportedRadar;
    }

    /** The categories that survive the filters, in order. */
    public List<Category> convert(List<CategoryData> data) {
        // Wraps the private test as a Guava predicate so that BaseCategory can receive it.
        Predicate<Subcategory> keep = new Predicate<Subcategory>() {
            @Override
            public boolean apply(Subcategory sub) {
                return keepSubcategory(sub);
            }
        };
        List<Category> categories = new ArrayList<>();
        for (CategoryData categoryData : data) {
            // The category receives keep at construction; the emptiness check that follows reads
            // its subcategories only afterwards.
            Category category = new BaseCategory(categoryData, keep);
            if (!filterEmpty || !category.getSubcategories().isEmpty()) {
                categories.add(category);
            }
        }
        // Sorting after filtering keeps dropped categories out of the comparisons, and the
        // immutable copy stops callers from changing the result.
        return ImmutableList.copyOf(Ordering.natural().sortedCopy(categories));
    }

    private boolean keepSubcategory(Subcategory sub) {
        SubcategoryType type = sub.getSubcategoryType();
        // The type tests run before the device test, which returns early, so a subcategory must
        // pass every enabled type test before its devices matter.
        if (filterUnknown && type == SubcategoryType.UNKNOWN) {
            return false;
        }
        if (filterUnsupportedRadar && type == SubcategoryType.RADAR) {
            return false;
        }
        // Dead means a feed type with an empty path set; types outside FEED_TYPES are kept even
        // without any path.
        if (filterDead && FEED_TYPES.contains(type) && sub.getPaths().isEmpty()) {
            return false;
        }
        // An empty device set turns the device filter off; otherwise one supported device is
        // enough. Example: with devices {phone, tablet}, a subcategory supporting only tablet is
        // kept.
        if (!deviceTypes.isEmpty()) {
            for (String device : deviceTypes) {
                if (sub.supportsDevice(device)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /** Chooses the filters; all are off by default. */
    public static class Builder {
        private boolean filterDead;
        private boolean filterEmpty;
        /**
         * Empty by default, which accepts every device.
         */
        private ImmutableSet<String> deviceTypes = ImmutableSet.of();
        private boolean filterUnknown;
        private boolean filterUnsupportedRadar;

        /** Drops subcategories of a feed type that have no feed path. */
        public Builder filterDead(boolean filter) {
            this.filterDead = filter;
            return this;
        }

        /** Drops categories that have no subcategory left. */
        public Builder filterEmpty(boolean filter) {
            this.filterEmpty = filter;
            return this;
        }

        /** Keeps only subcategories that support at least one of these devices. */
        public Builder filterDeviceTypes(String... deviceIds) {
            // Replaces any earlier list; calling with no ids turns device filtering off again, and
            // a null id makes ImmutableSet.copyOf throw NullPointerException.
            this.deviceTypes = ImmutableSet.copyOf(deviceIds);
            return this;
        }

        /** Drops subcategories of {@link SubcategoryType#UNKNOWN} type. */
        public Builder filterUnknown(boolean filter) {
            this.filterUnknown = filter;
            return this;
        }

        /** Drops radar subcategories, for apps that cannot show radar. */
        public Builder filterUnsupportedRadar(boolean filter) {
            this.filterUnsupportedRadar = filter;
            return this;
        }

        public CategoryConverter build() {
            // The converter copies the current settings, so one builder can build several
            // converters as its settings change.
            return new CategoryConverter(this);
        }
    }
}
