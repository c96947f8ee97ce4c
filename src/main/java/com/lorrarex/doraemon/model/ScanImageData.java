/*
 * Holds one content string, fixed at construction and read through its getter.
 */
package com.lorrarex.doraemon.model;

public class ScanImageData {

    private String content;

    public ScanImageData(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
