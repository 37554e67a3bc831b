/*
 * Checked exception that wraps a cause with a message, or carries neither.
 */
package caldav.error;

public class DavWrapperException extends Exception {

    public DavWrapperException() {
    }

    public DavWrapperException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
