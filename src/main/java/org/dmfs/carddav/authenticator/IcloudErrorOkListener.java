/*
 * OK button handler for the error dialog that MMePasswordQueryActivity.handleError shows; its
 * onClick is empty, so a click adds no action.
 */
package org.dmfs.carddav.authenticator;

import android.content.DialogInterface;

class IcloudErrorOkListener implements DialogInterface.OnClickListener
{
	final MMePasswordQueryActivity activity;


	IcloudErrorOkListener(MMePasswordQueryActivity activity)
	{
		this.activity = activity;
	}


	@Override
	public void onClick(DialogInterface dialog, int which)
	{

	}

}
