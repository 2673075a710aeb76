/*
 * Stand-in for Crashlytics, the crash reporting kit that Fabric starts, which no registry serves.
 * It reports nothing.
 */
package com.crashlytics.android;

/**
 * Lacks Crashlytics' methods, such as logException.
 */
public class Crashlytics {
}
