/*
 * Gives read-only access to one ad count of a session: how many times the banner ad rotated.
 */
package com.obdaro.android.mln.session;

/**
 * The ad counts of a session.
 */
public interface AdMetricCounter {

    int getBannerAdRotations();
}
