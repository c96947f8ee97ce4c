package com.lorrarex.doraemon;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lorrarex.doraemon.activity.MultiCardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: the stand-in backend, then the app as the phone starts it
 * (the launcher activity), and a screenshot of what it shows in target/screenshot.png.
 */
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        MultiCardActivity activity = Robolectric.buildActivity(MultiCardActivity.class).setup().get();
        waitUntil(() -> false, 3000);
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
