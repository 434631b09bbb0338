package com.melrelix.easyfinder.service;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.melrelix.android.AccountHelper;
import com.melrelix.android.NetworkUtils;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.appupdate.UpdateChecker;
import com.melrelix.easyfinder.appupdate.UpdateScheduler;
import com.melrelix.easyfinder.backup.contact.ContactBackupManager;
import com.melrelix.easyfinder.backup.contact.util.ContactBackup;
import com.melrelix.easyfinder.callback.ValuesConsumer;
import com.melrelix.easyfinder.camera.CameraManager;
import com.melrelix.easyfinder.camera.PreviewOverlay;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.DialogActivity;
import com.melrelix.easyfinder.core.AlarmScheduler;
import com.melrelix.easyfinder.core.ContactsKey;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.core.SmsInterceptor;
import com.melrelix.easyfinder.location.LocationUtils;
import com.melrelix.easyfinder.lock.LockOverlay;
import com.melrelix.easyfinder.log.LogStore;
import com.melrelix.easyfinder.smart.SmartSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's background service: each start carries a command code in the "command" extra.
 * 0 keeps it running (the SIM is checked on each creation; as a network change it also runs the WLAN backup
 * and the update check when due), 21 the lock's emergency call, 22/47 settings or
 * password changed, 24 failed unlocks (anti-lost run; again while running: a tracking point),
 * 25 the right password, 26 wipe, 27 a find-phone command in "AntiLostCommand", 29 low battery,
 * 41/42 screen on/off, 45 report the saved position.
 */
public class MainService extends Service implements ValuesConsumer {

    public static Context appContext = null;

    /** The find-phone commands carried by code 27 in the "AntiLostCommand" extra. */
    public static final int CMD_LOCATE = 30;
    public static final int CMD_ALARM = 31;
    public static final int CMD_MESSAGE = 32;
    public static final int CMD_LOCK = 33;
    public static final int CMD_BACKUP = 34;

    /** What the position that is being located is for (SettingKey.locateOperateType). */
    static final int LOCATE_ANTILOST = 1;
    static final int LOCATE_SMS = 2;
    static final int LOCATE_LOW_POWER = 3;
    static final int LOCATE_TRACK = 4;

    private ScreenStateReceiverManager screenReceiver;
    private final BatteryReceiver batteryReceiver = new BatteryReceiver();
    private UninstallProtector uninstallProtector;
    private LockOverlay lockOverlay;
    private ContactBackupManager backupManager;
    private MediaPlayer alarmPlayer;
    /** Where the replies to the SMS command being run go. */
    private String replyNumber;
    final MainServiceHandler handler = new MainServiceHandler(this);

    public static Intent createIntent(Context context, int command) {
        Intent intent = new Intent(context, MainService.class);
        intent.putExtra("command", command);
        return intent;
    }

