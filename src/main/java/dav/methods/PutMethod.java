/*
 * Uploads a resource with PUT. Callers supply the body through setEntity, which
 * createRequestEntity simply returns, and may add conditional headers and a content type.
 * handleResponse records the status, then logs and drains any reply body. For 200, 201 or 204 it
 * also captures the ETag and Location for getEtag and getLocation. It stores the reply entity in
 * the same field as the request body, so after handling, getEntity returns the reply's entity.
 */
package dav.methods;

import android.text.TextUtils;

import org.dmfs.utils.StringUtils;
import app.sync.log.Log2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class PutMethod extends DavMethod {

    private String etag;
    private String location = null;

    public PutMethod(URI uri) {
        super(uri);
    }

    public void setIfMatch(String ifMatch) {
        // Passes the value through StringUtils.unquote and wraps the result in double quotes.
        // setIfMatchRaw sends it without added quotes.
        setHeader("If-Match", "\"" + StringUtils.unquote(ifMatch) + "\"");
    }

    @Override
    public boolean handleResponse(HttpResponse response) throws IOException {
        statusCode = response.getStatusLine().getStatusCode();
        Log2.debug("org.dmfs.dav.methods.DavPut", "Code : " + statusCode);
        entity = response.getEntity();

        if (entity != null) {
            BufferedReader br = null;
            String line = null;
            br = new BufferedReader(
                    new InputStreamReader(entity.getContent()));
            while ((line = br.readLine()) != null) {
                Log2.debug("org.dmfs.dav.methods.DavPut", line);
            }
        }
        // Any other status returns false and leaves etag and location as they were.
        if (statusCode == 204 || statusCode == 200 || statusCode == 201) {

            Header eTag = response.getFirstHeader("Etag");
            if (eTag != null) {
                etag = StringUtils.unquote(eTag.getValue());

                if (TextUtils.isEmpty(etag)) {
                    // an empty ETag means the server didn't return one
                    etag = "no etag returned";
                }
            } else {
                // The placeholder also covers a header whose unquoted value is empty, so getEtag
                // is non-null after any successful PUT.
                etag = "no etag returned";
            }
            Header location = response.getFirstHeader("Location");
            if (location != null) {
                // remove quotes
                this.location = StringUtils.unquote(location.getValue());
            }

            // Server-specific workarounds
            Header Server = response.getFirstHeader("Server");
            if (Server != null) {
                String ServerString = Server.getValue();

                // "David-WebBox"
                // PUT: return a dummy ETag and log about it
                if (ServerString.contains("David-WebBox")) {
                    Log2.debug("org.dmfs.dav.methods.DavPut",
                            "David-WebBox detected, 'PUT-ETag' workaround triggered.");
                    etag = "no etag returned by david webbox";
                }
            }
            Log2.debug("org.dmfs.dav.methods.DavPut", "ETag : " + etag);
            return true;
        }
        return false;
    }

    public void setIfMatchRaw(String ifRawMatch) {
        setHeader("If-Match", StringUtils.unquote(ifRawMatch));
    }

    @Override
    public boolean hasResponseBody() {
        return true;
    }

    @Override
    protected HttpEntity createRequestEntity() {
        // Returns exactly what setEntity stored, which is null if nothing was set.
        return entity;
    }

    public void setContentType(String contentType) {
        setHeader("Content-Type", contentType);
    }

    public String getEtag() {
        return etag;
    }

    public String getLocation() {
        return location;
    }

    @Override
    public boolean expectContinue() {
        // Tells HttpClient's request executor to wait for a 100-continue response before sending
        // the body.
        return true;
    }

    @Override
    public String getMethod() {
        return "PUT";
    }

    public void setIfNoneMatchAny() {
        // With "*", the server must refuse the PUT if any resource already exists at the URI, so
        // only a new resource is created.
        setHeader("If-None-Match", "*");
    }
}
