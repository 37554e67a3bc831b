/*
 * Empty abstract base for Android services; subclasses supply all behaviour.
 */
package org.dmfs.android.servicediscovery;

import android.app.Service;

public abstract class AbstractDiscoveryService extends Service
{

}
