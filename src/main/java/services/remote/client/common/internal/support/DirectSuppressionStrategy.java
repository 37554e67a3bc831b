/*
 * Suppresses by delegating straight to Throwable.addSuppressed on the outer throwable.
 */
package services.remote.client.common.internal.support;

final class DirectSuppressionStrategy
  extends SuppressionStrategy
{
  public final void suppress(Throwable paramThrowable1, Throwable paramThrowable2)
  {
    paramThrowable1.addSuppressed(paramThrowable2);
  }
}
