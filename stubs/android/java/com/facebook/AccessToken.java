/*
 * Stand-in for the Facebook SDK (Facebook sign-in is an outside service that can't run here): the token of a signed-in account. The stand-in's token carries the
 * profile that a "me" GraphRequest made with it answers.
 */
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    private final String token;
    final JSONObject me;

    public AccessToken(String token, JSONObject me) {
        this.token = token;
        this.me = me;
    }

    public String getToken() {
        return token;
    }
}
