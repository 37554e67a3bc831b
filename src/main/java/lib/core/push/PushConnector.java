package lib.core.push;

import java.net.URI;

import lib.core.push.exceptions.PushIoException;
import lib.core.push.exceptions.PushProtocolException;
import lib.core.push.exceptions.PushServerException;

import org.apache.http.client.RedirectStrategy;

import h.a.i.ClientRequest;

/**
 * Sends push subscription requests.
 */
public interface PushConnector
{
	/**
	 * Sends the given request to the given subscription URI and returns what its response handler made of the response.
	 */
	public <T> T subscribe(URI uri, ClientRequest<T> request, RedirectStrategy redirectStrategy) throws PushProtocolException, PushIoException,
		PushServerException;
}
