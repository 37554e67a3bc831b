/*
 * Base for strategies that attach a suppressed throwable to an outer one.
 */
package services.remote.client.common.internal.support;

abstract class SuppressionStrategy
{
  private static final Throwable[] EMPTY_THROWABLES = new Throwable[0];
  
  public abstract void suppress(Throwable paramThrowable1, Throwable paramThrowable2);
}
