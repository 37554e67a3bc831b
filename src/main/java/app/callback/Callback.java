package app.callback;

/**
 * Represents a callback for an asynchronous method.
 *
 * @param <T>
 *            The type that is passed to {@link #onSuccess(Object)}
 */
public interface Callback<T>
{
    /**
     * Called when the task completed successfully.
     *
     * @param result
     *            The object returned after a task has finished.
     */
    public void onSuccess(T result);


    /**
     * Called when the task completed and didn't finish successfully, but doesn't throw an exception either.
     *
     * @param errorObject
     *            The object returned.
     */
    public void onFailure(Failure errorObject);


    /**
     * Called when an exception was thrown in execution of the task
     *
     * @param e
     *            The exception thrown during task execution.
     */
    public void onError(Throwable e);


    /**
     * Called when the task was cancelled.
     */
    public void onCancelled();
}
