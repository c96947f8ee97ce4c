/*
 * Carries no data; posting an instance is itself the whole signal.
 */
package com.lorrarex.doraemon.event;

public class AddSubjectEvent {
}
