/*
 * Checked exception carrying a message and an optional underlying cause.
 */
package calendar.sync;

public class SyncException extends Exception {

    public SyncException(String s) {
        super(s);
    }

    public SyncException(String s, Throwable ex) {
        super(s, ex);
    }

}
