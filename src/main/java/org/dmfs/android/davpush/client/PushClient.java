package org.dmfs.android.davpush.client;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import java.net.URI;
import java.security.KeyStore;
import java.util.Map;

import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.dmfs.android.davpush.ClientConfigurer;

/**
 * A client to register subscriptions at one or multiple dav push servers.
 * 
 */
public class PushClient
{
	/**
	 * A flag that indicates whether this client is bound.
	 */
	boolean bound;

	/**
	 * A flag that indicates whether {@link #unbind()} has already released the connection.
	 */
	private boolean unbound;

	/**
	 * The same ServiceConnection instance must be passed to bindService and unbindService.
	 */
	private final ServiceConnection connection = new ServiceConnectionListener(this);

	private final Context context;

	/**
	 * Stays null until the bind completes and again after a disconnect or unbind. Every use copies
	 * it to a local first.
	 */
	PushService service;

	private final String clientId;

	private final Account account;

	/**
	 * Default of 604800 seconds, i.e. one week.
	 */
	private int expiration = 7 * 24 * 3600;


	public PushClient(Context context, Account account, String clientId)
	{
		this.context = context;
		this.account = account;
		this.clientId = clientId;

		// binding is ansync and once the binding is complete {@link ServiceConnectionListener} will update our fields
		Intent subscribeIntent = new Intent("org.dmfs.intent.PUSH_SUBSCRIBE");
		// Restricting the intent to this app's package means only a push service inside the same
		// app can be bound.
		subscribeIntent.setPackage(context.getPackageName());
		context.bindService(subscribeIntent, connection, Context.BIND_AUTO_CREATE);
	}


	/**
	 * Checks whether the given {@link Bundle} is a push trigger.
	 * 
	 * @param extras
	 *            A {@link Bundle} to test.
	 * @return <code>true</code> if the bundle is a push notification, <code>false</code> otherwise.
	 */
	public static boolean isPushTrigger(Bundle extras)
	{
		// A missing flag counts as not a trigger.
		return extras.getBoolean("org.dmfs.pushframework.PUSH_TRIGGER", false);
	}


	/**
	 * Returns the registration ID for the given {@link Account}, if available.
	 * 
	 * @param account
	 *            The {@link Account} whose registration ID is returned.
	 * @return The registration ID or <code>null</code> if it's not yet available.
	 */
	public String getRegistrationId(Account account)
	{
		// Reads the field once, so a disconnect between the check and the call can't cause a
		// NullPointerException.
		PushService service = this.service;
		return service == null ? null : service.getRegistrationId(account);
	}


	/**
	 * Unbinds from the push service. No more subscriptions will be issued after this method has been called.
	 */
	public void unbind()
	{
		// The connection is released only once, so calling this twice does nothing.
		if (!unbound)
		{
			context.unbindService(connection);
			unbound = true;
			bound = false;
			service = null;
		}
	}


	/**
	 * Sets the expiration time in seconds for future subscriptions. Note that this can't be lower than 3600 seconds.
	 * 
	 * @param expirationSeconds
	 *            The expiration time in seconds.
	 */
	public void setExpiration(int expirationSeconds)
	{
		// For example, 600 becomes 3600, while 86400 is kept.
		expiration = Math.max(expirationSeconds, 3600);
	}


	/**
	 * <p>
	 * Subscribe to the given topic using the given registration id.
	 * </p>
	 * <p>
	 * TODO: This currently doesn't support server-enforced expiration times, but simply uses the expiration time configured in this object.
	 * </p>
	 * 
	 * @param topic
	 *            The topic to subscribe to.
	 * @param registration
	 *            The registration id, typically the GCM device token.
	 */
	public void subscribe(String topic, String registration)
	{
		// TODO: should we queue the folder until the service is connected?
		PushService service = this.service;
		// Before the service is connected, the subscription is silently dropped.
		if (service != null)
		{
			service.subscribe(account, clientId, topic, registration, expiration);
		}
	}


	/**
	 * <p>
	 * Subscribe to the given topic at compatible servers of the given account.
	 * </p>
	 * <p>
	 * TODO: This currently doesn't support server-enforced expiration times, but simply uses the expiration time configured in this object.
	 * </p>
	 * 
	 * @param supportedTransports
	 *            A {@link Map} of URIs of supported transports along with their settings.
	 * @param requestedTransport
	 *            An URI identifying the transport.
	 * @param trustStore
	 *            A {@link KeyStore} to validate the push servers SSL certificate.
	 * @param hostnameVerifier
	 *            A {@link X509HostnameVerifier} to validate the ssl certificate against the server.
	 * @param cliConfigurer
	 *            A {@link ClientConfigurer} to configure the client used to perform the subscription request.
	 */
	public void subscribe(Map<URI, TransportSettings> supportedTransports,
		URI requestedTransport,
		KeyStore trustStore,
		X509HostnameVerifier hostnameVerifier,
		ClientConfigurer cliConfigurer)
	{
		// TODO: should we queue the folder until the service is connected?
		PushService service = this.service;
		// Same as above: no service means no subscription and no error.
		if (service != null)
		{
			service.subscribe(account, clientId, supportedTransports, requestedTransport, trustStore, hostnameVerifier, cliConfigurer);
		}
	}
}
