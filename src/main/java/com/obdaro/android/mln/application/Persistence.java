/*
 * Wraps SharedPreferences reads and writes behind static accessors, with one key constant per
 * setting, most of them built by prefixing TAG. Every method takes the preferences object from the
 * caller, so the class keeps no settings in memory itself and the caller decides which store is
 * used. Writes go through edit() and apply(), which updates the in-memory values at once and saves
 * to disk in the background, so a read right after a write sees the new value. Several getters
 * create and save a value on first read, so later reads stay the same: the segmentation id, the
 * sampling value, the tracking UUID and the CCPA flag. Set-valued and list-valued entries are
 * always replaced whole rather than edited in place.
 */
package com.obdaro.android.mln.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.content.data.PushType;
import com.obdaro.android.mln.push.PushUtilsKt;
import com.obdaro.android.tools.data.DataUtils;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.threeten.bp.Instant;

import timber.log.Timber;

public class Persistence {
    /**
     * Prefix for most keys; stored values live under the full key strings, so altering it leaves
     * settings saved under the old names unread.
     */
    public static final String TAG = "Persistence";
    public static final String STABLE_SEGMENTATION_ID = TAG + ".STABLE_SEGMENTATION_ID";
    public static final String APP_OPEN_COUNT = TAG + ".APP_OPEN_COUNT";
    public static final String REQUESTED_APP_REVIEW = TAG + ".REQUESTED_APP_REVIEW";
    public static final String ARTICLE_FONT_SIZE_INDEX = TAG + ".ARTICLE_FONT_SIZE_INDEX";
    public static final String GCM_PUSH_REG_ID = TAG + ".GCM_PUSH_REG_ID";

    /**
     * Gets a stable segmentation value, created once and then kept.
     *
     * @param prefs shared application settings
     * @return stable segmentation id in range [0, 100)
     */
    public static int getStableSegmentationId(SharedPreferences prefs) {
        // -1 marks an unset value. Random.nextInt(100) returns 0 to 99, so a stored id is never
        // negative and a new one is drawn only until one has been saved. Example: the first call
        // stores 42 and every later call returns 42.
        int id = prefs.getInt(STABLE_SEGMENTATION_ID, -1);
        if (id < 0) {
            id = new Random().nextInt(100);
            prefs.edit()
                    .putInt(STABLE_SEGMENTATION_ID, id)
                    .apply();
        }
        return id;
    }

    /**
     * Returns 0 until the first increment.
     */
    public static int getAppOpenCount(@NotNull SharedPreferences prefs) {
        return prefs.getInt(APP_OPEN_COUNT, 0);
    }

    public static void incrementAppOpenCount(@NotNull SharedPreferences prefs) {
        // Reading and writing are separate steps. From a stored 4 this saves 5; with nothing
        // stored it saves 1.
        int appOpenCount = getAppOpenCount(prefs);
        prefs.edit().putInt(APP_OPEN_COUNT, appOpenCount + 1).apply();
    }

    public static boolean wasReviewRequested(@NotNull SharedPreferences prefs) {
        return prefs.getBoolean(REQUESTED_APP_REVIEW, false);
    }

    public static void setReviewRequested(@NotNull SharedPreferences prefs,
                                          boolean requested) {
        prefs.edit().putBoolean(REQUESTED_APP_REVIEW, requested).apply();
    }

    /**
     * Index 0 when unset. The setter stores any int without a range check, so callers must keep it
     * within their own list of sizes.
     */
    public static int getArticleFontSizeIndex(@NotNull SharedPreferences prefs) {
        return prefs.getInt(ARTICLE_FONT_SIZE_INDEX, 0);
    }

    public static void setArticleFontSizeIndex(@NotNull SharedPreferences prefs, int index) {
        prefs.edit().putInt(ARTICLE_FONT_SIZE_INDEX, index).apply();
    }

    public static final String GCM_PUSH_REG_TIME = TAG + ".GCM_PUSH_REG_TIME";
    public static final String USER_PUSH_OPTED_IN = TAG + ".USER_PUSH_OPTED_IN";
    public static final String HAS_ONBOARDED = TAG + ".HAS_ONBOARDED";
    public static final String HAS_ONBOARDED_CHANNELS = TAG + ".HAS_ONBOARDED_CHANNELS";

