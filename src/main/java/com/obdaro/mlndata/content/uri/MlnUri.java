/*
 * Defines what every MLN URI offers: a string form plus one optional filter per content level.
 * MlnUris applies these filters from categories down to articles, and a null filter passes
 * everything at its level.
 */
package com.obdaro.mlndata.content.uri;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;

import java.io.Serializable;

import rx.functions.Func1;

/**
 * An address of content inside the app (a category, subcategory, article or media item), given as
 * filters over the content tree. Its string form starts with {@link MlnUris#getUriPrefix()}.
 */
public interface MlnUri extends Serializable {
    /**
     * The form that MlnUris.tryParseUri and the Gson adapter read back.
     */
    String asStringUrl();

    /** May be null. */
    MediaFilter getMediaFilter();

    /** Null when categories are not filtered. */
    Func1<Category, Boolean> getCategoryFilter();

    /** Null when subcategories are not filtered. */
    Func1<Subcategory, Boolean> getSubcategoryFilter();

    /** Null when articles are not filtered. */
    Func1<Article, Boolean> getArticleFilter();
}
