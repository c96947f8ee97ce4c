package com.lorrarex.doraemon.api.model;

public class Settings {
    /**
     * Device unique identifier (UDID).
     */
    private String udid;

    /**
     * If push messages will be enabled.
     */
    private boolean push;

    public Settings(String udid, boolean push) {
        this.udid = udid;
        this.push = push;
    }

    public boolean isPush() {
        return push;
    }
}
