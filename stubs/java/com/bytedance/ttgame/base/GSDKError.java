package com.bytedance.ttgame.base;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
public class GSDKError {
    private final int code;
    private final String message;

    public GSDKError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }

    @Override
    public String toString() {
        return "GSDKError{code=" + code + ", message=" + message + "}";
    }
}
