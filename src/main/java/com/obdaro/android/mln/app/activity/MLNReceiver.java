/*
 * Broadcast receiver for one action. clearPushIntent builds an explicit intent carrying a push
 * type and an optional title. onReceive uses that intent to drop the title, or every title, from
 * the stored unread push titles through Persistence.
 */
package com.obdaro.android.mln.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.Persistence;
import com.obdaro.android.mln.content.data.PushType;

/**
 * The app's own broadcasts (not exported): a notification swiped away clears its title from the
 * unread push titles of its type, or all of them when it carries no title (a summary).
 */
public class MLNReceiver extends BroadcastReceiver {

    private static final String TAG = "MLNReceiver";
    /**
     * The keys are prefixed with TAG, giving MLNReceiver.ACTION_CLEAR_PUSH and so on.
     */
    private static final String ACTION_CLEAR_PUSH = TAG + ".ACTION_CLEAR_PUSH";
    private static final String EXTRA_PUSH_TYPE = TAG + ".EXTRA_PUSH_TYPE";
    private static final String EXTRA_TITLE = TAG + ".EXTRA_TITLE";

    public static Intent clearPushIntent(Context context, PushType type, @Nullable String title) {
        // The explicit component targets this class. PushType goes in as a Serializable extra, and
        // a null title is stored as a null extra.
        return new Intent(context, MLNReceiver.class)
                .setAction(ACTION_CLEAR_PUSH)
                .putExtra(EXTRA_PUSH_TYPE, type)
                .putExtra(EXTRA_TITLE, title);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_CLEAR_PUSH.equals(intent.getAction())) {
            return;
        }
        final PushType type = (PushType) intent.getSerializableExtra(EXTRA_PUSH_TYPE);
        // A missing or null type leaves the stored titles untouched.
        if (type == null) {
            return;
        }
        final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(context);
        final String title = intent.getStringExtra(EXTRA_TITLE);
        if (title == null) {
            Persistence.clearUnreadPushTitles(prefs, type);
        } else {
            Persistence.removeUnreadPushTitle(prefs, type, title);
        }
    }
}
