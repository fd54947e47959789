/*
 * Stand-in for the Facebook SDK (Facebook sign-in is an outside service that can't run here): the response of a GraphRequest, handed to its callback with the
 * JSON object.
 */
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }
}
