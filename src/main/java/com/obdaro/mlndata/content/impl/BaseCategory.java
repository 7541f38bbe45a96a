/*
 * Builds a Category from its raw CategoryData, all in the constructor. Each subcategory entry
 * becomes a BaseSubcategory whose parent is this category. The predicate decides which ones stay,
 * and the rest are sorted by their natural order into an immutable list. Each subcategory receives
 * this before the subcategories field is assigned, so it must not read the parent's subcategories
 * while being built.
 */
package com.obdaro.mlndata.content.impl;

import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.data.CategoryData;
import com.obdaro.mlndata.content.data.SubcategoryData;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.List;

/**
 * Category built from CategoryData: its subcategories are built with it as parent, kept when they
 * pass the given filter, and sorted by order then id. Categories are equal when their ids are.
 */
public class BaseCategory extends BaseContentStructureElement implements Category {
    private final int type;
    private final List<Subcategory> subcategories;

    public BaseCategory(CategoryData data) {
        // Keeps every subcategory.
        this(data, Predicates.<Subcategory>alwaysTrue());
    }

    public BaseCategory(CategoryData data, Predicate<? super Subcategory> keep) {
        super(data);
        // type is set before any subcategory is built with this as its parent.
        this.type = data.getType();
        List<Subcategory> subs = new ArrayList<>();
        for (SubcategoryData subData : data.getSubcategories()) {
            Subcategory sub = new BaseSubcategory(this, subData);
            if (keep.apply(sub)) {
                subs.add(sub);
            }
        }
        // Ordering.natural uses compareTo from ContentStructureElement, that is order then id.
        // ImmutableList.copyOf makes the result unmodifiable.
        this.subcategories = ImmutableList.copyOf(Ordering.natural().sortedCopy(subs));
    }

    @Override
    public List<Subcategory> getSubcategories() {
        return subcategories;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        // Any Category with the same id is equal, whatever its type or subcategories.
        return o instanceof Category && getId().equals(((Category) o).getId());
    }

    @Override
    public int hashCode() {
        // Defers to the base class, which must hash by id to stay consistent with this equals.
        return super.hashCode();
    }

    @Override
    public String toString() {
        // Only the subcategory count is printed, not the list.
        return super.toStringHelper(this).add("type", type).add("subcategories", subcategories.size()).toString();
    }
}
