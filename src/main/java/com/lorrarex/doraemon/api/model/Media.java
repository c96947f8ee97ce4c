package com.lorrarex.doraemon.api.model;

import java.io.Serializable;

/**
 * A card's picture or video in the media storage.
 */
public class Media implements Serializable {

    public enum Type {
        PIC, VIDEO
    }

    private Type type;
    private String url;
    private String thumbnail;

    public Type getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
