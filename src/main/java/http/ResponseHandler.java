package http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.net.URI;


/**
 * A request and the reading of its response.
 */
public interface ResponseHandler<T>
{
	HttpUriRequest request(URI uri) throws IOException;

	T handle(HttpResponse response) throws IOException;
}
