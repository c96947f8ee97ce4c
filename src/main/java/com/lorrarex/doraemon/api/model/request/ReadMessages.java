/*
 * Pairs a list of message ids with the device UDID captured when the object is built.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.util.UDIDUtils;

import java.util.List;

public class ReadMessages {
    private final String udid;
    private final List<Long> ids;

    public ReadMessages(List<Long> ids) {
        this.udid = UDIDUtils.getUDID();
        this.ids = ids;
    }
}
