/*
 * Sends an HTTP OPTIONS request and reads the server's capabilities from the response headers. On
 * 200 or 204 every header is filed by name, the elements of Allow go into allowedMethods and those
 * of DAV into davClasses, and hasAllowedMethod and hasDavClass query those sets afterwards. For a
 * few hosts, matched by domain suffix, fixed capabilities are filled in when the real headers are
 * missing or the request fails with 404. Any other status logs the headers and body and returns
 * false.
 */
package dav.methods;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import app.sync.log.Log2;

/**
 * OPTIONS Method.
 *
 */
public class DavOptions extends DavMethod {

    /**
     * Holds each element name of every Allow header as sent, e.g. Allow: GET, PROPFIND yields GET
     * and PROPFIND; the sets are never cleared, so a second handled response adds to the first.
     */
    private final Set<String> allowedMethods = new HashSet<String>();

    private final Set<String> davClasses = new HashSet<String>();

    /**
     * Keyed by the header name exactly as received, so lookups are case-sensitive: a server
     * sending Dav is not found under DAV.
     */
    private final Map<String, List<Header>> headers = new HashMap<String, List<Header>>();

    private boolean missingDavHeaders = false;

    public DavOptions(URI uri) {
        super(uri);
    }

    /**
     * Returns null for a name that never appeared; the returned list is the one held in the map.
     */
    public List<Header> getResponseHeaders(String name) {
        return headers.get(name);
    }

    @Override
    protected HttpEntity createRequestEntity() {
        return null;
    }

    @Override
    public boolean handleResponse(HttpResponse response) throws IOException {
        super.statusCode = response.getStatusLine().getStatusCode();
        Log2.debug("org.dmfs.dav.methods.DavOptions", "Code : " + super.statusCode);
        final HttpEntity entity = response.getEntity();

        if ((super.statusCode == HttpURLConnection.HTTP_OK || super.statusCode == HttpURLConnection.HTTP_NO_CONTENT)) {
            HeaderIterator iterator = response.headerIterator();

            // missingDavHeaders starts true only for a 200 on a path under /dav/. It ends true only if the
            // response carries neither an Allow nor a DAV header.
            this.missingDavHeaders = super.statusCode == HttpURLConnection.HTTP_OK && getURI().getPath() != null && getURI().getPath().startsWith("/dav/");

            while (iterator.hasNext()) {
                Header header = iterator.nextHeader();
                List<Header> headers = this.headers.get(header.getName());

                if (headers == null) {
                    headers = new ArrayList<Header>();
                    this.headers.put(header.getName(), headers);
                }

                headers.add(header);

                Set<String> stringSet;
                // Header names are matched ignoring case here, unlike the map keys above.
                if (header.getName().equalsIgnoreCase("Allow")) {
                    stringSet = this.allowedMethods;
                } else if (header.getName().equalsIgnoreCase("DAV")) {
                    stringSet = this.davClasses;
                } else {
                    continue;
                }

                // Only an Allow or DAV header reaches this line, so any one of them clears the
                // flag.
                this.missingDavHeaders = false;

                for (HeaderElement element : header.getElements()) {
                    stringSet.add(element.getName());
                }
            }

            // Fallback for hosts with the suffix tested here: when no Allow or DAV elements were
            // found and the last X-CalDAV-Status header reads 204 No Content, PROPFIND and the
            // classes calendar and 1 are added.
            if (this.davClasses.isEmpty() && this.allowedMethods.isEmpty() && response.containsHeader("X-CalDAV-Status")
                    && "204 No Content".equals(response.getLastHeader("X-CalDAV-Status").getValue()) && getURI().getHost().endsWith("secureserver.net")) {
                this.allowedMethods.add("PROPFIND");
                this.davClasses.add("calendar");
                this.davClasses.add("1");
            }
            if (entity != null) {
                entity.consumeContent();
            }

            // A 404 from the listed hosts still returns true, with PROPFIND and addressbook
            // support assumed and missingDavHeaders left false.
            return true;
        } else if (super.statusCode == HttpURLConnection.HTTP_NOT_FOUND &&
                (
                        (getURI().getHost().endsWith("icloud.com")) ||
                                (getURI().getHost().endsWith("google.com")) ||
                                (getURI().getHost().endsWith("googleapis.com"))
                )

        ) {
            Log2.info("org.dmfs.dav.methods.DavOptions", "iCloud/Google workaround triggered, faking DAV headers");
            this.allowedMethods.add("PROPFIND");
            this.davClasses.add("addressbook");
            this.davClasses.add("1");
            if (entity != null) {
                entity.consumeContent();
            }
            return true;
        } else {

            for (Header header : response.getAllHeaders()) {
                Log2.debug("org.dmfs.dav.methods.DavOptions", header.getName() + ":" + header.getValue());
            }

            if (entity != null) {
                // The failing body is read to the end and logged line by line, decoded with the
                // platform default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    Log2.debug("org.dmfs.dav.methods.DavOptions", line);
                }
            }
            return false;
        }
    }

    @Override
    public boolean hasResponseBody() {
        return false;
    }

    public boolean hasDavClass(String davClass) {
        return davClasses.contains(davClass);
    }

    public boolean hasAllowedMethod(String method) {
        // Matches the name as given or its lower-case form, so a server listing propfind satisfies
        // PROPFIND, but Propfind satisfies neither.
        return allowedMethods.contains(method) || allowedMethods.contains(method.toLowerCase(Locale.ENGLISH));
    }

    public boolean isMissingDavHeaders() {
        return missingDavHeaders;
    }

    public String getMethod() {
        return "OPTIONS";
    }

}
