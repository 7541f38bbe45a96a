/*
 * Supplies a PrivacyManagementProviderRepository by delegating to the PrivacyManagerModule
 * singleton. Each get() calls that module method again, so any reuse of the repository depends on
 * the module. The factory itself holds no state, so create() hands out one shared instance.
 */
package com.obdaro.android.mln.features.privacymanager.di;

import com.obdaro.android.mln.features.privacymanager.repository.PrivacyManagementProviderRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PrivacyManagerModule_ProvidesPrivacyManagementProviderFactory implements Factory<PrivacyManagementProviderRepository> {
  @Override
  public PrivacyManagementProviderRepository get() {
    return providesPrivacyManagementProvider();
  }

  public static PrivacyManagerModule_ProvidesPrivacyManagementProviderFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PrivacyManagementProviderRepository providesPrivacyManagementProvider(
      ) {
    // Throws if the module method returns null, so a missing value fails here rather than later.
    return Preconditions.checkNotNullFromProvides(PrivacyManagerModule.INSTANCE.providesPrivacyManagementProvider());
  }

  /**
   * Holder class defers building the shared factory until create() first reads INSTANCE.
   */
  private static final class InstanceHolder {
    private static final PrivacyManagerModule_ProvidesPrivacyManagementProviderFactory INSTANCE = new PrivacyManagerModule_ProvidesPrivacyManagementProviderFactory();
  }
}
