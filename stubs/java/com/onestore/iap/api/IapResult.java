package com.onestore.iap.api;

/** Stand-in for ONE store's IAP result (a billing service, not part of this project). */
public class IapResult {
    private final int code;
    private final String description;

    public IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public boolean equalCode(int other) {
        return code == other;
    }

    @Override
    public String toString() {
        return "IapResult{code=" + code + ", " + description + "}";
    }
}
