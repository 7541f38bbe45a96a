/*
 * Supplies lenient converters from setting strings to Boolean, Double and Integer, each returning
 * null instead of throwing. filterAsPredicate lets Rx filters drive Guava's FluentIterable.filter,
 * as MlnUris does.
 */
package com.obdaro.mlndata.content.util;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import rx.functions.Func1;

/**
 * Converters for setting strings and a bridge from Rx filters to Guava predicates. Each converter
 * yields null for a value it cannot read, so the setting reads as absent.
 */
public final class RxDataUtils {
    private RxDataUtils() {
    }

    /** "true"/"false" (any case) and "1"/"0". */
    public static final Func1<String, Boolean> STRING_AS_BOOLEAN = new Func1<String, Boolean>() {
        @Override
        public Boolean call(String value) {
            // Trims first, so " TRUE " reads as true; yes, 2 and null all give null, not false.
            String v = value == null ? "" : value.trim();
            if ("true".equalsIgnoreCase(v) || "1".equals(v)) {
                return Boolean.TRUE;
            } else if ("false".equalsIgnoreCase(v) || "0".equals(v)) {
                return Boolean.FALSE;
            }
            return null;
        }
    };

    public static final Func1<String, Double> STRING_AS_DOUBLE = new Func1<String, Double>() {
        @Override
        public Double call(String value) {
            try {
                // Trimmed before parsing; Double.valueOf also accepts forms such as 1e3, NaN and
                // Infinity.
                return value == null ? null : Double.valueOf(value.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    };

    public static final Func1<String, Integer> STRING_AS_INTEGER = new Func1<String, Integer>() {
        @Override
        public Integer call(String value) {
            try {
                // Trimmed before parsing; 007 gives 7, while 1.5, or 2147483648 (out of int
                // range), throws inside and gives null.
                return value == null ? null : Integer.valueOf(value.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
    };

    /** {@code filter} as a predicate; a null result counts as false, and no filter (null) passes everything. */
    public static <T> Predicate<T> filterAsPredicate(final Func1<? super T, Boolean> filter) {
        if (filter == null) {
            return Predicates.alwaysTrue();
        }
        return new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                // Comparing against Boolean.TRUE avoids unboxing a null result, which would throw
                // NullPointerException.
                return Boolean.TRUE.equals(filter.call(input));
            }
        };
    }
}
