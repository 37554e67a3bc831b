/*
 * Holds one account for display and selection: the account, its icon and type, an optional
 * authenticator, a user-visible label and the number of raw contacts counted for it.
 */
package app.sync.contacts;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.graphics.drawable.Drawable;

import java.util.Comparator;

/**
 * Representation of an account entry.
 */
public class AccountEntry {
	public Account account;
	public Drawable icon;
	public String accountType;
	public AuthenticatorDescription authenticator;
	public String label;
	/**
	 * Starts at zero; the raw contact loader sets it to one and then increments it for each
	 * duplicate entry.
	 */
	public int rawContactCount;

	public static final Comparator<AccountEntry> BY_LABEL = new AccountComparator();

	public AccountEntry(Account account, Drawable icon, String accountType) {
		this.account = account;
		this.icon = icon;
		this.accountType = accountType;
	}

	/**
	 * Creates an entry that also holds the authenticator of the account.
	 */
	public AccountEntry(Account account, Drawable icon, String accountType, AuthenticatorDescription authenticator) {
		this(account, icon, accountType);
		this.authenticator = authenticator;
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		} else if (!(other instanceof AccountEntry)) {
			return false;
		} else {
			AccountEntry otherEntry = (AccountEntry) other;
			// An entry with an account matches by account only; an entry without one falls back to
			// comparing account types.
			if (account != null) {
				return account.equals(otherEntry.account);
			} else {
				return accountType.equals(otherEntry.accountType);
			}
		}
	}
}
