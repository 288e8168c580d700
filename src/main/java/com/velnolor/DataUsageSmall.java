/*
 * Relays each widget update to DataUsageUpdateService, passing the IDs to draw under the standard
 * AppWidgetManager extra key.
 */
package com.velnolor;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The data-usage home-screen widget. DataUsageUpdateService draws every placed widget.
 */
public class DataUsageSmall extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        startUpdate(context, appWidgetIds);
    }

    /**
     * Has DataUsageUpdateService draw the given widgets; RNWidgetManager.refreshWidget uses it too.
     */
    static void startUpdate(Context context, int[] appWidgetIds) {
        Intent service = new Intent(context.getApplicationContext(), DataUsageUpdateService.class);
        service.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        // From Android 8.0 a background app may not start a plain service, so
        // startForegroundService is used; the service must then call startForeground promptly or
        // the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }
}
