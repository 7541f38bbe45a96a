/*
 * Holds one category tile's display values and pushes them into a TileView when one is attached,
 * then sends navigation requests to that view. The view is held only through a weak reference that
 * attachView sets and detach clears, so launchNavigation does nothing before attach, after detach,
 * or once the view has been garbage-collected. The nested Factory builds presenters from
 * CategoryTileData and accepts an item only when the item's wide flag matches its own mode.
 */
package com.obdaro.android.mln.app.ui.stream.presenters;

import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.ixrotor.android.mln.streams.adapter.ListPresenter;
import com.ixrotor.android.mln.streams.adapter.StreamAdapter;

import java.lang.ref.WeakReference;

public class CategoryTilePresenter implements ListPresenter<CategoryTilePresenter.TileView> {

    private final int width;
    private final String title;
    private final String description;
    private final String imageUrl;
    private final boolean wide;
    private final MlnUri targetUri;
    private final int position;

    /**
     * Starts as an empty reference rather than null, so get() can be called before any attach
     * without a null check on the field.
     */
    private WeakReference<TileView> viewRef = new WeakReference<>(null);

    public CategoryTilePresenter(
            int width,
            String title,
            String description,
            String imageUrl,
            boolean wide,
            MlnUri target,
            int position
    ) {
        this.width = width;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.wide = wide;
        this.targetUri = target;
        this.position = position;
    }

    public static CategoryTilePresenter fromData(CategoryTileData data) {
        return new CategoryTilePresenter(
                data.getWidth(),
                data.getTitle(),
                data.getDescription(),
                data.getImageUrl(),
                data.isWide(),
                data.getTargetUri(),
                data.getPosition());
    }

    public void launchNavigation() {
        // The reference is read once into a local, so the view cannot be cleared between the null
        // check and the call.
        TileView view = viewRef.get();
        if (view != null) {
            view.navigateToCategory(targetUri);
        }
    }

    @Override
    public void attachView(TileView view) {
        viewRef = new WeakReference<>(view);
        view.setWidth(width);
        view.setTitle(title);
        view.setDescription(description);
        view.setImage(imageUrl);
        view.setWide(wide);
        view.setPosition(position);
        // The tint is read from the app-wide tinter each time a view attaches, not when the
        // presenter is built.
        view.setTint(MobileLocalNews.getAppThemeTinter().getColor());
    }

    @Override
    public void detach() {
        // A new empty reference replaces the old one, so later launchNavigation calls find null
        // and return.
        viewRef = new WeakReference<>(null);
    }

    @Override
    public Class<CategoryTilePresenter.TileView> getViewType() {
        return CategoryTilePresenter.TileView.class;
    }

    public static class Factory implements StreamAdapter.PresenterFactory<CategoryTileData,CategoryTilePresenter.TileView,CategoryTilePresenter> {
        private final boolean wideMode;

        public Factory(boolean wideMode) {
            this.wideMode = wideMode;
        }

        @Override
        public boolean canCreate(CategoryTileData data) {
            // A factory built with false rejects data whose isWide() is true, and the reverse also
            // holds; createPresenter does not repeat this check.
            return data.isWide() == wideMode;
        }

        @Override
        public CategoryTilePresenter createPresenter(CategoryTileData data) {
            return CategoryTilePresenter.fromData(data);
        }
    }

    public interface TileView {

        void setWidth(int width);

        void setTitle(String title);

        void setDescription(String description);

        void setImage(String imageUrl);

        void setWide(boolean wide);

        void setPosition(int position);

        void setTint(int color);

        void navigateToCategory(MlnUri uri);
    }

}
