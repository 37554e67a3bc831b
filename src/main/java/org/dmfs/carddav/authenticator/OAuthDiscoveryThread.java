/*
 * Runs address book discovery for OAuth setup off the UI thread. It points the authorizer and a
 * CardDavSync client at the configured proxy and builds an OAuth2 secret from the authorizer's
 * refresh token. It then configures authentication, checks the wizard header and lists address
 * books. Results go into the activity's secret and addressBooks fields, and each outcome inside
 * the try is reported by posting a Runnable to the activity's handler. Unlike the password flow,
 * it opens no log file and does no principal check.
 */
package org.dmfs.carddav.authenticator;

import android.text.TextUtils;

import java.net.URI;

import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;
import org.dmfs.android.authenticator.AuthTokenSource;
import org.dmfs.android.authenticator.AuthTokenSourceFactory;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.android.authenticator.secrets.OAuth2Secret;
import org.dmfs.carddav.lib.StringResourceIds;

import caldav.CardDavSync;
import caldav.ContextTokenResolver;
import caldav.error.DavWrapperException;
import app.sync.log.Log2;

/**
 * A thread to fetch the address books at a given URL.
 */
class OAuthDiscoveryThread extends Thread
{
	final OAuthAuthenticatorActivity activity;
	final String url;


	OAuthDiscoveryThread(OAuthAuthenticatorActivity oAuthAuthenticatorActivity, String url)
	{
		this.activity = oAuthAuthenticatorActivity;
		this.url = url;
	}


	@Override
	public void run()
	{
		CardDavSync dav = new CardDavSync(url);

		// Authorizer and client get the same proxy, so both kinds of request take the same route.
		activity.authorizer.setProxy(AuthenticatorActivity.getProxy(activity, activity.options));
		dav.setProxy(AuthenticatorActivity.getProxy(activity, activity.options));

		// add optional certificate
		if (activity.trustedCertificate != null)
		{
			// Unlike the password flow, an accepted certificate is added here on every API level.
			dav.addTrustedCertificate(activity.trustedCertificate);
		}

		String ua = activity.getString(StringResourceIds.default_user_agent);
		if (!TextUtils.isEmpty(ua))
		{
			dav.setUserAgent(ua, new ContextTokenResolver(activity));
		}

		try
		{
			// The secret is stored on the activity before it is used, so it remains there even
			// when a later step fails.
			activity.secret = new OAuth2Secret(activity, activity.authorizer.getRefreshToken(), activity.authUri.getSchemeSpecificPart(), null);
			AuthTokenSource authTokenSource = (AuthTokenSource) AuthTokenSourceFactory.forType(activity, activity.authUri).createTokenSource(activity, activity.secret);
			HttpAuthHandler authHandler = authTokenSource.getAuthHandler(activity);
			dav.configure(authHandler);
			// Preemptive authentication is always on here; the password flow reads it from an
			// option instead.
			dav.setAuthSchemeFactory(authHandler.getAuthSchemeFactory(), true);

			// A failed wizard header check only closes the dialog and ends the thread without
			// discovery.
			if (!activity.checkWizardHeader(dav))
			{
				activity.handler.post(new CloseDialogRunnable(this));
				return;
			}
			activity.addressBooks = activity.mapToBundle(dav.discoverAddressBooks(URI.create(url).getRawPath()));

			if (activity.addressBooks != null)
			{
				for (String name : activity.addressBooks.keySet())
				{
					Log2.debug("org.dmfs.carddav.authenticator.AuthenticatorActivity", "found ab at " + name + " name: " + activity.addressBooks.get(name));
				}
			}
			else
			{
				Log2.debug("org.dmfs.carddav.authenticator.AuthenticatorActivity", "no addressbooks found!");
			}

			// A null or empty result only dismisses the dialog; the selection screen opens only
			// when at least one address book was found.
			if (activity.addressBooks != null && activity.addressBooks.size() > 0)
			{
				activity.handler.post(new SelectAddressBookRunnable(this));
			}
			else
			{
				activity.handler.post(new DismissDialogRunnable(this));
			}
		}
		catch (ClientProtocolException ce)
		{
			Log2.info("org.dmfs.carddav.authenticator.AuthenticatorActivity", ce.toString());
			activity.handler.post(new ShowConfirmRunnable(this));
		}
		catch (DavWrapperException e)
		{
			// In this flow SSL failures only show a warning; no server certificate is extracted
			// for the user to accept.
			activity.handler.post(new RetryRunnable(this));
		}
		catch (SSLException se)
		{
			Log2.info("org.dmfs.carddav.authenticator.AuthenticatorActivity", se.toString());
			activity.handler.post(new ShowWarningRunnable(this));
		}
		catch (Exception e)
		{
			Log2.info("org.dmfs.carddav.authenticator.AuthenticatorActivity", e.toString());
			e.printStackTrace();
			activity.handler.post(new OAuthShowErrorRunnable(this));
		}
	}
}