    /**
     * Null when nothing is registered, or after clearPushRegistration.
     */
    public static String getPushRegistrationId(@NotNull SharedPreferences prefs) {
        return prefs.getString(GCM_PUSH_REG_ID, null);
    }

    /**
     * Returns -1 when unset, which is also what is read after clearPushRegistration removes the
     * key.
     */
    public static long getPushRegisgtrationTime(@NotNull SharedPreferences prefs) {
        return prefs.getLong(GCM_PUSH_REG_TIME, -1);
    }

    public static void setPushRegistration(@NotNull SharedPreferences prefs,
                                           @NotNull String pushId,
                                           long registrationTime) {
        // Both entries go into one editor and one apply, so they are saved together.
        prefs.edit()
                .putString(GCM_PUSH_REG_ID, pushId)
                .putLong(GCM_PUSH_REG_TIME, registrationTime).apply();
    }

    public static void clearPushRegistration(@NotNull SharedPreferences prefs) {
        prefs.edit()
                .remove(GCM_PUSH_REG_ID)
                .remove(GCM_PUSH_REG_TIME)
                .apply();
    }

    /**
     * setUserOptInStatus saves any int unchecked, so this read is the one place where values are
     * limited to the three push constants.
     */
    public static int getUserOptInStatus(@NotNull SharedPreferences prefs) {
        int accepted = prefs.getInt(USER_PUSH_OPTED_IN, PushUtilsKt.kNotYetAsked);
        // Only the values 1 and 2 are kept; any other stored value is reported as 3.
        if (accepted == PushUtilsKt.kOptedIn
                || accepted == PushUtilsKt.kOptedOut) {
            return accepted;
        } else {
            return PushUtilsKt.kNotYetAsked;
        }
    }

    public static void setUserOptInStatus(@NotNull SharedPreferences prefs, int val) {
        prefs.edit().putInt(USER_PUSH_OPTED_IN, val).apply();
    }

    /**
     * The result is a boxed Boolean, but the primitive default means it is never null.
     */
    public static Boolean hasUserOnboarded(@NotNull SharedPreferences prefs) {
        return prefs.getBoolean(HAS_ONBOARDED, false);
    }

    /**
     * Passing a null Boolean throws NullPointerException when it is unboxed for putBoolean; the
     * same holds for the other Boolean setters below.
     */
    public static void setUserHasOnboarded(@NotNull SharedPreferences prefs, Boolean onboard) {
        prefs.edit().putBoolean(HAS_ONBOARDED, onboard).apply();
    }

    public static Boolean hasUserOnboardedWithChannels(@NotNull SharedPreferences prefs) {
        return prefs.getBoolean(HAS_ONBOARDED_CHANNELS, false);
    }

    public static void setUserHasOnboardedWithChannels(@NotNull SharedPreferences prefs,
                                                       Boolean onboard) {
        prefs.edit().putBoolean(HAS_ONBOARDED_CHANNELS, onboard).apply();
    }

    public static void clearHasOnboardedPush(@NotNull SharedPreferences prefs) {
        // Each setter applies its own edit, so the two flags are written in two steps rather than
        // one.
        setUserHasOnboarded(prefs, false);
        setUserHasOnboardedWithChannels(prefs, false);
    }

    //------------------ Location

    public static final String LOCATION_PERMISSION_REQUESTED = TAG + ".LOCATION_PERMISSION_REQUESTED";
    public static final String USER_ID = TAG + ".USER_ID";
    public static final String USE_DEVICE_LOCATION = TAG + ".USE_DEVICE_LOCATION";
    public static final String SETTING_OVERRIDE_PC = TAG + ".SETTING_OVERRIDE_PC";
    public static final String SETTING_WEATHER_UNITS = TAG + ".WEATHER_UNITS";

    public static boolean getLocationPermissionRequested(@NotNull SharedPreferences prefs) {
        return prefs.getBoolean(LOCATION_PERMISSION_REQUESTED, false);
    }

