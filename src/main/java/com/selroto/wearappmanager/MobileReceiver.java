/*
 * Turns a package-removed broadcast into an OnDeleted event. The intent data is a package URI such
 * as package:com.example.app, and its scheme-specific part is the package name.
 */
package com.selroto.wearappmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selroto.common.manager.EventDispatcher;

public class MobileReceiver extends BroadcastReceiver {
 
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(intent.getAction())) {
			String packageName = intent.getData().getSchemeSpecificPart();
			EventDispatcher.getInstance().post(new MobileEvent.OnDeleted(packageName));
		}
	}
	
}
