/*
 * Holds a push notification's title, body, quiet flag and message count, plus a nested Comment
 * that carries only the id of the subject concerned. Inside this class the nested type shadows the
 * model package's Comment, so getComment returns PushMessage.Comment.
 */
package com.lorrarex.doraemon.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Push message sent to Android devices.
 */
public class PushMessage {
    /**
     * Message title.
     */
    private String title;

    /**
     * Message body (content).
     */
    private String body;

    /**
     * Whether the message is quiet.
     */
    private boolean quiet;

    /**
     * Number of messages.
     */
    private int messageCount;

    /**
     * The related comment.
     */
    private Comment comment;

    public PushMessage(String title, String body, boolean quiet, int messageCount, Comment comment) {
        this.title = title;
        this.body = body;
        this.quiet = quiet;
        this.messageCount = messageCount;
        this.comment = comment;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public boolean isQuiet() {
        return quiet;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public Comment getComment() {
        return comment;
    }

    public static class Comment {
        /**
         * In the JSON this id is keyed sId, not subjectId.
         */
        @SerializedName("sId")
        private long subjectId;

        public Comment(long subjectId) {
            this.subjectId = subjectId;
        }

        public long getSubjectId() {
            return subjectId;
        }
    }
}
