package app.filter;

import java.io.IOException;

/**
 * Checked exception that carries no message or cause. A filter failure is a failure of the stream
 * being read, so it is an IOException.
 */
public final class FilterException extends IOException {}
