package me.pelvevio.johannes.customsoundboard;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Helpers for running the app's code under Robolectric.
 */
public final class TestSupport {

    /**
     * FileProvider keeps the roots it resolved in a static cache, but each Robolectric test has its
     * own data directory.
     */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
