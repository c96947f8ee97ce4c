/*
 * Holds a subject id and the device UDID, which is read once at construction.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.util.UDIDUtils;

public class FavoriteSubject {
    private final long id;
    private String udid;

    public FavoriteSubject(long id) {
        this.udid = UDIDUtils.getUDID();
        this.id = id;
    }
}
