/*
 * Captures a comment: the device UDID, the latitude and longitude copied out of the given LatLon,
 * the text, and the subject id, which is boxed and so may be null.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.api.model.LatLon;
import com.lorrarex.doraemon.util.UDIDUtils;

public class SendComment {
    private final String udid;
    private final double lat;
    private final double lon;
    private final String text;
    private final Long subjectId;

    public SendComment(LatLon point, String text, Long subjectId) {
        this.udid = UDIDUtils.getUDID();
        this.lat = point.latitude;
        this.lon = point.longitude;
        this.text = text;
        this.subjectId = subjectId;
    }
}
