/*
 * Stand-in for the Umeng analytics SDK's configuration: keeps the channel the events are
 * reported under.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

    static String channel;

    public static void setChannel(String channel) {
        AnalyticsConfig.channel = channel;
    }
}
