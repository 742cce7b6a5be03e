package com.jingyougz.sdk.core.openapi.base.open.bean;

/** Stand-in for the jingyou game SDK (a sign-in and billing service, not part of this project). */
public class PayInfo {
    private String orderNo;
    private int price;
    private String productId;
    private String productName;
    private String extra;
    private String notifyUrl;

    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public void setPrice(int price) { this.price = price; }
    public void setProductId(String productId) { this.productId = productId; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setExtra(String extra) { this.extra = extra; }
    public void setNotifyUrl(String notifyUrl) { this.notifyUrl = notifyUrl; }
    public String getOrderNo() { return orderNo; }
    public int getPrice() { return price; }
    public String getProductId() { return productId; }
    public String getExtra() { return extra; }
}
