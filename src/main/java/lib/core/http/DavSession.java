/*
 * Sends push requests over one Apache client built by DavHttpClient. subscribe turns a
 * ClientRequest into an Apache request, lets the ClientRequest add to it, sets the given redirect
 * strategy and executes it. It then hands the response to the parser the request picks for it and
 * maps transport and parse failures to the push exceptions. The client, its interceptors and its
 * redirect strategy are shared by all calls on the session.
 */
package lib.core.http;

import caldav.PreemptiveAuthInterceptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import lib.core.push.PushConnector;
import lib.core.push.exceptions.PushIoException;
import lib.core.push.exceptions.PushProtocolException;
import lib.core.push.exceptions.PushServerException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.util.EntityUtils;

import h.a.i.MediaType;
import h.a.i.ClientRequest;
import h.a.i.RequestEntity;
import h.a.i.ResponseParser;

/**
 * One HTTP client of a {@link DavHttpClient} that executes push requests.
 */
public class DavSession implements PushConnector
{
	private final AbstractHttpClient client;

	private final AuthSchemeFactory preemptiveScheme;


	DavSession(AbstractHttpClient client, AuthSchemeFactory preemptiveScheme)
	{
		this.client = client;
		this.preemptiveScheme = preemptiveScheme;
	}


	/**
	 * Sends the credentials with the first request, with the scheme that was added as preemptive.
	 */
	public void setPreemptiveAuth(boolean preemptive)
	{
		// Removing first keeps repeated calls from stacking interceptors; with no preemptive
		// scheme configured, passing true leaves preemptive auth off.
		client.removeRequestInterceptorByClass(PreemptiveAuthInterceptor.class);
		if (preemptive && preemptiveScheme != null)
		{
			client.addRequestInterceptor(new PreemptiveAuthInterceptor(preemptiveScheme));
		}
	}


	public AbstractHttpClient getClient()
	{
		return client;
	}


	@Override
	public <T> T subscribe(URI uri, ClientRequest<T> request, RedirectStrategy redirectStrategy) throws PushProtocolException, PushIoException,
		PushServerException
	{
		Request httpRequest = new Request(request.getMethod().name, uri);
		final RequestEntity entity = request.a();
		if (entity != null)
		{
			// Adapts the RequestEntity without buffering: the body is written by entity.a each
			// time the client calls writeTo.
			AbstractHttpEntity httpEntity = new AbstractHttpEntity()
			{
				@Override
				public boolean isRepeatable()
				{
					// Repeatable because each writeTo writes the body again from its source, so
					// the client may send it more than once.
					return true;
				}


				@Override
				public long getContentLength()
				{
					return entity.getContentLength();
				}


				@Override
				public InputStream getContent()
				{
					// Only writeTo yields the body; it cannot be read as a stream.
					throw new UnsupportedOperationException();
				}


				@Override
				public void writeTo(OutputStream out) throws IOException
				{
					entity.a(out);
				}


				@Override
				public boolean isStreaming()
				{
					return false;
				}
			};
			httpEntity.setContentType(entity.getContentType().toString());
			httpRequest.setEntity(httpEntity);
		}
		request.a(httpRequest);
		// The strategy stays set on the shared client after this call, until the next subscribe
		// replaces it.
		client.setRedirectStrategy(redirectStrategy);
		HttpResponse httpResponse = null;
		try
		{
			httpResponse = client.execute(httpRequest);
			Response response = new Response(httpResponse);
			ResponseParser<T> parser = request.a(response);
			// A null parser means the request accepts no parse of this response; it is reported as
			// a server error that carries the status line.
			if (parser == null)
			{
				throw new PushServerException("unexpected response: " + httpResponse.getStatusLine());
			}
			return parser.a(response);
		}
		catch (IOException e)
		{
			throw new PushIoException("can't send push request", e);
		}
		catch (h.a.i.a.ProtocolViolationException e)
		{
			throw new PushProtocolException("invalid push response", e);
		}
		finally
		{
			// Consuming the body releases the single connection so the session can send its next
			// request.
			if (httpResponse != null)
			{
				try
				{
					EntityUtils.consume(httpResponse.getEntity());
				}
				catch (IOException e)
				{
					// the connection is dropped anyway
				}
			}
		}
	}


	/**
	 * Any method name can be sent because getMethod returns the stored name, and extending the
	 * entity-enclosing base lets the request carry a body.
	 */
	private final static class Request extends HttpEntityEnclosingRequestBase implements h.a.i.OutgoingRequest
	{
		private final String method;


		Request(String method, URI uri)
		{
			this.method = method;
			setURI(uri);
		}


		@Override
		public String getMethod()
		{
			return method;
		}
	}


	private final static class Response implements h.a.i.ClientResponse
	{
		private final HttpResponse response;


		Response(HttpResponse response)
		{
			this.response = response;
		}


		@Override
		public int getStatusCode()
		{
			return response.getStatusLine().getStatusCode();
		}


		@Override
		public h.a.i.ResponseEntity a()
		{
			final HttpEntity entity = response.getEntity();
			// Null when the response has no body; the content type is parsed from the header and
			// is null when that header is missing.
			return entity == null ? null : new h.a.i.ResponseEntity()
			{
				@Override
				public MediaType getContentType()
				{
					Header contentType = entity.getContentType();
					return contentType == null ? null : MediaType.c(contentType.getValue());
				}


				@Override
				public InputStream a() throws IOException
				{
					return entity.getContent();
				}
			};
		}
	}
}
