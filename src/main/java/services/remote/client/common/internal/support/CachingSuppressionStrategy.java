/*
 * Records suppressed exceptions in a side cache keyed by the outer throwable instead of on the
 * throwable itself.
 */
package services.remote.client.common.internal.support;

final class CachingSuppressionStrategy
  extends SuppressionStrategy
{
  private final SuppressedExceptionsCache cache = new SuppressedExceptionsCache();
  
  public final void suppress(Throwable paramThrowable1, Throwable paramThrowable2)
  {
    // The self check runs before the null check, so passing null for both throws
    // IllegalArgumentException rather than NullPointerException.
    if (paramThrowable2 == paramThrowable1) {
      throw new IllegalArgumentException("Self suppression is not allowed.", paramThrowable2);
    }
    if (paramThrowable2 == null) {
      throw new NullPointerException("The suppressed exception cannot be null.");
    }
    // Fetches or creates the outer throwable's list and appends; repeated calls keep adding,
    // duplicates included.
    this.cache.getSuppressedList(paramThrowable1, true).add(paramThrowable2);
  }
}
