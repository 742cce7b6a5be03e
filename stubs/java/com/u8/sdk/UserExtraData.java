package com.u8.sdk;

/** Stand-in for the maowan (U8 / Kaopu) game SDK (a sign-in and billing service, not part of this project). */
public class UserExtraData {
    private int dataType;
    private int moneyNum;
    private long roleCreateTime;
    private String roleID;
    private String roleName;
    private String roleLevel;
    private long roleLevelUpTime;
    private int serverID;
    private String serverName;
    private String vip;

    /**
     * This stub has setters only, unlike the U8 SDK's UserExtraData, which has a getter per field.
     */
    public void setDataType(int dataType) { this.dataType = dataType; }
    public void setMoneyNum(int moneyNum) { this.moneyNum = moneyNum; }
    public void setRoleCreateTime(long roleCreateTime) { this.roleCreateTime = roleCreateTime; }
    public void setRoleID(String roleID) { this.roleID = roleID; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setRoleLevelUpTime(long roleLevelUpTime) { this.roleLevelUpTime = roleLevelUpTime; }
    public void setServerID(int serverID) { this.serverID = serverID; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setVip(String vip) { this.vip = vip; }

    @Override
    public String toString() {
        return "UserExtraData{type=" + dataType + "," + roleID + "," + roleName + "," + roleLevel + ",server=" + serverID + "," + serverName + "}";
    }
}
