/*
 * Key names for traffic-meter, status-bar, CPU and protection settings. Passed to PrefStore, each
 * constant's name is the stored key, so renaming one orphans earlier saved values.
 */
package com.melrelix.easyfinder.core;

public enum MeterKey
{
    status_bar, meter_traffic_alert, meter_traffic_alert2, auto_start_protect, meter_gprs_switcher, meter_traffic_adjust_auto, meter_traffic_new_month_start_list,
    AutoStart_Preference, OnStatusBar_Preference, AutoSetCPU_Preference, SetCPUGov_Preference, SetCPURange_Preference,
    meter_traffic_flow_bar_switch, meter_Broken_network_protection, traffic_adjust_auto_ctrl,
    real_time_protection, internet_protection, regular_scans,
    meter_traffic_threshold, widgetstate,
    isSyncDoneInFirst3Days,;
}
