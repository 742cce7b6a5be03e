package com.jingyougz.sdk.core.openapi.base.open.bean;

/** Stand-in for the jingyou game SDK (a sign-in and billing service, not part of this project). */
public class UserInfo {
    private final String openId;
    private final String pfOpenId;
    private final String accessToken;

    public UserInfo(String openId, String pfOpenId, String accessToken) {
        this.openId = openId;
        this.pfOpenId = pfOpenId;
        this.accessToken = accessToken;
    }

    public String getOpenId() { return openId; }
    public String getPfOpenId() { return pfOpenId; }
    public String getAccessToken() { return accessToken; }
}
