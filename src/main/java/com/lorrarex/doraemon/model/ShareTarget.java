/*
 * Enumerates the six share targets the app can choose among.
 */
package com.lorrarex.doraemon.model;

public enum ShareTarget {
    WEIXIN, MOMENTS, WEIBO, QQ, QZONE, SMS
}
