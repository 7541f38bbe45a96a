/*
 * Creates RecurlyRepository objects. get() and newInstance() both construct a new one per call,
 * and create() returns a single lazily initialized factory held in InstanceHolder.
 */
package com.obdaro.android.mln.features.recurly.repository;

import dagger.internal.Factory;

public final class RecurlyRepository_Factory implements Factory<RecurlyRepository> {
  @Override
  public RecurlyRepository get() {
    return newInstance();
  }

  public static RecurlyRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RecurlyRepository newInstance() {
    return new RecurlyRepository();
  }

  private static final class InstanceHolder {
    private static final RecurlyRepository_Factory INSTANCE = new RecurlyRepository_Factory();
  }
}
