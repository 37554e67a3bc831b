/*
 * Reacts to two broadcast actions. After this app's package is replaced, it posts a notification
 * inflated from an XML resource, but only when master sync is off. The custom enable action turns
 * master sync on and posts a confirmation notification. Both notifications use the same id, so the
 * confirmation replaces the earlier notice.
 */
package org.dmfs.android.syncutils;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import xml.resources.builders.notification.NotificationInflater;
import xml.resources.builders.notification.context.InflationContext;
import app.client.xml.parser.ProviderParseException;

import java.io.IOException;

import org.dmfs.carddav.lib.XmlIds;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows a notification if master sync is disabled after the app has been updated and enables master sync on request.
 */
public class AppUpdatedBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		switch (intent.getAction())
		{
			case Intent.ACTION_MY_PACKAGE_REPLACED:
				if (ContentResolver.getMasterSyncAutomatically())
				{
					// Sync is already on, so no notice is inflated or posted.
					return;
				}
				// Inflation or parse failures are swallowed: no notification appears, but the
				// receiver still returns normally.
				try
				{
					Notification n = NotificationInflater.inflate(context, XmlIds.sync_disabled_notification, new InflationContext(context)).build();
					NotificationManagerCompat.from(context).notify(989072349, n);
				}
				catch (IOException e)
				{
				}
				catch (XmlPullParserException e)
				{
				}
				catch (ProviderParseException e)
				{
				}
				break;

			case "org.dmfs.android.ENABLE_MASTER_SYNC":
				// Master sync is switched on before the notification is built, so it takes effect
				// even if inflation fails.
				ContentResolver.setMasterSyncAutomatically(true);
				try
				{
					Notification n = NotificationInflater.inflate(context, XmlIds.sync_enabled_notification, new InflationContext(context)).build();
					NotificationManagerCompat.from(context).notify(989072349, n);
				}
				catch (IOException e)
				{
				}
				catch (XmlPullParserException e)
				{
				}
				catch (ProviderParseException e)
				{
				}
				break;
		}
	}
}
