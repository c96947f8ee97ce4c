/*
 * Carries the id of a subject that was sent successfully, set at construction.
 */
package com.lorrarex.doraemon.event;

public class SendSubjectSuccessEvent {
    private long subjectId;

    public SendSubjectSuccessEvent(long subjectId) {
        this.subjectId = subjectId;
    }

    public long getSubjectId() {
        return subjectId;
    }
}
