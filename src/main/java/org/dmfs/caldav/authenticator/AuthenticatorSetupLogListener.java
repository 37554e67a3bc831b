/*
 * Handles a dialog click by loading "1-setup.log" through Log2 and showing its complete text in a
 * bug notification that has a send button. If opening or reading the log fails, a stack trace is
 * printed and nothing is displayed.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.dmfs.bugNotifications.BugNotification;
import app.sync.log.Log2;

/**
 * Shows the setup log in a bug notification.
 */
class AuthenticatorSetupLogListener implements DialogInterface.OnClickListener
{

	final AuthenticatorActivity activity;


	AuthenticatorSetupLogListener(AuthenticatorActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			InputStream logInput = Log2.openLog(activity, "1-setup.log");
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] buffer = new byte[65536];
			try
			{
				// The loop ends once read returns -1 at the end of the stream. Each pass copies up
				// to 65536 bytes, so a 70000-byte log takes two passes: 65536 bytes, then 4464.
				for (int size = logInput.read(buffer, 0, 65536); size > 0; size = logInput.read(buffer, 0, 65536))
				{
					buf.write(buffer, 0, size);
				}
			}
			finally
			{
				// Closing in finally releases the file even if a read fails partway.
				logInput.close();
			}

			BugNotification.Builder builder = new BugNotification.Builder(activity);
			builder.setTitle("Log " + "1-setup.log");
			// The whole log becomes one message string, decoded with the platform default charset.
			builder.setMessage(buf.toString());
			builder.setForceShow(true);
			builder.setSendButtonVisible(true);
			builder.display(false);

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
