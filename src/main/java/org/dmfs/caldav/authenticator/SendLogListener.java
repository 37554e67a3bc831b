/*
 * Reads the setup log fully into memory and opens it in the bug report activity so the user can
 * send it. Read failures are only printed, and then no report screen opens.
 */
package org.dmfs.caldav.authenticator;

import android.content.DialogInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.dmfs.bugNotifications.BugNotification;
import app.sync.log.Log2;

class SendLogListener implements DialogInterface.OnClickListener
{
    final NewOAuthAuthenticatorActivity activity;


    SendLogListener(NewOAuthAuthenticatorActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        try
        {
            InputStream is = Log2.openLog(activity,
                    "1-setup.log");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            // A 64 KiB buffer is filled repeatedly; the loop stops when read returns -1 at end of
            // stream.
            byte[] buffer = new byte[65536];

            try
            {
                int read = is.read(buffer, 0, buffer.length);
                while (read > 0)
                {
                    bos.write(buffer, 0, read);
                    read = is.read(buffer, 0, buffer.length);
                }
            }
            finally
            {
                // The stream is closed even when a read throws, before the catch blocks below run.
                is.close();
            }

            BugNotification.Builder builder = new BugNotification.Builder(activity);
            builder.setTitle(
                    new StringBuilder().append("Log ").append("1-setup.log")
                            .toString());
            // The bytes are decoded with the platform default charset.
            builder.setMessage(bos.toString());
            // Forcing the report skips the global bug notification setting, and since no signature
            // is set, the per-signature disable check is skipped too.
            builder.setForceShow(true);
            builder.setSendButtonVisible(true);
            // Passing false starts the report activity at once instead of posting a notification.
            builder.display(false);
        }
        catch (FileNotFoundException e)
        {
            // FileNotFoundException must be caught before IOException, since it is a subclass of
            // it.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
};
