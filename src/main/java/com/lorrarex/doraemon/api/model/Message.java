/*
 * Holds one notice: its id, title, body, linked subject and timestamp, plus a new-message flag.
 * That flag is the only field with a setter, so it is the only value callers can change.
 */
package com.lorrarex.doraemon.api.model;

/**
 * A notice to the user, e.g. a new comment on a card.
 */
public class Message {
    private long id;
    private String title;
    private String body;
    private Subject subject;
    private boolean newMessage;
    private long timestamp;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public Subject getSubject() {
        return subject;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        this.newMessage = newMessage;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
