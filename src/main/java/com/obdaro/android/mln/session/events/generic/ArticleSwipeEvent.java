/*
 * Makes a fixed generic event, passing "Content", "Article Swipe" and null to
 * GenericRecordableEvent; only the timestamp varies.
 */
package com.obdaro.android.mln.session.events.generic;

import org.threeten.bp.Instant;

/**
 * The user swiped from one article to the next.
 */
public class ArticleSwipeEvent extends GenericRecordableEvent {

    public ArticleSwipeEvent(Instant timestamp) {
        super(timestamp, "Content", "Article Swipe", null);
    }
}