    /**
     * Only ever writes true; no method here stores false, so once set the flag stays set.
     */
    public static void setLocationPermissionRequested(@NotNull SharedPreferences prefs) {
        prefs.edit().putBoolean(LOCATION_PERMISSION_REQUESTED, true).apply();
    }

    /**
     * Null until setUserId stores a value.
     */
    public static String getUserId(@NotNull SharedPreferences prefs) {
        return prefs.getString(USER_ID, null);
    }

    public static void setUserId(@NotNull SharedPreferences prefs, String userId) {
        prefs.edit().putString(USER_ID, userId).apply();
    }

    /**
     * Defaults to true, so device location is used until it is turned off.
     */
    public static boolean shouldUseDeviceLocation(@NotNull SharedPreferences prefs) {
        return prefs.getBoolean(USE_DEVICE_LOCATION, true);
    }

    public static void setUseDeviceLocation(@NotNull SharedPreferences prefs, boolean use) {
        prefs.edit().putBoolean(USE_DEVICE_LOCATION, use).apply();
    }

    /**
     * Absent while no postal code is stored under SETTING_OVERRIDE_PC.
     */
    public static Optional<String> getOverridePostalCode(@NotNull SharedPreferences prefs) {
        return Optional.fromNullable(prefs.getString(SETTING_OVERRIDE_PC, null));
    }

    //------------------ Subcategory Last Accessed

    public static final String SUBCATEGORY_LAST_ACCESSED = TAG + " .last-accessed-%s";

    /**
     * Sets the last accessed time for the given subcategory id.
     *
     * @param prefs      shared preference
     * @param id         subcategory id
     * @param accessedAt the date-time accessed
     */
    public static void setContentLastAccessed(@NotNull SharedPreferences prefs,
                                              String id, @NotNull Instant accessedAt) {
        // A null id formats as the text null, which gives every null id one shared key. Example:
        // id 42 gives the key "Persistence .last-accessed-42".
        String key = String.format(SUBCATEGORY_LAST_ACCESSED, id);
        // Stored as epoch milliseconds, so any precision below a millisecond is dropped;
        // getContentLastAccessed turns the value back into an Instant.
        prefs.edit().putLong(key, accessedAt.toEpochMilli()).apply();
    }

    public static void clearContentLastAccessed(@NotNull SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        // getAll lists every key in the store, so each one is checked against the prefix.
        Map<String, ?> map = prefs.getAll();
        // Formatting with an empty id leaves only the shared prefix "Persistence .last-accessed-",
        // which matches every key that setContentLastAccessed writes.
        String format = String.format(SUBCATEGORY_LAST_ACCESSED, "");
        for (String key : map.keySet()) {
            if (key.startsWith(format)) {
                editor.remove(key);
            }
        }
        // All removals go out in one apply; if no key matched, the edit is empty.
        editor.apply();
    }

    /**
     * Ids with nothing stored fall back to 0 millis, the Unix epoch instant, which comes before
     * any real access time.
     */
    public static Instant getContentLastAccessed(@NotNull SharedPreferences prefs, String subLastAccessedId) {
        // Return the instant for the given subcategory id.
        return Instant.ofEpochMilli(prefs.getLong(String.format(SUBCATEGORY_LAST_ACCESSED, subLastAccessedId), 0));

    }

    //------------------ Push Handling

    public static final String LAST_PUSH_OPENED = TAG + ".LAST_PUSH_OPENED";
    public static final String USER_PROMPTED_FOR_WEATHER_PUSH = TAG + ".USER_PROMPTED_FOR_WEATHER_PUSH";
    public static final String DEFERRED_UNREGISTER_PUSH = TAG + ".DEFERRED_UNREGISTER_PUSH";
    public static final String SHOULD_UNREGISTER_OLD_GCM_TOKEN = TAG + ".SHOULD_UNREGISTER_OLD_GCM_TOKEN";
    public static final String DEFERRED_REGISTER_PUSH = TAG + ".DEFERRED_REGISTER_PUSH";
    public static final String LAST_HANDLED_PUSH_UUID = TAG + ".LAST_HANDLED_PUSH_UUID";
    /**
     * %s is filled with the push type, which gives one key per type.
     */
    public static final String UNREAD_PUSH_KEY_FORMAT = TAG + ".UNREAD_PUSH_TYPE-%s";
    public static final String LAST_PUSH_SOUND = TAG + ".LAST_PUSH_SOUND";


