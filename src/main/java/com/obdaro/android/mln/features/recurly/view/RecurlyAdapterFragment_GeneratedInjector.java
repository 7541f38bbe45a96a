/*
 * Method that performs member injection on a given RecurlyAdapterFragment.
 */
package com.obdaro.android.mln.features.recurly.view;

public interface RecurlyAdapterFragment_GeneratedInjector {
  void injectRecurlyAdapterFragment(RecurlyAdapterFragment fragment);
}
