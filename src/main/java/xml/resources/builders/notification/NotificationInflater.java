/*
 * Builds a notification from the root element of an XML resource, turning its attributes into
 * icon, texts, auto-cancel and a tap action. Parsing stops at the first start tag, so only the
 * root element's attributes are read, and the parser is closed on every path.
 */
package xml.resources.builders.notification;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;

import androidx.core.app.NotificationCompat;

import app.client.xml.parser.ProviderParseException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import xml.resources.builders.notification.context.InflationContext;


/**
 * Creates a {@link NotificationCompat.Builder} from an XML resource like
 *
 * <pre>
 * &lt;notification channel="sync_errors" icon="@android:drawable/stat_sys_warning" title="@string/title" text="@string/text"
 *     ticker="@string/ticker" autoCancel="true" activity="org.example.SomeActivity" /&gt;
 * </pre>
 * <p>
 * <code>activity</code> names an activity of the app that the notification opens, <code>broadcast</code> an action that it sends to the
 * app.
 */
public final class NotificationInflater
{
	private NotificationInflater()
	{
	}


	public static NotificationCompat.Builder inflate(Context context, int xmlId, InflationContext inflationContext) throws IOException,
		XmlPullParserException, ProviderParseException
	{
		XmlResourceParser parser = context.getResources().getXml(xmlId);
		try
		{
			// Skips prolog events to the first start tag; a document with no element at all ends
			// the loop by throwing.
			while (parser.next() != XmlPullParser.START_TAG)
			{
				if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
				{
					throw new ProviderParseException("no notification element");
				}
			}
			if (!"notification".equals(parser.getName()))
			{
				throw new ProviderParseException("unknown root element " + parser.getName());
			}

			// A missing channel attribute yields a null channel id.
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, parser.getAttributeValue(null, "channel"));
			// Falls back to the platform error icon when the icon attribute is absent or not a
			// resource reference.
			builder.setSmallIcon(parser.getAttributeResourceValue(null, "icon", android.R.drawable.stat_notify_error));
			// Title, text and ticker are resolved through the inflation context from the named
			// attributes.
			builder.setContentTitle(inflationContext.text(parser, "title"));
			builder.setContentText(inflationContext.text(parser, "text"));
			builder.setTicker(inflationContext.text(parser, "ticker"));
			builder.setAutoCancel(parser.getAttributeBooleanValue(null, "autoCancel", false));
			String activity = parser.getAttributeValue(null, "activity");
			if (activity != null)
			{
				Intent intent = new Intent().setComponent(new ComponentName(context, activity));
				// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and
				// updates its extras.
				builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
			// When both activity and broadcast are given, this later call replaces the activity
			// content intent.
			String broadcast = parser.getAttributeValue(null, "broadcast");
			if (broadcast != null)
			{
				// Restricting the intent to this package keeps the broadcast inside the app.
				Intent intent = new Intent(broadcast).setPackage(context.getPackageName());
				builder.setContentIntent(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			}
			return builder;
		}
		finally
		{
			parser.close();
		}
	}
}
