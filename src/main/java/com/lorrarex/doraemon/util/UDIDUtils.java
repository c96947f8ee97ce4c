/*
 * Resolves one udid for the device and keeps it in a static field for the rest of the process.
 * getUDID checks, in order, a file under /data/local/tmp, the shared preferences, a file on
 * external storage and an older sdcard path. It takes the first value that the native isUDIDValid
 * accepts and otherwise creates one through the native generateUDID. It then starts a new thread
 * for each of the first three stores that did not yield the value, and the preferences and
 * external-file writers wait on the class lock that getUDID holds. The native library "udid" loads
 * when the class is initialised.
 */
package com.lorrarex.doraemon.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lorrarex.doraemon.JupiterApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

public class UDIDUtils {

    private static native String generateUDID(String seed);
    public static native boolean isUDIDValid(String udid);

    /**
     * Null or empty until getUDID resolves a value; after that, getUDID returns it without
     * touching any store.
     */
    private static String udid = null;

    static {
        System.loadLibrary("udid");
    }

    private UDIDUtils() { }

    /**
     * Synchronized on the class, so concurrent callers wait their turn, and the preference and
     * external-file writers started here run only after this call returns.
     */
    public static synchronized String getUDID() {
        Context context = JupiterApplication.getAppContext();
        if (TextUtils.isEmpty(udid)) {
            // 1. try to read udid from system file
            udid = readSystemUDID();
            // At each step, an empty value or one that fails isUDIDValid counts as a miss, and the
            // search moves to the next store.
            if (TextUtils.isEmpty(udid) || !UDIDUtils.isUDIDValid(udid)) {
                // 2. try to read udid from preferences
                udid = getUDIDFromPreferences();
                if (TextUtils.isEmpty(udid) || !UDIDUtils.isUDIDValid(udid)) {
                    // 3. try to read udid from external storage file
                    udid = readUDIDFromFile(context, getExternalUdidPath());
                    if (TextUtils.isEmpty(udid) || !UDIDUtils.isUDIDValid(udid)) {
                        // 4. try to read udid from sdcard file
                        if (SystemUtils.isSdCardMounted()) {
                            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                            // This older path is only read and never written; a hit here is copied
                            // to the other three stores.
                            udid = readUDIDFromFile(context, sdcardPath + "/blink_doraemon/.config/.udid");
                        }
                        if (TextUtils.isEmpty(udid) || !UDIDUtils.isUDIDValid(udid)) {
                            // 5. create a new udid
                            udid = createUDID();
                            saveUDIDToSystemFile(udid);
                            saveUDIDToPreferences(udid);
                            saveUDIDWithDigest(context, udid);
                        } else {
                            saveUDIDToSystemFile(udid);
                            saveUDIDToPreferences(udid);
                            saveUDIDWithDigest(context, udid);
                        }
                    } else {
                        saveUDIDToSystemFile(udid);
                        saveUDIDToPreferences(udid);
                    }
                } else {
                    saveUDIDToSystemFile(udid);
                    saveUDIDWithDigest(context, udid);
                }
            } else {
                saveUDIDToPreferences(udid);
                saveUDIDWithDigest(context, udid);
            }
        }

        return udid;
    }

    /**
     * Removing the dashes from a random UUID leaves 32 hex characters, which are passed as the
     * seed to the native generator.
     */
    private static String createUDID() {
        String uuidString = UUID.randomUUID().toString().replaceAll("-", "");

        return generateUDID(uuidString);
    }

    /**
     * Returns null when the path is empty, the file is missing or its first line is empty.
     */
    private static String readUDIDFromFile(Context context, String path) {
        String udid = null;

        if (!TextUtils.isEmpty(path) && FileUtils.fileExists(path)) {
            String content =  readFirstLine(path);
            if (!TextUtils.isEmpty(content)) {
                // the line holds the udid, optionally followed by a tab and the digest of the device id
                String[] info = content.split("\t");
                // With a digest present, the udid counts only if the digest matches this device's
                // current id; a digest computed from a different id gives null.
                if (info.length >= 2) {
                    String imei = SystemUtils.getDeviceId(context);
                    if (!TextUtils.isEmpty(info[0])
                            && info[1].equals(DigestUtils.digest(imei))) {
                        udid = info[0];
                    }
                } else {
                    udid = content;
                }
            }
        }

        return udid;
    }

    /**
     * Returns an empty string when external storage is not mounted; the reader and
     * SaveUDIDWithDigestThread then both skip the file.
     */
    static String getExternalUdidPath() {
        String path = "";
        if (SystemUtils.isSdCardMounted()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/blink_bala/.config/.udid";
        }
        return path;
    }

    private static void saveUDIDWithDigest(final Context context, final String udid) {
        new SaveUDIDWithDigestThread(context, udid).start();
    }

    private static String getUDIDFromPreferences() {
        // Returns an empty string when no udid has been stored.
        return Config.getPreferences().getString("udid", "");
    }

    private static void saveUDIDToPreferences(final String udid) {
        new SaveUDIDToPreferencesThread(udid).start();
    }

    /**
     * Sets the tmp directory mode before the existence check and the config modes before reading.
     * Returns the file's first line, or an empty string if the file is absent or unreadable.
     */
    private static String readSystemUDID() {
        grantTmpPermissions();
        String udid = "";
        if (FileUtils.fileExists("/data/local/tmp/.bala_config/.udid")) {
            grantConfigPermissions();
            udid =  readFirstLine("/data/local/tmp/.bala_config/.udid");
        }
        return udid;
    }

    private static void saveUDIDToSystemFile(String udid) {
        Thread saveThread = new Thread(new SaveUDIDToSystemFileTask(udid));
        saveThread.start();
    }

    /**
     * Each chmod runs as a separate process and is awaited before the next one starts; failures
     * are only printed.
     */
    static void grantConfigPermissions() {
        try {
            Runtime.getRuntime().exec("chmod 755 /data/local/tmp/.bala_config").waitFor();
            Runtime.getRuntime().exec("chmod 644 /data/local/tmp/.bala_config/.udid").waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void grantTmpPermissions() {
        try {
            Runtime.getRuntime().exec("chmod 1777 /data/local/tmp").waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * readLine returns null for an empty file, so callers test the result with TextUtils.isEmpty;
     * any IOException gives an empty string.
     */
    private static String readFirstLine(String path) {
        String content = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            content = reader.readLine();
            reader.close();
        } catch (IOException e) {
            content = "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return content;
    }
}
