/*
 * Reads app settings by key as Guava Optionals, either as the raw string or converted by a
 * caller's Func1.
 */
package com.obdaro.mlndata.content;

import com.google.common.base.Optional;

import rx.functions.Func1;

/**
 * Looks up the app's settings by key.
 */
public interface SettingRetriever {

    Optional<String> getSettingForKey(String key);

    /** The setting converted by {@code converter}; absent when the key is missing or it yields null. */
    <T> Optional<T> getSettingForKey(String key, Func1<String, T> converter);
}
