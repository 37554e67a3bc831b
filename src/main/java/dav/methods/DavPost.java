/*
 * Sends an HTTP POST whose body is the inherited entity field, with the Content-Type set through
 * setContentType. handleResponse logs the whole response body, then on 200, 201 or 204 records the
 * ETag and Location for getEtag and getLocation.
 */
package dav.methods;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import app.sync.log.Log2;
import org.dmfs.utils.StringUtils;

/**
 * POST method.
 *
 */
public class DavPost extends DavMethod {

    private String etag;

    private String location = null;

    public DavPost(URI uri) {
        super(uri);
    }

    public void setContentType(String type) {
        setHeader("Content-Type", type);
    }

    @Override
    protected HttpEntity createRequestEntity() {
        // The request body is whatever the inherited entity field holds; handleResponse later
        // overwrites that field with the response entity.
        return super.entity;
    }

    @Override
    public boolean handleResponse(HttpResponse response) throws IOException {
        super.statusCode = response.getStatusLine().getStatusCode();
        Log2.debug("org.dmfs.dav.methods.DavPost", "Code : " + super.statusCode);
        super.entity = response.getEntity();
        if (entity != null) {
            // This reads the response body to its end before the status is checked, so it is spent
            // once handleResponse returns.
            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                Log2.debug("org.dmfs.dav.methods.DavPost", line);
            }
        }
        if ((super.statusCode == HttpURLConnection.HTTP_NO_CONTENT) ||
                (super.statusCode == HttpURLConnection.HTTP_OK) ||
                (super.statusCode == HttpURLConnection.HTTP_CREATED)
        ) {
            Header etag = response.getFirstHeader("Etag");
            // With no ETag header a fixed placeholder is stored in place of null.
            this.etag = (etag != null) ? StringUtils.unquote(etag.getValue()) : "no etag returned";

            Header location = response.getFirstHeader("Location");
            if (location != null) {
                // Kept after unquoting; stays null when the header is missing.
                this.location = StringUtils.unquote(location.getValue());
            }

            Header server = response.getFirstHeader("Server");
            // A Server header containing the string tested here replaces any ETag just read with a
            // placeholder, even one the server sent.
            if (server != null && server.getValue().contains("David-WebBox")) {
                Log2.debug("org.dmfs.dav.methods.DavPost", "David-WebBox detected, 'PUT-ETag' workaround triggered.");
                this.etag = "no etag returned by david webbox";
            }

            Log2.debug("org.dmfs.dav.methods.DavPost", "ETag : " + this.etag);
            return true;
        } else {
            // On failure etag and location keep their earlier values.
            return false;
        }
    }

    @Override
    public boolean hasResponseBody() {
        return true;
    }

    public String getEtag() {
        return this.etag;
    }

    public String getLocation() {
        return this.location;
    }

    @Override
    public boolean expectContinue() {
        return true;
    }

    public String getMethod() {
        return "POST";
    }

}
