/*
 * Holds the id of a subject to report, alongside the UDID read at construction.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.util.UDIDUtils;

public class ReportSubject {
    private final long id;
    private String udid;

    public ReportSubject(long id) {
        this.udid = UDIDUtils.getUDID();
        this.id = id;
    }
}
