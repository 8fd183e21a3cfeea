/*
 * One shared logger instance writes info messages to the Android log under one fixed tag.
 */
package app.logging;

import android.util.Log;

/**
 * The app's logger, writing to the Android log.
 */
public class Logger {

    private static final Logger LOGGER = new Logger();

    public static Logger getLogger() {
        return LOGGER;
    }

    public void i(String message) {
        Log.i("CustomSoundboard", message);
    }
}
