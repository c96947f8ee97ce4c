/*
 * Writes the udid to the external-storage path from UDIDUtils, followed by a tab and the digest of
 * the device id when one is available. UDIDUtils.readUDIDFromFile can later check that digest
 * against the current device. The thread runs under the UDIDUtils class lock, so it starts writing
 * only after getUDID returns. It writes nothing when external storage is not mounted, because the
 * path is then empty.
 */
package com.lorrarex.doraemon.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

final class SaveUDIDWithDigestThread extends Thread {

    final Context context;
    final String udid;

    SaveUDIDWithDigestThread(Context context, String udid) {
        this.context = context;
        this.udid = udid;
    }

    @Override
    public void run() {
        synchronized (UDIDUtils.class) {
            String path = UDIDUtils.getExternalUdidPath();
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                file.getParentFile().mkdirs();
                Writer writer = null;
                try {
                    writer = new BufferedWriter(new FileWriter(file));
                    StringBuilder builder = new StringBuilder();
                    String imei = SystemUtils.getDeviceId(context);
                    builder.append(udid);
                    // Without a device id or a non-empty digest, the file holds only the udid, and
                    // the reader accepts such a line as it is.
                    if (!TextUtils.isEmpty(imei)) {
                        String hash = DigestUtils.digest(imei);
                        if (!TextUtils.isEmpty(hash)) {
                            builder.append("\t").append(hash);
                        }
                    }
                    writer.write(builder.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }
}
