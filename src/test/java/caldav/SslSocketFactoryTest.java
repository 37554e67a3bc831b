package caldav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Radicale;


/**
 * The certificate path of the setup screens: a server with a self-signed certificate for another host is refused with the cause the
 * screens look for, the certificate the user accepted is trusted, and the host name mismatch reaches the caller with the certificate.
 */
@RunWith(RobolectricTestRunner.class)
public class SslSocketFactoryTest
{

	@Test
	public void untrustedCertificateCanBeAcceptedAndHostMismatchCarriesIt() throws Exception
	{
		// The key store holds the key and certificate under the alias server, readable with the
		// password the key manager uses below.
		KeyStore keyStore = Radicale.selfSigned("CN=server.example");
		X509Certificate certificate = (X509Certificate) keyStore.getCertificate("server");
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, "secret".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		// Port 0 lets the system pick a free port, read back from getAddress for the client URL;
		// backlog 0 takes the system default.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("DAV", "1, calendar-access");
			exchange.getResponseHeaders().add("Allow", "OPTIONS, PROPFIND, REPORT");
			// Length -1 sends the headers with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try
		{
			CalDavSync sync = new CalDavSync("https://127.0.0.1:" + server.getAddress().getPort() + "/");
			try
			{
				sync.throttle();
				fail("untrusted certificate accepted");
			}
			catch (SSLHandshakeException e)
			{
				assertTrue(e.getCause() instanceof CertificateException);
			}

			// Trusting the certificate gets past the chain check, but the name in it still differs
			// from the host.
			sync.addTrustedCertificate(certificate);
			try
			{
				sync.throttle();
				fail("certificate of another host accepted");
			}
			catch (CertificateCarrierException e)
			{
				assertEquals(certificate, e.getCertificate());
			}

			// With any host name accepted, the same certificate now lets throttle succeed.
			sync.setHostnameVerifier(new AllowAllHostnameVerifier());
			assertTrue(sync.throttle());
		}
		finally
		{
			// Stops at once, also when an assertion failed.
			server.stop(0);
		}
	}
}
