package com.taltevel.smoothsetup.utils;

import android.os.Bundle;

import com.taltevel.smoothsetup.model.Account;

import h.a.j.f.a.q;

import org.dmfs.android.microwizard.box.Boxable;


/**
 * A login that a server accepted: the account with its provider, the credentials and the settings of the account, in the form the
 * account service's createAccount and updateCredentials take them.
 */
public interface LoginRequest extends Boxable<LoginRequest>
{
	Account account();

	q credentials();

	Bundle settings();
}
