/*
 * Binder that PushService returns from onBind; it forwards every client call unchanged to the
 * PushService it was built with, so bound clients share that service's subscription state.
 */
package org.dmfs.android.davpush;

import android.accounts.Account;

import java.net.URI;
import java.security.KeyStore;
import java.util.Map;

import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.dmfs.android.davpush.client.TransportSettings;

class ServiceBinder extends PushService.LocalBinder
{

	final PushService service;


	ServiceBinder(PushService pushService)
	{
		// LocalBinder is an inner class, so its constructor needs an enclosing PushService
		// instance, which this qualified super call supplies.
		pushService.super();
		service = pushService;
	}


	@Override
	public void subscribe(Account account, String authority, String topic, String registrationId, int expiration)
	{
		service.subscribe(account, authority, topic, registrationId, expiration);
	}


	@Override
	public boolean subscribe(Account account, String authority, Map<URI, TransportSettings> transports, URI host, KeyStore ks,
		X509HostnameVerifier hostnameVerifier, ClientConfigurer clientConfig)
	{
		return service.subscribe(account, authority, transports, host, ks, hostnameVerifier, clientConfig);
	}


	@Override
	public String getRegistrationId(Account account)
	{
		return service.getRegistrationId(account);
	}

}
