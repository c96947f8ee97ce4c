/*
 * Holds one process-wide Volley RequestQueue that init builds from a Context; getRequestQueue
 * throws IllegalStateException until init has run. The queue reads and writes responses through
 * the disk cache obtained from DoraemonImageLoader, so that loader must be usable before init is
 * called.
 */
package com.lorrarex.doraemon.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.lorrarex.doraemon.image.DoraemonImageLoader;

public class RequestManager {
	private static RequestQueue requestQueue;

	public static void init(Context context) {
		requestQueue = createRequestQueue(context);
	}

	public static RequestQueue getRequestQueue() {
		if (requestQueue != null)
			return requestQueue;
		else
			throw new IllegalStateException("Not initialized");
	}

	private static RequestQueue createRequestQueue(Context context) {
		// Fallback user agent if the package lookup fails; it is only used by the pre-Gingerbread
		// HttpClient stack.
		String userAgent = "volley/0";
		try {
			String packageName = context.getPackageName();
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			userAgent = packageName + "/" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}

		HttpStack stack;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			stack = new HurlStack();
		} else {
			stack = new HttpClientStack(
					AndroidHttpClient.newInstance(userAgent));
		}

		com.android.volley.Network network = new BasicNetwork(stack);

		// 6 is the number of network dispatcher threads; start() launches the cache and network
		// dispatchers before the queue is returned.
		RequestQueue queue = new RequestQueue(DoraemonImageLoader.getInstance().getDiskCache(), network, 6);
		queue.start();

		return queue;
	}
}
