/*
 * Posts copy-job notifications through one shared builder on the "ImportWizard" channel, each
 * under a caller-chosen id. Posting again with the same id replaces the earlier notification.
 * Before every post, setupBuilder restores the common title, icon, ongoing flag and a tap action
 * that opens DisplayProgressActivity. The show methods then add their own text and progress state.
 */
package org.dmfs.android.contactutils.gui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import org.dmfs.carddav.lib.DrawableResources;
import org.dmfs.carddav.lib.StringResourceIds;

/**
 * Shows progress notifications of a copy job.
 * 
 */
public class ProgressNotifier
{

	private NotificationCompat.Builder builder;
	private NotificationManager notificationManager;
	private Context context;

	public ProgressNotifier(Context context)
	{
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (android.os.Build.VERSION.SDK_INT >= 26)
		{
			String channelId = "ImportWizard";
			// The channel is created only if absent, so once it exists these name and vibration
			// settings are not applied again.
			if (notificationManager.getNotificationChannel(channelId) == null)
			{
				String name = this.context.getString(StringResourceIds.title_activity_display_progress);
				int importance = NotificationManager.IMPORTANCE_LOW;
				NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);
				notificationChannel.enableVibration(true);
				notificationChannel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}

		// The same channel id must be used here as above, or notifications on API 26 and up are
		// posted to a channel that does not exist.
		this.builder = new NotificationCompat.Builder(context, "ImportWizard");
		
	}

	private void setupBuilder()
	{
		builder.setOngoing(true);
		builder.setAutoCancel(true);
		builder.setContentTitle((CharSequence) context.getString(StringResourceIds.title_activity_display_progress));
		builder.setSmallIcon(DrawableResources.icon);
		Intent resultIntent = new Intent(context, DisplayProgressActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		stackBuilder.addParentStack(DisplayProgressActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// The back stack is built from DisplayProgressActivity's declared parents, so Back from
		// the opened activity goes to its parent.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);

	}
	
	public void cancelNotification(int id)
	{
		if (notificationManager != null)
			notificationManager.cancel(id);
	}

	public void showProgress(
			int id,
			int total,
			int copied)
	{
		if (context != null && builder != null)
		{
			setupBuilder();
			// For example, total 40 and copied 10 show a bar at 10 of 40 and text formatted from
			// copied 10 and total 40.
			builder.setProgress(total, copied, false);
			builder.setContentText((CharSequence) String.format(context.getString(StringResourceIds.jobs_progress), copied, total));
			notificationManager.notify(id, builder.build());		
		}
		
		
	}

	public NotificationCompat.Builder getBuilder(
			int id)
	{
		// The id is not used; every caller shares the single builder.
		return builder;
	}

	public void showCompleted(
			int id)
	{
		if (notificationManager == null || builder == null)
			return;

		setupBuilder();
		builder.setContentText((CharSequence) context.getString(StringResourceIds.jobs_completed));
		// A maximum of 0 with indeterminate false removes the progress bar.
		builder.setProgress(0, 0, false);
		builder.setOngoing(false);
		Intent resultIntent = new Intent();
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, -1, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// This replaces the content intent set by setupBuilder, so tapping the finished
		// notification does not open the progress screen; the next setupBuilder call restores it.
		builder.setContentIntent(resultPendingIntent);
		notificationManager.notify(id, builder.build());
	}

	public void showWaiting(
			int id)
	{
		if (notificationManager == null || builder == null)
			return;

		setupBuilder();
		builder.setContentText((CharSequence) context.getString(StringResourceIds.progress_waiting));
		// Indeterminate progress is shown because no counts are known while waiting.
		builder.setProgress(0, 0, true);
		notificationManager.notify(id, builder.build());
	}

}
