/*
 * Crash report prompt. On creation it stores the current process id in private preferences, reads
 * an optional attachment path from the file_path extra, and shows a custom two-button dialog
 * handled by ErrorReportDismissFinishListener and ErrorReportSendFinishListener. sendErrorReport
 * builds an email intent with device details in the subject and attaches the file when it exists.
 * getErrorReportId and saveErrorReportId use the same preference file and key, so a read returns
 * the last id saved, or -99 if none was ever saved.
 */
package com.melrelix.easyfinder.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melrelix.android.AccountHelper;
import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.AppVersion;

import java.io.File;

public class ErrorReportActivity extends Activity {
	
	private String filePath;
	
    public static int getErrorReportId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("pref_error_report_id_filename", Context.MODE_PRIVATE);
        return pref.getInt("pref_error_report_id", -99);
    }
    
    final void sendErrorReport() {
    	try {
	        Intent intent = new Intent(Intent.ACTION_SEND);
	        // The subject is the feedback_subject resource filled in with the app version, OS
	        // release, device model and account uid.
	        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject , AppVersion.Apk_Version, 
	                android.os.Build.VERSION.RELEASE, android.os.Build.MODEL, AccountHelper.getUid(this)));
	        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@feedback.example" });
	        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_body));
	        // The attachment is added only for a non-empty path to a file that exists; otherwise
	        // the mail is sent without one.
	        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
	        	intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
	        }
	        // The message/rfc822 type asks for email apps. When no activity handles the intent,
	        // startActivity throws and the toast reports that there is no email client.
	        intent.setType("message/rfc822");
	        startActivity(intent);
        } catch (Exception e) {
        	Toast.makeText(this, R.string.no_email_client, Toast.LENGTH_LONG).show();
        	e.printStackTrace();
        }
    }
    
    public static void saveErrorReportId(Context context, int id) {
    	SharedPreferences pref = context.getSharedPreferences("pref_error_report_id_filename", Context.MODE_PRIVATE);
    	// commit writes synchronously, so the id is stored before the dialog is built.
    	pref.edit().putInt("pref_error_report_id", id).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	saveErrorReportId(this, android.os.Process.myPid());
    	filePath = getIntent().getStringExtra("file_path");
    	final Dialog dialog = new Dialog(this, R.style.CustomDialog);
    	View view = View.inflate(this, R.layout.custom_dialog, null);
		TextView message = (TextView) view.findViewById(R.id.dialog_message);
		message.setText(R.string.error_report_dialog_desc);
		Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new ErrorReportDismissFinishListener(this,dialog));
		Button okButton = (Button) view.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new ErrorReportSendFinishListener(this,dialog));
		dialog.setContentView(view);
		dialog.show();
    }

}
