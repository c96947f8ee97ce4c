/*
 * Wraps the Message being deleted, set once at construction and exposed read-only.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.Message;

public class DeleteNotificationEvent {
    private final Message message;

    public DeleteNotificationEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
