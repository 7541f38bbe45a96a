/*
 * Provider credentials and a stream id held in @Expose fields with getters only and no setters, so
 * each stays null unless deserialization fills it.
 */
package com.obdaro.mlndata.content.data.livestream.model;

import com.google.gson.annotations.Expose;

public class LiveStreamProviderSettingsDataModel
{
    @Expose
    private String apiKey;
    @Expose
    private String apiSecret;
    @Expose
    private String streamId;

    public String getApiKey()
    {
        return apiKey;
    }

    public String getApiSecret()
    {
        return apiSecret;
    }

    public String getStreamId()
    {
        return streamId;
    }
}
