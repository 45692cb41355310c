/*
 * Receives a broadcast and, whatever its content, marks the category sync status false in
 * preferences.
 */
package com.quamera.bookstore.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Util.setSyncCategoryStatus(context, false);
	}

}
