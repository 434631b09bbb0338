package com.melrelix.easyfinder.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.melrelix.easyfinder.R;

/**
 * Dialog helpers. They share one static progress dialog across callers.
 */
public class DialogUtils
{

    public DialogUtils()
    {
    }

    /**
     * Every builder made here consumes the search key through SearchKeyBlocker.
     */
    public static AlertDialog.Builder createDialogBuilder(Context context)
    {
        return (new android.app.AlertDialog.Builder(context)).setOnKeyListener(new SearchKeyBlocker());
    }

    /**
     * A dialog that is no longer showing is neither dismissed nor cleared.
     */
    public static void dismissProgressDialog()
    {
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * i is the title resource, and charsequence is the message.
     */
    public static void showConfirmDialog(Context context, CharSequence charsequence, int i, android.content.DialogInterface.OnClickListener onclicklistener, android.content.DialogInterface.OnClickListener onclicklistener1)
    {
        showDialog(context, charsequence, i, R.string.label_ok, R.string.label_cancel, onclicklistener, onclicklistener1);
    }

    private static void showDialog(Context context, CharSequence charsequence, int i, int j, int k, android.content.DialogInterface.OnClickListener onclicklistener, android.content.DialogInterface.OnClickListener onclicklistener1)
    {
        android.app.AlertDialog.Builder builder = createDialogBuilder(context);
        builder.setTitle(i);
        builder.setMessage(charsequence);
        builder.setPositiveButton(j, onclicklistener);
        builder.setNegativeButton(k, onclicklistener1);
        builder.show();
    }

    private static void showKeyDialog(Context context, CharSequence charsequence, int i, android.content.DialogInterface.OnClickListener onclicklistener, android.content.DialogInterface.OnKeyListener onkeylistener)
    {
        android.app.AlertDialog.Builder builder = createDialogBuilder(context);
        builder.setTitle(i);
        builder.setMessage(charsequence);
        builder.setPositiveButton(R.string.label_ok, onclicklistener);
        // A given listener replaces the SearchKeyBlocker set by createDialogBuilder. A null
        // listener from showMessage keeps the blocker.
        if(onkeylistener != null)
            builder.setOnKeyListener(onkeylistener);
        builder.show();
    }

    public static void showMessage(Context context, int i, int j)
    {
        CharSequence charsequence = context.getString(i);
        showKeyDialog(context, charsequence, j, null, null);
    }

    public static void showMessage(Context context, CharSequence charsequence, int i)
    {
        showKeyDialog(context, charsequence, i, null, null);
    }

    public static void showProgressDialog(Context context, String s, String s1)
    {
        // Only one progress dialog at a time. A call while one is showing is ignored, and its text
        // is not updated.
        if(progressDialog == null || !progressDialog.isShowing())
            progressDialog = ProgressDialog.show(context, s, s1, true, true);
    }

    private static ProgressDialog progressDialog;
}
