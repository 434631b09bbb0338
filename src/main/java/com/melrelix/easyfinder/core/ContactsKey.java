/*
 * Key names for contact backup state: counts, times and auto-backup flags.
 */
package com.melrelix.easyfinder.core;

public enum ContactsKey
{
    contacts_network_num,
    contacts_backup_time,
    is_first_backup,
    is_auto_backup_in_wifi,
    contactChanged,
    auto_backup_or_notify_time_in_wifi,;
}
