/*
 * Request body for markSubjectsRead that pairs the device udid with two id lists; it has no
 * getters, so it is only serialized.
 */
package com.lorrarex.doraemon.api.model;

import java.util.List;

public class ReadSubjects {
    private String udid;
    private List<Long> favoriteSubjectIds;
    private List<Long> skipSubjectIds;

    public ReadSubjects(String udid, List<Long> favoriteSubjectIds, List<Long> skipSubjectIds) {
        this.udid = udid;
        this.favoriteSubjectIds = favoriteSubjectIds;
        this.skipSubjectIds = skipSubjectIds;
    }
}
