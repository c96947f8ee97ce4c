/*
 * Carries a picture file path, a second path for the filtered version, and whether the picture
 * came from the camera. All three are final, set in the constructor and returned unchanged.
 */
package com.lorrarex.doraemon.event;

public class GetPictureEvent {
    private final String filePath;
    private final String filterFilePath;
    private final boolean fromCamera;

    public GetPictureEvent(String filePath, String filterFilePath, boolean fromCamera) {
        this.filePath = filePath;
        this.filterFilePath = filterFilePath;
        this.fromCamera = fromCamera;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFilterFilePath() {
        return filterFilePath;
    }

    public boolean isFromCamera() {
        return fromCamera;
    }
}
