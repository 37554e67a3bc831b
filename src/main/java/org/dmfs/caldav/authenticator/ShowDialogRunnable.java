package org.dmfs.caldav.authenticator;

/**
 * A simple {@link Runnable} that shows a specific dialog in an activity.
 * 
 */
class ShowDialogRunnable implements Runnable
{
	final NewOAuthAuthenticatorActivity activity;


	ShowDialogRunnable(NewOAuthAuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void run()
	{
		// Skipped once the activity is destroyed, since its dialog cannot be shown then.
		if (!activity.isDestroyed())
		{
			activity.showDialog(1);
		}
	}
}
