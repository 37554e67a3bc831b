package lib.core.push;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectStrategy;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Redirect handling of push requests.
 */
public final class ResponseFactory
{
	private ResponseFactory()
	{
	}


	/**
	 * Returns a {@link RedirectStrategy} that follows no redirect, so a redirect reaches the response handler.
	 */
	public static RedirectStrategy create()
	{
		return new RedirectStrategy()
		{
			@Override
			public boolean isRedirected(HttpRequest request, HttpResponse response, HttpContext context)
			{
				return false;
			}


			@Override
			public HttpUriRequest getRedirect(HttpRequest request, HttpResponse response, HttpContext context)
			{
				throw new UnsupportedOperationException();
			}
		};
	}
}
