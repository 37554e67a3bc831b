/*
 * Weak reference to a Throwable that serves as a map key by identity. The identity hash is
 * captured at construction so hashCode stays stable after the referent is collected, and equality
 * compares referents by reference, not by equals.
 */
package services.remote.client.common.internal.support;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

final class BaseContactEntity
  extends WeakReference<Throwable>
{
  /**
   * Saved up front because get() returns null once the throwable is collected, yet the key must
   * still hash the same so it can be removed.
   */
  private final int hash;
  
  public BaseContactEntity(Throwable paramThrowable, ReferenceQueue<Throwable> paramReferenceQueue)
  {
    super(paramThrowable, paramReferenceQueue);
    // A null referent is rejected so every entry has a real identity hash.
    if (paramThrowable == null) {
      throw new NullPointerException("The referent cannot be null");
    }
    this.hash = System.identityHashCode(paramThrowable);
  }
  
  // equal when both refer to the very same throwable
  public final boolean equals(Object paramObject)
  {
    // An exact class check, so a subclass instance is never equal to this.
    if ((paramObject != null) && (paramObject.getClass() == BaseContactEntity.class)) {
      if (this == paramObject) {
        return true;
      }
      BaseContactEntity localBaseContactEntity = (BaseContactEntity)paramObject;
      // Once collected, both get() calls return null, so two cleared entries with equal hashes
      // compare equal; a cleared entry never equals one whose referent is still alive.
      if ((this.hash == localBaseContactEntity.hash) && (get() == localBaseContactEntity.get())) {
        return true;
      }
    }
    return false;
  }
  
  public final int hashCode()
  {
    return this.hash;
  }
}
