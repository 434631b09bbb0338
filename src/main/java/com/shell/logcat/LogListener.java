package com.shell.logcat;

/**
 * Reads system log lines from LogcatMonitor; listeners with a higher priority see a line first,
 * and one that accepts the line keeps it from the rest.
 */
public interface LogListener {

    int getPriority();

    boolean accepts(String line);
}
