/*
 * Writes a crash report (thread name, app version, OS version and stack trace) to a new file under
 * files/crash, named by the current time in milliseconds, and then passes the same thread and
 * throwable to the default handler that existed when this object was constructed, so the usual
 * crash handling still follows.
 */
package com.lorrarex.doraemon.util;

import com.lorrarex.doraemon.JupiterApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes each crash's stack trace to files/crash/ and hands the crash on to the handler it replaced.
 */
public class JupiterUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Read once, when the object is constructed, so it holds whatever default handler was set
     * before this one is installed; null means nothing further is called.
     */
    private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        File dir = new File(JupiterApplication.getAppContext().getFilesDir(), "crash");
        // Creates files/crash on first use; when the directory already exists, nothing changes.
        dir.mkdirs();
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(dir, "crash_" + System.currentTimeMillis() + ".txt")));
            writer.println("thread: " + thread.getName());
            writer.println("version: " + SystemUtils.getVersionString(JupiterApplication.getAppContext()));
            writer.println("os: " + SystemUtils.getOsVersion());
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // writer stays null when opening the file failed.
            if (writer != null) {
                writer.close();
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
