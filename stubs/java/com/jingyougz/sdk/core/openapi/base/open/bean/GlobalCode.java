package com.jingyougz.sdk.core.openapi.base.open.bean;

/** Stand-in for the jingyou game SDK (a sign-in and billing service, not part of this project). */
public class GlobalCode {
    public static final int CODE_OF_INIT_SUCCESS = 1001;
    public static final int CODE_OF_INIT_FAILURE = 1002;
    public static final int CODE_OF_LOGIN_SUCCESS = 2001;
    public static final int CODE_OF_LOGIN_FAILURE = 2002;
    public static final int CODE_OF_LOGOUT_SUCCESS = 3001;
    public static final int CODE_OF_LOGOUT_FAILURE = 3002;
    public static final int CODE_OF_PAY_SUCCESS = 4001;
    public static final int CODE_OF_PAY_FAILURE = 4002;
    public static final int CODE_OF_PAY_CANCEL = 4003;
}
