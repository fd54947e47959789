/*
 * Holds the backend endpoint addresses as constants, each built from BASE_URL when the class first
 * initialises. Every API constant ends in "access_token=", so a caller appends the token value
 * directly, while DIRECTIONS ends in a slash and takes a path instead. The values are fixed at
 * class load, so the system property must be set before anything first touches Urls; a later
 * change has no effect on them.
 */
package com.melsafen.payswift.others;

/**
 * Addresses of the PaySwift service. Every one comes from BASE_URL, which the
 * "payswift.base_url" system property can change; callers append the access token.
 */
public class Urls {
    /**
     * System.getProperty returns the second argument when the property is unset. The base must end
     * with "/" because every path below is appended without a separator; a base without it would
     * run straight into "api/...".
     */
    public static final String BASE_URL = System.getProperty("payswift.base_url", "http://127.0.0.1:8765/");

    /**
     * BASE_URL comes from a method call, so none of these is a compile-time constant: callers read
     * them at runtime rather than having them inlined. A new endpoint follows the same
     * "api/<name>?access_token=" pattern.
     */
    public static final String User_SIGNUP_SENDOTP = BASE_URL + "api/signup_send_otp?access_token=";
    public static final String USer_RESENDOTPNEW = BASE_URL + "api/resend_otp?access_token=";
    public static final String User_SIGNUP_VERIFYOTP = BASE_URL + "api/verify_otp?access_token=";
    public static final String User_LOGIN = BASE_URL + "api/login?access_token=";
    public static final String User_FBLOGIN = BASE_URL + "api/fb_login?access_token=";
    public static final String User_SOCIALSIGNUP = BASE_URL + "api/social_signup?access_token=";
    public static final String FORGOT_PASSWORD = BASE_URL + "api/forgot_password?access_token=";
    public static final String User_CHANGE_PASSWORD = BASE_URL + "api/change_password?access_token=";
    public static final String GET_PROFILE = BASE_URL + "api/get_profile?access_token=";
    public static final String UPDATE_PROFILE = BASE_URL + "api/update_profile?access_token=";
    public static final String GET_SWIFT_CODE = BASE_URL + "api/swift_code?access_token=";
    public static final String CITY_LIST = BASE_URL + "api/city_list?access_token=";
    public static final String GET_VEHICLE_TYPE_LIST = BASE_URL + "api/vehicle_type_list?access_token=";
    public static final String ADD_VEHICLE = BASE_URL + "api/add_vehicle?access_token=";
    public static final String VEHICLE_LIST = BASE_URL + "api/vehicle_list?access_token=";
    public static final String GET_VEHICLE_INFO = BASE_URL + "api/vehicle_info?access_token=";
    public static final String GET_TOLL_LIST = BASE_URL + "api/toll_list?access_token=";
    public static final String PAYMENT_TOLL = BASE_URL + "api/payment_toll?access_token=";
    /**
     * HomeTollJobsTest posts {"id_user": ...} here and reads the user's transactions from the
     * "data" array of the reply.
     */
    public static final String GET_TRANSACTION_LISTING = BASE_URL + "api/transaction_list?access_token=";
    public static final String CANCEL_TRANSACTION = BASE_URL + "api/cancel_transaction?access_token=";
    public static final String WALLET_BALANCE = BASE_URL + "api/wallet_balance?access_token=";
    public static final String GET_AVAILABLE_SUBSCRIPTION = BASE_URL + "api/available_subscription?access_token=";
    public static final String GET_CURRENT_SUBSCRIPTION = BASE_URL + "api/current_subscription?access_token=";
    public static final String GET_UPDATE_SUBSCRIPTION = BASE_URL + "api/update_subscription?access_token=";
    public static final String NotificationList = BASE_URL + "api/notification_list?access_token=";
    public static final String User_MARK_NOTIFICATION_UPDATE = BASE_URL + "api/mark_notification?access_token=";
    public static final String APP_SETTING_FETCH = BASE_URL + "api/app_setting?access_token=";
    public static final String STATIC_CONTENT = BASE_URL + "api/static_content?access_token=";
    public static final String CONTACT_US = BASE_URL + "api/contact_us?access_token=";
    public static final String User_NetBAnkingList = BASE_URL + "api/netbanking_list?access_token=";
    public static final String User_BankList = BASE_URL + "api/bank_list?access_token=";
    /** Directions service; Home appends the output format and its parameters. */
    public static final String DIRECTIONS = BASE_URL + "maps/api/directions/";
}
