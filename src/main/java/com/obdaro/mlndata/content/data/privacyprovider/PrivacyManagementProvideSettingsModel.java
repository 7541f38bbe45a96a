/*
 * Pairs the privacy management settings data with a provider name and an enabled flag; getEnabled
 * returns a boxed Boolean, which is null when the value is absent.
 */
package com.obdaro.mlndata.content.data.privacyprovider;

import com.google.gson.annotations.Expose;

public class PrivacyManagementProvideSettingsModel
{
    @Expose
    private PrivacyManagementProviderSettingsDataModel data;
    @Expose
    private Boolean enabled;
    @Expose
    private String provider;

    public PrivacyManagementProviderSettingsDataModel getData()
    {
        return data;
    }

    public String getProvider()
    {
        return provider;
    }

    public Boolean getEnabled()
    {
        return enabled;
    }
}
