/*
 * Interface the bound service implements. PushClient casts the IBinder it gets on connect to this
 * type, so the binder must implement it, and then forwards its subscribe and registration calls
 * here.
 */
package org.dmfs.android.davpush.client;

import android.accounts.Account;

import java.net.URI;
import java.security.KeyStore;
import java.util.Map;

import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.dmfs.android.davpush.ClientConfigurer;

/**
 * The interface the {@link org.dmfs.android.davpush.client.PushClient} uses to communicate with the bound push service.
 * 
 */
public interface PushService
{
	/**
	 * PushClient passes its own account and clientId as clientData.
	 */
	public boolean subscribe(Account account, String clientData, Map<URI, TransportSettings> supportedTransports,
		URI requestedTransport, KeyStore keyStore, X509HostnameVerifier hostnameVerifier,
		ClientConfigurer clientConfigurer);


	public void subscribe(Account account, String clientData, String topic, String registration, int expirationSeconds);


	public String getRegistrationId(Account account);
}
