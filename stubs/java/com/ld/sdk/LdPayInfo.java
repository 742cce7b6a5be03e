package com.ld.sdk;

/** Stand-in for the leidian (LD) game SDK (a sign-in and billing service, not part of this project). */
public class LdPayInfo {
    public String orderId;
    public String amount;
    public String productId;
    public String productDesc;
    public String productName;
    public String roleId;
    public String roleName;
    public String serverId;
    public String serverName;

    /** The first missing required field, or "" when none is missing. */
    public String checkError() {
        if (orderId == null || orderId.isEmpty()) return "orderId is empty";
        if (amount == null || amount.isEmpty()) return "amount is empty";
        if (productName == null || productName.isEmpty()) return "productName is empty";
        return "";
    }
}
