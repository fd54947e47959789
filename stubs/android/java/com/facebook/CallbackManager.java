/*
 * Stand-in for the Facebook SDK (Facebook sign-in is an outside service that can't run here): the handle a login callback is registered with.
 */
package com.facebook;

public interface CallbackManager {

    final class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
            };
        }
    }
}
