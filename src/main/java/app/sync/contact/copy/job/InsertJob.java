package app.sync.contact.copy.job;

import android.accounts.Account;
import android.content.Context;

import app.sync.model.CopiedContactStore;


/**
 * Records the raw contacts of the source accounts in the copy store as to be copied into the destination account and, if asked to,
 * links them to the raw contacts the destination account already has of the same contacts.
 */
public class InsertJob extends Job
{
	private final CopiedContactStore mStore;

	private final Account[] mSourceAccounts;

	private final Account mDestinationAccount;

	private final boolean mMergeSourceRawContacts;

	private final boolean mWaitForSync;

	private final boolean mMergeDestination;

	private final boolean mOverridePhotos;


	public InsertJob(Context context, Account[] sourceAccounts, Account destinationAccount, boolean mergeSourceRawContacts, boolean waitForSync,
		boolean mergeDestination, boolean overridePhotos)
	{
		mStore = new CopiedContactStore(context);
		mSourceAccounts = sourceAccounts;
		mDestinationAccount = destinationAccount;
		mMergeSourceRawContacts = mergeSourceRawContacts;
		mWaitForSync = waitForSync;
		mMergeDestination = mergeDestination;
		mOverridePhotos = overridePhotos;
	}


	@Override
	protected void execute()
	{
		mStore.open();
		try
		{
			mStore.copyRawContacts(mSourceAccounts, mDestinationAccount, mMergeSourceRawContacts, mWaitForSync, mMergeDestination, mOverridePhotos);
			if (mMergeDestination)
			{
				mStore.linkDestinationRows(mDestinationAccount);
			}
		}
		finally
		{
			mStore.close();
		}
	}
}
