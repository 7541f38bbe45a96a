/*
 * Tells whether a push channel id names a news topic or a weather channel.
 */
package com.obdaro.mlndata.content;

/**
 * The kind of push channel a piece of content belongs to: a news topic or a weather channel.
 */
public enum ChannelType {
    TOPIC,
    WEATHER
}
