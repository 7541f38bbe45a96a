/*
 * Holds one flag, userPush, made through the nested Builder. The no-argument constructor copies
 * the flag from the static DEFAULT instance, which is built from a fresh Builder and so carries
 * false. newBuilder seeds a builder from an existing config, so a copy can be changed and rebuilt.
 */
package com.obdaro.mlndata.channels.users;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.Expose;

@Deprecated
public class UserChannelConfig
{
    public final static String TAG = UserChannelConfig.class.getSimpleName();

    /**
     * Built through the Builder constructor, not the no-argument one; that one reads DEFAULT,
     * which is still null while this line runs.
     */
    public final static UserChannelConfig DEFAULT = new UserChannelConfig(new Builder());

    static public class Builder
    {
        private boolean userPush = false;

        public Builder setUserPush(boolean userPush)
        {
            this.userPush = userPush;

            return this;
        }

        public UserChannelConfig build()
        {
            return new UserChannelConfig(this);
        }
    }
    @Expose
    boolean userPush;

    public UserChannelConfig()
    {
        this(DEFAULT.newBuilder());
    }

    public UserChannelConfig(Builder builder)
    {
        userPush = builder.userPush;
    }

    public Builder newBuilder()
    {
        Builder b = new Builder();

        b.userPush = userPush;

        return b;
    }

    public boolean isUserPush()
    {
        return userPush;
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("userPush", isUserPush())
                .toString();
    }
}
