package com.onestore.iap.api;

/** Stand-in for ONE store's purchase record (a billing service, not part of this project). */
public class PurchaseData {
    private final String productId;
    private final String developerPayload;
    private final String purchaseData;
    private final String signature;

    public PurchaseData(String productId, String developerPayload, String purchaseData, String signature) {
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public String getProductId() { return productId; }
    public String getDeveloperPayload() { return developerPayload; }
    public String getPurchaseData() { return purchaseData; }
    public String getSignature() { return signature; }
    /**
     * This is always 0 here, whereas the real record reads its state from the purchase.
     */
    public int getPurchaseState() { return 0; }

    @Override
    public String toString() {
        return purchaseData;
    }
}
