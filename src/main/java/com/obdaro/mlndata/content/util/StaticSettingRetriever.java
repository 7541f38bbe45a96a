/*
 * Serves settings from a fixed map copied at construction, returning Guava Optional instead of
 * null. The converting lookup reuses the plain one and calls the converter only when a string is
 * present.
 */
package com.obdaro.mlndata.content.util;

import com.obdaro.mlndata.content.SettingRetriever;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import rx.functions.Func1;

public class StaticSettingRetriever implements SettingRetriever {

    private final Map<String, String> settings;

    public StaticSettingRetriever(Map<String, String> initialSettings) {
        // ImmutableMap.copyOf throws on any null key or value, and later changes to the caller's
        // map do not show through.
        settings = ImmutableMap.copyOf(initialSettings);
    }

    @Override
    public Optional<String> getSettingForKey(String key) {
        Optional<String> result = Optional.absent();

        if (settings.containsKey(key)) {
            result = Optional.fromNullable(settings.get(key));
        }
        return result;
    }

    @Override
    public <T> Optional<T> getSettingForKey(String key, Func1<String, T> converter) {
        Optional<T> result = Optional.absent();

        Optional<String> rawSetting = getSettingForKey(key);
        if (rawSetting.isPresent()) {
            result = Optional.fromNullable(converter.call(rawSetting.get()));
        }

        return result;
    }
}
