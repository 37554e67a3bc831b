/*
 * Checked exception that carries only a detail message, with no cause.
 */
package caldav.error;

public class DavException extends Exception {

    public DavException(String detailMessage) {
        super(detailMessage);
    }
}
