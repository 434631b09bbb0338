/*
 * Posts and cancels status bar notifications drawn with R.layout.notification, filling its title
 * and tickerText text views. showIntentNotification opens a caller-supplied Intent and hands off
 * to postNotification. showDialogNotification builds its own Intent to DialogActivity, carrying
 * the title, message, id and dialog type as extras. In both, the notification id is also the
 * PendingIntent request code. cancelNotification with the same number therefore removes the
 * notification, and reposting under that number replaces it.
 */
package com.melrelix.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.melrelix.easyfinder.R;
import com.melrelix.easyfinder.common.DialogActivity;

public class NotificationHelper {
	
	private static void postNotification(Notification n, Context context, Intent intent, String contentTitle, String contentText, int type) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// With FLAG_UPDATE_CURRENT, a later post with the same request code and an equal Intent
		// updates the extras of the existing PendingIntent instead of keeping the old ones.
		n.contentIntent = PendingIntent.getActivity(context, type, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews myContentView = new RemoteViews(context.getPackageName(),
				R.layout.notification);
		myContentView.setTextViewText(R.id.title, contentTitle);
		myContentView.setTextViewText(R.id.tickerText, contentText);
		n.contentView = myContentView;
		nm.notify(type, n);
	}
	
	public static void cancelNotification(Context context, int type){
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(type);
	}
	
	public static void showIntentNotification(Context context, Intent intent,
			String contentTitle, String tickerText, int notificationIcon, int requestCode) {

		// The legacy constructor takes the icon, the ticker text (here the title) and a timestamp.
		// FLAG_AUTO_CANCEL removes the notification when it is tapped.
		Notification n = new Notification(notificationIcon,
				contentTitle, System.currentTimeMillis());
		n.flags |= Notification.FLAG_AUTO_CANCEL; 	
	
		postNotification(n,context,intent,contentTitle,tickerText,requestCode);
	}

	public static void showDialogNotification(Context context, String title, String content,
			String reminderMsg, int notificationIcon, int notificationID, int dialogType) {

		// An empty title falls back to the app name, which then also becomes the dialogtitle
		// extra.
		if (TextUtils.isEmpty(title)) {
			title = context.getString(R.string.app_name);
		}
		
		Notification n;
		n = new Notification(notificationIcon, title, System.currentTimeMillis());
		
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		n.flags |= Notification.FLAG_AUTO_CANCEL; 	
		Intent intent = new Intent(context, DialogActivity.class);
		// SINGLE_TOP together with CLEAR_TOP reuses a DialogActivity already at the top of the
		// task, delivering the new extras through onNewIntent instead of stacking another
		// instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("dialogtitle", title);
		intent.putExtra("dialogmessage", content);
		intent.putExtra("notificationID", notificationID);
		intent.putExtra("dialogType", dialogType);
		n.contentIntent = PendingIntent.getActivity(context, notificationID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews mContentView = new RemoteViews(context.getPackageName(),
				R.layout.notification);
		mContentView.setTextViewText(R.id.title, title);

		// The content text goes only to the dialog. The notification's second line shows
		// reminderMsg, or the notification_desc_viewnow string when reminderMsg is empty.
		if(TextUtils.isEmpty(reminderMsg)){
			mContentView.setTextViewText(R.id.tickerText, context.getString(R.string.notification_desc_viewnow));
		}else{
			mContentView.setTextViewText(R.id.tickerText, reminderMsg);
		}
		n.contentView = mContentView;
		nm.notify(notificationID, n);
	}
}
