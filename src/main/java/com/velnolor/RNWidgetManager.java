/*
 * Lets JavaScript refresh every placed DataUsageSmall widget by looking up their IDs and passing
 * them to DataUsageSmall.startUpdate.
 */
package com.velnolor;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class RNWidgetManager extends ReactContextBaseJavaModule {
	Context mContext;

	public RNWidgetManager(ReactApplicationContext ctx) {
		super(ctx);
		mContext = ctx;
	}

	@Override
	public String getName() {
		return "RNWidgetManager";
	}

	@ReactMethod
	public void refreshWidget() {
		ComponentName cWidget = new ComponentName(mContext, DataUsageSmall.class);
		// Returns the IDs of all instances of that provider currently placed, which may be none.
		int[] ids = AppWidgetManager.getInstance(mContext.getApplicationContext()).getAppWidgetIds(cWidget);
		DataUsageSmall.startUpdate(mContext, ids);
	}


}
