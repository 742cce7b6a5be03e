package com.ld.sdk;

/** Stand-in for the leidian (LD) game SDK (a sign-in and billing service, not part of this project). */
public class LdInfo {
    public String gameId;
    public String channel;
    public String sunChannel;
    public String appSecret;
}
