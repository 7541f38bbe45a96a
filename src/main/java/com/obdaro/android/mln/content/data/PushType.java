/*
 * Categories of push notification, each carrying a wire key, a display name, a notification icon
 * and a stacked icon; parse maps incoming keys back to a category, with OTHER as the fallback.
 */
package com.obdaro.android.mln.content.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.content.navigation.NotificationIds;
import com.google.common.base.Strings;

public enum PushType {
    WEATHER("wx", "Weather", R.drawable.weather_icn, R.drawable.weather_stack_icn),
    NEWS("news", "News", R.drawable.notification_icn, R.drawable.notification_stack_icn),
    OTHER("other", "Other", R.drawable.notification_icn, R.drawable.notification_stack_icn);

    public int getIcon() {
        return icon;
    }

    public int getStackIcon() {
        return stackIcon;
    }

    final String key;
    final String prettyName;
    final int icon;
    final int stackIcon;

    public String getKey() {
        return key;
    }

    PushType(@NonNull String key, @NonNull String name, int icon, int stackIcon) {
        this.key = key;
        this.prettyName = name;
        this.icon = icon;
        this.stackIcon = stackIcon;
    }

    public String getPrettyName() {
        return prettyName;
    }

    /**
     * Derived from the ordinal, so reordering the constants changes their IDs. Example: NEWS, at
     * ordinal 1, passes 1.
     */
    public int getNotificationId() { return NotificationIds.MLN_PUSH_NOTIFICATION.getId(ordinal()); }

    /**
     * Null, empty and unknown keys such as "sports" all give OTHER. Matching is case-sensitive, so
     * "WX" also gives OTHER, and "other" reaches OTHER through the default branch.
     */
    public static PushType parse(@Nullable String typeKey) {
        if (Strings.isNullOrEmpty(typeKey)) {
            return OTHER;
        }
        switch (typeKey) {
            case "wx":
                return PushType.WEATHER;
            case "news":
                return PushType.NEWS;
            default:
                return OTHER;
        }
    }
}
