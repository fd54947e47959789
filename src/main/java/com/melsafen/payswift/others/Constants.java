package com.melsafen.payswift.others;

/**
 * Keys shared by several screens.
 */
public class Constants {
    /**
     * Preference key (in "App_preference") of the cached bank list JSON.
     */
    public static final String Bank_Json_result = "Bank_Json_result";
}
