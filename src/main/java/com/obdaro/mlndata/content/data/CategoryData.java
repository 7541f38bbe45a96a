/*
 * Gson target for one category object of the content file; BaseCategory reads it to build the
 * category and its subcategories.
 */
package com.obdaro.mlndata.content.data;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The raw JSON of a category: its type and its subcategory nodes.
 */
public class CategoryData extends ContentStructureElementData {
    @Expose
    private int type = 1;
    @Expose
    private List<SubcategoryData> subcategories;

    public int getType() {
        return type;
    }

    /** Never null. */
    public List<SubcategoryData> getSubcategories() {
        return subcategories == null ? ImmutableList.<SubcategoryData>of() : subcategories;
    }
}
