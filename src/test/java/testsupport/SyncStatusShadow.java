package testsupport;

import android.content.ContentResolver;
import android.content.SyncRequest;
import android.content.SyncStatusObserver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;


/**
 * Stand-in for the host's sync status listener registry, which Robolectric's ContentResolver lacks: it keeps the
 * observers that the app adds and removes. It also takes sync requests given as a {@link SyncRequest} the way the host's
 * sync manager does: a periodic one as a periodic sync, any other as a sync request.
 */
@Implements(ContentResolver.class)
public class SyncStatusShadow extends ShadowContentResolver
{
	public static final Set<SyncStatusObserver> OBSERVERS = new CopyOnWriteArraySet<>();


	@Implementation
	protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback)
	{
		OBSERVERS.add(callback);
		return callback;
	}


	@Implementation
	protected static void removeStatusChangeListener(Object handle)
	{
		OBSERVERS.remove(handle);
	}


	@Implementation
	protected static void requestSync(SyncRequest request)
	{
		if (request.isPeriodic())
		{
			addPeriodicSync(request.getAccount(), request.getProvider(), request.getBundle(), request.getSyncRunTime());
		}
		else
		{
			requestSync(request.getAccount(), request.getProvider(), request.getBundle());
		}
	}
}
