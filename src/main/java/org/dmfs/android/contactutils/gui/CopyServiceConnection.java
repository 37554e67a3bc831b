/*
 * Tracks the fragment's binding to the worker service. On connect it sends the register broadcast
 * and sets serviceBound, and on disconnect it clears the flag. onDetach and the completion
 * broadcast read serviceBound to decide whether to unbind.
 */
package org.dmfs.android.contactutils.gui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.sync.log.Log2;

class CopyServiceConnection implements ServiceConnection
{
	final CopyProgressFragment fragment;

	CopyServiceConnection(CopyProgressFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onServiceConnected(
			ComponentName name,
			IBinder service)
	{
		Log2.info("CopyProgressFragment", "onServiceConnected");
		fragment.registerWorkerService();
		fragment.serviceBound = true;
	}

	@Override
	public void onServiceDisconnected(
			ComponentName name)
	{
		Log2.info("CopyProgressFragment", "onServiceDisconnected");
		fragment.serviceBound = false;
	}

}
