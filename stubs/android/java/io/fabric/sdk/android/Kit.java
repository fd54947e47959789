/*
 * Stand-in for the Fabric SDK (a crash-report service that can't run here): the base of the kits
 * that Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
