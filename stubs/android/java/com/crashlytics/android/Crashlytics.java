/*
 * Stand-in for the Crashlytics kit of Fabric (a crash-report service that can't run here): a kit
 * that Fabric.with accepts; it reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
