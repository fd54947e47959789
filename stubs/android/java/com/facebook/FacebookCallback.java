/*
 * Stand-in for the Facebook SDK (Facebook sign-in is an outside service that can't run here): told how a login ended.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();
}
