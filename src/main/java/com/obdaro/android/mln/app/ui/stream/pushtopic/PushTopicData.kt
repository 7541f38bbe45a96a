/*
 * Models one row of a push-topic list, built from a push channel. newInstance sets the row's
 * PushType from the channel's concrete class, takes an image URL only from topic channels and a
 * push-enabled flag only from weather channels. getDefaultTopic builds the main-topic row from a
 * name alone, and getId gives the channel id as the row's identity in the stream.
 */
package com.obdaro.android.mln.app.ui.stream.pushtopic

import com.obdaro.android.mln.content.data.PushType
import com.obdaro.mlndata.channels.PushChannel
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.channels.topics.TopicChannel
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.ixrotor.android.mln.streams.adapter.StreamData

data class PushTopicData(val channelId: String, val type: PushType, val channelName: String?, val imageUrl: String?, val weatherEnabled: Boolean? = null) : StreamData {

    override fun getId(): String = channelId

    override fun toString(): String {
        return "$TAG(Id:$channelId, PushType:${type.key}, Name:$channelName)"
    }

    companion object {

        @JvmStatic
        val TAG: String = PushTopicData::class.java.simpleName


        @JvmStatic
        fun getDefaultTopic(topicName: String): PushTopicData {
            // The default row uses the main topic id, has no image, and leaves weatherEnabled
            // null.
            return PushTopicData(PushManager.MAIN_TOPIC_ID, PushType.NEWS, topicName, null)
        }

        @JvmStatic
        fun newInstance(channel: PushChannel): PushTopicData {
            val id = channel.id
            // TopicChannel is tested first, so a channel that is both kinds becomes NEWS; any
            // other channel class falls to OTHER.
            val type = if (channel is TopicChannel) {
                PushType.NEWS
            } else if (channel is WeatherContentChannel) {
                PushType.WEATHER
            } else {
                PushType.OTHER
            }
            val name = channel.name
            val imageUrl = if (channel is TopicChannel) channel.imageUrl else null
            // For non-weather channels this stays null, which keeps "not a weather channel" apart
            // from a weather channel that has push turned off.
            val weatherEnabled = if (channel is WeatherContentChannel) channel.isPushEnabled else null
            return PushTopicData(id, type, name, imageUrl, weatherEnabled)
        }
    }
}
