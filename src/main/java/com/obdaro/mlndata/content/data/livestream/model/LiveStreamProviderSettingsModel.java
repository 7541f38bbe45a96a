/*
 * Wraps the live stream credential model with a provider name and an enabled flag; isEnabled
 * returns a boxed Boolean, so an absent flag gives null, not false.
 */
package com.obdaro.mlndata.content.data.livestream.model;

import com.google.gson.annotations.Expose;

public class LiveStreamProviderSettingsModel
{
    @Expose
    private LiveStreamProviderSettingsDataModel data;
    @Expose
    private Boolean enabled;
    @Expose
    private String provider;

    public LiveStreamProviderSettingsDataModel getData()
    {
        return data;
    }

    public String getProvider()
    {
        return provider;
    }

    public Boolean isEnabled()
    {
        return enabled;
    }
}
