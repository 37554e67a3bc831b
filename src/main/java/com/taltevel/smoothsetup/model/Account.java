package com.taltevel.smoothsetup.model;

import android.os.Parcelable;

import d.b.a.b.d_2;


/**
 * An account the setup creates: its id (the name of the Android account) and the provider of its services.
 */
public interface Account extends Parcelable
{
	String accountId();

	d_2 provider();
}
