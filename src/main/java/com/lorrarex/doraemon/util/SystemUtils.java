/*
 * Static helpers built on Android services: app version lookups cached in static fields, the
 * device id and OS version, screen and system bar sizes in pixels, soft keyboard control, package
 * checks, dp conversion and capture of a view's drawing cache. The size and dp helpers use the
 * application context from JupiterApplication instead of a context argument. Exceptions from the
 * package manager, telephony, reflection and the input method are caught in those methods and
 * become 0, empty or null results instead of being thrown.
 */
package com.lorrarex.doraemon.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lorrarex.doraemon.JupiterApplication;
import com.lorrarex.doraemon.R;

import java.lang.reflect.Field;
import java.util.List;

public class SystemUtils {

    /**
     * Both caches are process-wide. A version code of 0 counts as not cached, while an empty
     * version name, once stored after a failed lookup, stays cached.
     */
    private static String cachedVersionName = null;
    private static int cachedVersionCode = 0;

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    /**
     * Returns the cached code when it is non-zero. Otherwise it asks the package manager and
     * caches only on success, so a failure returns 0 and the next call tries again.
     */
    public static int getVersionCode(Context context) {
        if (cachedVersionCode != 0) {
            return cachedVersionCode;
        }
        int version = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionCode;
            cachedVersionCode = version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns what TelephonyManager reports, which can be null. Any exception, such as one caused
     * by a missing phone-state permission, gives an empty string.
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unlike getVersionCode, this caches an empty string when the lookup fails, so later calls
     * never retry.
     */
    public static String getVersionName(Context context) {
        if (cachedVersionName == null) {
            PackageInfo packageInfo = getPackageInfo(context, context.getPackageName(), 0);
            if (packageInfo != null) {
                cachedVersionName = packageInfo.versionName;
            } else {
                cachedVersionName = "";
            }
        }
        return cachedVersionName;
    }

    /**
     * Example: version name "2.1" with code 35 gives "2.1.35"; if both lookups fail, the result is
     * ".0".
     */
    public static String getVersionString(Context context) {
        return SystemUtils.getVersionName(context) + "." + SystemUtils.getVersionCode(context);
    }

    /**
     * Returns null when the package is not found or the package manager throws a runtime
     * exception.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {

        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return info;
    }

    // 底部虚拟按键栏的高度
    public static int getNavigationBarHeight() {
        int navigationBarHeight = 0;
        Resources resources = JupiterApplication.getAppContext().getResources();
        // Looks the dimen up by name in the framework's "android" package. An id of 0 means it is
        // absent, and the height then stays 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(id);
        }

        return navigationBarHeight;
    }

    // reads the hidden status_bar_height dimen through reflection
    public static int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0;
        int statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            // The R$dimen class exposes static int fields, so this instance only serves as the
            // argument to Field.get.
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            // The field value is a resource id, which the next line turns into a pixel size; any
            // caught failure leaves the result at 0.
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = JupiterApplication.getAppContext().getResources().getDimensionPixelSize(x);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }


    /**
     * Both screen helpers read the default display of the application context's window manager
     * into a fresh DisplayMetrics.
     */
    public static int getScreenHeight() {
        WindowManager manager = (WindowManager) JupiterApplication.getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return metrics.heightPixels;
    }

    public static int getScreenWidth() {
        WindowManager manager = (WindowManager) JupiterApplication.getAppContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        return metrics.widthPixels;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void showSoftInput(View view) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED requests the keyboard even without an explicit user action; any
            // exception is only printed.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideSoftInput(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding works through the view's window token, so the view must be attached to a
            // window for this to have an effect.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans every installed package for an exact name match, so the cost grows with the number of
     * installed packages.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);

        for (PackageInfo packageInfo : packageInfoList) {
            if (packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts with the app's display density and truncates toward zero; for example, 10dp at
     * density 2.75 is 27.5px and returns 27.
     */
    public static int dpToPx(float dp) {
        Resources resources = JupiterApplication.getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return (int) px;
    }

    /**
     * Removes "dp", or if there is none removes "dip", and then parses the rest, so "12dp" and
     * "12dip" both give 12.0. Any other unit, such as "12px", makes parseFloat throw
     * NumberFormatException.
     */
    public static float parseDimension(String dimension) {
        if(dimension.indexOf("dp") != -1) {
            dimension = dimension.replace("dp", "");
        } else {
            dimension = dimension.replace("dip", "");
        }
        return Float.parseFloat(dimension);
    }

    // on Meizu devices the navigation bar height is taken off the screen height
    public static int getUsableScreenHeight() {
        // The brand is lower-cased first, so "Meizu" and "MEIZU" both match.
        if (Build.BRAND.toLowerCase().contains("meizu")) {
            return SystemUtils.getScreenHeight() - getNavigationBarHeight();
        } else {
            return getScreenHeight();
        }
    }

    /**
     * The maximum card height is the screen width in pixels.
     */
    public static int getCardMaxHeight() {
        return getScreenWidth();
    }

    /**
     * Must run on a thread with a Looper, such as the main thread, because new Handler() binds to
     * the current thread's looper. The returned bitmap is the view's own cache, which
     * clearDrawingCache destroys when the posted task runs, so the caller must use or copy it
     * before control returns to the message loop.
     */
    public static Bitmap captureView(Activity activity) {
        View view = activity.findViewById(R.id.container);
        view.setDrawingCacheEnabled(true);
        final Bitmap bitmap = view.getDrawingCache();
        // the drawing cache is released on the next pass of the message loop
        Handler handler = new Handler();
        handler.post(() -> clearDrawingCache(view));
        return bitmap;
    }

    private static void clearDrawingCache(View view) {
        view.setDrawingCacheEnabled(false);
        view.destroyDrawingCache();
    }
}
