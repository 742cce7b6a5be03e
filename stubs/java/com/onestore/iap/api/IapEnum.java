package com.onestore.iap.api;

/** Stand-in for ONE store's IAP SDK constants (a billing service, not part of this project). */
public class IapEnum {
    public enum ProductType {
        IN_APP("inapp"), AUTO("auto");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
