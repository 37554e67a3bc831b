package org.dmfs.android.contactutils.gui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import common.app.core.util.logging.Logger;

/**
 * Keeps the fragment's serviceBound flag in step with the worker service binding.
 */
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
		Logger.log("CopyProgressFragment", "onServiceConnected");
		// The register broadcast is sent before the binding is marked live.
		fragment.registerWorkerService();
		fragment.serviceBound = true;
	}

	@Override
	public void onServiceDisconnected(
			ComponentName name)
	{
		Logger.log("CopyProgressFragment", "onServiceDisconnected");
		fragment.serviceBound = false;
	}

}
