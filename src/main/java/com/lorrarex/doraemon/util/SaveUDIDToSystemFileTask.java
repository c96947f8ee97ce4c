/*
 * Task that replaces the udid file under /data/local/tmp. It widens the tmp directory's mode,
 * deletes any old file, creates the parent directories and writes the udid as the file's only
 * content. After the writer is closed, it sets the config directory and file modes through
 * UDIDUtils.
 */
package com.lorrarex.doraemon.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

final class SaveUDIDToSystemFileTask implements Runnable {

    final String udid;

    SaveUDIDToSystemFileTask(String udid) {
        this.udid = udid;
    }

    @Override
    public void run() {
        Writer writer = null;
        try {
            UDIDUtils.grantTmpPermissions();
            FileUtils.deleteFile("/data/local/tmp/.bala_config/.udid");
            File file = new File("/data/local/tmp/.bala_config/.udid");
            file.getParentFile().mkdirs();
            writer = new BufferedWriter(new FileWriter(file));
            // A null udid throws here; the exception is only printed, and the new file is left
            // empty.
            writer.write(udid);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                    // The modes are set only when a writer was opened and then closed without an
                    // IOException.
                    UDIDUtils.grantConfigPermissions();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
