package com.velnolor;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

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
		// Targets every placed DataUsageSmall widget; the ID array may be empty and is still sent.
		ComponentName cWidget = new ComponentName(mContext, DataUsageSmall.class);
		int[] ids = AppWidgetManager.getInstance(mContext.getApplicationContext()).getAppWidgetIds(cWidget);
		Intent service = new Intent(mContext.getApplicationContext(), DataUsageUpdateService.class);
		service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		// From Android 8.0, a background app must use startForegroundService, and the service must
		// then call startForeground promptly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mContext.startForegroundService(service);
		} else {
			mContext.startService(service);
		}
	}


}
