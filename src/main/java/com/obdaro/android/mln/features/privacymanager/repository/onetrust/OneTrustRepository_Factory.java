/*
 * Builds OneTrustRepository objects with its no-argument constructor; each get() returns a fresh
 * object, while the factory itself is one shared instance created lazily through the holder class.
 */
package com.obdaro.android.mln.features.privacymanager.repository.onetrust;

import dagger.internal.Factory;

public final class OneTrustRepository_Factory implements Factory<OneTrustRepository> {
  @Override
  public OneTrustRepository get() {
    return newInstance();
  }

  public static OneTrustRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static OneTrustRepository newInstance() {
    return new OneTrustRepository();
  }

  private static final class InstanceHolder {
    private static final OneTrustRepository_Factory INSTANCE = new OneTrustRepository_Factory();
  }
}
