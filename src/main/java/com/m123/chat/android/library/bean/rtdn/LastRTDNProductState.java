package com.m123.chat.android.library.bean.rtdn;

/**
 * Last state of a subscription product as known by the server (5 : on hold)
 */
public class LastRTDNProductState {

    private String sku;
    private int state;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
