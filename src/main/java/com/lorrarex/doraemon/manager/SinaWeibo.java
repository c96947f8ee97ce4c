/*
 * Lazily builds one shared Weibo share API on the first call, using the application context,
 * registers it, and returns that same instance on later calls.
 */
package com.lorrarex.doraemon.manager;

import com.lorrarex.doraemon.JupiterApplication;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class SinaWeibo {

    private static IWeiboShareAPI weiboApi;

    public static IWeiboShareAPI getWeiboApi() {
        if (weiboApi == null) {
            weiboApi = WeiboShareSDK.createWeiboAPI(JupiterApplication.getAppContext(), "YOUR_WEIBO_APP_KEY");
            weiboApi.registerApp();
        }
        return weiboApi;
    }

}
