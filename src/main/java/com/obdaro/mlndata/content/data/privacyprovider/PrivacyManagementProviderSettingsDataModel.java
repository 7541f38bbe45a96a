/*
 * Carries four strings for a privacy management provider: a domain identifier, a storage location,
 * a category id and a settings label. They sit in @Expose fields with getters only, so each stays
 * null unless deserialization sets it.
 */
package com.obdaro.mlndata.content.data.privacyprovider;

import com.google.gson.annotations.Expose;

public class PrivacyManagementProviderSettingsDataModel
{
    @Expose
    private String domainIdentifier;
    @Expose
    private String storageLocation;
    @Expose
    private String categoryId;
    @Expose
    private String settingsLabel;

    public String getDomainIdentifier()
    {
        return domainIdentifier;
    }

    public String getStorageLocation()
    {
        return storageLocation;
    }

    public String getCategoryId()
    {
        return categoryId;
    }

    public String getSettingsLabel()
    {
        return settingsLabel;
    }

}
