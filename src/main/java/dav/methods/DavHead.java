/*
 * Sends an HTTP HEAD and, on a 200 or 204, pulls metadata out of the response headers: content
 * type, ETag, a filename from Content-Disposition, and the Expires and Last-Modified times. The
 * response entity is drained on both paths before returning, so nothing remains to read; results
 * are read afterwards through the getters.
 */
package dav.methods;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

import app.sync.log.Log2;
import org.dmfs.utils.StringUtils;

/**
 * Get the HTTP-HEAD for a dav resource.
 *
 */
public class DavHead extends DavMethod {

    /**
     * Both are epoch milliseconds, -1 on a date that fails to parse and 0 until a matching header
     * is seen.
     */
    private long expires, lastModified;

    private String contentType;

    private String etag;

    private String filename;

    public DavHead(URI uri) {
        super(uri);
    }

    @Override
    protected HttpEntity createRequestEntity() {
        return null;
    }

    @Override
    public boolean handleResponse(HttpResponse response) throws IOException {
        super.statusCode = response.getStatusLine().getStatusCode();

        // Any other status drains the entity and returns false without touching the stored fields.
        if (super.statusCode != HttpURLConnection.HTTP_OK && super.statusCode != HttpURLConnection.HTTP_NO_CONTENT) {
            super.entity = response.getEntity();
            if (super.entity != null) {
                super.entity.consumeContent();
            }
            return false;
        }

        Header type = response.getFirstHeader("Content-Type");
        if (type != null) {
            contentType = type.getValue();
        }

        Header etag = response.getFirstHeader("Etag");
        // Without an ETag header a fixed placeholder is stored instead of null.
        this.etag = (etag != null) ? StringUtils.unquote(etag.getValue()) : "---no etag returned on HEAD---";

        Header contentDisposition = response.getFirstHeader("Content-Disposition");
        if (contentDisposition != null) {
            HeaderElement[] elements = contentDisposition.getElements();
            // Every element is checked, so when several carry a filename parameter the last one
            // wins; for attachment; filename="a.ics" the value is a.ics.
            for (HeaderElement e : elements) {
                if (e != null) {
                    if (e.getParameterByName("filename") != null) {
                        filename = e.getParameterByName("filename").getValue();
                    }
                }
            }
        }

        Header expires = response.getFirstHeader("Expires");
        if (expires != null) {
            String exp = expires.getValue();
            try {
                this.expires = (exp != null) ? DateUtils.parseDate(StringUtils.unquote(exp)).getTime() : -1;
            } catch (DateParseException exc) {
                this.expires = -1;
            }
        }

        Header lastModified = response.getFirstHeader("Last-Modified");
        if (lastModified != null) {
            String lm = lastModified.getValue();
            try {
                // DateUtils.parseDate accepts the common HTTP date formats, and getTime turns the
                // result into milliseconds since the epoch.
                this.lastModified = (lm != null) ? DateUtils.parseDate(StringUtils.unquote(lm)).getTime() : -1;
            } catch (DateParseException exc) {
                this.lastModified = -1;
            }
        }

        Log2.debug("org.dmfs.dav.methods.DavHead", "ETag : " + this.etag);
        super.entity = response.getEntity();
        if (super.entity != null) {
            super.entity.consumeContent();
        }
        return true;
    }

    @Override
    public boolean hasResponseBody() {
        return false;
    }

    public String getContentType() {
        return this.contentType;
    }

    public String getEtag() {
        return this.etag;
    }

    public String getFilename() {
        return filename;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public String getMethod() {
        return "HEAD";
    }

}
