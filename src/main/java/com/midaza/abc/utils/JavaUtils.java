/*
 * Throws AssertionError on a false condition, independent of JVM assertion settings.
 */
package com.midaza.abc.utils;

public class JavaUtils {
    public static void Assert(boolean condition) {
        if (!condition) {
            throw new AssertionError();
        }
    }
}
