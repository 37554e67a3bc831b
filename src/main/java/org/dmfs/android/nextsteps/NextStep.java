package org.dmfs.android.nextsteps;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;


/**
 * A step the user may take after setting up an account. {@link NextStepsActivity} creates the classes named in the string-array
 * <code>org_dmfs_android_nextsteps</code> through their public <code>(Context, Account)</code> constructor.
 */
public abstract class NextStep
{
	protected final Context context;
	protected final Account account;


	public NextStep(Context context, Account account)
	{
		this.context = context;
		this.account = account;
	}


	/**
	 * The {@link Intent} to start from the action button or <code>null</code> if the step has no action.
	 */
	public abstract Intent getIntent();


	public abstract String getActionLabel();


	public abstract String getDescription();


	public abstract String getTitle();


	/**
	 * Whether this step applies, steps that don't are not shown.
	 */
	public abstract boolean isAvailable();
}
