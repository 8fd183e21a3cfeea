/*
 * Passes a successful result through unchanged: success returns its argument, so callers receive
 * the value itself and no wrapper object.
 */
package app.core;

/**
 * Java's view of kotlin.Result, whose factories Java cannot call: a successful result is passed
 * as the value itself.
 */
public final class Result {
    public static final Companion Companion = new Companion();

    public static Object success(Object value) {
        return value;
    }

    public static final class Companion {
    }
}
