package com.u8.sdk.verify;

/** Stand-in for the maowan (U8 / Kaopu) game SDK (a sign-in and billing service, not part of this project). */
public class UToken {
    private final long userID;
    private final String token;

    public UToken(long userID, String token) {
        this.userID = userID;
        this.token = token;
    }

    public long getUserID() { return userID; }
    public String getToken() { return token; }

    @Override
    public String toString() {
        return "UToken{" + userID + "}";
    }
}
