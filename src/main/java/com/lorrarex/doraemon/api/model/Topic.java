/*
 * A Serializable topic with an id, text and image url. Being Serializable lets it be passed to
 * TopicSubjectListActivity as an intent extra.
 */
package com.lorrarex.doraemon.api.model;

import java.io.Serializable;

public class Topic implements Serializable {
    private long id;
    private String text;
    private String imageUrl;

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
