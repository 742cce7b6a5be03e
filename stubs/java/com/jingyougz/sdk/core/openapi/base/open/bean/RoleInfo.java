package com.jingyougz.sdk.core.openapi.base.open.bean;

/** Stand-in for the jingyou game SDK (a sign-in and billing service, not part of this project). */
public class RoleInfo {
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;

    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }

    @Override
    public String toString() {
        return "RoleInfo{" + serverId + "," + serverName + "," + roleId + "," + roleName + "," + roleLevel + "}";
    }
}
