/*
 * Builds and drives a full-screen lock window with a four-box PIN pad, locking on a mode number
 * and unlocking when the stored password is typed. lockDevice persists is_locked, creates the
 * static LockHandler and resets the UI. It then starts a repeating broadcast alarm and a
 * LockStateMonitor thread that keeps asking the handler to show the window, and reports back
 * through the ValuesConsumer. Keys come from PasswordKeyListener, the TextWatcher callbacks move
 * focus from box to box, and checkPassword chooses between unlockDevice and a shake-and-clear
 * error. Dialer and in-call screens are recognised by top-activity class name so the overlay can
 * step aside for them.
 */
package com.melrelix.easyfinder.lock;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrelix.android.NetworkUtils;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.callback.ValuesConsumer;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.SettingKey;
import com.melrelix.easyfinder.core.SmsInterceptor;
import com.melrelix.easyfinder.service.MainService;

import dalvik.system.DexFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class LockOverlay implements TextWatcher {
    /**
     * The PendingIntent rebuilt in cancelDefenderAlarm uses this same action and request code 0,
     * so it matches the alarm set in startDefenderAlarm.
     */
    private final String defenderAction = "android.intent.action.antilostlockdefender";
    private PendingIntent alarmIntent = null;
    private AlarmManager alarmManager = null;
    
    WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;
    
    View lockView;
    private LinearLayout editLayout;
	private TextView titleText;
	private ImageView lockImage;
	private KeyboardView keyboardView;
	private Keyboard keyboard;
	EditText focusedInput;
	EditText passwordOne;
	EditText passwordTwo;
	EditText passwordThree;
	EditText passwordFour;
	
	Context context;
	
	
	/**
	 * Tells whether lockView is added to the window manager. It is written by the handler, the
	 * watcher thread and unlockDevice, and read on the monitor thread, hence volatile.
	 */
	volatile boolean lockShown = false;
	
	/**
	 * Handler for UI operations in EasyFinder
	 */
	public static Handler handler;
	
	/**
	 * Set true by message 100 and false by 101 and 102; a LockHandlerWatcher keeps polling only
	 * while it is true.
	 */
	volatile boolean watchingTop = false;
	
	PrefStore settings = null;
	private ValuesConsumer replySender = null;
	
	private final int pollInterval = 500;
	/**
	 * Static and unsynchronized. checkEmergencyDialer sets it to true, and EmergencyDialerWaiter
	 * sets it back to false once a dialer activity is on top.
	 */
	static boolean emergencyCallActive = false;	
	/**
	 * Mode passed to lockDevice. Mode 2 acknowledges a remote command, 3 replies with SMS text,
	 * and 4 accepts any four characters. Other values send no reply and need the stored password.
	 */
	private int lockMode = 0;
	/**
	 * -1 means no pending remote command; sendLockReply puts it back to -1 after a mode 2 reply.
	 */
	private int remoteCommandId = -1;
	
	/**
	 * 
	 * @param c the Context
	 * @param consumer accept the command response
	 */
	public LockOverlay(Context c, ValuesConsumer consumer) {
        context = c;
        replySender = consumer;
        settings = PrefsRegistry.getInstance2(context).antilostPrefs;
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // these models get the overlay without the fullscreen flag
        if (Build.MODEL.equals("U8860") || Build.MODEL.equals("MI-ONE Plus") || Build.MODEL.equals("5910") ||
				Build.MODEL.equals("7230") || Build.MODEL.indexOf("Lenovo A790e") >= 0)	{
			layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		} else {
			layoutParams.flags = layoutParams.flags |
					WindowManager.LayoutParams.FLAG_FULLSCREEN | 
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		}
        // A system alert window sits above other apps' windows, which requires the overlay window
        // permission.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; //2003
        // Together with FLAG_LAYOUT_NO_LIMITS, this lets the window reach past the reported
        // display height. For example, a 1280-pixel display gives a 1330-pixel window.
        layoutParams.height = windowManager.getDefaultDisplay().getHeight() + 50;
        layoutParams.width = windowManager.getDefaultDisplay().getWidth();
                
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated once with no parent, because the handler adds and removes this same view from
        // the window manager again and again.
        lockView = inflater.inflate(R.layout.antilost_lock, null);
        
        keyboardView = (KeyboardView)lockView.findViewById(R.id.keyboard_view);   
        keyboard = new Keyboard(context,R.xml.symbols);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(true);
        // keyListener is a field initializer, so it is already assigned when this constructor body
        // runs.
        keyboardView.setOnKeyboardActionListener(keyListener);
         
        passwordOne = (EditText)lockView.findViewById(R.id.lock_password_one);
        passwordTwo = (EditText)lockView.findViewById(R.id.lock_password_two);
        passwordThree = (EditText)lockView.findViewById(R.id.lock_password_three);
        passwordFour = (EditText)lockView.findViewById(R.id.lock_password_four);
     
        // All four boxes share one TextWatcher, and afterTextChanged checks every box's length
        // rather than which box changed.
        passwordOne.addTextChangedListener(this);
        passwordTwo.addTextChangedListener(this);
        passwordThree.addTextChangedListener(this);
        passwordFour.addTextChangedListener(this);
        
        // PasswordKeyListener inserts into focusedInput, so it must be set before any key arrives.
        focusedInput = passwordOne;
        ensureKeyboardVisible();
        
        lockImage = (ImageView)lockView.findViewById(R.id.lock_img);
        titleText = (TextView)lockView.findViewById(R.id.title_text);
        editLayout = (LinearLayout)lockView.findViewById(R.id.layout_edittext);
    }
	
	private void startDefenderAlarm(Context context) {
		// defenderrunning is persisted, so a second lock, or a new overlay while the flag is still
		// true, does not arm a second alarm.
		boolean isRunning = settings.getBooleanOr(SettingKey.defenderrunning, false);
		if (!isRunning) {
			settings.setBoolean(SettingKey.defenderrunning, true);
			alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(defenderAction);
			alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Broadcasts every 2000 ms starting one second from now, waking the device, until
			// cancelDefenderAlarm cancels it.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 
					System.currentTimeMillis() + 1000, 2000, alarmIntent);
		}
	}
	
	/**
	 * Opens the phone app's APK and tries to load the two emergency dialer classes. If either
	 * resolves, it marks an emergency call active, sends command 21 to MainService and starts an
	 * EmergencyDialerWaiter that later tells the handler to remove the overlay. A missing phone
	 * package or an unreadable APK is only logged.
	 */
	final void checkEmergencyDialer(Context context, Handler handler) {
        PackageManager pm = context.getPackageManager();
        boolean loaded = false;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo("com.android.phone",
                    PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_META_DATA);
            DexFile dexFile = new DexFile(new File(appInfo.sourceDir));
            ClassLoader dexClassLoader = context.getClassLoader();
            Class<?> emergencyDialerClass = dexFile.loadClass("com.android.phone.EmergencyDialer", dexClassLoader);
            Class<?> semcEmergencyDialerClass = dexFile.loadClass("com.android.phone.SemcEmergencyDialer", dexClassLoader);
            // DexFile.loadClass returns null for a class it cannot find, so either class being
            // present is enough.
            loaded = (emergencyDialerClass != null) || (semcEmergencyDialerClass != null);
            dexFile.close();
            if(loaded) {
            	emergencyCallActive = true;
            	Intent service = new Intent();
    			service.putExtra("command", 21);
    			service.setClass(context, MainService.class);
    			context.startService(service);
    			EmergencyDialerWaiter waiter = new EmergencyDialerWaiter(this, context, handler);
    			waiter.start();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
    }
	
	private void cancelDefenderAlarm(Context context) {
		// an alarm set by another overlay (an earlier process) is found by an equal intent
		if (alarmIntent == null) {
			alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(defenderAction), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		if (alarmManager != null && alarmIntent != null) {
			alarmManager.cancel(alarmIntent);
		}
		// Cleared even when nothing was cancelled, so startDefenderAlarm can arm the alarm again
		// at the next lock.
		settings.setBoolean(SettingKey.defenderrunning, false);
	}
	
	/**
	 * 
	 * @return null if none
	 */
	public static Handler getHandler() {
		return handler;
	}

	public static boolean isEmergencyCallActive() {
		return emergencyCallActive;
	}
	
	/**
	 * Returns the top activity's class name, or the empty string if the lookup throws (for example
	 * on an empty task list or a null topActivity). Callers can therefore compare the result
	 * without null checks.
	 */
	String getTopActivityClass(Context context) {
        String currentActivity = "";
        ActivityManager am = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo task = runningTaskInfo.get(0);
            currentActivity = task.topActivity.getClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentActivity;
    }
	
	private KeyboardView.OnKeyboardActionListener keyListener = new PasswordKeyListener(this);

	/**
	 * Stores the mode, puts the title, boxes and lock image back to their normal look, and empties
	 * all four boxes. focusedInput is not reset here.
	 */
	private void applyLockMode(int mode) {
		lockMode = mode;
		titleText.setText(R.string.phone_lock_tips);
		titleText.setTextColor(context.getResources().getColor(R.color.lock_text_bg));
		passwordOne.setBackgroundResource(R.drawable.lock_input_box);
		passwordTwo.setBackgroundResource(R.drawable.lock_input_box);
		passwordThree.setBackgroundResource(R.drawable.lock_input_box);
		passwordFour.setBackgroundResource(R.drawable.lock_input_box);
		lockImage.setBackgroundResource(R.drawable.icon_lock_normal);
		passwordOne.setText("");
		passwordTwo.setText("");
		passwordThree.setText("");
		passwordFour.setText("");
	}
    
	final void removeLockView() {
		// isShown guards removeView, which throws for a view that is not attached to the window
		// manager.
		if (windowManager != null && lockView != null && lockView.isShown()) {
			windowManager.removeView(lockView);
		}
	}
	
	/**
	 * Mode 2 sends a remote-command acknowledgement only when a command id is pending, then clears
	 * the id. Mode 3 sends reply text ending with the stored lock password. Any other mode sends
	 * nothing.
	 */
	private void sendLockReply() {
	    if (replySender != null) {
		ContentValues cv = new ContentValues();
		if (lockMode == 2) {
			if (remoteCommandId != -1) {
				cv.put("Cause", "remote");
				cv.put("Command", 84);
				cv.put("Cmd", "lock");
				cv.put("id", remoteCommandId);
				cv.put("time", System.currentTimeMillis());
				replySender.accept(cv);
			}
            setRemoteCommandId(-1);
		} else if (lockMode == 3) {
    		cv.put("SmsOperation", context.getString(R.string.text_antilost_reply_title) + "\n" + 
    				context.getString(R.string.text_antilost_reply_lock) + 
    				PrefsRegistry.getInstance2(context).antilostPrefs.getStringOr(SettingKey.nq_lock_password, ""));
			replySender.accept(cv);
		}
	    }
	}
	
	final void checkPassword() {
		// Joins the four boxes; with one digit in each this gives a string such as "1234", which
		// must equal the stored password exactly.
		String inputted = "" + passwordOne.getText() + passwordTwo.getText() + passwordThree.getText() + passwordFour.getText();

		String inLocal = PrefsRegistry.getInstance2(context).antilostPrefs.getString(SettingKey.nq_lock_password);
		// in mode 4 any four characters unlock
		if (lockMode == 4) {
			if (inputted.length() == 4) {
				unlockDevice();
			} else {
				showWrongPassword();
			}
		} else if (inputted.equals(inLocal)) {
			titleText.setTextColor(Color.BLACK);
			unlockDevice();
		} else {
			showWrongPassword();
		}
	}
	
	private void showWrongPassword() {
		Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
		titleText.setText(R.string.phone_lock_wrong_tips);
		titleText.setTextColor(Color.RED);
		passwordOne.setBackgroundResource(R.drawable.lock_input_box_wrong);
		passwordTwo.setBackgroundResource(R.drawable.lock_input_box_wrong);
		passwordThree.setBackgroundResource(R.drawable.lock_input_box_wrong);
		passwordFour.setBackgroundResource(R.drawable.lock_input_box_wrong);
		passwordOne.startAnimation(shake);
		passwordTwo.startAnimation(shake);
		passwordThree.startAnimation(shake);
		passwordFour.startAnimation(shake);
		passwordOne.setText("");
		passwordTwo.setText("");
		passwordThree.setText("");
		passwordFour.setText("");
		focusedInput = passwordOne;
	}
	
	/**
	 * The thread runs its 500 ms show loop until is_locked becomes false, then ends on its own.
	 */
	private void startLockMonitor() {
		Thread monitor = new Thread(new LockStateMonitor(this));
		monitor.setPriority(Thread.MAX_PRIORITY);
		monitor.start();
	}
	
	/**
	 * True unless the top activity is one of the two dialers or the two in-call screens. An
	 * unreadable top activity yields the empty string and so counts as not in a call.
	 */
	final boolean isNotInEmergencyCall() {
		String activityPath = getTopActivityClass(context);
		return !(activityPath.equalsIgnoreCase("com.android.phone.EmergencyDialer") ||
				activityPath.equalsIgnoreCase("com.android.phone.InCallScreen") ||
				activityPath.equalsIgnoreCase("com.android.phone.SemcEmergencyDialer") ||
				activityPath.equalsIgnoreCase("com.android.phone.SemcInCallScreen"));
	}
	
	
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Checks run in order and the last match wins. Typing into box one moves focus to box two.
	 * With boxes one to three filled, focus ends on box four, and a digit in box four wraps
	 * focusedInput back to box one.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (passwordOne.getText().length() == 1) {
			passwordTwo.requestFocus();
			focusedInput = passwordTwo;
		}
		if (passwordTwo.getText().length() == 1) {
			passwordThree.requestFocus();
			focusedInput = passwordThree;
		}
		if (passwordThree.getText().length() == 1) {
			passwordFour.requestFocus();
			focusedInput = passwordFour;
		}
		if (passwordFour.getText().length() == 1) {
			focusedInput = passwordOne;
		}
	}
	
	/*
	 * Ensure the handler is initialized.
	 */
	public void ensureHandler() {
        // The handler is static and created only once, bound to the first overlay that calls this
        // and to the calling thread's looper. Later overlays reuse it together with its overlay
        // reference.
        if (handler == null) {
            handler = new LockHandler(this);
        }
    }
	
	/**
	 * Lock the device.
	 * @param mode the lock mode
	 */
	public void lockDevice(int mode) {
		// When the window is already up, only modes 2 and 3 refresh the UI and send a reply; other
		// modes change nothing.
		if (lockShown) {
			if (mode == 2 || mode == 3) {
				applyLockMode(mode);
				sendLockReply();
			}
		} else {
			// Written first because LockStateMonitor loops on it and the handler checks it before
			// adding the window.
			settings.setBoolean(SettingKey.is_locked, true);
	        // From API 15 on, a LockActivity is also started; unlockDevice finishes it through
	        // LockActivity.instance.
	        if (NetworkUtils.getSdkVersion() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
	            Intent intent = new Intent(context.getApplicationContext(), LockActivity.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            context.getApplicationContext().startActivity(intent);
	        }
            ensureHandler();
            applyLockMode(mode);
            startDefenderAlarm(context);
            // The window itself is added only when the monitor's message 101 reaches the handler.
            startLockMonitor();
            sendLockReply();
		}
	}
	
	/**
	 * Save the remote lock password
	 * @param pwd
	 * @return true if the format is OK. flase otherwise.
	 */
	public boolean savePassword(String pwd) {
		// Accepts exactly four numeric characters. Anything else leaves the stored password
		// unchanged and sends a format-error SMS to the stored security number.
		if (pwd.length() == 4 && CommonUtils.isNumeric(pwd)) {
			PrefsRegistry.getInstance2(context).antilostPrefs.setString(SettingKey.nq_lock_password, pwd);
			return true;
		} else {
			String sn = settings.getEncryptedString(SettingKey.securitynum);
	        String message = context.getString(R.string.text_antilost_reply_title) + "\n" + 
	        		context.getString(R.string.text_antilost_reply_lock_err_format);
	        SmsInterceptor.sendSms(context, message, false, sn);
			return false;
		}
	}
	
	/**
	 * Unlock the device.
	 */
	public void unlockDevice() {
		// The alarm is cancelled and is_locked cleared before the view is removed. That order lets
		// LockStateMonitor stop and makes the handler refuse 101 and 102 rather than add the
		// window back.
		cancelDefenderAlarm(context);
		settings.setBoolean(SettingKey.is_locked, false);
    
		if (lockShown) {
			removeLockView();
			lockShown = false;
		}
        
		if (LockActivity.instance != null) {
			LockActivity.instance.finish();
			LockActivity.instance = null;
		}
	}
	
	public void setRemoteCommandId(int remoteCommandId) {
		this.remoteCommandId = remoteCommandId;
	}
	
	public void ensureKeyboardVisible() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}
}
