/*
 * Stand-in for a DAV push server (on 127.0.0.1, in front of Radicale, which has no push), which is not rebuilt.
 */
package davpush;

import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;


/**
 * Stand-in for a DAV push server, on 127.0.0.1, in front of a DAV server that has no push (Radicale). It forwards every DAV request to
 * that server and adds the push properties of the collections given to {@link #advertise} (topic, subscribe-URL, supported-transport-set
 * with its GCM transport) to PROPFIND answers. At its subscribe URL it takes subscriptions as DAV push clients send them: 200 when every
 * topic is known, 404 with <code>{"error":{"invalid_topics":[...]}}</code> for unknown topics, 403 with a DAV push
 * <code>subscription-error</code> when the transport is not its own. {@link #push} sends a message for a topic to its subscribers through
 * the GCM stand-in.
 */
public final class PushServerStub implements AutoCloseable
{
	public final static String NAMESPACE = "urn:ietf:params:xml:ns:dav-push";
	public final static String TRANSPORT = "http://dmfs.org/ns/davpush/gcm";

	private final static Pattern PUSH_PROPERTY = Pattern.compile("<(\\w+:)?(topic|subscribe-URL|supported-transport-set)\\b[^>]*/>");

	private final HttpServer server;
	private final String davServer;
	private final String senderId;
	private final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
	private final Map<String, String> topicsByPath = new HashMap<>();
	private final Map<String, String> registrationsByTopic = new HashMap<>();


	private PushServerStub(String davServer, String senderId) throws IOException
	{
		this.davServer = davServer.replaceAll("/$", "");
		this.senderId = senderId;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::forward);
		server.createContext("/push/subscribe", this::subscribe);
		server.start();
	}


	/**
	 * Starts a push server in front of the given DAV server, sending messages as the given GCM sender.
	 */
	public static PushServerStub start(String davServer, String senderId) throws IOException
	{
		return new PushServerStub(davServer, senderId);
	}


	/**
	 * Returns the root URL of the DAV service with push, ending with "/".
	 */
	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}


	public String subscribeUrl()
	{
		return url() + "push/subscribe";
	}


	/**
	 * Gives the collection at the given path (like "/alice/work/") the given push topic.
	 */
	public synchronized void advertise(String path, String topic)
	{
		topicsByPath.put(path, topic);
	}


	/**
	 * Returns the registration id subscribed to the given topic, or <code>null</code>.
	 */
	public synchronized String registration(String topic)
	{
		return registrationsByTopic.get(topic);
	}


	/**
	 * Sends a message for the given topic to its subscriber through GCM. Returns whether GCM took it.
	 */
	public boolean push(String topic)
	{
		String registration = registration(topic);
		Bundle data = new Bundle();
		data.putString("topic", topic);
		return registration != null && GoogleCloudMessaging.send(registration, senderId, data);
	}


	private void subscribe(HttpExchange exchange) throws IOException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
			List<String> topics = texts(request, "topic");
			String transport = texts(request, "transport-uri").get(0);
			String registration = new JSONObject(texts(request, "client-data").get(0)).optString("registration-id", null);
			if (!TRANSPORT.equals(transport))
			{
				StringBuilder error = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><subscription-error xmlns=\"" + NAMESPACE
					+ "\"><invalid-topics>");
				for (String topic : topics)
				{
					error.append("<topic>").append(topic).append("</topic>");
				}
				respond(exchange, 403, "application/xml; charset=utf-8", error.append("</invalid-topics></subscription-error>").toString());
				return;
			}
			JSONArray invalid = new JSONArray();
			synchronized (this)
			{
				for (String topic : topics)
				{
					if (!topicsByPath.containsValue(topic))
					{
						invalid.put(topic);
					}
				}
				if (invalid.length() == 0)
				{
					for (String topic : topics)
					{
						registrationsByTopic.put(topic, registration);
					}
				}
			}
			if (invalid.length() > 0)
			{
				respond(exchange, 404, "application/json", new JSONObject().put("error", new JSONObject().put("invalid_topics", invalid)).toString());
			}
			else
			{
				respond(exchange, 200, null, "");
			}
		}
		catch (Exception e)
		{
			respond(exchange, 400, "text/plain", e.toString());
		}
	}


	private static List<String> texts(Document document, String name)
	{
		List<String> result = new ArrayList<>();
		NodeList nodes = document.getElementsByTagNameNS(NAMESPACE, name);
		for (int i = 0; i < nodes.getLength(); ++i)
		{
			result.add(((Element) nodes.item(i)).getTextContent());
		}
		return result;
	}


	/**
	 * Forwards a request to the DAV server, adding the push properties to a PROPFIND answer that asked for them.
	 */
	private void forward(HttpExchange exchange) throws IOException
	{
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		boolean pushRequested = "PROPFIND".equals(exchange.getRequestMethod()) && PUSH_PROPERTY.matcher(body).find();
		if (pushRequested)
		{
			body = PUSH_PROPERTY.matcher(body).replaceAll("");
		}
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(davServer + exchange.getRequestURI())).method(exchange.getRequestMethod(),
			body.isEmpty() ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
		{
			if (!Set.of("accept-encoding", "connection", "content-length", "expect", "host", "upgrade").contains(header.getKey().toLowerCase()))
			{
				for (String value : header.getValue())
				{
					request.header(header.getKey(), value);
				}
			}
		}
		HttpResponse<String> response;
		try
		{
			response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
		}
		catch (InterruptedException e)
		{
			throw new IOException(e);
		}
		String answer = response.body();
		if (pushRequested)
		{
			answer = addPushProperties(answer);
		}
		for (Map.Entry<String, List<String>> header : response.headers().map().entrySet())
		{
			if (!Set.of("content-length", "transfer-encoding", "connection", ":status").contains(header.getKey().toLowerCase()))
			{
				exchange.getResponseHeaders().put(header.getKey(), header.getValue());
			}
		}
		respond(exchange, response.statusCode(), null, answer);
	}


	/**
	 * Puts the push properties of each advertised collection into the first 200 propstat of its response.
	 */
	private synchronized String addPushProperties(String multistatus)
	{
		for (Map.Entry<String, String> collection : topicsByPath.entrySet())
		{
			Matcher response = Pattern.compile("<href>" + Pattern.quote(collection.getKey()) + "</href>(.*?)</response>").matcher(multistatus);
			Matcher ok = Pattern.compile("<propstat><prop>(?=(?:(?!</propstat>).)*HTTP/1.1 200)").matcher(multistatus);
			if (response.find() && ok.find(response.start(1)) && ok.end() < response.end())
			{
				String properties = "<P:topic xmlns:P=\"" + NAMESPACE + "\">" + collection.getValue() + "</P:topic><P:subscribe-URL xmlns:P=\""
					+ NAMESPACE + "\"><href>" + subscribeUrl() + "</href></P:subscribe-URL><P:supported-transport-set xmlns:P=\"" + NAMESPACE
					+ "\"><P:transport><P:transport-uri>" + TRANSPORT + "</P:transport-uri><P:refresh-interval>604800</P:refresh-interval>"
					+ "<P:transport-data><S:sender-id xmlns:S=\"http://dmfs.org/ns/davpush\">" + senderId
					+ "</S:sender-id></P:transport-data></P:transport></P:supported-transport-set>";
				multistatus = multistatus.substring(0, ok.end()) + properties + multistatus.substring(ok.end());
			}
		}
		return multistatus;
	}


	private static void respond(HttpExchange exchange, int status, String contentType, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		if (contentType != null)
		{
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}


	@Override
	public void close()
	{
		server.stop(0);
	}
}
