/*
 * Provides category helpers: a Guava function that FluentIterable uses to flatten categories into
 * subcategories, as MlnUris.getSubcategory does, and an Rx filter by category type.
 */
package com.obdaro.mlndata.content.util;

import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.google.common.base.Function;

import rx.functions.Func1;

/**
 * Helpers for lists of categories.
 */
public final class Categories {
    private Categories() {
    }

    /** A category's subcategories, for {@code FluentIterable.transformAndConcat}. */
    public static final Function<Category, Iterable<Subcategory>> TO_SUBCATS = new Function<Category, Iterable<Subcategory>>() {
        @Override
        public Iterable<Subcategory> apply(Category category) {
            return category.getSubcategories();
        }
    };

    /** Keeps categories whose type is one of {@code types}. */
    public static Func1<Category, Boolean> getTypeFilter(@Category.CategoryType final int... types) {
        return new Func1<Category, Boolean>() {
            @Override
            public Boolean call(Category category) {
                // A linear scan over the given types; called with no types, the filter rejects
                // every category.
                for (int type : types) {
                    if (category.getType() == type) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
