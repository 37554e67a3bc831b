package org.dmfs.android.davpush.transport;

import android.content.Context;
import android.os.Bundle;

import java.net.URI;

import org.dmfs.android.davpush.SyncTrigger;
import org.dmfs.android.davpush.config.SubscriptionConfig;
import org.dmfs.android.davpush.client.TransportSettings;

/**
 * Interface for handlers that take care of a specific transport / push mechanism.
 * 
 */
public interface TransportHandler
{
	/**
	 * Updates the registration id or sender id of the transport.
	 * 
	 * @param context
	 *            A {@link Context}.
	 * @param manager
	 *            The {@link SubscriptionConfig.AccountState}.
	 * @param withTransportSettings
	 *            The {@link TransportSettings} to use.
	 * @param onlyJSON
	 *            <code>true</code> to return the JSON string even if the transport settings didn't change, <code>false</code> to return
	 *            <code>null</code> in that case.
	 * @return A JSON string containing the transport settings to publish to the server, or <code>null</code> if they didn't change from the last time this
	 *         function was called.
	 */
	public String updateRegistration(Context context, SubscriptionConfig.AccountState manager, TransportSettings withTransportSettings, boolean onlyJSON);

	/**
	 * Return the URI that this handler accepts as transport identifier in the instance descriptor.
	 * 
	 * @return The transport {@link URI}.
	 */
	public URI getUri();

	/**
	 * Called when a push notification arrives.
	 * 
	 * @param context
	 *            A {@link Context}.
	 * @param manager
	 *            The {@link SubscriptionConfig.AccountState} for this account.
	 * @param data
	 *            The data of the push message.
	 * @param syncTrigger
	 *            A {@link SyncTrigger}.
	 */
	public void onMessage(Context context, SubscriptionConfig.AccountState manager, Bundle data, SyncTrigger syncTrigger);

	/**
	 * Returns whether this transport can be used.
	 */
	public boolean isAvailable(Context context);
}
