package com.velnolor;

import android.appwidget.AppWidgetManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * A launcher applies a widget's RemoteViews on its own main thread. Robolectric applies them on
 * the thread that updates the widget, where the large widget's list adapter finds no looper; this
 * hands an update from another thread to the main looper, as the launcher would take it.
 */
@Implements(AppWidgetManager.class)
public class ShadowLauncherWidgetManager extends ShadowAppWidgetManager {
    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.updateAppWidget(appWidgetId, views);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> super.updateAppWidget(appWidgetId, views));
        }
    }
}
