/*
 * Writes a non-empty udid to the shared preferences under the key "udid" on its own thread, while
 * holding the same UDIDUtils class lock that getUDID holds.
 */
package com.lorrarex.doraemon.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

final class SaveUDIDToPreferencesThread extends Thread {

    final String udid;

    SaveUDIDToPreferencesThread(String udid) {

        this.udid = udid;
    }

    @Override
    public void run() {
        synchronized (UDIDUtils.class) {
            // A null or empty udid writes nothing.
            if (!TextUtils.isEmpty(udid)) {
                SharedPreferences.Editor editor = Config.getPreferences().edit();
                editor.putString("udid", udid);
                editor.apply();
            }
        }
    }
}
