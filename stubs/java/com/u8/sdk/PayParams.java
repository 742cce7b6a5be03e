package com.u8.sdk;

/** Stand-in for the maowan (U8 / Kaopu) game SDK (a sign-in and billing service, not part of this project). */
public class PayParams {
    private int buyNum;
    private String extension;
    private String orderID;
    private int price;
    private String productId;
    private String productName;
    private String productDesc;
    private int coinNum;
    private String roleId;
    private int roleLevel;
    private String roleName;
    private String serverId;
    private String serverName;
    private String vip;
    private String payNotifyUrl;

    public void setBuyNum(int buyNum) { this.buyNum = buyNum; }
    public void setExtension(String extension) { this.extension = extension; }
    public void setOrderID(String orderID) { this.orderID = orderID; }
    public void setPrice(int price) { this.price = price; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setProductDesc(String productDesc) { this.productDesc = productDesc; }
    public void setCoinNum(int coinNum) { this.coinNum = coinNum; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public void setRoleLevel(int roleLevel) { this.roleLevel = roleLevel; }
    public void setRoleName(String roleName) { this.roleName = roleName; }
    public void setServerId(String serverId) { this.serverId = serverId; }
    public void setServerName(String serverName) { this.serverName = serverName; }
    public void setVip(String vip) { this.vip = vip; }
    public void setPayNotifyUrl(String payNotifyUrl) { this.payNotifyUrl = payNotifyUrl; }
    /**
     * This stub can read back only price and order ID, while the U8 SDK's PayParams has a getter
     * for each field.
     */
    public int getPrice() { return price; }
    public String getOrderID() { return orderID; }
}
