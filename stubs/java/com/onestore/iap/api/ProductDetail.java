package com.onestore.iap.api;

/** Stand-in for ONE store's product detail (a billing service, not part of this project). */
public class ProductDetail {
    private final String productId;

    public ProductDetail(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return "ProductDetail{" + productId + "}";
    }
}
