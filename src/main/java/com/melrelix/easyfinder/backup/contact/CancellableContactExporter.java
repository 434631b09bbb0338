/*
 * Writes each contact that the VcardComposer yields to a vCard file at filePath on a background
 * thread, holding a screen-dim wake lock meanwhile. run opens the file, attaches a VcardWriter and
 * creates entries one at a time, sending handler messages as it goes and posting
 * CancellableExportProgressTask to refresh the dialog text. Cancelling the dialog reaches
 * cancel(), which sets a flag the loop checks before each entry. Every exit path, early returns
 * and exceptions included, ends in the finally block, which frees resources and sends one message
 * 12 with the outcome in arg1 and the count in arg2.
 */
package com.melrelix.easyfinder.backup.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.backup.contact.vcard.VcardComposer;
import com.melrelix.easyfinder.backup.contact.vcard.VcardWriter;
import com.melrelix.easyfinder.common.CommonUtils;
import com.melrelix.easyfinder.common.TextProgressDialog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class CancellableContactExporter extends Thread implements DialogInterface.OnCancelListener {
    private String filePath = null;
    private Context context = null;
    private Handler handler = null;
    /**
     * Set by cancel() and read by the loop before each entry; run never clears it, so a cancel
     * before start still stops the export at the first entry.
     */
    private boolean cancelled = false;
    private PowerManager.WakeLock wakeLock;
    TextProgressDialog progressView = null;
    /**
     * Written only by run and read on the handler thread by CancellableExportProgressTask for its
     * "n/total" text.
     */
    int exportedCount = 0;

    // values of resultCode
    private static final int RESULT_CODE_NONE = 0;
    private static final int RESULT_CODE_CANCELLED = 1;
    private static final int RESULT_CODE_FINISHED = 2;
    private static final int RESULT_CODE_ERROR = 3;

    private int resultCode = RESULT_CODE_NONE;

    public CancellableContactExporter(String path, Context c, Handler h, TextProgressDialog view) {
        filePath = path;
        context = c;
        handler = h;
        progressView = view;
        exportedCount = 0;
        createWakeLock();
    }

    // 使用PowerManager创建一个WakeLock
    private void createWakeLock() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // SCREEN_DIM_WAKE_LOCK keeps the CPU and a dimmed screen on while held, and
        // ON_AFTER_RELEASE resets the user-activity timer on release, so the screen stays on
        // briefly afterwards.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                getName());
    }

    public void cancel() {
        // A cancel that arrives after the export finished is ignored, so the outcome stays
        // FINISHED.
        if (resultCode != RESULT_CODE_FINISHED) {
            cancelled = true;
            resultCode = RESULT_CODE_CANCELLED;
        }
    }

    @Override
    public void finalize() {
        // The lock is reference counted, and releasing it while not held would throw; run's
        // finally normally releases it already.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancel();
    }

    @Override
    public void run() {
        wakeLock.acquire();
        resultCode = RESULT_CODE_NONE;
        exportedCount = 0;
        VcardComposer composer = null;
        OutputStream os = null;
        String errorMessage = "";

        VcardComposer.prepare();

        // notify: export is being prepared
        CommonUtils.sendMessage(handler, 6);

        try {
            try {
                os = new FileOutputStream(filePath);
                // create composer
                composer = new VcardComposer(context, "default", true);
                composer.addWriter(new VcardWriter(Objects.requireNonNull(composer), os));
                if (!composer.init()) {
                    errorMessage = composer.getErrorReason();
                    resultCode = RESULT_CODE_ERROR;
                    return;
                }
                int totalCount = composer.getCount();
                // A zero or negative count ends here, before message 8, so listeners see message 6
                // followed directly by 12 with arg1 34.
                if (totalCount <= 0) {
                    errorMessage = context.getString(R.string.text_error_no_exportable_contact);
                    resultCode = RESULT_CODE_ERROR;
                    return;
                }
                // notify: export started, with the total count
                CommonUtils.sendMessageWithArg(handler, 8, totalCount);

                // Example with three contacts: exportedCount goes 1, 2, 3, messages 9 carry those
                // values, the dialog reaches "3/3", then isAfterLast ends the loop with FINISHED.
                while (!composer.isAfterLast()) {
                    // test if we should cancel
                    if (cancelled) {
                        resultCode = RESULT_CODE_CANCELLED;
                        return;
                    }
                    if (!composer.createOneEntry()) {
                        errorMessage = composer.getErrorReason();
                        resultCode = RESULT_CODE_ERROR;
                        return;
                    }
                    exportedCount++;
                    // notify: one more contact exported
                    CommonUtils.sendMessageWithArg(handler, 9, exportedCount);

                    // 进度框
                    if (progressView != null) {
                        // The task reads exportedCount when it runs, not when it is posted, so it
                        // may show a higher count than this pass.
                        handler.post(new CancellableExportProgressTask(this, totalCount));
                    }
                }
                resultCode = RESULT_CODE_FINISHED;
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                errorMessage = context.getString(R.string.text_fail_open_file, filePath);
                resultCode = RESULT_CODE_ERROR;
            } catch (Exception e) {
                // Other exceptions are only printed, and resultCode keeps its current value,
                // normally NONE, which maps to arg1 21.
                e.printStackTrace();
            }
        } finally {
            // composer is still null if opening the file failed, so terminate is skipped then.
            if (composer != null) {
                composer.terminate();
            }
            wakeLock.release();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // notify: export ended, arg1 tells the outcome
            Message msg = new Message();
            msg.what = 12;
            msg.arg2 = exportedCount;

            // Each outcome gets its own arg1, only ERROR also carries the text in obj, and unknown
            // codes fall back to the NONE value.
            switch (resultCode) {
                case RESULT_CODE_NONE:
                    msg.arg1 = 21;
                    break;
                case RESULT_CODE_CANCELLED:
                    msg.arg1 = 25;
                    break;
                case RESULT_CODE_FINISHED:
                    msg.arg1 = 30;
                    break;
                case RESULT_CODE_ERROR:
                    msg.arg1 = 34;
                    msg.obj = errorMessage;
                    break;
                default:
                    msg.arg1 = 21;
                    break;
            }

            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }
}
