/*
 * Immutable value naming a push channel by id and kind, with an optional source name. It is
 * Serializable and has value equality over all three fields. Guava's Objects makes both equals and
 * hashCode tolerate nulls, so two infos with the same values match as map keys or set members,
 * even when fields are missing.
 */
package com.obdaro.mlndata.content.data;

import com.obdaro.mlndata.content.ChannelType;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The push channel a subcategory or article belongs to: a topic (audience) or a weather channel.
 */
public class PushInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Expose
    private final String channelId;
    @Expose
    private final ChannelType channelType;
    @Expose
    private final String sourceName;

    public PushInfo(String channelId, ChannelType channelType, String sourceName) {
        this.channelId = channelId;
        this.channelType = channelType;
        this.sourceName = sourceName;
    }

    public String getChannelId() {
        return channelId;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    /** May be null. */
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null. It accepts subclasses, which compare by the same three
        // fields.
        if (!(o instanceof PushInfo)) {
            return false;
        }
        PushInfo other = (PushInfo) o;
        // channelType is an enum, so == compares it correctly and handles null on either side.
        return Objects.equal(channelId, other.channelId) && channelType == other.channelType
                && Objects.equal(sourceName, other.sourceName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(channelId, channelType, sourceName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("channelId", channelId).add("channelType", channelType)
                .add("sourceName", sourceName).toString();
    }
}
