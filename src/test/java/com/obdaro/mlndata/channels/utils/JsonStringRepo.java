/*
 * Keeps one item as JSON text in a public field that tests can read directly. get parses that text
 * again on every call with the given Type, so each call returns a new object. get(T) also falls
 * back to the default when the stored text parses to null.
 */
package com.obdaro.mlndata.channels.utils;

import java.lang.reflect.Type;

/**
 * Test repo that keeps the JSON text, written and read with {@link ChannelUtils#gson()} as the
 * app's shared-preference repos do.
 */
public class JsonStringRepo<T> implements JsonRepo<T> {

	private final Type type;
	public String json;

	public JsonStringRepo(Type type) {
		this.type = type;
	}

	@Override
	public void put(T item) {
		json = ChannelUtils.gson().toJson(item);
	}

	@Override
	public T get() {
		return json == null ? null : ChannelUtils.gson().<T>fromJson(json, type);
	}

	@Override
	public T get(T defaultItem) {
		final T item = get();
		return item == null ? defaultItem : item;
	}
}
