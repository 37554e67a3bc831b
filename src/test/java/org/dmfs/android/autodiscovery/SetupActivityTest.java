package org.dmfs.android.autodiscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.dmfs.carddav.lib.ViewIds;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Radicale;


/**
 * The e-mail setup, started directly since nothing in the program starts it: address, password, discovery through the handlers of the
 * service's xml, up to the hand-over intent, which no setup screen of this version answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest
{
	private SetupActivity activity;

	/**
	 * Whether the server answered a request with a multistatus, i.e. took the credentials.
	 */
	private final AtomicBoolean found = new AtomicBoolean();


	@Before
	public void setUp()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, DiscoveryService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DiscoveryService.class),
			Robolectric.buildService(DiscoveryService.class, intent).create().get().onBind(intent));
		activity = Robolectric.buildActivity(SetupActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}


	private View step()
	{
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(ViewIds.container).getView();
	}


	@Test
	public void addressAndPasswordLeadToTheDiscoveredServer() throws Exception
	{
		// the user of an e-mail address at localhost, whose server answers at the default http port of localhost
		try (Radicale radicale = Radicale.start("jane.doe@localhost", "secret"); ServerSocket http = new ServerSocket(80, 50,
			InetAddress.getLoopbackAddress()))
		{
			forward(http, URI.create(radicale.url()).getPort());
			((EditText) step().findViewById(ViewIds.editText1)).setText("jane.doe@localhost");
			step().findViewById(ViewIds.button_next).performClick();

			((EditText) step().findViewById(ViewIds.editText1)).setText("secret");
			step().findViewById(ViewIds.button2).performClick();

			Intent setup = null;
			for (int i = 0; i < 200 && setup == null; ++i)
			{
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				setup = shadowOf(activity).getNextStartedActivity();
			}
			assertEquals("org.dmfs.authenticator.action.SETUP_ACCOUNT", setup.getAction());
			assertEquals("caldavs://localhost", setup.getDataString());
			assertEquals(activity.getPackageName(), setup.getPackage());
			assertTrue(found.get());
		}
	}


	/**
	 * Passes the connections of the given socket on to the given port and notes whether a multistatus came back.
	 */
	private void forward(ServerSocket server, int port)
	{
		new Thread(() -> {
			try
			{
				while (true)
				{
					Socket in = server.accept();
					Socket out = new Socket(InetAddress.getLoopbackAddress(), port);
					new Thread(() -> pump(in, out, false)).start();
					new Thread(() -> pump(out, in, true)).start();
				}
			}
			catch (IOException e)
			{
				// closed
			}
		}).start();
	}


	private void pump(Socket from, Socket to, boolean answers)
	{
		try
		{
			byte[] buffer = new byte[8192];
			for (int n; (n = from.getInputStream().read(buffer)) > 0;)
			{
				found.compareAndSet(false, answers && new String(buffer, 0, n, StandardCharsets.ISO_8859_1).matches("(?s)HTTP/1.. 207 .*"));
				to.getOutputStream().write(buffer, 0, n);
			}
			to.shutdownOutput();
		}
		catch (IOException e)
		{
			// closed
		}
	}


	@Test
	public void addressWithoutDomainIsRefused()
	{
		((EditText) step().findViewById(ViewIds.editText1)).setText("jane");
		step().findViewById(ViewIds.button_next).performClick();

		// no discovery: no password step, only the manual setup
		assertNull(step().findViewById(ViewIds.button2));
		Intent setup = shadowOf(activity).getNextStartedActivity();
		assertEquals("org.dmfs.authenticator.action.CREATE_ACCOUNT", setup.getAction());
		assertEquals("password:", setup.getDataString());
	}
}
