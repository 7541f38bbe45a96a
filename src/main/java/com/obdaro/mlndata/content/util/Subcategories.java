/*
 * Builds Rx type filters for subcategories, and the nav URI that addresses a subcategory through
 * its parent's id.
 */
package com.obdaro.mlndata.content.util;

import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.content.uri.MlnNavUri;
import com.obdaro.mlndata.content.uri.MlnUri;

import java.util.Arrays;
import java.util.List;

import rx.functions.Func1;

/**
 * Helpers for subcategories.
 */
public final class Subcategories {
    private Subcategories() {
    }

    /** Keeps subcategories whose type is one of {@code types}. */
    public static Func1<Subcategory, Boolean> getTypeFilter(SubcategoryType... types) {
        // With no types given, every subcategory is rejected.
        final List<SubcategoryType> wanted = Arrays.asList(types);
        return new Func1<Subcategory, Boolean>() {
            @Override
            public Boolean call(Subcategory subcategory) {
                return wanted.contains(subcategory.getSubcategoryType());
            }
        };
    }

    /** The navigation URI of {@code subcategory} inside its parent. */
    public static MlnUri getUri(Subcategory subcategory) {
        // Needs a parent: a subcategory whose getParent returns null makes this throw
        // NullPointerException. The URI has no article, so it resolves to the subcategory itself.
        return new MlnNavUri(subcategory.getParent().getId(), subcategory.getId());
    }
}
