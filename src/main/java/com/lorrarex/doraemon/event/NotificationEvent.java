/*
 * Carries an unread count, given either directly or through a PushMessage. Each constructor sets
 * only one of the two, so the other stays 0 or null. The fragments here react to any instance by
 * showing their bell and never read the count.
 */
package com.lorrarex.doraemon.event;

import com.lorrarex.doraemon.api.model.PushMessage;

public class NotificationEvent {
    private int messageCount;

    private PushMessage pushMessage;

    public NotificationEvent(int messageCount) {
        this.messageCount = messageCount;
    }

    public NotificationEvent(PushMessage pushMessage) {
        this.pushMessage = pushMessage;
    }

    /* The push message's count takes precedence when one is present. */
    public int getMessageCount() {
        if (pushMessage != null) {
            return pushMessage.getMessageCount();
        }
        return messageCount;
    }

    public PushMessage getPushMessage() {
        return pushMessage;
    }
}
