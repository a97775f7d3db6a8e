/*
 * Posts and removes status-bar notifications through NotificationManager. showNotification first
 * removes any notification under the same id, then posts one with sound whose tap opens
 * LoadingActivity.
 */
package com.pridanor.together.commons;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brareno.watch.activity.LoadingActivity;
import com.brareno.watch.activity.R;

public class NotificationHelper {

	public static void cancelNotification(Context context, int notificationId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
	}

	@SuppressWarnings("deprecation")
	public static void showNotification(Context context, int notificationId, String title, String text) {

		cancelNotification(context, notificationId);

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent();
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// NEW_TASK lets the activity start from outside an activity context, such as a
		// notification tap. RESET_TASK_IF_NEEDED, with the launcher category, brings the app's
		// task forward the way the home screen launcher would.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		notificationIntent.setClassName(context.getPackageName(), LoadingActivity.class.getName());
		// Request code 0 and no flags: every call builds an equal intent, so the system hands back
		// the same PendingIntent each time.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentText(text);
		builder.setContentTitle(title);
		builder.setSmallIcon(R.drawable.icon);
		// Auto-cancel removes the notification once the user taps it.
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setDefaults(Notification.DEFAULT_SOUND);
		builder.setContentIntent(contentIntent);
		notificationManager.notify(notificationId, builder.getNotification());

	}

}
