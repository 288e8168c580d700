/*
 * Binds the widget's list view to a new DataUsageWidgetRemoteViewsFactory built on the application
 * context.
 */
package com.velnolor;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class DataUsageWidgetRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {

            return new DataUsageWidgetRemoteViewsFactory(this.getApplicationContext());

    }
}
