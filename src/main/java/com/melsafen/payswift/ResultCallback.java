package com.melsafen.payswift;

/**
 * Receives the reply of a request made through RequestWithJSON or RequestWithForm. The action is
 * the one the caller put in the request, so one callback can serve several requests.
 */
public interface ResultCallback {

    void onResult(Object result, Action action);

    enum Action {
        ADD_VEHICLE,
        APP_SETTING,
        BANK_LIST,
        BLOCK_USER,
        CANCEL_TRANSACTION,
        CHANGE_PASSWORD_RESULT,
        CITY_LIST,
        ContactUs,
        FORGOT_PASSWORD,
        GET_AVAILABLE_SUBSCRIPTION,
        GET_CURRENT_SUBSCRIPTION,
        GET_PROFILE_INFO,
        GET_SWIFT_CODE,
        GET_TOLL_LIST,
        GET_TRANSACTION_LISTING,
        GET_UPDATE_SUBSCRIPTION,
        GET_VEHICLE_INFO,
        GET_VEHICLE_TYPE,
        LOGIN_RESULT,
        LOGIN_RESULT_FACEBOOK,
        LOGIN_RESULT_GOOGLEPLUS,
        NETBANK_LIST,
        OTP_RESULT,
        OTP_VERIFICATION,
        PAYMENT_TOLL,
        RESEND_OTP,
        SIGNUP_RESULT,
        SIGNUP_RESULT_SOCIAL,
        STATIC_CONTENT,
        USER_NOTIFICATION_LIST,
        User_MARK_NOTIFICATION_READ,
        VEHICLE_LIST,
        WALLET_BALANCE
    }
}
