/*
 * Gathers stateless article helpers. getShareData backs hasShareData, calculateVersionChecksum
 * gives an order-free fingerprint of a feed, and compare sets the feed order.
 */
package com.obdaro.mlndata.content.util;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.impl.Shareable;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for articles: their natural order, sharing, and a checksum that tells whether a feed
 * changed.
 */
public final class Articles {
    private Articles() {
    }

    /** What to share for {@code article}: its title and link; null when it has no link. */
    public static Shareable.Share getShareData(Article article) {
        // Null and empty links both mean there is nothing to share; the title may still be null in
        // the Share built below.
        if (Strings.isNullOrEmpty(article.getLink())) {
            return null;
        }
        return new Shareable.Share(article.getTitle(), article.getLink());
    }

    public static boolean hasShareData(Article article) {
        return getShareData(article) != null;
    }

    /**
     * A checksum over each article's guid and pubEpoch. It ignores the order of the articles, so
     * the same articles always give the same checksum.
     */
    public static String calculateVersionChecksum(Iterable<Article> articles) {
        List<String> keys = new ArrayList<>();
        for (Article article : articles) {
            // A null pubEpoch is written as the text null, and an article listed twice adds two
            // keys, so duplicates change the checksum.
            keys.add(article.getGuid() + "@" + article.getPubEpoch());
        }
        // Sorting the keys removes order: articles a@100 and b@200, in either order, join to the
        // same text before hashing.
        String joined = Joiner.on('\n').join(Ordering.natural().sortedCopy(keys));
        return Hashing.sha256().hashString(joined, StandardCharsets.UTF_8).toString();
    }

    /** The natural order of articles: newest first (a missing pubEpoch counts as 0), then by guid. */
    public static int compare(Article a, Article b) {
        long epochA = a.getPubEpoch() == null ? 0L : a.getPubEpoch();
        long epochB = b.getPubEpoch() == null ? 0L : b.getPubEpoch();
        // epochB comes first to sort descending: a at 200 and b at 100 give compare(100, 200),
        // which is negative, so a sorts first. Equal epochs fall back to ascending guid, with a
        // null guid treated as empty.
        return ComparisonChain.start()
                .compare(epochB, epochA)
                .compare(Strings.nullToEmpty(a.getGuid()), Strings.nullToEmpty(b.getGuid()))
                .result();
    }
}
