package app.callback;

/**
 * The object a task hands to {@link Callback#onFailure(Failure)} when it ended without success but without an exception.
 */
public interface Failure
{
}
