package cn.nubia.nbgame.sdk.entities;

/** Stand-in for the nubia game SDK (a sign-in and billing service, not part of this project). */
public class AppInfo {
    private int orientation;
    private boolean canUseAdjunct;
    private int appId;
    private String appKey;

    public void setOrientation(int orientation) { this.orientation = orientation; }
    public void setCanUseAdjunct(boolean canUseAdjunct) { this.canUseAdjunct = canUseAdjunct; }
    public void setAppId(int appId) { this.appId = appId; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
}
