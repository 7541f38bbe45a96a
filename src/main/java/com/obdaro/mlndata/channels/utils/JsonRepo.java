package com.obdaro.mlndata.channels.utils;

/**
 * A single value persisted as JSON.
 *
 * @param <T> the stored type.
 */
public interface JsonRepo<T> {

	/** Replaces the stored value. */
	void put(T item);

	/** The stored value, or null when nothing is stored. */
	T get();

	/** The stored value, or {@code defaultItem} when nothing is stored. */
	T get(T defaultItem);
}
