/*
 * IOException that also records the HTTP status code and the href of the failing response, both
 * fixed at construction.
 */
package caldav.error;

import java.io.IOException;

/**
 * HTTP Response Exception.
 *
 */
public class DavResponseException extends IOException {
    public final String href;

    public final int statusCode;

    public DavResponseException(int statusCode, String href, String detailMessage) {
        super(detailMessage);
        this.href = href;
        this.statusCode = statusCode;
    }
}
