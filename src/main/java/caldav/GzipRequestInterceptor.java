/*
 * Adds an "Accept-Encoding: gzip" header to each outgoing request that does not already carry one
 * and whose method is not listed in DavClient.idempotentMethods.
 */
package caldav;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

class GzipRequestInterceptor implements HttpRequestInterceptor
{
    final DavClient client;


    GzipRequestInterceptor(DavClient client)
    {
        this.client = client;
    }


    @Override
    public void process(HttpRequest request, HttpContext context)
    {
        if (!request.containsHeader("Accept-Encoding") && !DavClient.idempotentMethods.contains(request.getRequestLine().getMethod()))
        {
            request.addHeader("Accept-Encoding", "gzip");
        }
    }
}
