/*
 * Cancel flag that also carries one boolean, fixed at construction and read through getFlag.
 */
package contacts.groups;

import app.visit.CancelFlag;

public class SyncFlagEntity extends CancelFlag
{

	private final boolean flag;


	public SyncFlagEntity(boolean flag)
	{
		this.flag = flag;
	}


	public boolean getFlag()
	{
		return flag;
	}

}
