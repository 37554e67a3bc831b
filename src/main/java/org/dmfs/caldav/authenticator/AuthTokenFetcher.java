package org.dmfs.caldav.authenticator;

import java.io.IOException;
import app.sync.log.Log2;

/**
 * Thread to get the actual authentication token.
 * 
 */
class AuthTokenFetcher implements Runnable
{
	final NewOAuthAuthenticatorActivity activity;
	final h.a.r.b.m.RedirectedGrantState request;


	/**
	 * Create a new {@link AuthTokenFetcher}.
	 * 
	 * @param activity
	 *            The activity it is started on.
	 * @param request
	 *            The request to execute.
	 */
	AuthTokenFetcher(NewOAuthAuthenticatorActivity activity, h.a.r.b.m.RedirectedGrantState request)
	{
		this.activity = activity;
		this.request = request;
	}


	@Override
	public void run()
	{
		// Checked before any network work, since the activity may have closed while this was
		// queued.
		if (activity.isDestroyed())
		{
			// activity is invalid
			return;
		}

		h.a.r.b.InteractiveGrant connection = request.a(activity.authConnection);

		try
		{
			activity.connectionState = connection
					.a(new h.a.j.f.d.b_2(new h.a.j.h.e_2(new h.a.j.h.a.a.a_2(new h.a.j.h.a.a_2(), 5000, 4000)),
							new h.a.j.f.d.a.a_2(5)));
		}
		catch (IOException | h.a.j.e.c_2 | h.a.j.e.ProtocolRefusedException e)
		{
			Log2.debug("taltevel", "Could not retrieve auth token", e);
			activity.finish();
		}

		// Posted after both success and failure, with a 100 ms delay. RetryTokenRunnable then
		// skips the login if the activity is destroyed.
		activity.handler.postDelayed(new RetryTokenRunnable(this), 100);
	}
}
