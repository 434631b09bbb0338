/*
 * Holds one parsed log entry as plain strings. LogStore.loadLogs fills it field by field while
 * reading the stored XML, and LogActivity reads it to decide which row sections to show.
 */
package com.melrelix.easyfinder.log;

public class LogItem {

    /**
     * The flag fields autoAntiLostStart through wipeData are set to the element name itself when
     * that section is present, so they act only as non-empty markers; the remaining fields carry
     * element text.
     */
    public String autoAntiLostStart;
    public String snapShoot;
    public String phoneLocation;
    public String backup;
    public String trackingStart;
    public String trackingEnd;
    public String wipeData;
    public String picturePath;
    public String backupTime;
    public String contactsCount;
    public String trackingStartTime;
    public String trackingEndTime;
    public String triggeredStartTime;
    public String wipeDataTime;
    public String locateTime;
    public String longitude;
    public String latitude;
    
    @Override
    public String toString() {
        return "LogItem [mAutoAntilostStart=" + autoAntiLostStart + ", mSnapShoot=" + snapShoot
                + ", mPhoneLocation=" + phoneLocation + ", mTrackingPhotoStart=" + trackingStart
                + ", mTrackingPhotoEnd=" + trackingEnd + ", mBackup=" + backup + ", mWipeData="
                + wipeData + ", mTriggeredTimeStart=" + triggeredStartTime + ", mTriggeredTimeEnd="
                + ", mTrackingTimeStart=" + trackingStartTime + ", mTrackingTimeEnd="
                + trackingEndTime + ", mPicturePath=" + picturePath + ", mLocateTime="
                + locateTime + ", mLongitude=" + longitude + ", mLatitude=" + latitude
                + ", mBackupTime=" + backupTime + ", mContactsCount=" + contactsCount
                + ", mWipeDataTime=" + wipeDataTime + "]";
    }

}
