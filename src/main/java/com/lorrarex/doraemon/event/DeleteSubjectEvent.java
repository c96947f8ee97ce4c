/*
 * Carries the id of a deleted subject; BaseSubjectListFragment removes the matching entry.
 */
package com.lorrarex.doraemon.event;

public class DeleteSubjectEvent {
    private long subjectId;

    public DeleteSubjectEvent(long subjectId) {
        this.subjectId = subjectId;
    }

    public long getSubjectId() {
        return subjectId;
    }
}
