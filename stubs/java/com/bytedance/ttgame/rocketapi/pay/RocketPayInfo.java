package com.bytedance.ttgame.rocketapi.pay;

/** Stand-in for the nvsgames (GSDK RocketCn) game SDK (a sign-in and billing service, not part of this project). */
public class RocketPayInfo {
    private int amount;
    private String currency;
    private String extraInfo;
    private String productId;
    private String roleId;
    private String roleLevel;
    private int roleVipLevel;
    private String roleName;
    private String serverId;
    private String activity;
    private String sdkOpenId;

    public void setAmount(int amount) { this.amount = amount; }
    public void setCurrency(String currency) { this.currency = currency; }
    public void setExtraInfo(String extraInfo) { this.extraInfo = extraInfo; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleLevel(String roleLevel) { this.roleLevel = roleLevel; }
    public void setRoleVipLevel(int roleVipLevel) { this.roleVipLevel = roleVipLevel; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setActivity(String activity) { this.activity = activity; }
    public void setSdkOpenId(String sdkOpenId) { this.sdkOpenId = sdkOpenId; }
    public String getExtraInfo() { return extraInfo; }
    public String getProductId() { return productId; }
}
