package app.sync.text;

// format a single string. The result can be a simple string or any CharSequence.
public interface StringFormatter {
    /**
     * Callers get only a CharSequence, so call toString() where a String is required.
     */
    public abstract CharSequence format(String input);
}
