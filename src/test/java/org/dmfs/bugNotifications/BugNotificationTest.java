/*
 * Exercises BugNotification with a plain Activity as host. One test writes a line to a setup log
 * through Log2 and reads the file back. It shows the text through BugNotification.Builder and
 * checks the started screen's title, its message and the intent the send button produces. The
 * other test ticks don't-show-again for one exception, then checks that this exception is refused
 * afterwards while a different one is still shown.
 */
package org.dmfs.bugNotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import app.sync.log.Log2;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.dmfs.carddav.lib.ViewIds;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/**
 * The setup log shown and sent through the bug report screen, the way the setup screens' log buttons do it.
 */
@RunWith(RobolectricTestRunner.class)
public class BugNotificationTest
{
	@Test
	public void setupLogIsShownAndSent() throws Exception
	{
		Activity setup = Robolectric.buildActivity(Activity.class).setup().get();
		// the setup screens log everything to their file
		Log2.setFileLogLevel(android.util.Log.VERBOSE);
		Log2.open(setup, "1-setup", false);
		Log2.info("org.dmfs.caldav.authenticator", "PROPFIND answered 401");

		// The log opened as "1-setup" is read back as "1-setup.log" and becomes the message text.
		InputStream log = Log2.openLog(setup, "1-setup.log");
		String text = new String(log.readAllBytes(), StandardCharsets.UTF_8);
		log.close();
		Log2.close();
		// display(false) must return true; the screen it starts is then taken from the host's
		// started activities.
		assertTrue(new BugNotification.Builder(setup).setTitle("Log 1-setup.log").setMessage(text).setForceShow(true).setSendButtonVisible(true)
			.display(false));

		BugNotification screen = Robolectric.buildActivity(BugNotification.class, shadowOf(setup).getNextStartedActivity()).setup().get();
		assertEquals("Log 1-setup.log", ((TextView) screen.findViewById(ViewIds.tv_title)).getText().toString());
		// The shown line has the form level letter, slash, tag, colon and space, then the message.
		assertTrue(((TextView) screen.findViewById(ViewIds.tv_message)).getText().toString().contains("I/org.dmfs.caldav.authenticator: PROPFIND answered 401"));

		screen.findViewById(ViewIds.btn_send_report).performClick();
		// The send button starts an intent that nests the mail intent under EXTRA_INTENT. Its text
		// must contain the logged message, and the screen must finish.
		Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("PROPFIND answered 401"));
		assertTrue(screen.isFinishing());
	}


	@Test
	public void dontShowAgainSilencesTheSameError()
	{
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Exception error = new IllegalStateException("broken");
		assertTrue(new BugNotification.Builder(host, error).display(false));

		BugNotification screen = Robolectric.buildActivity(BugNotification.class, shadowOf(host).getNextStartedActivity()).setup().get();
		// Ticking the box and then dismissing is what stores the choice for this error.
		screen.findViewById(ViewIds.cb_dont_show_again).performClick();
		screen.dismiss(null);

		// The same exception instance is refused afterwards, while one with a different message is
		// still shown, so the choice applies to the error and not to every report.
		assertFalse(new BugNotification.Builder(host, error).display(false));
		assertTrue(new BugNotification.Builder(host, new IllegalStateException("other")).display(false));
	}
}
