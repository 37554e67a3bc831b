package testsupport;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;


/**
 * A Radicale CalDAV/CardDAV server (Debian's python3-radicale) on 127.0.0.1 with a throw-away storage folder and one htpasswd user with
 * a plain password.
 */
public final class Radicale implements Closeable
{
	/**
	 * The rules of Radicale's owner_only rights as a rights file, which Radicale reads on every request.
	 */
	private final static String OWNER_ONLY = "[root]\nuser: .+\ncollection:\npermissions: R\n[principal]\nuser: .+\ncollection: {user}\npermissions: RW\n"
		+ "[collections]\nuser: .+\ncollection: {user}/[^/]+\npermissions: rw\n";

	private final Path folder;
	private final Process process;
	private final int port;
	private final boolean tls;


	private Radicale(Path folder, Process process, int port, boolean tls)
	{
		this.folder = folder;
		this.process = process;
		this.port = port;
		this.tls = tls;
	}


	/**
	 * Starts a server on a free port for the given user and waits until it answers.
	 */
	public static Radicale start(String user, String password) throws IOException, InterruptedException
	{
		return start(user, password, null);
	}


	/**
	 * Makes a self-signed certificate with its key for the given name (keytool's -dname, with optional -ext values), under the alias "server"
	 * of a key store with the password "secret".
	 */
	public static KeyStore selfSigned(String name, String... extensions) throws IOException, InterruptedException, GeneralSecurityException
	{
		Path store = Files.createTempDirectory("tls").resolve("server.p12");
		List<String> command = new ArrayList<>(Arrays.asList("keytool", "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12",
			"-storepass", "secret", "-alias", "server", "-keyalg", "RSA", "-dname", name, "-validity", "2"));
		for (String extension : extensions)
		{
			command.addAll(Arrays.asList("-ext", extension));
		}
		int exit = new ProcessBuilder(command).start().waitFor();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store))
		{
			keyStore.load(in, "secret".toCharArray());
		}
		finally
		{
			Files.deleteIfExists(store);
			Files.delete(store.getParent());
		}
		if (exit != 0)
		{
			throw new IOException("keytool failed");
		}
		return keyStore;
	}


	/**
	 * Starts a server that speaks TLS only, with the certificate and key of the given key store (see {@link #selfSigned}).
	 */
	public static Radicale startTls(String user, String password, KeyStore keyStore) throws IOException, InterruptedException
	{
		return start(user, password, keyStore);
	}


	private static Radicale start(String user, String password, KeyStore keyStore) throws IOException, InterruptedException
	{
		Path folder = Files.createTempDirectory("radicale");
		String tls = "";
		if (keyStore != null)
		{
			Base64.Encoder pem = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII));
			try
			{
				Files.write(folder.resolve("cert.pem"), ("-----BEGIN CERTIFICATE-----\n" + pem.encodeToString(keyStore.getCertificate("server")
					.getEncoded()) + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
				Files.write(folder.resolve("key.pem"), ("-----BEGIN PRIVATE KEY-----\n" + pem.encodeToString(keyStore.getKey("server",
					"secret".toCharArray()).getEncoded()) + "\n-----END PRIVATE KEY-----\n").getBytes(StandardCharsets.US_ASCII));
			}
			catch (GeneralSecurityException e)
			{
				throw new IOException(e);
			}
			tls = "ssl = True\ncertificate = " + folder.resolve("cert.pem") + "\nkey = " + folder.resolve("key.pem") + "\n";
		}
		Files.write(folder.resolve("users"), (user + ":" + password + "\n").getBytes(StandardCharsets.UTF_8));
		Files.write(folder.resolve("rights"), OWNER_ONLY.getBytes(StandardCharsets.UTF_8));
		int port;
		try (ServerSocket socket = new ServerSocket(0))
		{
			port = socket.getLocalPort();
		}
		String config = "[server]\nhosts = 127.0.0.1:" + port + "\n" + tls + "[auth]\ntype = htpasswd\nhtpasswd_filename = " + folder.resolve("users")
			+ "\nhtpasswd_encryption = plain\ndelay = 0\n[rights]\ntype = from_file\nfile = " + folder.resolve("rights")
			+ "\n[storage]\nfilesystem_folder = " + folder.resolve("storage")
			+ "\n[web]\ntype = none\n[logging]\nlevel = warning\n";
		Files.write(folder.resolve("config"), config.getBytes(StandardCharsets.UTF_8));
		Process process = new ProcessBuilder("/usr/bin/python3", "-m", "radicale", "--config", folder.resolve("config").toString()).redirectErrorStream(
			true).redirectOutput(folder.resolve("log").toFile()).start();
		Radicale radicale = new Radicale(folder, process, port, !tls.isEmpty());
		for (int i = 0; i < 100; ++i)
		{
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(radicale.url()).openConnection();
				connection.getResponseCode();
				connection.disconnect();
				return radicale;
			}
			catch (javax.net.ssl.SSLException e)
			{
				// a TLS server that answers with a certificate nobody trusts
				return radicale;
			}
			catch (IOException e)
			{
				if (!process.isAlive())
				{
					break;
				}
				Thread.sleep(100);
			}
		}
		radicale.close();
		throw new IOException("Radicale did not start: " + new String(Files.readAllBytes(folder.resolve("log")), StandardCharsets.UTF_8));
	}


	/**
	 * Returns the root URL of the server, ending with "/".
	 */
	public String url()
	{
		return (tls ? "https" : "http") + "://127.0.0.1:" + port + "/";
	}


	/**
	 * Creates a calendar collection of the user.
	 * 
	 * @param components
	 *            The supported components, like "VEVENT,VTODO".
	 */
	public void createCalendar(String user, String name, String displayName, String color, String components) throws IOException
	{
		createCollection(user, name, "{\"tag\": \"VCALENDAR\", \"D:displayname\": \"" + displayName + "\", \"ICAL:calendar-color\": \"" + color
			+ "\", \"C:supported-calendar-component-set\": \"" + components + "\"}");
	}


	public void createAddressBook(String user, String name, String displayName) throws IOException
	{
		createCollection(user, name, "{\"tag\": \"VADDRESSBOOK\", \"D:displayname\": \"" + displayName + "\"}");
	}


	/**
	 * Makes a collection of the user read-only, or writable again.
	 */
	public void setReadOnly(String user, String name, boolean readOnly) throws IOException
	{
		Files.write(folder.resolve("rights"), ((readOnly ? "[readonly]\nuser: .+\ncollection: " + user + "/" + name + "\npermissions: r\n" : "")
			+ OWNER_ONLY).getBytes(StandardCharsets.UTF_8));
	}


	/**
	 * Stores the given components as a calendar object at the path.
	 */
	public void putCalendarObject(String user, String password, String path, String components) throws IOException
	{
		request(user, password, "PUT", path, "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//test//EN\r\n" + components + "END:VCALENDAR\r\n",
			"text/calendar");
	}


	/**
	 * Sends a request as the user, with Depth 1, and returns the status code and the response body.
	 */
	public String request(String user, String password, final String method, String path, String body, String contentType) throws IOException
	{
		HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase()
		{
			@Override
			public String getMethod()
			{
				return method;
			}
		};
		request.setURI(URI.create(url() + path));
		request.setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		request.setHeader("Depth", "1");
		if (body != null)
		{
			request.setEntity(new StringEntity(body, "UTF-8"));
			request.setHeader("Content-Type", contentType);
		}
		DefaultHttpClient client = new DefaultHttpClient();
		try
		{
			HttpResponse response = client.execute(request);
			return response.getStatusLine().getStatusCode() + " " + (response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity()));
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
	}


	private void createCollection(String user, String name, String props) throws IOException
	{
		Path collection = folder.resolve("storage").resolve("collection-root").resolve(user).resolve(name);
		Files.createDirectories(collection);
		Files.write(collection.resolve(".Radicale.props"), props.getBytes(StandardCharsets.UTF_8));
	}


	@Override
	public void close() throws IOException
	{
		process.destroy();
		try
		{
			process.waitFor();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		try (Stream<Path> files = Files.walk(folder))
		{
			files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}
}