    /** Records the screen lock's quality as PasswordCheckTask last read it. */
    static void handlePasswordQuality(MainService service, int quality) {
        LogUtil.info("MainService", "password quality " + quality);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        screenReceiver = new ScreenStateReceiverManager(this);
        screenReceiver.startListening();
        uninstallProtector = new UninstallProtector(this);
        uninstallProtector.register();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        ContactBackup.register(this);
        checkSimChange();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int command = intent == null ? 0 : intent.getIntExtra("command", 0);
        LogUtil.info("ALMainService", "command:" + command);
        PrefStore settings = PrefsRegistry.getInstance2(this).antilostPrefs;
        switch (command) {
        case 0:
            // restarted (the defender alarm, the boot) while the phone is locked: lock it again
            if (lockOverlay == null && settings.getBooleanOr(SettingKey.is_locked, false)) {
                getLockOverlay().lockDevice(1);
            }
            onNetworkChange();
            break;
        case 21:
            // the lock's emergency-call key: open the emergency dialer; EmergencyDialerWaiter
            // takes the lock away once the dialer is on top
            if (LockOverlay.isEmergencyCallActive()) {
                Intent dialer = new Intent("com.android.phone.EmergencyDialer.DIAL");
                dialer.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialer);
            }
            break;
        case 22:
        case 47:
            handler.post(new PasswordCheckTask(this));
            break;
        case 24:
            if (SmartSettings.isSmartFinderRunning(this)) {
                if (settings.getBooleanOr(SettingKey.is_tracking, false)) {
                    locate(LOCATE_TRACK);
                }
            } else {
                startAntiLost();
            }
            break;
        case 25:
            SmartSettings.setUnlockFailTimes(this, 0);
            if (SmartSettings.isSmartFinderRunning(this)) {
                SmartSettings.setSmartFinderRunning(this, false);
                endTracking();
            }
            stopAlarm();
            break;
        case 26:
            wipe();
            break;
        case 27:
            runCommand(intent.getIntExtra("AntiLostCommand", 0), intent);
            break;
        case 29:
            replyNumber = settings.getEncryptedString(SettingKey.securitynum);
            locate(LOCATE_LOW_POWER);
            break;
        case 41:
            if (settings.getBooleanOr(SettingKey.is_locked, false) && LockOverlay.getHandler() != null) {
                LockOverlay.getHandler().sendEmptyMessage(102);
            }
            break;
        case 45:
            final Location saved = LocationUtils.getSavedLocation(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LocationUtils.reportLocation(appContext, LocationUtils.getRadioType(appContext),
                            saved.getLatitude(), saved.getLongitude());
                }
            }).start();
            break;
        default:
            break;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopAlarm();
        screenReceiver.stopListening();
        uninstallProtector.unregister();
        unregisterReceiver(batteryReceiver);
        ContactBackup.unregister(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MainServiceBinder(this);
    }

    /** A SIM whose IMSI differs from the stored one sends the alert SMS to the security number. */
    private void checkSimChange() {
        PrefStore settings = PrefsRegistry.getInstance2(this).antilostPrefs;
        String imsi = CommonUtils.getSubscriberId(this);
        String stored = settings.getEncryptedString(SettingKey.imsi);
        if (TextUtils.isEmpty(stored)) {
            settings.setEncryptedString(SettingKey.imsi, imsi);
        } else if (!stored.equals(imsi)) {
            settings.setEncryptedString(SettingKey.imsi, imsi);
            if (SmartSettings.isSimChangeEnabled(this)) {
                SmsInterceptor.sendSms(this, settings.getString(SettingKey.antilost_message_name), false,
                        settings.getEncryptedString(SettingKey.securitynum));
            }
        }
    }

    /**
     * On Wi-Fi, changed contacts of a signed-in account are backed up when the WLAN setting is on;
     * on any network the background update check runs once its next connect time has passed.
     */
    private void onNetworkChange() {
        PrefStore contacts = PrefsRegistry.getInstance2(this).contactPrefs;
        if (CommonUtils.isWifiConnected(this) && contacts.getBooleanOr(ContactsKey.is_auto_backup_in_wifi, false)
                && contacts.getBooleanOr(ContactsKey.contactChanged, false) && !AccountHelper.isAccountEmpty(this)) {
            getBackupManager().startBackupMode(0);
        }
        if (NetworkUtils.isNetworkConnected(this) && System.currentTimeMillis() >= UpdateScheduler.getNextConnectTime(this)) {
            new UpdateChecker(appContext).checkUpdate();
        }
    }

    /** The anti-lost run: what the Smart Finder switches ask for, each step logged. */
    private void startAntiLost() {
        SmartSettings.setSmartFinderRunning(this, true);
        if (SmartSettings.isLocateEnabled(this)) {
            locate(LOCATE_ANTILOST);
        }
        if (SmartSettings.isSnapshotEnabled(this)) {
            PreviewOverlay camera = PreviewOverlay.getInstance(this);
            camera.showPreview(handler);
            camera.scheduleHide(10);
        }
        if (SmartSettings.isBackupEnabled(this)) {
            getBackupManager().startBackupMode(1);
        }
        if (AccountHelper.isMember(this) && SmartSettings.isTrackingEnabled(this)) {
            startTracking();
        }
    }

    private void startTracking() {
        PrefStore settings = PrefsRegistry.getInstance2(this).antilostPrefs;
        settings.setBoolean(SettingKey.is_tracking, true);
        settings.setInt(SettingKey.track_index, 0);
        settings.setString(SettingKey.track_info, "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("TrackingStartTime", System.currentTimeMillis() + "");
        LogStore.saveLog(this, "TrackingStart", map);
        scheduleTrackPoint();
    }

    private void scheduleTrackPoint() {
        int minutes = PrefsRegistry.getInstance2(this).antilostPrefs.getIntOr(SettingKey.track_interval_minutes, 30);
        AlarmScheduler.scheduleServiceTask(this, 24, 24, System.currentTimeMillis() + minutes * 60 * 1000L);
    }

    private void endTracking() {
        PrefStore settings = PrefsRegistry.getInstance2(this).antilostPrefs;
        if (settings.getBooleanOr(SettingKey.is_tracking, false)) {
            settings.setBoolean(SettingKey.is_tracking, false);
            Map<String, String> map = new HashMap<String, String>();
            map.put("TrackingEndTime", System.currentTimeMillis() + "");
            LogStore.saveLog(this, "TrackingEnd", map);
        }
    }

    private void wipe() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("WipeDataTime", System.currentTimeMillis() + "");
        LogStore.saveLog(this, "WipeData", map);
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        dpm.wipeData(0);
    }

    /** The find-phone commands: the alarm test and the commands by SMS. */
    private void runCommand(int command, Intent intent) {
        if (intent.hasExtra("Sender")) {
            replyNumber = intent.getStringExtra("Sender");
        }
        String content = intent.getStringExtra("Content");
        switch (command) {
        case CMD_LOCATE:
            locate(LOCATE_SMS);
            break;
        case CMD_ALARM:
            startAlarm();
            break;
        case CMD_MESSAGE:
            PrefStore settings = PrefsRegistry.getInstance2(this).antilostPrefs;
            settings.setString(SettingKey.showMessageContent, content);
            settings.setInt(SettingKey.showOperateType, CMD_MESSAGE);
            Intent show = new Intent(this, DialogActivity.class);
            show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            show.putExtra("dialogtitle", getString(R.string.app_name));
            show.putExtra("dialogmessage", content);
            show.putExtra("dialogType", 1);
            startActivity(show);
            break;
        case CMD_LOCK:
            if (getLockOverlay().savePassword(content == null ? "" : content)) {
                getLockOverlay().lockDevice(3);
            }
            break;
        case CMD_BACKUP:
            getBackupManager().startBackupMode(3);
            break;
        default:
            break;
        }
    }

    LockOverlay getLockOverlay() {
        if (lockOverlay == null) {
            lockOverlay = new LockOverlay(this, this);
        }
        return lockOverlay;
    }

    private ContactBackupManager getBackupManager() {
        if (backupManager == null) {
            backupManager = new ContactBackupManager(this, this);
        }
        return backupManager;
    }

    /** Replies of the lock and the backup: the "SmsOperation" text goes back by SMS. */
    @Override
    public void accept(ContentValues values) {
        if (values.containsKey("SmsOperation")) {
            SmsInterceptor.sendSms(this, values.getAsString("SmsOperation"), false, replyNumber);
        }
    }

    /** Asks for the position; MainServiceHandler gets it (999) and hands it to onLocated. */
    private void locate(int type) {
        PrefStore settings = PrefsRegistry.getInstance2(this).antilostPrefs;
        settings.setBoolean(SettingKey.is_in_locate_process, true);
        settings.setInt(SettingKey.locateOperateType, type);
        LocationUtils.locateIfStale(this, handler);
    }

    void onLocated() {
        PrefStore settings = PrefsRegistry.getInstance2(this).antilostPrefs;
        if (!settings.getBooleanOr(SettingKey.is_in_locate_process, false)) {
            return;
        }
        settings.setBoolean(SettingKey.is_in_locate_process, false);
        Location location = LocationUtils.getSavedLocation(this);
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        switch (settings.getIntOr(SettingKey.locateOperateType, 0)) {
        case LOCATE_ANTILOST:
            Map<String, String> map = new HashMap<String, String>();
            map.put("Latitude", latitude);
            map.put("Longitude", longitude);
            LogStore.saveLog(this, "PhoneLocation", map);
            new ReportProcessor(this).send(map);
            break;
        case LOCATE_SMS:
            SmsInterceptor.sendSms(this, getString(R.string.text_antilost_reply_title) + "\n"
                    + getString(R.string.text_antilost_reply_locate, latitude, longitude), false, replyNumber);
            break;
        case LOCATE_LOW_POWER:
            SmsInterceptor.sendSms(this, getString(R.string.text_antilost_reply_title) + "\n"
                    + getString(R.string.text_antilost_low_power, latitude, longitude), false, replyNumber);
            break;
        case LOCATE_TRACK:
            int index = settings.getIntOr(SettingKey.track_index, 0) + 1;
            settings.setInt(SettingKey.track_index, index);
            settings.setString(SettingKey.track_info, settings.getStringOr(SettingKey.track_info, "")
                    + latitude + "," + longitude + "," + System.currentTimeMillis() + ";");
            if (index >= settings.getIntOr(SettingKey.max_track_counts, 48)) {
                endTracking();
            } else {
                scheduleTrackPoint();
            }
            break;
        default:
            break;
        }
    }

    /** A snapshot was saved (message 1 of PreviewOverlay); it goes to the report email too. */
    void onSnapshot() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("PicturePath", CameraManager.lastPhotoPath);
        LogStore.saveLog(this, "SnapShoot", map);
        new ReportProcessor(this).send(map);
    }

    /** Rings the default alarm sound at full volume, silent mode or not, until stopAlarm. */
    private void startAlarm() {
        if (alarmPlayer != null) {
            return;
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), 0);
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        if (sound == null) {
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        }
        try {
            alarmPlayer = new MediaPlayer();
            alarmPlayer.setDataSource(this, sound);
            alarmPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            alarmPlayer.setLooping(true);
            alarmPlayer.prepare();
            alarmPlayer.start();
        } catch (Exception e) {
            LogUtil.error("ALMainService", "alarm: " + e.getMessage());
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }

    private void stopAlarm() {
        if (alarmPlayer != null) {
            alarmPlayer.stop();
            alarmPlayer.release();
            alarmPlayer = null;
        }
    }
}