    public static void setLastPushOpened(@NotNull SharedPreferences prefs,
                                         @NotNull Instant atTime) {
        // Saved as epoch milliseconds, so precision below a millisecond is dropped.
        prefs.edit().putLong(LAST_PUSH_OPENED, atTime.toEpochMilli()).apply();
    }

    /**
     * Falls back to the epoch instant when never set.
     */
    public static Instant getLastPushOpened(@NotNull SharedPreferences prefs) {
        return Instant.ofEpochMilli(prefs.getLong(LAST_PUSH_OPENED, 0));
    }

    /**
     * Gets a value indicating whether user has been asked if they'd like to
     * receive weather push notifications.
     *
     * @return true, if the user has been prompted; otherwise, false.
     */
    public static boolean wasUserPromptedForWeather(@NotNull SharedPreferences prefs) {
        return prefs.getBoolean(USER_PROMPTED_FOR_WEATHER_PUSH, false);
    }

    /**
     * Sets a value indicating the whether the user has been asked if they'd like to
     * receive weather push notifications.
     *
     * @param prompted a value indicating whether to record the prompt for later.
     */
    public static void setUserPromptedForWeather(@NotNull SharedPreferences prefs,
                                                 boolean prompted) {
        prefs.edit().putBoolean(USER_PROMPTED_FOR_WEATHER_PUSH, prompted).apply();
    }

    /**
     * Gets the deferred requests to unregister for push channels.
     *
     * @return set of channel ids to unregister
     */
    public static Set<String> getDeferredUnregisterRequests(@NotNull SharedPreferences prefs) {
        // The stored set must not be changed in place; callers that add channel ids build a new set
        // instead.
        return prefs.getStringSet(DEFERRED_UNREGISTER_PUSH, Collections.emptySet());
    }

    /**
     * Request to unregister from channel groups for a given channel id.
     *
     * @param channelId push channel id
     */
    public static void requestDeferredUnregister(@NotNull SharedPreferences prefs,
                                                 String channelId) {
        // A new immutable set is built from the stored one plus the channel id, since the stored set
        // must not be altered; a channel id already present is kept once.
        Set<String> requests = getDeferredUnregisterRequests(prefs);
        // ImmutableSet.Builder rejects a null channelId with NullPointerException, and in that
        // case the stored set is left unchanged.
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        builder.addAll(requests).add(channelId);
        prefs.edit().putStringSet(DEFERRED_UNREGISTER_PUSH, builder.build()).apply();
    }

    /**
     * Clears the collection of requests to unregister for channel groups.
     */
    public static void clearDeferredUnregisterRequests(@NotNull SharedPreferences prefs) {
        // Writes an empty set rather than removing the key; reads return an empty set either way.
        prefs.edit().putStringSet(DEFERRED_UNREGISTER_PUSH, Collections.emptySet()).apply();
    }

    /**
     * Requests to unregister the old GCM token.
     */
    public static void requestUnregisterOldGCMToken(@NotNull SharedPreferences prefs) {
        // Stores true explicitly, though an unset key already reads as true in
        // shouldUnregisterOldGCMToken.
        prefs.edit().putBoolean(SHOULD_UNREGISTER_OLD_GCM_TOKEN, true).apply();
    }

    /**
     * Returns true if old GCM token should be unregistered.
     *
     * @return a value indicating whether old GCM token should be unregistered.
     */
    public static boolean shouldUnregisterOldGCMToken(@NotNull SharedPreferences prefs) {
        // Defaults to true. Until clearUnregisterOldGCMToken has run, the old token is reported as
        // needing removal even if requestUnregisterOldGCMToken was never called.
        return prefs.getBoolean(SHOULD_UNREGISTER_OLD_GCM_TOKEN, true);
    }

