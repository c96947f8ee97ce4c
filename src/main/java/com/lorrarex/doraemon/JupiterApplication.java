/*
 * Sets up app-wide services when the process starts and keeps static bookkeeping that activities
 * update during their lifecycle. onCreate stores the application context first. Only when the
 * process name equals the package name does it go on to set up config, image loading and caching,
 * requests, sharing, the crash handler, push, the analytics channel and a throttled online-config
 * fetch. Activities report resume and pause through static methods, and a resume that brings the
 * count from 0 to 1 starts location updates. getCurrentActivity returns the last activity set,
 * held weakly.
 */
package com.lorrarex.doraemon;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import cn.sharesdk.framework.ShareSDK;

import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.RequestManager;
import com.lorrarex.doraemon.api.model.OnlineConfig;
import com.lorrarex.doraemon.image.DoraemonImageLoader;
import com.lorrarex.doraemon.image.ImageCacheManager;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.JupiterUncaughtExceptionHandler;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.umeng.analytics.AnalyticsConfig;

import java.lang.ref.WeakReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class JupiterApplication extends Application {

    private static Context appContext;

    public static boolean enabled = true;
    /**
     * Held weakly so a reference kept here does not stop a finished activity from being garbage
     * collected; get() then yields null.
     */
    private static WeakReference<Activity> currentActivity;
    public static int resumedActivityCount; //当前有几个Activity处于onResume()和onPause()之间
    public static int activityCount; // 当前有几个Activity处于onCreate()与onDestroy()之间
    private static Handler mainHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before anything else, because getAppContext, isMainProcess and the init
        // calls below read it.
        appContext = this;
        // Any other process of this app, whose name differs from the package name, skips every
        // initialization step below.
        if (isMainProcess()) {
            // Runs first because later steps read Config, for example getChannel and
            // getFetchOnlineConfigTime.
            Config.init(this);
            DoraemonImageLoader.getInstance().init(appContext);
            RequestManager.init(appContext);
            initImageCache();
            initImageLoader(getAppContext());
            ShareSDK.initSDK(getAppContext());
            // Replaces the default handler for uncaught exceptions on every thread of this
            // process.
            Thread.setDefaultUncaughtExceptionHandler(new JupiterUncaughtExceptionHandler());
            initPushService();
            AnalyticsConfig.setChannel(Config.getChannel());
            refreshOnlineConfig();
        }
    }

    private void refreshOnlineConfig() {
        // Fetches only when more than 12 * 3,600,000 = 43,200,000 ms have passed since the stored
        // fetch time. For example, a time 13 hours ago sends a request and one 11 hours ago does
        // not.
        if (System.currentTimeMillis() - Config.getFetchOnlineConfigTime() > 12 * DateUtils.HOUR_IN_MILLIS) {
            // The request runs asynchronously. A failure is ignored, so setOnlineConfig is not
            // called and the current config stays.
            DataClient.api.getOnlineConfig(new Callback<OnlineConfig>() {
                @Override
                public void success(OnlineConfig onlineConfig, Response response) {
                    Config.setOnlineConfig(onlineConfig);
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
        }
    }

    private boolean isMainProcess() {
        String processName = findProcessName(getAppContext());
        // An empty name, meaning no running process matched our pid, counts as not the main
        // process.
        return !TextUtils.isEmpty(processName) && processName.equals(getAppContext().getPackageName());
    }

    private static String findProcessName(Context context) {
        // Stays empty if no entry in the running-process list has this process's pid.
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager manager
                = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
                break;
            }
        }
        return processName;
    }

    private void initImageCache() {
        ImageCacheManager cacheManager = ImageCacheManager.getInstance();
        cacheManager.init();
    }

    private void initImageLoader(Context context) {
        try {
            // Universal Image Loader setup: thread priority 5 - 2 = 3, one cached size per image
            // in memory, MD5 disk file names and a 10 * 1024 * 1024 = 10,485,760 byte disk cache.
            // A LIFO queue loads the newest requests first, timeouts are 6 s to connect and 20 s
            // to read, and the memory cache takes 30% of app memory. Any exception is swallowed so
            // onCreate continues.
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
                    context);
            config.threadPriority(Thread.NORM_PRIORITY - 2);
            config.denyCacheImageMultipleSizesInMemory();
            config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            config.diskCacheSize(10 * 1024 * 1024);
            config.tasksProcessingOrder(QueueProcessingType.LIFO);
            config.imageDownloader(new BaseImageDownloader(context, 6000, 20000));
            config.memoryCacheSizePercentage(30);
            ImageLoader.getInstance().init(config.build());
        } catch (Exception e) {
            // Ignore
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Passing null clears the reference; BaseActivity does this in onPause.
     */
    public static void setCurrentActivity(Activity activity) {
        if (activity == null) {
            currentActivity = null;
        } else {
            currentActivity = new WeakReference<>(activity);
        }

    }

    public static Activity getCurrentActivity() {
        // Null when nothing was set or the activity has been collected.
        return currentActivity != null ? currentActivity.get() : null;
    }

    public static void onActivityResumed() {
        // The 0 to 1 step means the first screen of the app has come to the front, so locating
        // starts each time that happens.
        resumedActivityCount++;
        if (resumedActivityCount == 1) {
            //处于前台
            startLocating();
        }
    }

    public static void onActivityPaused() {
        // Must pair with onActivityResumed so the count returns to 0 when no screen is in the
        // foreground.
        resumedActivityCount--;
    }

    private void initPushService() {
        String processName = findProcessName(getAppContext());
        // Called only from the main-process branch of onCreate, where the name equals the package
        // name, so this prefix check passes there.
        if (!TextUtils.isEmpty(processName)
                && processName.startsWith(getAppContext().getPackageName())) {
            PushManager.getInstance().initialize(getApplicationContext());
        }
    }

    public static void startLocating() {
        DoraemonLocationManager.getInstance().startLocation();
    }
}
