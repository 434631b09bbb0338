/*
 * Key names for feature switches (locate, snapshot, backup, tracking, wipe, lock, alarm) and for
 * trigger and unlock-failure counters.
 */
package com.melrelix.easyfinder.core;

public enum SwitchKey
{
    smartFinderRunning,
    smartMapRunning,

    smartFinderSwitch,

    locateSwitch,
    snapshootSwitch,
    backupSwitch,
    trackingSwitch,
    wipeSwitch,

    triggerTimes,
    unlockFailTimes,

    simChangeSwitch,

    lockSwitch,
    alarmSwitch,
    protectionReady,
    lowPowerAlertSwitch;
}
