/*
 * Stand-in for Google Play services sign-in (Google+ sign-in needs Google Play services and a
 * Google account, which can't run here): an API a GoogleApiClient is built with. Each API says whether the
 * client can connect to it.
 */
package com.google.android.gms.common.api;

public abstract class Api {

    /**
     * Whether a client may connect to this API now (the stand-in's sign-in check).
     */
    protected abstract boolean isAvailable();
}
