/*
 * A Serializable city record holding an id and a display name.
 */
package com.lorrarex.doraemon.api.model;

import java.io.Serializable;

public class City implements Serializable {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
