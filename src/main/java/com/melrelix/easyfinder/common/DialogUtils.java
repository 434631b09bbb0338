/*
 * Provides static helpers that build and show AlertDialogs. Every builder comes from
 * createDialogBuilder, which attaches a SearchKeyBlocker so the search key is consumed. Confirm
 * dialogs use OK and Cancel, and message dialogs use OK alone. One ProgressDialog is kept in a
 * static field and shared by all callers: showProgressDialog creates it only when none is showing,
 * and dismissProgressDialog dismisses it and clears the reference.
 */
package com.melrelix.easyfinder.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.melrelix.easyfinder.R;

public class DialogUtils
{

    public DialogUtils()
    {
    }

    public static AlertDialog.Builder createDialogBuilder(Context context)
    {
        // Callers that set their own key listener on the returned builder replace the blocker.
        return (new android.app.AlertDialog.Builder(context)).setOnKeyListener(new SearchKeyBlocker());
    }

    public static void dismissProgressDialog()
    {
        // A dialog that exists but is no longer showing is left referenced, and the next
        // showProgressDialog replaces it.
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public static void showConfirmDialog(Context context, CharSequence message, int titleId, android.content.DialogInterface.OnClickListener okListener, android.content.DialogInterface.OnClickListener cancelListener)
    {
        // The confirm dialog is showDialog with its positive and negative labels fixed to OK and
        // Cancel.
        showDialog(context, message, titleId, R.string.label_ok, R.string.label_cancel, okListener, cancelListener);
    }

    private static void showDialog(Context context, CharSequence message, int titleId, int positiveTextId, int negativeTextId, android.content.DialogInterface.OnClickListener positiveListener, android.content.DialogInterface.OnClickListener negativeListener)
    {
        android.app.AlertDialog.Builder builder = createDialogBuilder(context);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setPositiveButton(positiveTextId, positiveListener);
        builder.setNegativeButton(negativeTextId, negativeListener);
        builder.show();
    }

    private static void showKeyDialog(Context context, CharSequence message, int titleId, android.content.DialogInterface.OnClickListener okListener, android.content.DialogInterface.OnKeyListener keyListener)
    {
        android.app.AlertDialog.Builder builder = createDialogBuilder(context);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.label_ok, okListener);
        // A given listener replaces the SearchKeyBlocker set by createDialogBuilder. A null
        // listener from showMessage keeps the blocker.
        if(keyListener != null)
            builder.setOnKeyListener(keyListener);
        builder.show();
    }

    public static void showMessage(Context context, int messageId, int titleId)
    {
        // The resource id is resolved to text first, so both overloads share the same path.
        CharSequence message = context.getString(messageId);
        showKeyDialog(context, message, titleId, null, null);
    }

    public static void showMessage(Context context, CharSequence message, int titleId)
    {
        showKeyDialog(context, message, titleId, null, null);
    }

    public static void showProgressDialog(Context context, String title, String message)
    {
        // If a dialog is already showing, it is kept and the new title and message are ignored.
        // The new dialog is indeterminate and can be cancelled by the user.
        if(progressDialog == null || !progressDialog.isShowing())
            progressDialog = ProgressDialog.show(context, title, message, true, true);
    }

    /**
     * Static, so a single instance, and the context it was shown on, is shared across all callers
     * and activities.
     */
    private static ProgressDialog progressDialog;
}
