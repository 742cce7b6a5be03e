package com.pritatro.conversion.proxy;

/**
 * Stand-in for the ad-conversion SDK's init settings (an ad service, not part of this project):
 * it carries the AppsFlyer id the reporting module reads.
 */
public class AdInitConfig {
    private final String afid;

    public AdInitConfig(String afid) {
        this.afid = afid;
    }

    public String getAfid() {
        return afid;
    }
}
