package com.beldelin.platform.android;

/**
 * Stand-in for the platform's server answer (the maker's billing service is not part of this
 * project): the JSON text of an order.
 */
public class BeldelinDataEntity {
    private final String data;

    public BeldelinDataEntity(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
