package app.sync.contact.copy.job;

import android.accounts.Account;
import android.content.Context;

import app.sync.model.CopiedContactStore;


/**
 * Releases the records that waited for the first sync of their destination account, once it has synced.
 */
public class AccountJob extends StoreJob
{
	private final Account mAccount;


	public AccountJob(Context context, Account account)
	{
		super(context);
		mAccount = account;
	}


	@Override
	void execute(CopiedContactStore store)
	{
		store.setInitialSync(mAccount, false);
	}
}
