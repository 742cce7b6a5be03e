package com.beldelin.platform.android;

/**
 * Stand-in for the platform's user (the maker's sign-in service is not part of this project): the
 * account a login answers with.
 */
public class BeldelinEntity {
    private final String userId;
    private final String userName;
    private final String token;
    private final String channel;
    private String thirdPartyData;
    private String indulge = "";
    private int userStatus = 0;

    public BeldelinEntity(String userId, String userName, String token, String channel, String thirdPartyData) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.channel = channel;
        this.thirdPartyData = thirdPartyData;
    }

    public String getUserId() { return userId; }
    public String getUserName() { return userName; }
    public String getToken() { return token; }
    public String getChannel() { return channel; }
    public String getThirdPartyData() { return thirdPartyData; }
    public void setThirdPartyData(String thirdPartyData) { this.thirdPartyData = thirdPartyData; }
    public String getIndulge() { return indulge; }
    public int getUserStatus() { return userStatus; }
}
