/*
 * Performs the same vCard export as CancellableContactExporter on its own thread under a
 * screen-dim wake lock, but without a dialog cancel listener. run opens filePath and returns early
 * with an error if it cannot. It then builds a VcardComposer with a VcardWriter over the stream,
 * checks the contact count and writes one entry per loop pass. Progress goes out as handler
 * messages 6, 8 with the total and 9 with each count, and ExportProgressTask is posted when
 * progressView is set. The finally block terminates the composer, releases the wake lock and sends
 * a single message 12 with the outcome in arg1 and the count in arg2.
 */
package com.melrelix.easyfinder.backup.contact;

import android.content.Context;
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
import java.util.Objects;

public class ContactExporter extends Thread {
    private String filePath = null;
    private Context context = null;
    private Handler handler = null;
    /**
     * Read before each entry; once it is true, the loop stops with CANCELLED.
     */
    private boolean cancelled = false;
    private PowerManager.WakeLock wakeLock;

    TextProgressDialog progressView = null;
    /**
     * Updated by run and read by ExportProgressTask on the handler thread.
     */
    int exportedCount = 0;

    // values of resultCode
    private static final int RESULT_CODE_NONE = 0;
    private static final int RESULT_CODE_CANCELLED = 1;
    private static final int RESULT_CODE_FINISHED = 2;
    private static final int RESULT_CODE_ERROR = 3;

    private int resultCode = RESULT_CODE_NONE;

    public ContactExporter(String path, Context c, Handler h) {
        filePath = path;
        context = c;
        handler = h;
        exportedCount = 0;
        createWakeLock();
    }

    // 使用PowerManager创建一个WakeLock
    private void createWakeLock() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Screen-dim lock with ON_AFTER_RELEASE, so the screen stays on briefly after release; the
        // thread name serves as the tag.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                getName());
    }

    @Override
    public void finalize() {
        // Guarded by isHeld because releasing an unheld reference-counted wake lock throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void run() {
        String errorMessage = "";
        FileOutputStream os = null;
        VcardComposer composer = null;
        wakeLock.acquire();
        resultCode = RESULT_CODE_NONE;
        exportedCount = 0;

        VcardComposer.prepare();

        // notify: export is being prepared
        CommonUtils.sendMessage(handler, 6);

        try {
            try {
                os = new FileOutputStream(filePath);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                errorMessage = context.getString(R.string.text_fail_open_file, filePath);
                resultCode = RESULT_CODE_ERROR;
                // This return still runs the finally block, so listeners get message 12 with arg1
                // 34 and the localized open-failure text; composer is null here, so terminate is
                // skipped.
                return;
            }

            // create composer
            composer = new VcardComposer(context, "default", true);
            composer.addWriter(new VcardWriter(Objects.requireNonNull(composer), os));
            if (!composer.init()) {
                errorMessage = composer.getErrorReason();
                resultCode = RESULT_CODE_ERROR;
                return;
            }
            int totalCount = composer.getCount();
            // An empty contact set counts as an error and ends before message 8 is sent.
            if (totalCount <= 0) {
                errorMessage = context.getString(R.string.text_error_no_exportable_contact);
                resultCode = RESULT_CODE_ERROR;
                return;
            }
            // notify: export started, with the total count
            CommonUtils.sendMessageWithArg(handler, 8, totalCount);

            // Each pass writes one entry; with 4 contacts, messages 9 carry 1 to 4 and the result
            // becomes FINISHED with arg2 4.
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
                    handler.post(new ExportProgressTask(this, totalCount));
                }
            }
            resultCode = RESULT_CODE_FINISHED;
        } catch (Exception e) {
            // Unexpected exceptions are only printed, leaving resultCode at its last value,
            // normally NONE, so arg1 is 21.
            e.printStackTrace();
        } finally {
            if (composer != null) {
                composer.terminate();
            }

            wakeLock.release();

            // notify: export ended, arg1 tells the outcome
            Message msg = new Message();
            msg.what = 12;
            msg.arg2 = exportedCount;

            // Only ERROR also carries errorMessage in obj; unknown codes map the same way as NONE.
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
