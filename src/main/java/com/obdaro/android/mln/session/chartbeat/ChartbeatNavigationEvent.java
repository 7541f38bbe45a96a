/*
 * Holds the two names an event implements so Chartbeat can tell which screen the user moved to.
 */
package com.obdaro.android.mln.session.chartbeat;

/**
 * An event of moving to a screen that Chartbeat tracks: a category, a subcategory in it, or (both
 * null) the front page.
 */
public interface ChartbeatNavigationEvent {

    String getCategoryName();

    String getSubcategoryName();
}
