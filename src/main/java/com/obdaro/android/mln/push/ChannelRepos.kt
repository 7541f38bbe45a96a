/*
 * Builds SharedPreferences-backed JSON repositories for push data: topic channels, user channels,
 * weather channels and the push manager state. Each factory returns a SharedPrefJsonRepo that uses
 * ChannelUtils' Gson, a type to deserialize into, and a preferences file plus entry key. The
 * topic, user topic and state repos share one preferences file and keep each app separate by
 * appending the app id to a key prefix. The weather repo uses its own file and a fixed key. When
 * no appId is passed, each factory uses the buildAppId given at construction.
 */
package com.obdaro.android.mln.push

import android.content.Context
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.channels.topics.TopicChannel
import com.obdaro.mlndata.channels.users.UserChannel
import com.obdaro.mlndata.channels.utils.ChannelUtils
import com.obdaro.mlndata.channels.utils.JsonRepo
import timber.log.Timber

internal class ChannelRepos(val buildAppId: String) {

    private val REPO_NAME = "com.obdaro.android.mln.ChannelRepos.DEFAULT_REPOS"
    /**
     * These are key prefixes: for app id "abc", the state entry becomes "MAIN_STOREabc".
     */
    private val MAIN_JSON_REPO_KEY = "MAIN_STORE"
    private val TOPIC_JSON_REPO_KEY = "TOPIC_STORE"
    private val USER_TOPIC_JSON_REPO_KEY = "USER_TOPIC_STORE"
    /**
     * This file name and key are used verbatim, with no app id attached.
     */
    private val WEATHER_REPO = "ApplicationUserChannelStore.SHARED_PREFS_KEY"
    private val WEATHER_JSON_REPO_KEY = "ApplicationUserChannelStore.PREFS_CHANNEL_LIST"


    /**
     * Stores the list under "TOPIC_STORE" plus the app id in the shared REPO_NAME file.
     */
    fun topicRepo(context: Context, appId: String = buildAppId): JsonRepo<List<TopicChannel>> {
        Timber.v("building topic repo for app:$appId")
        return SharedPrefJsonRepo(
            gson = ChannelUtils.gson(),
            type = TopicChannel.LIST_TYPE,
            context = context,
            preferencesName = REPO_NAME,
            key = "$TOPIC_JSON_REPO_KEY$appId"
        )
    }

    fun userTopicRepo(context: Context, appId: String = buildAppId): JsonRepo<List<UserChannel>> {
        Timber.v("building user topic repo for app:$appId")
        return SharedPrefJsonRepo(
            gson = ChannelUtils.gson(),
            type = UserChannel.LIST_TYPE,
            context = context,
            preferencesName = REPO_NAME,
            key = "$USER_TOPIC_JSON_REPO_KEY$appId"
        )
    }

    /**
     * This repo deserializes with the same UserChannel list type as userTopicRepo, but it lives in
     * a different preferences file.
     */
    fun weatherRepo(context: Context, appId: String = buildAppId): JsonRepo<List<UserChannel>> {
        Timber.v("building weather repo for app:$appId")
        // The weather store is shared and not keyed by app id
        return SharedPrefJsonRepo(
            gson = ChannelUtils.gson(),
            type = UserChannel.LIST_TYPE,
            context = context,
            preferencesName = WEATHER_REPO,
            key = WEATHER_JSON_REPO_KEY
        )
    }

    /**
     * This repo holds a single PushManager.State object rather than a list.
     */
    fun stateRepo(context: Context, appId: String = buildAppId): JsonRepo<PushManager.State> {
        Timber.v("building state repo for app:$appId")
        return SharedPrefJsonRepo(
            gson = ChannelUtils.gson(),
            type = PushManager.State::class.java,
            context = context,
            preferencesName = REPO_NAME,
            key = "$MAIN_JSON_REPO_KEY$appId"
        )
    }

}
