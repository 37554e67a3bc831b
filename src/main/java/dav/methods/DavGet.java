/*
 * Performs an HTTP GET and keeps the response entity for the caller to stream. On success
 * handleResponse also records the ETag and the Expires time, which getEtag, getExpires and
 * getContent then expose. No request body is sent.
 */
package dav.methods;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

import app.sync.log.Log2;
import org.dmfs.utils.StringUtils;

/**
 * get a dav resource
 *
 */
public class DavGet extends DavMethod {

    private String contentType;

    private String etag;

    /**
     * Milliseconds since the epoch; -1 when the Expires header can't be parsed, and unchanged (0
     * initially) when it is absent.
     */
    private long expires;

    public DavGet(URI uri) {
        super(uri);
    }

    public DavGet(String uri) {
        super(uri);
    }

    /**
     * The tag is passed through StringUtils.unquote and then wrapped in one pair of double quotes.
     */
    public void setIfNoneMatch(String etag) {
        setHeader("If-None-Match", "\"" + StringUtils.unquote(etag) + "\"");
    }

    @Override
    public boolean handleResponse(HttpResponse response) {
        super.statusCode = response.getStatusLine().getStatusCode();
        Log2.debug("org.dmfs.dav.methods.DavGet", "Code : " + super.statusCode);

        // Success is 200, or 207 from hosts ending in the suffix tested here; anything else,
        // including 304, returns false.
        if ((super.statusCode == HttpURLConnection.HTTP_OK ||
                ((super.statusCode == 207) && (getURI().getHost().endsWith("secureserver.net")))
        )) {
            Header type = response.getFirstHeader("Content-Type");
            if (type != null) {
                contentType = type.getValue();
            }

            Header etag = response.getFirstHeader("Etag");
            // A fixed placeholder string is stored when the response has no ETag header.
            this.etag = (etag != null) ? StringUtils.unquote(etag.getValue()) : "---no etag returned on GET---";
            Log2.debug("org.dmfs.dav.methods.DavGet", "ETag : " + this.etag);

            Header expires = response.getFirstHeader("Expires");
            if (expires != null) {
                String exp = expires.getValue();
                try {
                    this.expires = (exp != null) ? DateUtils.parseDate(StringUtils.unquote(exp)).getTime() : -1;
                } catch (DateParseException exc) {
                    this.expires = -1;
                }
            }

            super.entity = response.getEntity();
            return true;
        } else {
            // The entity is kept without being consumed in both branches, so an error body stays
            // readable through getContent.
            super.entity = response.getEntity();
            return false;
        }
    }

    @Override
    public boolean hasResponseBody() {
        return false;
    }

    @Override
    protected HttpEntity createRequestEntity() {
        return null;
    }

    public String getEtag() {
        return this.etag;
    }

    public long getExpires() {
        return this.expires;
    }

    public InputStream getContent() throws IOException {
        return super.entity.getContent();
    }

    public String getMethod() {
        return "GET";
    }

}
