/*
 * Stand-in for Google Cloud Messaging of Google Play services, which is not served here.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;


/**
 * Stand-in for Google Cloud Messaging of Google Play services, which is not served here. It hands out a registration id for a set of
 * sender ids and delivers a message sent to that id as GCM does: an ordered broadcast of <code>com.google.android.c2dm.intent.RECEIVE</code>
 * to the registered app, with the sender in the extra <code>from</code>. Only the members the app calls, plus {@link #send} for the
 * push server stand-in.
 */
public class GoogleCloudMessaging
{
	private final static Map<String, Registration> REGISTRATIONS = new HashMap<String, Registration>();

	private final Context context;


	private GoogleCloudMessaging(Context context)
	{
		this.context = context.getApplicationContext();
	}


	public static GoogleCloudMessaging getInstance(Context context)
	{
		return new GoogleCloudMessaging(context);
	}


	/**
	 * Registers the app for messages of the given senders and returns its registration id. Like GCM, it takes comma-separated lists too.
	 */
	public String register(String... senderIds) throws IOException
	{
		if (senderIds.length == 0)
		{
			throw new IllegalArgumentException("no sender id");
		}
		String id = UUID.randomUUID().toString();
		synchronized (REGISTRATIONS)
		{
			REGISTRATIONS.put(id, new Registration(context, Arrays.asList(String.join(",", senderIds).split(","))));
		}
		return id;
	}


	/**
	 * Returns the type of a received message, "gcm" for a plain message.
	 */
	public String getMessageType(Intent intent)
	{
		String type = intent.getStringExtra("message_type");
		return type == null ? "gcm" : type;
	}


	/**
	 * Delivers a message of the given sender to the app that holds the registration id.
	 * 
	 * @return <code>false</code> if the registration id is unknown or the sender is not among the ones it was registered for.
	 */
	public static boolean send(String registrationId, String senderId, Bundle data)
	{
		Registration registration;
		synchronized (REGISTRATIONS)
		{
			registration = REGISTRATIONS.get(registrationId);
		}
		if (registration == null || !registration.senderIds.contains(senderId))
		{
			return false;
		}
		String packageName = registration.context.getPackageName();
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(packageName).setPackage(packageName).putExtras(data)
			.putExtra("from", senderId);
		registration.context.sendOrderedBroadcast(message, null);
		return true;
	}


	private final static class Registration
	{
		final Context context;
		final List<String> senderIds;


		Registration(Context context, List<String> senderIds)
		{
			this.context = context;
			this.senderIds = senderIds;
		}
	}
}
