/*
 * A top-level content node that adds a type code and an ordered subcategory list to
 * ContentStructureElement. CategoryType is kept only in source, so it marks ints for readers and
 * tools and has no effect at run time.
 */
package com.obdaro.mlndata.content;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * A top-level section of the app's content, holding its subcategories in display order. Equal ids
 * mean the same category.
 */
public interface Category extends ContentStructureElement {
    /** The normal, top-level category type; the home screens keep only these. */
    int TYPE_NORMAL = 1;

    /** Marks an int that holds a category type such as {@link #TYPE_NORMAL}. */
    @Retention(RetentionPolicy.SOURCE)
    @interface CategoryType {
    }

    /**
     * BaseCategory returns this already filtered and sorted.
     */
    List<Subcategory> getSubcategories();

    @CategoryType
    int getType();
}
