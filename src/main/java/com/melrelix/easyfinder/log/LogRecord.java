package com.melrelix.easyfinder.log;

/**
 * One row of the LogDao store: the event name, where and when it happened, the picture taken
 * then, and whether the user has seen it (read_state 1).
 */
public class LogRecord {

    public int id;
    public String event;
    public double latitude;
    public double longitude;
    public String picturePath;
    /** Milliseconds since the epoch, as text. */
    public String time;
    public int readState;

}
