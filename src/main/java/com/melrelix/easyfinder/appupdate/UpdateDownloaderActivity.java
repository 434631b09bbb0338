/*
 * Shows the app update download and then the install prompt, acting as the DownloadListener of a
 * FileDownloader kept in a static field. Because that field outlives the activity, closing the
 * screen leaves the download running. A later instance reattaches to it in onCreate, or shows the
 * install dialog when no downloader is attached and the file is already on disk. Dialog 0 is the
 * normal progress view, dialog 1 is the forced one without a Run in background button, and dialog
 * 2 is the install view. Before installing, the APK must be valid and must carry the same package
 * name and signing certificates as the running app.
 */
package com.melrelix.easyfinder.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelix.android.ApkInstaller;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.core.LogUtil;
import com.melrelix.easyfinder.core.PrefStore;
import com.melrelix.easyfinder.core.PrefsRegistry;
import com.melrelix.easyfinder.core.UserInfoKey;
import com.melrelix.easyfinder.ui.MainActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateDownloaderActivity extends Activity implements DownloadListener
{
    /**
     * Shared with UpdateDialog and with FileDownloader's retry; null means no download is
     * attached. It is cleared on success or when the user stops the download.
     */
    public static FileDownloader downloader = null;
    /**
     * Static so every instance uses the same APK path; it defaults to updateapk.apk in the app's
     * files directory.
     */
    public static String targetFileName = null;
    PrefStore settings;
    String url;

    private ProgressBar progressBar;
    TextView downloadSizeView;
    TextView downloadMsgView;
    Button runInBackgroundButton;
    private Button exitDownloadButton;
    private Button installButton;
    private Button cancelButton;
    private Button noPromptsButton;
    private View downloadingView;
    private View installView;
    AlertDialog unknownSourcesDialog;

    /**
     * True when the stored update type is 2; forced mode hides ways to leave and exits the app
     * after the install attempt.
     */
    boolean isForced = false;

    /*
    ====================事件监听类====================
     */
    private View.OnClickListener runInBackgroundListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Stops the task and its notification, detaches this screen and drops the shared reference.
     * The cache and info files stay, so a later download can resume.
     */
    private View.OnClickListener exitDownloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (downloader != null)
            {
                downloader.reset();
                downloader.setListener(null);
                downloader = null;
            }
            finish();
        }
    };

    /**
     * For a forced update, the app exits right after the install attempt; otherwise only this
     * screen closes.
     */
    private View.OnClickListener installListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            installDownloadedApk();
            if(isForced)
            {
                CommonUtils.exitApp(UpdateDownloaderActivity.this);
            }
            else
            {
                finish();
            }
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Builds a throwaway downloader for the same paths only to delete its cache and info files and
     * cancel a notification, then exits the app.
     */
    private View.OnClickListener noPromptsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FileDownloader downloader = new FileDownloader(UpdateDownloaderActivity.this, url, targetFileName);
            downloader.deleteFiles();
            downloader.reset();
            CommonUtils.exitApp(UpdateDownloaderActivity.this);
        }
    };

    /**
     * The back key closes the screen and is consumed. A running download keeps going, because the
     * shared downloader is left untouched.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
            return false;
        }
    };

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * A notification tap opens this screen while MainActivity is on top; otherwise it opens
     * MainActivity with 'isUpdateSoftShowDialog' set.
     */
    @Override
    public Intent createIntent(final Context context, final DownloadStatus status) {
        Intent intent = null;

        if (CommonUtils.isTopActivity(this, MainActivity.class.getName()))
        {
            intent = new Intent(context, UpdateDownloaderActivity.class);
        }
        else
        {
            intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra("isUpdateSoftShowDialog", true);
        }

        return intent;
    }

    /**
     * Cancels the notification first. The chmod makes the file in the private files directory
     * readable by other processes, and a failing chmod is ignored. A file that fails either check
     * is deleted, so it is not offered again.
     */
    final void installDownloadedApk() {
        if (downloader != null)
        {
            downloader.cancelNotification();
        }

        try {
            // -rw-r--r--
            Runtime.getRuntime().exec("chmod 644 " + targetFileName).waitFor();
        } catch(Exception e) {
            e.printStackTrace();
        }

        if (CommonUtils.isValidApk(targetFileName) && isSignedAsThisApp(targetFileName)) {
            ApkInstaller.install(getApplicationContext(), targetFileName);
        } else {
            File tempFile = new File(targetFileName);
            if (tempFile.exists())
                tempFile.delete();
            Toast.makeText(this, R.string.install_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Compares the signatures as sets, so their order does not matter, and also requires the
     * archive's package name to match. Any missing data or exception gives false.
     */
    private boolean isSignedAsThisApp(String apkPath)
    {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || own == null || own.signatures == null
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(own.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void setProgressValue(int progress)
    {
        progressBar.setProgress(progress);
    }

    /**
     * Shows whole kilobytes, truncated; e.g. 1 536 000 of 2 048 000 bytes gives '1500K/2000K'.
     */
    private String formatProgress(final long downloadedValue, final long totalValue)
    {
        String downloadVal = Long.toString(downloadedValue / 1024L) + "K";
        String totalVal = Long.toString(totalValue / 1024L) + "K";
        return downloadVal + "/" + totalVal;
    }

    // 下载进度变更
    @Override
    public void onProgress(final long recvSize, final long totalSize)
    {
        // Ignored until the total is known. The received size is clamped so the bar never passes
        // 100, e.g. 750 of 1000 gives 75.
        if (totalSize > 0L)
        {
            long downloadedSize = recvSize;
            if (downloadedSize > totalSize)
            {
                downloadedSize = totalSize;
            }

            setProgressValue((int)(100L * downloadedSize / totalSize));
            downloadSizeView.setText(formatProgress(downloadedSize, totalSize));
        }
    }

    // 下载状态改变
    @Override
    public void onStatusChanged(final int statusCode)
    {
        if (statusCode == 0)
        {
            // The shared reference is dropped on success, so reopening finds no downloader and,
            // with the file present, goes to the install dialog.
            downloader = null;
            // A screen closed by Run in background leaves the finished download to the notification.
            if (isFinishing())
            {
                return;
            }
            // Removing dialogs 0 and 1 makes sure whichever progress dialog was open is gone
            // before the install dialog appears.
            removeDialog(0);
            removeDialog(1);
            showDialog(2);
            LogUtil.warn("UpdateDownloaderActivity", "downloadComplete");
        }
        else
        {
            // On failure the shared downloader stays, so a reopened screen reattaches to it and
            // shows this same retry state.
            runInBackgroundButton.setText(R.string.retry);
            downloadMsgView.setText(R.string.download_app_failed);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Both views are inflated before any showDialog call, because onCreateDialog puts them
        // into the dialogs.
        settings = PrefsRegistry.getInstance2(this).prefs;
        LayoutInflater inflater = LayoutInflater.from(this);
        downloadingView = inflater.inflate(R.layout.dialog_downloading_app, null);
        progressBar = (ProgressBar)downloadingView.findViewById(R.id.download_progress_bar);
        downloadSizeView = (TextView)downloadingView.findViewById(R.id.download_size);
        downloadMsgView = (TextView)downloadingView.findViewById(R.id.download_msg);
        runInBackgroundButton = (Button)downloadingView.findViewById(R.id.run_in_background);
        runInBackgroundButton.setOnClickListener(new DownloadButtonListener(this));
        exitDownloadButton = (Button)downloadingView.findViewById(R.id.exit_download);
        exitDownloadButton.setOnClickListener(exitDownloadListener);

        installView = inflater.inflate(R.layout.dialog_install_app, null);
        installButton = (Button)installView.findViewById(R.id.installSoftware);
        installButton.setOnClickListener(installListener);
        cancelButton = (Button)installView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new SkipInstallListener(this));
        noPromptsButton = (Button)installView.findViewById(R.id.noPrompts);
        noPromptsButton.setOnClickListener(noPromptsListener);
        // Shown by InstallButtonListener while the system refuses apps from unknown sources.
        unknownSourcesDialog = new AlertDialog.Builder(this).setMessage(R.string.install_unknown_sources).create();

        if(targetFileName == null) {
            targetFileName = this.getFilesDir().getAbsolutePath() + "/updateapk.apk";
            LogUtil.info("UpdateDownloaderActivity", "mTargetFileName:" + "updateapk.apk");
        }

        // Read on every creation, so it follows the update type currently stored.
        isForced = (settings.getIntOr(UserInfoKey.softwareupdatetype, 0) == 2);

        if(url == null) {
            Intent intent = getIntent();
            url = intent.getStringExtra("url");
        }

        // Goes to the install dialog when no download is attached, or the attached one has
        // completed, and the target file exists. An APK left from an earlier download is offered
        // again here.
        if((downloader == null || downloader.getState() == DownloadState.COMPLETED) && new File(targetFileName).exists()) {
            showDialog(2);
        } else {
            // A new downloader resumes from any cache left by an earlier attempt. An existing
            // downloader is rebound to this screen, and its progress is redrawn from the cache
            // file size.
            if(downloader == null) {
                try {
                    downloader = new FileDownloader(this, url, targetFileName);
                    // Id 1000666 is used for every notification of this download, and the empty
                    // string is the pending title.
                    downloader.setNotificationTexts(1000666,
                            getResources().getString(R.string.downloading_app),
                            getResources().getString(R.string.download_app_successfully),
                            "",
                            getResources().getString(R.string.download_app_failed));
                    downloader.startDownload();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            } else {
                downloader.setListener(this);
                this.onProgress(downloader.getDownloadedLength(), downloader.getTotalLength());
            }

            if(isForced) {
                showDialog(1);
            } else {
                showDialog(0);
            }

            // A failed or paused download gets the retry or pause label at once, without waiting
            // for a callback.
            if(downloader.getState() == DownloadState.FAILED) {
                runInBackgroundButton.setText(R.string.retry);
                downloadMsgView.setText(R.string.download_app_failed);
            } else if(downloader.getState() == DownloadState.PAUSED) {
                runInBackgroundButton.setText(R.string.pause);
                downloadMsgView.setText(R.string.download_app_failed);
            }
        }
    }

    /**
     * Dialogs 0 and 1 share the same progress view and differ only in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
        case 0:
        case 1: {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.downloading).setView(downloadingView)
                    .setOnKeyListener(keyListener);
            dialog = builder.create();
        }
            break;
        case 2:
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.download_finished)
                    .setMessage(R.string.install).setView(installView)
                    .setOnKeyListener(keyListener);
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    /**
     * Runs each time a dialog is shown. The forced progress dialog cannot be cancelled and hides
     * Run in background, and a forced install dialog cannot be cancelled and hides the no-prompts
     * button.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args)
    {
        switch (id)
        {
        case 1:
            dialog.setCancelable(false);
            runInBackgroundButton.setVisibility(View.GONE);
            break;
        case 2:
            if (isForced) {
                dialog.setCancelable(false);
                noPromptsButton.setVisibility(View.GONE);
            }
            break;
            case 0:
            default:
        }
        super.onPrepareDialog(id, dialog, args);
    }
}
