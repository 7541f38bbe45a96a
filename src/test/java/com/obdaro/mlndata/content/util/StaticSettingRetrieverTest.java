/*
 * StaticSettingRetriever answers settings from a fixed map through a caller's converter. It
 * returns an Optional that is empty when the key is missing or when the converter returns null.
 */
package com.obdaro.mlndata.content.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.common.collect.ImmutableMap;

import org.junit.Test;

public class StaticSettingRetrieverTest {

    @Test
    public void convertsPresentKeysAndSkipsMissingOnes() {
        StaticSettingRetriever settings = new StaticSettingRetriever(ImmutableMap.of("COUNT", "3"));

        assertEquals(Integer.valueOf(3), settings.getSettingForKey("COUNT", Integer::valueOf).get());
        assertFalse(settings.getSettingForKey("MISSING", Integer::valueOf).isPresent());
        // The key exists, but a converter returning null still yields an empty Optional.
        assertFalse(settings.getSettingForKey("COUNT", s -> null).isPresent());
    }
}
