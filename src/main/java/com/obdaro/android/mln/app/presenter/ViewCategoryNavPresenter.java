/*
 * Matches a stored target uri against the served categories each time a view attaches.
 * setNavigation and updateTargetUri store the target, attachView stores the view and resolves at
 * once, and detachView only forgets the view. Resolution reads the content retriever's categories
 * synchronously, so it needs loaded content, and it calls exactly one of the view's three methods.
 */
package com.obdaro.android.mln.app.presenter;

import androidx.annotation.Nullable;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.obdaro.mlndata.content.util.RxDataUtils;
import com.google.common.collect.FluentIterable;

/**
 * Resolves the category viewer's target uri to a category and subcategory of the served content
 * whenever its view attaches, and tells the view which to show or that the target is gone. The
 * view keeps the presenter's target up to date as the user changes pages.
 */
public class ViewCategoryNavPresenter {

    /** The category viewer screen. */
    public interface CategoryView {
        void configureForCategory(Category category, Subcategory subcategory);

        void onCategoryNotFound(MlnUri uri);

        void onSubcategoryNotFound(MlnUri uri);
    }

    private MlnUri targetUri;
    @Nullable
    private CategoryView view;

    /** The screen's launch target. */
    public void setNavigation(MlnUri uri) {
        targetUri = uri;
    }

    /** The page now shown; a later attach resolves this one instead of the launch target. */
    public void updateTargetUri(MlnUri uri) {
        targetUri = uri;
    }

    public void attachView(CategoryView view) {
        this.view = view;
        resolve(view);
    }

    public void detachView() {
        view = null;
    }

    /**
     * Matching has two steps: first the earliest category, in served order, that passes the uri's
     * category filter, then the earliest of its subcategories that passes the subcategory filter.
     * For example, a uri whose category matches but whose subcategory matches none of that
     * category's subcategories ends in onSubcategoryNotFound.
     */
    private void resolve(CategoryView view) {
        final MlnUri uri = targetUri;
        final Category category = FluentIterable.from(MobileLocalNews.getContentRetriever().getCategories())
                .firstMatch(RxDataUtils.filterAsPredicate(uri.getCategoryFilter())).orNull();
        if (category == null) {
            view.onCategoryNotFound(uri);
            return;
        }
        final Subcategory subcategory = FluentIterable.from(category.getSubcategories())
                .firstMatch(RxDataUtils.filterAsPredicate(uri.getSubcategoryFilter())).orNull();
        if (subcategory == null) {
            view.onSubcategoryNotFound(uri);
            return;
        }
        view.configureForCategory(category, subcategory);
    }
}
