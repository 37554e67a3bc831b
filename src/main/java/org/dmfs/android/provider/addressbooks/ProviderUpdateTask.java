package org.dmfs.android.provider.addressbooks;

/**
 * A {@link Runnable} that updates the address books of an {@link AddressbookProvider}.
 *
 */
class ProviderUpdateTask implements Runnable
{

	/**
	 * The parent provider instance.
	 */
	final AddressbookProvider provider;


	ProviderUpdateTask(AddressbookProvider provider)
	{
		this.provider = provider;
	}


	@Override
	public void run()
	{
		// Holds the provider's lock so this update cannot interleave with other code synchronizing
		// on the same provider.
		synchronized (provider)
		{
			AddressbookProvider.updateAddressbooks(provider.getContext(), provider.addressbooks);
		}
	}
}
