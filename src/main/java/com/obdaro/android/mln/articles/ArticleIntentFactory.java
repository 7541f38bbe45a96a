/*
 * Turns one media item of an article into an Intent that opens the matching viewer. The public
 * entry points check the arguments and the requested position against the article's media of one
 * type. Only then do they hand off to createIntent, which picks a gallery, a single image viewer
 * or a fullscreen video screen. Each call returns an Optional that is absent when the position is
 * out of range, the type has no media, or the type is neither image nor video.
 */
package com.obdaro.android.mln.articles;

import android.content.Context;
import android.content.Intent;

import com.obdaro.android.mln.features.gallery.view.activities.GalleryActivity;
import com.obdaro.android.mln.features.gallery.view.activities.ImageViewerActivity;
import com.obdaro.android.mln.video.FullscreenVideoViewerActivity;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.impl.MediaEntry;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.obdaro.mlndata.content.uri.MlnNavUri;
import com.obdaro.mlndata.content.util.Articles;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

public class ArticleIntentFactory {
    /**
     * Uses the article's primary media type and its first item. The article is checked here
     * because its primary type is read before the shared checks in getInteractionIntent run.
     */
    public static Optional<Intent> getFirstInteractionIntent(Context context, Category category, Subcategory subcategory, Article article) {
        Preconditions.checkNotNull(article);
        MediaItem.MediaType primaryMediaType = article.getPrimaryMediaType();
        return getInteractionIntent(context, category, subcategory, article, primaryMediaType, 0);
    }

    public static Optional<Intent> getFirstInteractionIntent(Context context, Category category, Subcategory subcategory, Article article, MediaItem.MediaType mediaType) {
        return getInteractionIntent(context, category, subcategory, article, mediaType, 0);
    }

    public static Optional<Intent> getInteractionIntent(Context context,
                                                        Category category,
                                                        Subcategory subcategory,
                                                        Article article,
                                                        MediaItem.MediaType mediaType,
                                                        int mediaPosition) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(article);
        Preconditions.checkNotNull(mediaType);
        // Negative positions are rejected before the media list is read.
        if (mediaPosition < 0) {
            return Optional.absent();
        }
        Iterable<MediaItem> media = article.getMedia(mediaType);
        // Positions at or past the end give absent: with two media items, position 1 passes and
        // position 2 is absent.
        if (Iterables.isEmpty(media) || mediaPosition >= Iterables.size(media)) {
            return Optional.absent();
        }
        // createIntent returns null for types other than IMAGE and VIDEO, and fromNullable turns
        // that into absent.
        return Optional.fromNullable(createIntent(context, category, subcategory, article, mediaType, mediaPosition));
    }

    /**
     * Relies on getInteractionIntent's checks having passed, so images.get(mediaPosition) stays in
     * range. Category and subcategory are dereferenced here for their ids.
     */
    private static Intent createIntent(Context context,
                                       Category category,
                                       Subcategory subcategory,
                                       Article article,
                                       MediaItem.MediaType mediaType,
                                       int mediaPosition) {
        MlnNavUri mlnUri = new MlnNavUri(category.getId(), subcategory.getId(), article.getGuid());
        Intent intent = null;
        if (MediaItem.MediaType.IMAGE.equals(mediaType)) {
            ImmutableList<MediaItem> images = ImmutableList.copyOf(article.getMedia(MediaItem.MediaType.IMAGE));
            MediaItem mediaItem = images.get(mediaPosition);
            MediaEntry mediaEntry = mediaItem.getEntry();
            // With more than one image, the gallery opens for the whole article whatever the
            // position; three images at position 2 still give the gallery intent. Only a lone
            // image opens the viewer, with that image's URL and description plus the article's
            // share data, title and author.
            if (images.size() > 1) {
                intent = GalleryActivity.newIntent(context, mlnUri,  false);
            } else {
                String mediaUrl = mediaEntry.getUrl();
                ImageViewerActivity.ImageData imageData = new ImageViewerActivity.ImageData(mediaUrl,
                        Articles.getShareData(article),
                        article.getTitle(),
                        mediaEntry.getDescription(),
                        article.getAuthor());
                intent = ImageViewerActivity.newIntentWithTransition(context, mlnUri, imageData);
            }
        } else if (MediaItem.MediaType.VIDEO.equals(mediaType)) {
            // Video opens by the article URI alone; mediaPosition is not passed on.
            intent = FullscreenVideoViewerActivity.newIntent(context, mlnUri);
        }
        return intent;
    }
}
