/*
 * Launch screen: onCreate starts MainService, records entry flags and time in the user-info prefs,
 * starts RegService registration while it is still pending, and posts a startup runnable for 1800
 * ms later. startNextScreen picks the next screen: GuideActivity on first run (copying two assets
 * on old SDKs and adding a shortcut), PremiumGuideActivity when that page is unseen and full
 * features are allowed, otherwise MainActivity. It then saves version codes, syncs the channel id,
 * may start RegService again and finishes. showBetaDialog and isBetaInstalled offer a
 * non-cancelable notice when the named beta package is present.
 */
package com.melrelix.easyfinder.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrelix.android.AccountHelper;
import com.melrelix.android.NetworkUtils;
import com.melrelix.android.RootShell;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.NqLogger;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.service.MainService;
import com.melrelix.easyfinder.service.RegService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SplashActivity extends Activity {

    private Context context;
    private PackageInfo packageInfo;
	private PackageManager packageManager;
	/**
	 * Key listener attached to the beta dialog built in showBetaDialog.
	 */
	private DialogInterface.OnKeyListener keyListener = new SplashSearchKeyListener(this);

	/**
	 * Called only on first run below Ice Cream Sandwich, from startNextScreen.
	 */
	private void copyAssets(Context context) {
		copyAsset(context, "busybox");
		copyAsset(context, "supervisor");
	}

	/**
	 * Copies one asset into the app files directory, deleting any existing file first, in 1 KB
	 * chunks, then sets mode 755 on both known names through RootShell. On IOException the message
	 * is logged and both streams are closed, ignoring errors from close.
	 */
	private void copyAsset(Context context, String assetName){
		InputStream in = null;
		OutputStream out = null;
		try {
			String targetFile = context.getFilesDir() + "/" + assetName;
			File file = new File(targetFile);
			if (file.exists()) {
				file.delete();
			}
			AssetManager assets = context.getAssets();
			in = assets.open(assetName);
			out = new FileOutputStream(file);
			int read = 0;
			byte[] buff = new byte[1024];
			// read returns -1 at end of stream, so the loop stops there; a zero-length read also
			// ends it.
			while((read = in.read(buff)) > 0) {
				out.write(buff, 0, read);
			}
			out.flush();
			out.close();
			in.close();
			if (assetName.equalsIgnoreCase("busybox") || assetName.equalsIgnoreCase("supervisor")) {
				RootShell.runCommand("chmod 755 " + targetFile);
			}
		} catch (IOException e) {
			LogUtil.error("Disclaimer", e.getMessage());
			try {
				if (out != null) out.close();
			} catch (IOException closeError) {
			}
			try {
				if (in != null) in.close();
			} catch (IOException closeError) {
			}
		}
	}

    final void startNextScreen() {
    	PrefStore settings = PrefsRegistry.getInstance2(this).userInfoPrefs;
    	// isFirstRun defaults to true, so an install with no stored value counts as a first run.
    	if (settings.getBooleanOr(UserInfoKey.isFirstRun, true)) {
    		// copy assets
            if (NetworkUtils.getSdkVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            	copyAssets(this);
            }
            startActivity(new Intent(this, GuideActivity.class));
            // 首次启动，创建快捷方式
            if (!CommonUtils.hasShortcut(this, getString(R.string.app_name))) {
            	CommonUtils.createShortcut(this, this.getClass());
            }
    	} else if (!settings.getBooleanOr(UserInfoKey.isShowPremiumGuidePage, false)
    			&& AccountHelper.canUseFullFeatures(this)) {
    		startActivity(new Intent(this, PremiumGuideActivity.class));
    	} else {
        	startActivity(new Intent(this, MainActivity.class));
    	}

    	//升级信息保存
    	saveVersionInfo();
    	// 同步渠道号
        CommonUtils.syncChannelId(getApplicationContext());
        
    	// Reads the isCoverInstall value that saveVersionInfo has just written.
    	if (PrefsRegistry.getInstance2(context).userInfoPrefs.getBooleanOr(UserInfoKey.isCoverInstall, false)) {
    		Intent regService = RegService.createIntent(getApplicationContext(), 14);
            startService(regService);
    	}
        finish();
        // Called right after finish so the switch to the next screen fades instead of using the
        // default animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Keeps the last two version codes. With a stored current code of 10 and a running version of
     * 12, old becomes 10 and current 12; when the stored current code is 0, as on a first run, old
     * is left as it was.
     */
    private void saveVersionInfo(){
    	try {
			// packageManager is set at the end of onCreate, so this must not run before onCreate
			// completes.
			packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
		}
    	catch (Exception e) {
			e.printStackTrace();
		}
    	
    	int newVersionCode = packageInfo.versionCode;
    	int oldVersionCode = PrefsRegistry.getInstance2(context).userInfoPrefs.getInt(UserInfoKey.oldversionCode);
    	int curVersionCode = PrefsRegistry.getInstance2(context).userInfoPrefs.getInt(UserInfoKey.currentversioncode);
    	
    	if((curVersionCode != 0 || oldVersionCode != 0) && curVersionCode != 0)
    		PrefsRegistry.getInstance2(context).userInfoPrefs.setInt(UserInfoKey.oldversionCode, curVersionCode);
    	
    	PrefsRegistry.getInstance2(context).userInfoPrefs.setInt(UserInfoKey.currentversioncode, newVersionCode);
    	// Recomputed on every launch from CommonUtils.shouldUpgrade.
    	PrefsRegistry.getInstance2(context).userInfoPrefs.setBoolean(UserInfoKey.isCoverInstall, CommonUtils.shouldUpgrade(context));
    }
    
	/**
	 * Builds the notice from the custom layout with only the OK button, and makes it
	 * non-cancelable so only that button or the key listener can close it.
	 */
	final void showBetaDialog() {
		Dialog dialog = new Dialog(this, R.style.CustomDialog);
		View view = View.inflate(this, R.layout.custom_dialog, null);
       
       // 设置提示信息
       TextView messageText = (TextView) view.findViewById(R.id.dialog_message);
       messageText.setText(R.string.uninstall_beta_msg);
       
       // 隐藏稍后按钮
       view.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
       
       // 设置确定按钮
       Button ok = (Button) view.findViewById(R.id.btn_ok);
       ok.setText(R.string.i_know);
       ok.setOnClickListener(new SplashDialogClickListener(this, dialog));
       
       //设置弹出框
       dialog.setContentView(view);
       dialog.setCancelable(false);
       dialog.setOnKeyListener(keyListener);
       dialog.show();
	}
	
	/**
	 * True when the package lookup succeeds; NameNotFoundException means the package is absent.
	 */
	public boolean isBetaInstalled() {
		boolean isInstalled = false;
		try {
			getPackageManager().getPackageInfo("com.melrelix.easyfinderBeta", 0);
			isInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			isInstalled = false;
		}
		return isInstalled;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = getApplicationContext();
        PrefStore settings = PrefsRegistry.getInstance2(this).userInfoPrefs;
        // The Handler is bound to the main thread, so the runnable runs at least 1800 ms later and
        // only after onCreate has returned.
        new Handler().postDelayed(new SplashStartupRunnable(this, settings), 1800);
	
        Intent antilostAction = MainService.createIntent(this, 0);
        startService(antilostAction);
        
        PrefsRegistry.getInstance2(getApplicationContext()).userInfoPrefs.setBoolean(UserInfoKey.enterAntilost, true);
		PrefsRegistry.getInstance2(getApplicationContext()).userInfoPrefs.setLong(UserInfoKey.enterEasyFinderTime, System.currentTimeMillis());
        // Registration is started only while scene31HasRegister is still false; the flag defaults
        // to false.
        boolean hasRegister = PrefsRegistry.getInstance2(getApplicationContext()).userInfoPrefs.getBooleanOr(UserInfoKey.scene31HasRegister, false);
        if (!hasRegister) {
			Intent regService = RegService.createIntent(getApplicationContext(), 11);
			startService(regService);
        }
        // Although set after postDelayed, this is in place before the posted runnable can run on
        // the same thread.
        packageManager = getApplicationContext().getPackageManager();
        NqLogger.setLogDir(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
}
