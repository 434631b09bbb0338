/*
 * Downloads one file through a TransferTask into a '.seg' cache file next to the target path, and
 * renames the cache to the target when the transfer succeeds. When a '.info' file holds the
 * earlier total length, the download resumes from the cache instead of starting over.
 * startDownload sets up the task, and prepareResume puts the Range and timeouts on it. The task
 * then calls notifyContentLength, notifyRecvProgress and notifyTransResult, which update
 * totalLength, save it through UpdateInfoStore, and drive both the listener and one status-bar
 * notification that each stage replaces under the same id. state goes from READY to DOWNLOADING
 * and then to COMPLETED or FAILED, and reset puts it back to READY.
 */
package com.melrelix.easyfinder.appupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.melrelix.android.net.TransferCallback;
import com.melrelix.android.net.TransferTask;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.core.LogUtil;

import java.io.File;
import java.io.IOException;

public class FileDownloader implements TransferCallback
{
    private String cacheFileName = "";
    private String infoFileName = "";
    private String targetFileName = "";
    private String url = "";
    /**
     * Bytes already on disk when the current attempt started; prepareResume sets it from the cache
     * file size, and startDownload passes it as the resume offset.
     */
    private long downloadedLength = 0;
    /**
     * Full size of the file in bytes, 0 while unknown; it comes from the info file on resume or
     * from notifyContentLength on a fresh start, and percentages divide by it only when it is
     * above 0.
     */
    private long totalLength = 0;
    /**
     * Counts receive callbacks so that saving, listener updates and notifications happen only on
     * every 20th one.
     */
    private int notifyCounter = 0;
    /**
     * True when the cache could not be resumed; it decides whether notifyContentLength takes the
     * server length as the total or checks it against the saved one.
     */
    private boolean isFreshDownload = true;
    private int notificationId = 0;
    private CharSequence progressTitle = "";
    private CharSequence completeTitle = "";
    private CharSequence pendingTitle = "";
    private CharSequence failTitle = "";
    private TransferTask downloader;
    private DownloadState state = DownloadState.READY;
    private Handler handler;
    /**
     * Built once and then updated in place, so later progress updates reuse the same RemoteViews.
     */
    private Notification progressNotification;
    private Context context;
    private DownloadListener listener;
    private NotificationManager notificationManager;
    private UpdateInfoStore infoStore;
    /**
     * Reused holder for the value written to the info file.
     */
    private DownloadInfo info;

    /**
     * The listener must be non-null here, because its context is read at once. The Handler binds
     * to the Looper of the thread that builds the downloader, and retryRunnable later runs on that
     * thread.
     */
    public FileDownloader (DownloadListener listener, final String url, final String targetFileName)
    {
        this.listener = listener;
        this.context = listener.getContext();
        this.url = url;
        this.targetFileName = targetFileName;
        // Both side files use the target path as a prefix, e.g. 'x.apk' gives 'x.apk.seg' and
        // 'x.apk.info'.
        this.cacheFileName = this.targetFileName + ".seg";
        this.infoFileName = this.targetFileName + ".info";
        this.infoStore = new UpdateInfoStore(infoFileName);
        this.info = new DownloadInfo();

        this.notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.handler = new Handler();

        LogUtil.warn("FileDownloader", "mCacheFileName:" + cacheFileName);
    }

