/*
 * Sends an HTTP DELETE with no request body and reports success from the status code alone.
 * handleResponse drains any response entity before recording the status.
 */
package dav.methods;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import app.sync.log.Log2;

public class DavDelete extends DavMethod {

    public DavDelete(URI uri) {
        super(uri);
        Log2.debug("org.dmfs.dav.methods.DavDelete", uri.toString());
    }

    @Override
    protected HttpEntity createRequestEntity() {
        return null;
    }

    @Override
    public boolean handleResponse(HttpResponse response) throws IOException {
        HttpEntity entity = response.getEntity();
        if (entity != null) {
            // Draining the entity releases the response content; its text is never kept.
            entity.consumeContent();
        }
        super.statusCode = response.getStatusLine().getStatusCode();

        // Returns true for 200 or 204 only. For any other status, callers can still read statusCode.
        return super.statusCode == HttpURLConnection.HTTP_OK || super.statusCode == HttpURLConnection.HTTP_NO_CONTENT;
    }

    @Override
    public boolean hasResponseBody() {
        return true;
    }

    public String getMethod() {
        return "DELETE";
    }
}
