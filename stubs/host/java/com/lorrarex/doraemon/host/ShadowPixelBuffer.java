/*
 * Stand-in for the device's offscreen GL surface (EGL pbuffer), which this host lacks: a Robolectric
 * shadow of GPUImage's PixelBuffer. It keeps the size, the owning thread and a GL10 whose calls do
 * nothing (no GPU here, so a picture read back is blank), and skips the EGL set-up and teardown.
 * The rest of GPUImage runs unchanged.
 */
package com.lorrarex.doraemon.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.PixelBuffer;

@Implements(PixelBuffer.class)
public class ShadowPixelBuffer {

    @RealObject private PixelBuffer buffer;

    @Implementation
    protected void __constructor__(int width, int height) {
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> null);
        ReflectionHelpers.setField(buffer, "mWidth", width);
        ReflectionHelpers.setField(buffer, "mHeight", height);
        ReflectionHelpers.setField(buffer, "mGL", gl);
        ReflectionHelpers.setField(buffer, "mThreadOwner", Thread.currentThread().getName());
    }

    /** Draws what the renderer still has queued, as the real one does, without the EGL teardown. */
    @Implementation
    protected void destroy() {
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(buffer, "mRenderer");
        renderer.onDrawFrame(ReflectionHelpers.getField(buffer, "mGL"));
    }
}
