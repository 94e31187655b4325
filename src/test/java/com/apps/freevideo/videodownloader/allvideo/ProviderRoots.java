/*
 * A single static helper empties FileProvider's private root cache through reflection, so the next
 * lookup reads its paths again.
 */
package com.apps.freevideo.videodownloader.allvideo;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the roots it read in a static map for the whole run, while each Robolectric
 * test has its own external storage folder: tests that share files forget earlier tests' roots.
 */
public final class ProviderRoots {
    private ProviderRoots() {
    }

    public static void forget() throws Exception {
        // Relies on the private static field name sCache; if it is absent, getDeclaredField throws
        // NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
