/*
 * Stores whether an authority is read-only for an account as the string form of a Boolean under
 * the user-data key "<authority>/read-only", the same key that AuthorityReadOnly reads back with
 * Boolean.valueOf.
 */
package org.dmfs.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import androidx.annotation.Keep;

import lib.common.function.procedure.ValueSetter;

@Keep
public final class SetAuthorityReadOnly implements ValueSetter<Context, Boolean> {

    private final Account mAccount;
    private final String mAuthority;

    public SetAuthorityReadOnly(Account account, String authority) {
        mAccount = account;
        mAuthority = authority;
    }

    @Override
    public void process(Context r, Boolean v) {
        AccountManager accountManager = AccountManager.get(r);
        // A null v throws a NullPointerException from toString() before anything is stored.
        accountManager.setUserData(mAccount, mAuthority + "/read-only", v.toString());
    }
}
