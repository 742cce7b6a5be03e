package com.jingyougz.sdk.core.openapi.base.open.bean;

/** Stand-in for the jingyou game SDK (a sign-in and billing service, not part of this project). */
public class PayResult {
    private final String cpOrderNo;
    private final String orderNo;

    public PayResult(String cpOrderNo, String orderNo) {
        this.cpOrderNo = cpOrderNo;
        this.orderNo = orderNo;
    }

    public String getCpOrderNo() { return cpOrderNo; }
    public String getOrderNo() { return orderNo; }
}
