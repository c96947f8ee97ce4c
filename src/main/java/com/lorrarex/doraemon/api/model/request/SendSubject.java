/*
 * Builds a subject post from a location, text, optional media and a topic id, and stamps the
 * device UDID at construction. Latitude and longitude are copied out of the LatLon, and the media
 * fields are grouped into a nested MediaMeta object.
 */
package com.lorrarex.doraemon.api.model.request;

import com.lorrarex.doraemon.api.model.LatLon;
import com.lorrarex.doraemon.api.model.Media;
import com.lorrarex.doraemon.util.UDIDUtils;

public class SendSubject {

    private final String udid;
    private final double lat;
    private final double lon;
    private final Long topicId;
    private final String text;
    private final MediaMeta media;

    public SendSubject(LatLon point, String text, String mediaKey, Media.Type type, String mediaExtras, Long topicId) {
        this.udid = UDIDUtils.getUDID();
        this.lat = point.latitude;
        this.lon = point.longitude;
        this.text = text;
        // The media type alone decides whether media is attached: with a null type, the key and
        // extras are discarded and media stays null.
        if (type != null) {
            this.media = new MediaMeta(mediaKey, type, mediaExtras);
        } else {
            media = null;
        }
        this.topicId = topicId;
    }

    public static class MediaMeta {
        private String key;
        private Media.Type type;
        private String extras;

        public MediaMeta(String key, Media.Type type, String extras) {
            this.key = key;
            this.type = type;
            this.extras = extras;
        }

        public Media.Type getType() {
            return type;
        }
    }
}
