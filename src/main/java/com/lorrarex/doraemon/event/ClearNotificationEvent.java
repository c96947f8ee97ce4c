/*
 * Has no fields; posting an instance is itself the whole signal.
 */
package com.lorrarex.doraemon.event;

public class ClearNotificationEvent {

}
