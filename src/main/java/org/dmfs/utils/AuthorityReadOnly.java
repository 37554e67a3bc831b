package org.dmfs.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import androidx.annotation.Keep;

import h.a.n.d.c_2;

/**
 * Reads whether the given authority is marked as read-only in the user data of the given {@link Account}.
 */
@Keep
public final class AuthorityReadOnly implements c_2<Context, Boolean> {
    private final Account mAccount;
    private final String mAuthority;


    public AuthorityReadOnly(Account account, String authority) {
        mAccount = account;
        mAuthority = authority;
    }

    @Override
    public Boolean value(Context context) {
        // Reads the user data key "<authority>/read-only". Boolean.valueOf yields true only for
        // "true" in any case, so a missing entry reads as false.
        return Boolean.valueOf(AccountManager.get(context).getUserData(mAccount, mAuthority + "/read-only"));
    }
}
