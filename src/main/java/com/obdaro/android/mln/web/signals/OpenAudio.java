/*
 * Turns an open-audio signal into the start of an AudioService playlist. The current article's
 * playable audio is gathered first, and the signal's index is checked against only those entries.
 * Audio from the other supplied articles is then appended, and the playlist intent starts at that
 * index. handleIntent starts this as a service, not an activity.
 */
package com.obdaro.android.mln.web.signals;

import android.content.Context;
import android.content.Intent;

import com.obdaro.android.mln.audio.AudioService;
import com.obdaro.android.mln.audio.data.PlayableAudioEntry;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.impl.MediaEntry;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.obdaro.mlndata.content.uri.MlnNavUri;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays an article's audio through the {@link AudioService}. The playlist holds the current
 * article's audio first (the index picks among these), then the audio of the other given articles.
 */
public class OpenAudio extends OpenSignal {
    /**
     * Position among the current article's playable audio entries, which are also the first
     * entries of the playlist.
     */
    private final int index;

    public OpenAudio(int index) {
        this.index = index;
    }

    @Override
    public void handleIntent(Context context, Intent intent) {
        context.startService(intent);
    }

    /**
     * Absent without a current article and subcategory, or when the index is not one of the
     * current article's audio items.
     */
    @Override
    public Optional<Intent> getIntent(Context context, Subcategory currentSubcategory, Article currentArticle,
                                      ImmutableList<Article> supplimentalArticles) {
        if (currentSubcategory == null || currentArticle == null) {
            return Optional.absent();
        }
        final List<PlayableAudioEntry> entries = new ArrayList<>();
        addEntries(entries, currentSubcategory, currentArticle);
        // Checked before the supplemental articles are added, so the index can never select
        // another article's audio; e.g. with two current entries, index 2 gives absent however
        // many entries would follow.
        if (index < 0 || index >= entries.size()) {
            return Optional.absent();
        }
        if (supplimentalArticles != null) {
            for (Article article : supplimentalArticles) {
                // Skips the current article by its guid so that its audio is not queued twice;
                // null elements of the list are passed over.
                if (article != null && !Strings.nullToEmpty(article.getGuid()).equals(currentArticle.getGuid())) {
                    addEntries(entries, currentSubcategory, article);
                }
            }
        }
        return Optional.of(AudioService.newPlaylistIntent(context, entries, index));
    }

    /**
     * Adds one entry per audio item that has a non-empty url, in the article's media order. All
     * entries share the article's thumbnail and author, and a nav location built from the
     * subcategory's parent, the subcategory and the article guid.
     */
    private static void addEntries(List<PlayableAudioEntry> entries, Subcategory subcategory, Article article) {
        final MlnNavUri location = new MlnNavUri(subcategory.getParent().getId(), subcategory.getId(), article.getGuid());
        for (MediaItem item : article.getMedia(MediaItem.MediaType.AUDIO)) {
            final MediaEntry entry = item.getEntry();
            if (entry == null || Strings.isNullOrEmpty(entry.getUrl())) {
                continue;
            }
            // An entry without a title takes the article's title.
            final String title = Strings.isNullOrEmpty(entry.getTitle()) ? article.getTitle() : entry.getTitle();
            entries.add(new PlayableAudioEntry(entry.getUrl(), article.getThumbnailImage(), article.getAuthor(), title,
                    subcategory, location));
        }
    }
}
