package org.dmfs.android.davpush.transporthandlers.davpushcom;

import app.client.xml.AttributeName;
import app.client.xml.ColumnKeys;
import app.xml.handlers.StringHandler;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;


import java.net.URI;

import org.dmfs.android.davpush.Availability;
import org.dmfs.android.davpush.SyncTrigger;
import org.dmfs.android.davpush.config.PushHandlerConfig;
import org.dmfs.android.davpush.config.SubscriptionConfig;
import org.dmfs.android.davpush.gcm.GcmRegistrationStore;
import org.dmfs.android.davpush.client.TransportSettings;
import org.dmfs.android.davpush.transport.TransportHandler;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link TransportHandler} implementation for DavPush.
 * 
 */
public class DavPushComHandler implements TransportHandler
{
	public final static ColumnKeys<String> REGID_PROPERTY = ColumnKeys.of(
		AttributeName.of("http://dmfs.org/ns/davpush", "regid"),
		StringHandler.INSTANCE, SubscriptionConfig.namespace);

	public final static ColumnKeys<String> SENDER_ID_PROPERTY = ColumnKeys.of(
		AttributeName.of("http://dmfs.org/ns/davpush", "sender-id"),
		StringHandler.INSTANCE);

	public final static ColumnKeys<String> STORED_SENDER_ID_PROPERTY = ColumnKeys.of(
		AttributeName.of("http://dmfs.org/ns/davpush", "sender-id"),
		StringHandler.INSTANCE, SubscriptionConfig.namespace);

	// the configuration of this handler
	private final PushHandlerConfig.Handler config;


	public DavPushComHandler(PushHandlerConfig.Handler config)
	{
		this.config = config;
	}


	/**
	 * Build the JSON registration string for this transport.
	 * 
	 * @param context
	 *            A {@link Context}.
	 * @param state
	 *            The {@link SubscriptionConfig.AccountState}.
	 * @return The JSON string.
	 */
	private String buildRegistrationJson(Context context, SubscriptionConfig.AccountState state)
	{
		String regId = state.getParam(REGID_PROPERTY);

		JSONObject transport = new JSONObject();

		try
		{
			transport.put("registration-id", regId);
			transport.put("client-id", state.getClientToken());
		}
		catch (JSONException e)
		{
			// shouldn't happen
			e.printStackTrace();
		}
		return transport.toString();
	}


	@Override
	public String updateRegistration(Context context, SubscriptionConfig.AccountState state, TransportSettings withTransportSettings, boolean onlyJson)
	{
		GcmRegistrationStore registrationsStore = GcmRegistrationStore.getInstance(context);

		String senderId = withTransportSettings != null ? withTransportSettings.get(SENDER_ID_PROPERTY) : config.senderId;
		String storedSenderId = state.getParam(STORED_SENDER_ID_PROPERTY);

		// if the sender id is unchanged return JSON if requested
		if (storedSenderId != null && TextUtils.equals(senderId, storedSenderId))
		{
			return onlyJson ? buildRegistrationJson(context, state) : null;
		}

		// if the sender id differs from the last time we registered we need to get a new registration id

		// if we had a senderId before remove it from the store
		if (storedSenderId != null)
		{
			registrationsStore.removeSenderId(storedSenderId);
		}

		// add the senderId and update the registration id
		registrationsStore.addSenderId(senderId);

		// update property
		state.setParam(STORED_SENDER_ID_PROPERTY, senderId);
		state.setParam(REGID_PROPERTY, registrationsStore.getRegistrationId());

		return buildRegistrationJson(context, state);
	}


	@Override
	public URI getUri()
	{
		return config.uri;
	}


	@Override
	public void onMessage(Context context, SubscriptionConfig.AccountState state, Bundle data, SyncTrigger syncTrigger)
	{
		String from = data.getString("from");

		// null means the sender is unknown, otherwise it has to equal the stored senderId for that handler
		if (from == null || from.equals(state.getParam(STORED_SENDER_ID_PROPERTY)))
		{
			String instanceId = data.getString("topic");

			for (String authority : state.findAuthorities(instanceId))
			{
				// trigger the sync
				syncTrigger.triggerSync(state, authority);
			}
		}
	}


	@Override
	public boolean isAvailable(Context context)
	{
		Availability availability = GcmRegistrationStore.getInstance(context);
		return availability != null && availability.isActive();
	}
}