    /**
     * Clears the request to unregister the old GCM token.
     */
    public static void clearUnregisterOldGCMToken(@NotNull SharedPreferences prefs) {
        // Writing false is the only way to turn off the true default.
        prefs.edit().putBoolean(SHOULD_UNREGISTER_OLD_GCM_TOKEN, false).apply();
    }

    /**
     * Gets the deferred requests to register for push channels.
     *
     * @return set of channel ids to register
     */
    public static Set<String> getDeferredRegistrationRequests(@NotNull SharedPreferences prefs) {
        // Returns an empty set when nothing is queued; the returned set must not be modified.
        return prefs.getStringSet(DEFERRED_REGISTER_PUSH, Collections.emptySet());
    }

    /**
     * Request to register for a given channel id to channel groups.
     *
     * @param channelId push channel id
     */
    public static void requestDeferredRegister(@NotNull SharedPreferences prefs,
                                               String channelId) {
        // Built as a new set rather than changing the stored one; adding a duplicate channel id leaves
        // the set unchanged.
        Set<String> requests = getDeferredRegistrationRequests(prefs);
        ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        builder.addAll(requests).add(channelId);
        prefs.edit().putStringSet(DEFERRED_REGISTER_PUSH, builder.build()).apply();
    }

    /**
     * Clears the collection of requests to register for channel groups.
     */
    public static void clearDeferredRegisterRequests(@NotNull SharedPreferences prefs) {
        prefs.edit().putStringSet(DEFERRED_REGISTER_PUSH, Collections.emptySet()).apply();
    }

    /**
     * Gets the last handled push uuid.
     *
     * @return push uuid
     */
    public static String getLastHandledPushUuid(@NotNull SharedPreferences prefs) {
        // Null until a push uuid has been saved.
        return prefs.getString(LAST_HANDLED_PUSH_UUID, null);
    }

    /**
     * Sets the last handled push uuid.
     *
     * @param uuid push uuid
     */
    public static void setLastHandledPushUuid(@NotNull SharedPreferences prefs,
                                              String uuid) {
        prefs.edit().putString(LAST_HANDLED_PUSH_UUID, uuid).apply();
    }

    public static List<String> getUnreadPushTitles(@NotNull SharedPreferences prefs,
                                                   @NotNull PushType type) {
        // The key carries the push type, so each type keeps its own list, stored as one JSON array
        // string.
        String json = prefs.getString(String.format(UNREAD_PUSH_KEY_FORMAT, type.toString()), null);
        ImmutableList<String> titles = ImmutableList.of();
        // A null or empty string means no list is stored, and an empty list is returned without
        // parsing.
        if (!Strings.isNullOrEmpty(json)) {
            // Gson parses the JSON array into strings. The copy is immutable and
            // ImmutableList.copyOf throws on a null element, so callers that edit the list must
            // copy it first, as removeUnreadPushTitle does.
            String[] ids = DataUtils.gson().fromJson(json, String[].class);
            titles = ImmutableList.copyOf(ids);
        }
        return titles;
    }

    public static void setUnreadPushTitles(@NotNull SharedPreferences prefs,
                                           @NotNull PushType type,
                                           @NotNull List<String> titles) {
        String format = String.format(UNREAD_PUSH_KEY_FORMAT, type.toString());

        // The whole list is serialized and replaces the previous value for that type. Example: [A,
        // B] is saved as the JSON text ["A","B"].
        String setString = DataUtils.gson().toJson(titles);
        prefs.edit().putString(format, setString).apply();
    }

    public static void clearUnreadPushTitles(@NotNull SharedPreferences prefs,
                                             PushType... types) {
        SharedPreferences.Editor editor = prefs.edit();
        for (PushType type : types) {
            // String.format calls toString on the type, which gives the same key the getter and
            // setter build. With no types passed, the loop does nothing and an empty edit is
            // applied.
            editor.remove(String.format(UNREAD_PUSH_KEY_FORMAT, type));
        }
        editor.apply();
    }

