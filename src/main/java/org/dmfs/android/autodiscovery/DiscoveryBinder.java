/*
 * Binder that DiscoveryService.onBind returns; it hands the service object itself to clients as a
 * DiscoveryApi.
 */
package org.dmfs.android.autodiscovery;

class DiscoveryBinder extends ServiceBinder
{
    final DiscoveryService service;


    DiscoveryBinder(DiscoveryService service)
    {
        this.service = service;
    }

    @Override
    public DiscoveryApi getService()
    {
        return service;
    }
}
