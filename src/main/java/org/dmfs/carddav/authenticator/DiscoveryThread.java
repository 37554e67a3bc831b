/*
 * Runs CardDAV address book discovery on its own thread and reports the outcome through the
 * activity's handler. run builds a session from the activity's state: proxy, accepted certificate,
 * user agent and auth secret. It then discovers the address book and, for new accounts, writes the
 * account name and read-only flag back into the activity's fields. Success and each exception kind
 * become a small runnable posted to activity.handler, so the activity reacts on the handler's
 * thread, not this one.
 */
package org.dmfs.carddav.authenticator;

import android.os.Handler;
import android.text.TextUtils;

import javax.net.ssl.SSLException;

import org.apache.http.client.ClientProtocolException;
import org.dmfs.android.authenticator.AuthTokenSource;
import org.dmfs.android.authenticator.AuthTokenSourceFactory;
import org.dmfs.android.authenticator.auth.HttpAuthHandler;
import org.dmfs.carddav.lib.StringResourceIds;
import org.dmfs.dav.resources.CardDavAddressbookResource;

import caldav.CardDavSync;
import caldav.ContextTokenResolver;
import caldav.error.DavWrapperException;
import app.sync.log.Log2;

class DiscoveryThread extends Thread
{
	final OAuthAuthenticatorActivity activity;
	final String url;


	DiscoveryThread(OAuthAuthenticatorActivity auth, String url)
	{
		this.activity = auth;
		this.url = url;
	}


	public void run()
	{
		CardDavSync davSession = new CardDavSync(url);
		davSession.setProxy(AuthenticatorActivity.getProxy(activity, activity.options));
		// A certificate the user accepted earlier is trusted for this session only.
		if (activity.trustedCertificate != null)
		{
			davSession.addTrustedCertificate(activity.trustedCertificate);
		}
		final String userAgent = activity.getString(StringResourceIds.default_user_agent);
		// An empty or missing user-agent resource leaves the session's agent unchanged.
		if (!TextUtils.isEmpty(userAgent))
		{
			davSession.setUserAgent(userAgent, new ContextTokenResolver(activity));
		}
		try
		{
			// The token source is picked by the activity's auth URI type and built from its
			// secret. Its handler both configures the session and supplies the auth scheme
			// factory, with the second argument fixed to true.
			HttpAuthHandler authHandler = ((AuthTokenSource) AuthTokenSourceFactory.forType(activity, activity.authUri).createTokenSource(activity,
				activity.secret)).getAuthHandler(activity);
			davSession.configure(authHandler);
			davSession.setAuthSchemeFactory(authHandler.getAuthSchemeFactory(), true);
			CardDavAddressbookResource addressbook = davSession.discoverAddressbook();
			// checkWizardHeader is called only when throttle returns true. If either returns
			// false, TaskStartRunnable is posted instead of TaskEndRunnable and the account fields
			// stay untouched.
			if (davSession.throttle() && activity.checkWizardHeader(davSession))
			{
				if (activity.newAccount)
				{
					// An account name the activity already holds wins. Otherwise the address
					// book's display name is used, trimmed, and the default name resource is used
					// when the server gives none.
					if (activity.accountName == null)
					{
						activity.accountName = addressbook.getDisplayName();
						if (activity.accountName != null)
						{
							activity.accountName = activity.accountName.trim();
						}
						else
						{
							activity.accountName = activity.getString(StringResourceIds.default_account_name);
						}
					}
					// Read-only only when access control is supported, read is allowed and none of
					// write-content, write, write-acl or all is. For example, read plus write
					// gives false.
					activity.readOnly = ((davSession.supportsAccessControl()) && (davSession.isHrefAllowed("read")) && (!davSession
									.isHrefAllowed("write-content")) && (!davSession.isHrefAllowed("write")) && (!davSession.isHrefAllowed("write-acl")) && (!davSession
									.isHrefAllowed("all")));
				}
				activity.handler.post(new TaskEndRunnable(this));
			}
			else
			{
				activity.handler.post(new TaskStartRunnable(this));
			}
		}
		catch (ClientProtocolException e)
		{
			// These specific catches must come before the catch-all so each gets its own runnable;
			// a DavWrapperException takes the unauthorized path without logging.
			Log2.error(AuthenticatorActivity.class.getName(), e.toString());
			activity.handler.post(new NetworkErrorRunnable(this));
		}
		catch (DavWrapperException e)
		{
			activity.handler.post(new RetryDiscoveryRunnable(this));
		}
		catch (SSLException e)
		{
			Log2.error(AuthenticatorActivity.class.getName(), e.toString());
			activity.handler.post(new ShowSslErrorRunnable(this));
		}
		catch (Exception e)
		{
			Log2.error(AuthenticatorActivity.class.getName(), e.toString());
			e.printStackTrace();
			activity.handler.post(new ShowErrorRunnable(this));
		}
	}
}
