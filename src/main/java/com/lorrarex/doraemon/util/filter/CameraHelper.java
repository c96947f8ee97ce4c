/*
 * Wraps the static android.hardware.Camera calls: counting and opening cameras, and copying a
 * camera's facing and mounting orientation into the plain CameraInfo holder. It finds whether a
 * front or back camera exists by scanning the ids in order. It also works out the rotation a
 * preview needs from the screen's current rotation and that orientation.
 */
package com.lorrarex.doraemon.util.filter;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * The device's cameras, through android.hardware.Camera.
 */
public class CameraHelper {

    public CameraHelper(Context context) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int cameraId) {
        return Camera.open(cameraId);
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * Returns at the first camera with the wanted facing; no match, or no cameras at all, gives
     * false.
     */
    private boolean hasCamera(int facing) {
        // One holder is reused, overwritten on each pass of the loop.
        CameraInfo info = new CameraInfo();
        for (int i = 0; i < getNumberOfCameras(); i++) {
            getCameraInfo(i, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the caller's holder in place rather than returning a new one; cameraId must be a valid
     * index below getNumberOfCameras().
     */
    public void getCameraInfo(int cameraId, CameraInfo cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    // how far the camera's image must turn to stand upright on the screen as it is now
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        // ROTATION_0 and any other value leave degrees at 0.
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        CameraInfo info = new CameraInfo();
        getCameraInfo(cameraId, info);
        // Front cameras add the screen rotation and back cameras subtract it. For example, a back
        // camera at 90 with the screen at 270 gives (90 - 270 + 360) % 360 = 180; a front camera
        // at 270 with the screen at 90 gives (270 + 90) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        } else {
            // Adding 360 keeps the value non-negative before the modulus.
            return (info.orientation - degrees + 360) % 360;
        }
    }

    public static class CameraInfo {
        public int facing;
        public int orientation;
    }
}