    /**
     * The complete layout has no progress bar; the downloading layout starts with an indeterminate
     * 0 to 100 bar, which the show methods then set to a fixed percent.
     */
    private Notification buildNotification(final int iconResId, final CharSequence title, final boolean isCompleteState)
    {
        Notification notification = new Notification(iconResId, title, System.currentTimeMillis());

        if (isCompleteState)
        {
            notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_downloading_complete);
        }
        else
        {
            notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notification_downloading);
            notification.contentView.setProgressBar(R.id.download_progress, 100, 0, true);
        }
        notification.contentView.setImageViewResource(R.id.status_icon, iconResId);
        return notification;
    }

    /**
     * Shows nothing without a listener or a fail title; percent freezes the bar at the progress
     * reached, and FLAG_NO_CLEAR keeps the user from swiping the notification away.
     */
    private void showFailedNotification(int percent)
    {
        if (listener != null && !TextUtils.isEmpty(failTitle))
        {
            Notification notification = buildNotification(R.drawable.ic_launcher, failTitle, false);
            Intent intent = listener.createIntent(context, DownloadStatus.FAILED);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notification.contentIntent = contentIntent;
            notification.contentView.setTextViewText(R.id.content_title, failTitle);
            notification.contentView.setProgressBar(R.id.download_progress, 100, percent, false);
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Replaces the progress notification under the same id; its intent carries state=completed to
     * whichever screen createIntent picks.
     */
    private void showCompletedNotification()
    {
        if (listener != null && !TextUtils.isEmpty(completeTitle))
        {
            Notification notification = buildNotification(R.drawable.ic_launcher, completeTitle, true);
            Intent intent = listener.createIntent(context, DownloadStatus.COMPLETED);
            intent.putExtra("state", "completed");
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            notification.contentIntent = contentIntent;
            notification.contentView.setTextViewText(R.id.content_title, completeTitle);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Each call points the content intent at a new PendingIntent (FLAG_CANCEL_CURRENT drops the
     * old one) and reads the percent from the cache file size through getProgressPercent, once for
     * the bar and once for the text.
     */
    private void showProgressNotification()
    {
        if (listener != null && !TextUtils.isEmpty(progressTitle))
        {
            if (progressNotification == null)
            {
                progressNotification = buildNotification(R.drawable.ic_launcher, progressTitle, false);
            }

            Intent intent = listener.createIntent(context, DownloadStatus.DOWNLOADING);
            intent.putExtra("state", "downloading");
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            progressNotification.contentIntent = contentIntent;
            progressNotification.contentView.setProgressBar(R.id.download_progress, 100, getProgressPercent(), false);
            progressNotification.contentView.setTextViewText(R.id.content_title, progressTitle);
            int p = getProgressPercent();
            progressNotification.contentView.setTextViewText(R.id.progress_size, p + "%");
            progressNotification.flags |= Notification.FLAG_NO_CLEAR;
            notificationManager.notify(notificationId, progressNotification);
        }
    }

    public void cancelNotification()
    {
        notificationManager.cancel(notificationId);
    }

    /**
     * Cancels and drops the task, so the next startDownload builds a new TransferTask.
     */
    private void releaseDownloader()
    {
        if (downloader != null)
        {
            downloader.cancel();
            downloader = null;
        }
    }

    /**
     * Needs downloader to be set, because it writes the Range and timeouts on it. It resumes only
     * when the cache holds at least one byte and the info file exists; otherwise it starts from
     * zero. A failed read of the info file throws up to startDownload, which marks the download
     * FAILED.
     */
    private void prepareResume() throws IOException
    {
        long localFileSize = 0;
        File file = new File(cacheFileName);
        if (file.exists())
        {
            localFileSize = file.length();
        }

        if (localFileSize > 0 && new File(infoFileName).exists())
        {
            LogUtil.debug("FileDownloader", "file exists.");

            isFreshDownload = false;
            DownloadInfo info = infoStore.readInfo();
            totalLength = info.contentLength;
            downloadedLength = localFileSize;
        }
        else
        {
            LogUtil.debug("FileDownloader", "file not exists.");

            isFreshDownload = true;
            totalLength = 0;
            downloadedLength = 0;
        }

        if (!isFreshDownload)
        {
            // Open-ended HTTP byte range, e.g. 40960 bytes on disk gives 'bytes=40960-', so the
            // server sends only the rest.
            String rangeValue = "bytes=" + downloadedLength +"-";
            downloader.setRange(rangeValue);
        }

        // Passes 15 000 and 30 000 to the task on every start, resumed or fresh.
        downloader.setTimeouts(15 * 1000, 30 * 1000);
    }

    public void setNotificationTexts(final int id,
            final CharSequence progress,
            final CharSequence complete,
            final CharSequence pending,
            final CharSequence fail)
    {
        notificationId = id;
        progressTitle = progress;
        completeTitle = complete;
        pendingTitle = pending;
        failTitle = fail;
    }

    public void setListener(final DownloadListener listener)
    {
        this.listener = listener;
    }

    /**
     * Removes only the cache and info files; the target file and any running task are left as they
     * are.
     */
    public void deleteFiles()
    {
        new File(cacheFileName).delete();
        new File(infoFileName).delete();
    }

    /**
     * Stops the task and its notification; the cache and info files stay, so a later start can
     * resume.
     */
    public void reset()
    {
        state = DownloadState.READY;
        cancelNotification();
        releaseDownloader();
    }

    /**
     * Order matters here. The task must exist before prepareResume sets a Range on it, and
     * prepareResume must run before downloadedLength is passed as the start offset. Any exception
     * sets the state to FAILED and shows a fail notification at 0%. The method returns true only
     * after the task has started.
     */
    public boolean startDownload()
    {
        boolean result = false;
        try
        {
            LogUtil.debug("FileDownloader", "performDownload ...");

            // An existing task is kept and rebound to this callback rather than built again.
            if (downloader == null) {
                downloader = new TransferTask(context, this);
            } else {
                downloader.setListener(this);
            }

            prepareResume();
            downloader.startResumeDownload(url, cacheFileName, downloadedLength);
            showProgressNotification(); // 显示进度条
            state = DownloadState.DOWNLOADING;
            result = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            state = DownloadState.FAILED;
            showFailedNotification(0);
        }

        if (state == DownloadState.FAILED)
        {
            result = false;
        }

        return result;
    }

    /**
     * Posted by notifyContentLength after it deleted a mismatched cache. It restarts through the
     * downloader held in UpdateDownloaderActivity's static field and, if that start succeeded,
     * reports the reset lengths to the listener.
     */
    Runnable retryRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (!UpdateDownloaderActivity.downloader.startDownload())
            {
            }
            else
            {
                if (listener != null)
                {
                    listener.onProgress(downloadedLength, totalLength);
                }
            }
        }
    };

    /**
     * Percent of the cache file size against totalLength, clamped to 100; e.g. 1500 of 2000 bytes
     * gives 75, and an unknown total or a missing cache file gives 0. The product 100 * length is
     * a long, so large files do not overflow it.
     */
    public int getProgressPercent()
    {
        int percent;
        if (totalLength > 0)
        {
            long length = 0;
            File file = new File(cacheFileName);
            if (file.exists())
            {
                length = file.length();
            }
            
            if (length > totalLength)
            {
                length = totalLength;
            }
            
            percent = (int)(100 * length / totalLength);
        }
        else
        {
            percent = 0;
        }
        return percent;
    }

    /**
     * Reads the cache file size directly, so the value is current even between throttled progress
     * callbacks; it is 0 when the cache is missing.
     */
    public long getDownloadedLength()
    {

        long length = 0;
        File file = new File(cacheFileName);
        if (file.exists())
        {
            length = file.length();
        }

        return length;
    }

    public long getTotalLength()
    {
        return totalLength;
    }

    public DownloadState getState()
    {
        return state;
    }

    /*
    删除本地任务
     */
    @Override
    public void notifyContentLength(int length){
        // On a fresh start the server length is the whole file.
        if(isFreshDownload) {
            totalLength = length;
        } else {
            // On resume the server should send only the remainder, so remainder plus local bytes
            // must equal the saved total. For example, a saved total of 1000 with 400 local bytes
            // passes when the server reports 600. A server that ignores the Range and reports 1000
            // fails the check, so the cache is deleted and the download starts again from zero.
            if(totalLength != (length + downloadedLength)) {
                File file = new File(cacheFileName);
                if(file.exists()){
                    file.delete();
                }
                releaseDownloader();
                handler.post(retryRunnable);
            }
        }
    }

    @Override
    public void notifyRecvProgress(int len) {
        try {
            notifyCounter++;			// The notification will not show up for too frequently
            // The counter is reset on each hit, so each 20th callback saves the total and reports
            // progress, and the others do nothing more.
            if ((notifyCounter % 20) == 0)
            {
                notifyCounter = 0;

                // The total is written on each hit, so a stopped download can resume later through
                // prepareResume.
                info.contentLength = totalLength;
                infoStore.writeInfo(info);

                File file = new File(cacheFileName);
                // This local shadows the field, so the field keeps its value from prepareResume
                // while the listener gets the live file size.
                long downloadedLength = file.length();

                if (listener != null && totalLength > 0)
                {
                    listener.onProgress(downloadedLength, totalLength);
                }

                // Skips the notification once the task has been released, e.g. after a retry has
                // begun.
                if (totalLength > 0 && downloader != null) {
                    this.showProgressNotification();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyTransResult(int error, byte[] info_array) {
        try
        {
            LogUtil.debug("FileDownloader", "notifyTransResult() errorCode = " + error);
            // Error code 0 means success; any other value is treated as a failure.
            if (error == 0)
            {
                info.contentLength = totalLength;
                infoStore.writeInfo(info);

                // Any older target is deleted first so the rename can take its place; the info
                // file is kept and holds the final total.
                File targetFile = new File(targetFileName);
                if (targetFile.exists())
                {
                    targetFile.delete();
                }

                File cacheFile = new File(cacheFileName);
                cacheFile.renameTo(targetFile);
                this.showCompletedNotification();
                state = DownloadState.COMPLETED;
            }
            else
            {
                // The percent is taken before the release, so the failed notification shows how
                // far the cache got.
                int percent = this.getProgressPercent();
                this.showFailedNotification(percent);
                releaseDownloader();
                state = DownloadState.FAILED;
            }

            // The listener gets the raw error code after the state has been set.
            if (listener != null)
            {
                listener.onStatusChanged(error);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // 暂不使用
    @Override
    public void notifySentProgress(int sent) {
    }
}
