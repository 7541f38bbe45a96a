/*
 * Holds the article details an event exposes for Chartbeat: link, title, author and section.
 */
package com.obdaro.android.mln.session.chartbeat;

/**
 * An article view that Chartbeat tracks.
 */
public interface ChartbeatArticleEvent {

    String getLink();

    String getTitle();

    String getAuthor();

    String getSection();
}
