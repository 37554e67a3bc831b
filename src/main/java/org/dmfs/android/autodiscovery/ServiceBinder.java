/*
 * Base for binders that expose the DiscoveryApi. Both service connections cast the received
 * IBinder to this type.
 */
package org.dmfs.android.autodiscovery;

import android.os.Binder;

public abstract class ServiceBinder extends Binder
{
    public abstract DiscoveryApi getService();
}
