package com.ld.sdk;

/** Stand-in for the leidian (LD) game SDK (a sign-in and billing service, not part of this project). */
public class LdGameInfo {
    public String uid;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String level;
    public int vipLevel;
    public String roleType;
    public String money;
    public String partyName;
    public int powerNum;

    @Override
    public String toString() {
        return "LdGameInfo{" + uid + "," + serverId + "," + serverName + "," + roleId + "," + roleName + "," + level + "," + vipLevel + "}";
    }
}