    public static void removeUnreadPushTitle(SharedPreferences prefs, PushType type, String
            title) {
        // Copied into an ArrayList because getUnreadPushTitles returns an immutable list.
        List<String> titles = new ArrayList<>(getUnreadPushTitles(prefs, type));
        int idx = titles.indexOf(title);

        if (idx > -1) {
            // idx is an int, so this removes by position, not by value, and only the first match
            // goes. Example: [a, b, a] with title a becomes [b, a].
            titles.remove(idx);
            setUnreadPushTitles(prefs, type, titles);
            Timber.d("Removed title from unread pushes, new total is %s", titles.size());
        } else {
            // Nothing is written when the title is absent.
            Timber.i("Failed to find unread push title with type=%s and title=%s", type, title);
        }
    }

    public static Instant getLastPushSound(@NotNull SharedPreferences prefs) {
        // Epoch instant when no sound time is stored.
        return Instant.ofEpochMilli(prefs.getLong(LAST_PUSH_SOUND, 0));
    }

    public static void setLastPushSound(@NotNull SharedPreferences prefs,
                                        Instant lastPushSoundTime) {
        // A null Instant throws NullPointerException here, before anything is saved.
        prefs.edit().putLong(LAST_PUSH_SOUND, lastPushSoundTime.toEpochMilli()).apply();
    }

    public static String AUTO_PLAY = TAG + ".AUTOPLAY_ENABLED";

    /**
     * Reports whether any value is stored, which lets callers tell an explicit choice apart from
     * the true default of getAutoPlay.
     */
    public static Boolean autoPlayExists(@NotNull SharedPreferences prefs) {
        return prefs.contains(AUTO_PLAY);
    }

    public static void removeAutoPlay(@NotNull SharedPreferences prefs) {
        // After removal, autoPlayExists returns false and getAutoPlay returns true.
        prefs.edit().remove(AUTO_PLAY).apply();
    }

    public static Boolean getAutoPlay(@NotNull SharedPreferences prefs) {
        return prefs.getBoolean(AUTO_PLAY, true);
    }

    public static String SHOW_WEATHER_TUTORIAL = TAG + ".SHOW_WEATHER_TUTORIAL";

    public static Boolean shouldShowWeatherTutorial(@NotNull SharedPreferences prefs) {
        // Defaults to true, so the tutorial shows until false is stored.
        return prefs.getBoolean(SHOW_WEATHER_TUTORIAL, true);
    }

    public static void setShowWeatherTutorial(@NotNull SharedPreferences prefs, Boolean show) {
        prefs.edit().putBoolean(SHOW_WEATHER_TUTORIAL, show).apply();
    }

    public static String SHOW_LOCATION_TUTORIAL = TAG + ".SHOW_LOCATION_TUTORIAL";

    public static Boolean shouldShowLocationTutorial(@NotNull SharedPreferences prefs) {
        // Defaults to true, so the tutorial shows until false is stored.
        return prefs.getBoolean(SHOW_LOCATION_TUTORIAL, true);
    }

    public static void setShowLocationTutorial(@NotNull SharedPreferences prefs, Boolean show) {
        prefs.edit().putBoolean(SHOW_LOCATION_TUTORIAL, show).apply();
    }

    public static String LAST_LAUNCH_CODE = TAG + ".LAST_LAUNCH_CODE";

    public static String getLastLaunchCode(@NotNull SharedPreferences prefs) {
        // Returns an empty string, not null, when no code is stored.
        return prefs.getString(LAST_LAUNCH_CODE, "");
    }

    public static void setLastLaunchCode(@NotNull SharedPreferences prefs, String lastLaunchCode) {
        prefs.edit().putString(LAST_LAUNCH_CODE, lastLaunchCode).apply();
    }

    /**
     * Unlike most keys, this one has no dot after TAG; saved values live under this exact string.
     */
    public static String SHOULD_SHOW_HOME_SCREEN_SCROLLER = TAG + "SHOULD_SHOW_HOME_SCREEN_SCROLLER";

