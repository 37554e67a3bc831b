/*
 * Behaves like the send listener: a dialog click reads the whole setup log into memory and
 * displays it in a forced bug notification with a send button. Opening or reading errors are only
 * printed, and then no notification appears.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.sync.log.Log2;

import org.dmfs.bugNotifications.BugNotification;

/**
 * Listener that shows the contents of the setup log in a bug notification.
 */
class ShareSetupLogClickListener implements DialogInterface.OnClickListener
{
	private final AuthenticatorActivity authenticatorActivity;


	ShareSetupLogClickListener(AuthenticatorActivity authenticatorActivity)
	{
		this.authenticatorActivity = authenticatorActivity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			byte[] buffer = new byte[65536];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream nat = Log2.openLog(authenticatorActivity, "1-setup.log");
			try
			{
				// The loop keeps reading into the 64 KiB buffer until read returns 0 or -1,
				// appending each chunk, so longer logs are kept whole.
				int i = nat.read(buffer, 0, buffer.length);

				while (i > 0)
				{
					baos.write(buffer, 0, i);
					i = nat.read(buffer, 0, buffer.length);
				}
			}
			finally
			{
				// The stream is closed in finally so it is released even if a read fails.
				nat.close();
			}

			BugNotification.Builder notificationBuilder = new BugNotification.Builder(authenticatorActivity);
			notificationBuilder.setTitle("Log " + "1-setup.log");
			// The collected bytes become text through the platform default charset.
			notificationBuilder.setMessage(baos.toString());
			notificationBuilder.setForceShow(true);
			notificationBuilder.setSendButtonVisible(true);
			notificationBuilder.display(false);

		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
