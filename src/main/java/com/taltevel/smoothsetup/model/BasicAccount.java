package com.taltevel.smoothsetup.model;

import d.b.a.b.d_2;


/**
 * An account as the account service knows it: a name and the provider of its services.
 */
public final class BasicAccount
{
	private final String mName;
	private final d_2 mProvider;


	public BasicAccount(String name, d_2 provider)
	{
		mName = name;
		mProvider = provider;
	}


	public d_2 getProvider()
	{
		return mProvider;
	}
}
