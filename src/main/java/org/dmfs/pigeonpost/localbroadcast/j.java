/*
 * Delivers Serializable values to a callback through LocalBroadcastManager. The constructor
 * registers a receiver for an action built from the package name and the given name, and a()
 * broadcasts the value under the extra "value" to that action. b() returns this same object, so it
 * is both the channel and the cage that sends to it. When the context is a LifecycleOwner, the
 * receiver is unregistered on ON_DESTROY.
 */
package org.dmfs.pigeonpost.localbroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.Serializable;

import org.dmfs.pigeonpost.Cage;
import org.dmfs.pigeonpost.Channel;


/**
 * A channel over local broadcasts of the given name. The callback gets the values sent through its {@link Cage} while the context lives.
 */
public final class j<T extends Serializable> implements Channel<T>, Cage<T>
{
	private final String mName;


	public j(Context context, String name, final a_3<T> callback)
	{
		// For example, package "com.x" and name "done" give the action "com.x.pigeonpost.done".
		mName = context.getPackageName() + ".pigeonpost." + name;
		final BroadcastReceiver receiver = new BroadcastReceiver()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// Generics are erased, so this cast never throws here.
				callback.a((T) intent.getSerializableExtra("value"));
			}
		};
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(mName));
		if (context instanceof LifecycleOwner)
		{
			// the receiver goes with the activity that owns it
			((LifecycleOwner) context).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) ->
			{
				if (event == Lifecycle.Event.ON_DESTROY)
				{
					LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
				}
			});
		}
	}


	@Override
	public Cage<T> b()
	{
		return this;
	}


	@Override
	public void a(Context context, T value)
	{
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(mName).putExtra("value", value));
	}
}
