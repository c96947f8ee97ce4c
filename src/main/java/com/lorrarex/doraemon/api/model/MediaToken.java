/*
 * Response of getMediaToken; it has only getters, so its fields are filled when the response is
 * parsed.
 */
package com.lorrarex.doraemon.api.model;

/**
 * 媒体资源令牌。
 */
public class MediaToken {
    /**
     * 令牌字符串。
     */
    private String token;
    
    /**
     * 附加信息。
     */
    private String extras;

	public String getToken() {
		return token;
	}

	public String getExtras() {
		return extras;
	}
}
