/*
 * Checked exception holding just a detail message and no cause.
 */
package caldav.error;

public class DavServerException extends Exception {

    public DavServerException(String detailMessage) {
        super(detailMessage);
    }
}
