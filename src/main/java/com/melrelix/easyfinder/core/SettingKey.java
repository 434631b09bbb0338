/*
 * Key names for anti-loss state: security number, locate and tracking progress, lock password,
 * logs and power alerts. NqLogger reads securitynum through the encrypted getter and
 * antilost_message_name as plain text.
 */
package com.melrelix.easyfinder.core;

public enum SettingKey
{
    securitynum,
    imsi,

    defenderrunning,

    antilost_message_name,
    is_in_cycle_connection_process,
    is_in_locate_process,
    locateOperateType,
    Latitude,
    Longitude,
    LocateTimestamp,
    is_tracking,
    track_operate_type,
    track_index,
    track_cmd_id,
    track_interval_minutes,
    max_track_counts,
    track_info,
    is_locked,
    nq_lock_password,
    showMessageContent,
    showOperateType,
    has_new_log,
    demo_backup,
    activeness_record_day,
    is_activeness_uploaded,
    powerLowNotified,
    no_power_time,

    ;
}
