/*
 * Holds the data for one category tile in a content stream. fromCategory builds it from a
 * Category, targeting a navigation URI made from the category id. The caller supplies the width,
 * the wide flag and the position. The wide flag is the only mutable field: setWide changes it, and
 * isFlexible always reports true.
 */
package com.obdaro.android.mln.app.ui.stream.data;

import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.uri.MlnNavUri;
import com.obdaro.mlndata.content.uri.MlnUri;
import com.ixrotor.android.mln.streams.adapter.StreamData;
import com.ixrotor.android.mln.streams.util.StreamDataUtils;

public class CategoryTileData implements StreamData, StreamData.Flexible {

    public static CategoryTileData fromCategory(Category category, int width, boolean wide, int position) {
        return new CategoryTileData(width,
                category.getName(),
                category.getDescription(),
                category.getImageUrl(),
                new MlnNavUri(category.getId()),
                wide,
                position);
    }

    /**
     * Values meant for the position field; fromCategory passes position through unchecked.
     */
    public static final int positionCenter = 0;
    public static final int positionLeft = 1;
    public static final int positionRight = 2;

    @SuppressWarnings("FieldCanBeLocal")
    private final int width;

    private final String title;
    private final String description;
    private final String imageUrl;
    private final MlnUri targetUri;
    private boolean wideMode;
    private final int position;

    public CategoryTileData(final int width,
                            final String title,
                            final String description,
                            final String imageUrl,
                            final MlnUri targetUri,
                            final boolean wide,
                            final int position) {
        this.width = width;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.targetUri = targetUri;
        this.wideMode = wide;
        this.position = position;
    }

    @Override
    public String getId() {
        final String id = this.targetUri.toString();
        // Appends the wide flag to the target URI string, so one category gets different ids in
        // wide and narrow form, and calling setWide changes the id.
        return id + this.wideMode;
    }

    public int getWidth() {
        return this.width;
    }

    @Override
    public boolean isWide() {
        return this.wideMode;
    }

    @Override
    public void setWide(final boolean val) {
        this.wideMode = val;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public MlnUri getTargetUri() {
        return targetUri;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return StreamDataUtils.toStringHelper(this)
                .add("title", getTitle())
                .add("target", getTargetUri())
                .toString();
    }

    @Override
    public boolean isFlexible() {
        return true;
    }

}
