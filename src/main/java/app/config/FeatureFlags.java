/*
 * Holds three mutable static boolean flags, each false until something assigns it.
 */
package app.config;

public abstract class FeatureFlags {

    public static boolean isDebug = false;

    public static boolean isTest = false;

    public static boolean isLocal = false;

}
