/*
 * Maps throwables to their lists of suppressed exceptions without keeping the throwables alive.
 * Keys are weak references registered on a queue, and stale keys are purged at the start of each
 * lookup before the list is found or created.
 */
package services.remote.client.common.internal.support;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class SuppressedExceptionsCache
{
  /**
   * Initial capacity 16, load factor 0.75, and concurrency level 10 for concurrent callers.
   */
  private final ConcurrentHashMap<BaseContactEntity, List<Throwable>> cache = new ConcurrentHashMap<>(16, 0.75F, 10);
  private final ReferenceQueue<Throwable> queue = new ReferenceQueue<>();
  
  public final List<Throwable> getSuppressedList(Throwable paramThrowable, boolean paramBoolean)
  {
    // drop the entries of throwables which have been garbage collected
    for (;;)
    {
      Reference<? extends Throwable> localReference = this.queue.poll();
      if (localReference == null) {
        break;
      }
      // Removes by the reference itself, which still matches its stored key through the this ==
      // other check even though its referent is gone.
      this.cache.remove(localReference);
    }
    // The probe key has no queue, so this temporary is never enqueued; it matches stored keys
    // through identity hash and referent.
    BaseContactEntity localBaseContactEntity2 = new BaseContactEntity(paramThrowable, null);
    List<Throwable> localList1 = this.cache.get(localBaseContactEntity2);
    if (localList1 != null) {
      return localList1;
    }
    Vector<Throwable> localVector = new Vector<>(2);
    // putIfAbsent settles races: if another thread stored a list first, that list is returned and
    // this new Vector is dropped.
    List<Throwable> localList2 = this.cache.putIfAbsent(new BaseContactEntity(paramThrowable, this.queue), localVector);
    if (localList2 == null) {
      return localVector;
    }
    return localList2;
  }
}
