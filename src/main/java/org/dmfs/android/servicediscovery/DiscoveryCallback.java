/*
 * Interface with no methods, the type that DiscoveryBinder stores.
 */
package org.dmfs.android.servicediscovery;

public interface DiscoveryCallback {
}