    public static void setShouldShowHomeScreenScroller(@NotNull SharedPreferences prefs, Boolean should) {
        prefs.edit().putBoolean(SHOULD_SHOW_HOME_SCREEN_SCROLLER, should).apply();
    }

    public static Boolean getShouldShowHomeScreenScroller(@NotNull SharedPreferences prefs) {
        return prefs.getBoolean(SHOULD_SHOW_HOME_SCREEN_SCROLLER, true);
    }

    public static String SCROLLER_LIST = TAG + ".SCROLLER_LIST";

    /**
     * Stored under SCROLLER_LIST, the same key that getOldTopicList reads.
     */
    public static void setTopicList(@NotNull SharedPreferences prefs, Set<String> topicList) {
        prefs.edit().putStringSet(SCROLLER_LIST, topicList).apply();
    }

    public static Set<String> getOldTopicList(@NotNull SharedPreferences prefs) {
        // As with any set from getStringSet, the returned set must not be modified in place.
        return prefs.getStringSet(SCROLLER_LIST, Collections.emptySet());
    }

    //------------------ Debugging

    private static String DEBUG_COLOR_OVERRIDE = TAG + "DEBUG_COLOR_OVERRIDE";
    private static String DEBUG_TINT_OVERRIDE = TAG + "DEBUG_TINT_OVERRIDE";
    private static String DEBUG_HIDDEN_CONTENT_OVERRIDE = TAG + "DEBUG_HIDDEN_CONTENT_OVERRIDE";
    private static String DEBUG_WEATHER_BANNER_OVERRIDE = TAG + "DEBUG_WEATHER_BANNER_OVERRIDE";
    private static String ANALYTIC_SAMPLE_VALUE_KEY = TAG + "ANALYTIC_SAMPLE_VALUE_KEY";

    public static void clearDebugOverrides(@NotNull SharedPreferences prefs) {
        // The tint and weather-banner keys are removed, so their getters return null. The color is
        // set to null, which SharedPreferences treats as a removal. Hidden content is written as
        // false, which matches its default.
        clearDebugColorOverride(prefs);
        clearDebugTintOverride(prefs);
        setShowHiddenContent(prefs, false);
        clearDebugWeatherBannerOverride(prefs);
    }

    @Nullable
    public static String getDebugColorOverride(@NotNull SharedPreferences prefs) {
        return prefs.getString(DEBUG_COLOR_OVERRIDE, null);
    }

    public static void setDebugColorOverride(@NotNull SharedPreferences prefs,
                                             @Nullable String colorOverride) {
        prefs.edit().putString(DEBUG_COLOR_OVERRIDE, colorOverride).apply();
    }

    private static void clearDebugColorOverride(@NotNull SharedPreferences prefs) {
        // putString with null removes the key, so getDebugColorOverride returns null afterwards.
        prefs.edit().putString(DEBUG_COLOR_OVERRIDE, null).apply();
    }

    @Nullable
    public static Boolean getDebugTintOverride(@NotNull SharedPreferences prefs) {
        // Three states: null when unset, otherwise the stored true or false. The false default is
        // never reached, because the key is known to exist.
        return prefs.contains(DEBUG_TINT_OVERRIDE)
                ? prefs.getBoolean(DEBUG_TINT_OVERRIDE, false) : null;
    }

    public static void setDebugTintOverride(@NotNull SharedPreferences prefs,
                                            @Nullable Boolean override) {
        // Null clears the key, so the getter reports null again instead of a stored value.
        if (override == null) {
            clearDebugTintOverride(prefs);
        } else {
            prefs.edit().putBoolean(DEBUG_TINT_OVERRIDE, override).apply();
        }
    }

    private static void clearDebugTintOverride(@NotNull SharedPreferences prefs) {
        prefs.edit().remove(DEBUG_TINT_OVERRIDE).apply();
    }

    @Nullable
    public static Boolean getDebugWeatherBannerOverride(@NotNull SharedPreferences prefs) {
        // Null when unset, so callers can tell no override apart from an explicit true or false.
        return prefs.contains(DEBUG_WEATHER_BANNER_OVERRIDE) ? prefs.getBoolean
                (DEBUG_WEATHER_BANNER_OVERRIDE, true) : null;
    }

