package com.shell.logcat;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Follows the system log (the logcat command) on a thread of its own while it has listeners, and
 * hands each line to them in priority order.
 */
public class LogcatMonitor {

    private static LogcatMonitor instance;

    private final List<LogListener> listeners = new ArrayList<LogListener>();
    private Thread reader;
    private Process logcat;

    public static synchronized LogcatMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatMonitor();
        }
        return instance;
    }

    public synchronized void addListener(LogListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            Collections.sort(listeners, new Comparator<LogListener>() {
                @Override
                public int compare(LogListener a, LogListener b) {
                    return b.getPriority() - a.getPriority();
                }
            });
        }
        if (reader == null) {
            reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    follow();
                }
            }, "LogcatMonitor");
            reader.setDaemon(true);
            reader.start();
        }
    }

    public synchronized void removeListener(LogListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && logcat != null) {
            logcat.destroy();
        }
    }

    /** Hands the line to the listeners until one accepts it. */
    synchronized void dispatch(String line) {
        for (LogListener listener : listeners) {
            if (listener.accepts(line)) {
                return;
            }
        }
    }

    private void follow() {
        try {
            Process process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "brief", "ActivityManager:I", "*:S" });
            synchronized (this) {
                logcat = process;
            }
            BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = lines.readLine()) != null) {
                dispatch(line);
            }
        } catch (IOException e) {
            Log.w("LogcatMonitor", "system log unavailable: " + e.getMessage());
        } finally {
            synchronized (this) {
                reader = null;
                logcat = null;
            }
        }
    }
}
