package app.filter;

/**
 * Checked exception that carries no message or cause.
 */
public final class FilterException extends Exception {}