    public static void setDebugWeatherBannerOverride(@NotNull SharedPreferences prefs,
                                                     @Nullable Boolean override) {
        if (override == null) {
            clearDebugWeatherBannerOverride(prefs);
        } else {
            prefs.edit().putBoolean(DEBUG_WEATHER_BANNER_OVERRIDE, override).apply();
        }
    }

    private static void clearDebugWeatherBannerOverride(@NotNull SharedPreferences prefs) {
        prefs.edit().remove(DEBUG_WEATHER_BANNER_OVERRIDE).apply();
    }

    public static boolean shouldShowHiddenContent(@NotNull SharedPreferences prefs) {
        // Defaults to false, so hidden content stays hidden unless a debug setting turns it on.
        return prefs.getBoolean(DEBUG_HIDDEN_CONTENT_OVERRIDE, false);
    }

    public static void setShowHiddenContent(@NotNull SharedPreferences prefs, boolean show) {
        prefs.edit().putBoolean(DEBUG_HIDDEN_CONTENT_OVERRIDE, show).apply();
    }

    public static int getUserSamplingValue(@NotNull SharedPreferences prefs) {
        // Picks a value from 0 to 99 once. Because apply updates the in-memory store at once, the
        // read below returns that stored value rather than the 99 default. Example: the first call
        // stores 37 and later calls return 37.
        if (!prefs.contains(ANALYTIC_SAMPLE_VALUE_KEY)) {
            int val = kotlin.random.Random.Default.nextInt(0, 100);
            prefs.edit().putInt(ANALYTIC_SAMPLE_VALUE_KEY, val).apply();
        }
        return prefs.getInt(ANALYTIC_SAMPLE_VALUE_KEY, 99);
    }

    // Ccpa (California Consumer Privacy Act) flags

    private static String HAS_SHOWN_CCPA = TAG + "HAS_SHOWN_CCPA";

    /**
     * False until setHasShownCcpa stores true, and again after clearHasShownCcpa.
     */
    public static boolean hasShownCcpa(@NotNull SharedPreferences prefs) {
        return prefs.getBoolean(HAS_SHOWN_CCPA, false);
    }

    public static void setHasShownCcpa(@NotNull SharedPreferences prefs, boolean hasShown) {
        prefs.edit().putBoolean(HAS_SHOWN_CCPA, hasShown).apply();
    }

    public static void clearHasShownCcpa(@NotNull SharedPreferences prefs) {
        setHasShownCcpa(prefs, false);
    }

    public static boolean getCcpaCanTrack(@NotNull SharedPreferences prefs,
                                          @NotNull Context context) {
        // The key comes from a string resource, so getCcpaCanTrack and setCcpaCanTrack share the
        // entry only while they use the same resource.
        String key = context.getString(R.string.PREFS_CCPA_CAN_TRACK);
        // Saves true when the key is absent, so tracking is on by default and the key exists from
        // the first read on.
        if (!prefs.contains(key)) {
            prefs.edit().putBoolean(key, true).apply();
        }
        return prefs.getBoolean(key, true);
    }

    public static void setCcpaCanTrack(@NotNull SharedPreferences prefs,
                                       @NotNull Context context,
                                       boolean canTrack) {
        String key = context.getString(R.string.PREFS_CCPA_CAN_TRACK);
        // Overwrites any value, including the true that getCcpaCanTrack may have saved on its
        // first read.
        prefs.edit().putBoolean(key, canTrack).apply();
    }

    public static String getAnalyticTrackingUUID(@NotNull SharedPreferences prefs) {
        // Generates and saves a random UUID on the first call; later calls return the same string
        // until the key is removed.
        if (!prefs.contains("ANALYTIC_TRACKING_UUID")) {
            prefs.edit().putString("ANALYTIC_TRACKING_UUID", UUID.randomUUID().toString()).apply();
        }
        return prefs.getString("ANALYTIC_TRACKING_UUID", "naviga_default_android_user");
    }
}
