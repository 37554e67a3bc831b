/*
 * Binder that keeps the DiscoveryCallback passed at construction in a final field.
 */
package org.dmfs.android.servicediscovery;

import android.os.Binder;

public class DiscoveryBinder extends Binder {
	private final DiscoveryCallback callback;

	public DiscoveryBinder(DiscoveryCallback callback) {
		this.callback = callback;
	}
	

}
