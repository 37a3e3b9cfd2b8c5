/*
 * Wraps receiver registration with a flag, so unregister is attempted only after register has been
 * called, and reports whether it did so.
 */
package com.talranor.demo.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class CommonBroadcastReciver {

	/**
	 * A single flag for the whole object, not one per receiver.
	 */
	public boolean isRegistered;

	// Method to register receiver
	public Intent register(Context context, BroadcastReceiver receiver,
			IntentFilter filter) {
		isRegistered = true;
		return context.registerReceiver(receiver, filter);
	}

	// Method to unregister receiver
	public boolean unregister(Context context, BroadcastReceiver receiver) {
		if (isRegistered) {
			context.unregisterReceiver(receiver);
			isRegistered = false;
			return true;
		}
		return false;
	}
}
