package com.velnolor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application app;
    private AppWidgetManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        FirebaseAuth.getInstance().signOut();
    }

    /** Places a widget of the given size in dp; 110 x 110 is small, 300 x 200 large. */
    private int place(int widthDp, int heightDp) {
        int id = shadowOf(manager).createWidget(DataUsageSmall.class, R.layout.data_usage_message);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        manager.updateAppWidgetOptions(id, options);
        return id;
    }

    /** The home screen's update: DataUsageSmall starts the service, which draws. */
    private void update(int... ids) {
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the starts that placing the widgets made
        }
        new DataUsageSmall().onUpdate(app, manager, ids);
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DataUsageUpdateService.class, start).create().startCommand(0, 1);
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) shadowOf(manager).getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void nobodySignedInAsksToSignIn() {
        int small = place(110, 110);
        int large = place(300, 200);
        update(small, large);
        assertEquals("Sign in to view data usage details.", text(small, R.id.message_textView));
        assertEquals("Sign in to view data usage details.", text(large, R.id.message_textView));
    }

    @Test
    public void listRowsComeFromTheStoredUsers() {
        app.getSharedPreferences("react-native", Context.MODE_PRIVATE).edit()
                .putString("users", "[{\"id\":\"1\",\"firstName\":\"Alice\",\"bytes\":2147483648,\"maxBytes\":26843545600,\"isProrated\":true},"
                        + "{\"id\":\"2\",\"firstName\":\"Bob\",\"bytes\":1048576,\"maxBytes\":26843545600,\"isProrated\":false}]")
                .putBoolean("isUnlimited", false).commit();
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(DataUsageWidgetRemoteViewsService.class)
                .onGetViewFactory(new Intent());
        assertEquals(2, factory.getCount());
        View shared = apply(factory.getViewAt(0));
        assertEquals("Alice", ((TextView) shared.findViewById(R.id.item_first_name)).getText().toString());
        assertEquals("2.0GB", ((TextView) shared.findViewById(R.id.item_data_usage)).getText().toString());
        assertEquals(View.GONE, shared.findViewById(R.id.item_data_usage_total).getVisibility());

        app.getSharedPreferences("react-native", Context.MODE_PRIVATE).edit().putBoolean("isUnlimited", true).commit();
        factory.onDataSetChanged();
        View unlimited = apply(factory.getViewAt(1));
        assertEquals("Bob", ((TextView) unlimited.findViewById(R.id.item_first_name)).getText().toString());
        assertEquals("/25.0GB", ((TextView) unlimited.findViewById(R.id.item_data_usage_total)).getText().toString());
        assertEquals(View.VISIBLE, unlimited.findViewById(R.id.item_data_usage_total).getVisibility());
        assertEquals(View.GONE, unlimited.findViewById(R.id.item_prorated_view).getVisibility());
        assertEquals(View.VISIBLE, apply(factory.getViewAt(0)).findViewById(R.id.item_prorated_view).getVisibility());
    }

    private View apply(RemoteViews views) {
        return views.apply(app, new FrameLayout(app));
    }

    @Test
    public void sizesUseBinaryUnitsAtEachBoundary() {
        assertEquals("1023B", Helper.getSize(1023));
        assertEquals("1KB", Helper.getSize(1024));
        assertEquals("1023KB", Helper.getSize(1048575));
        assertEquals("1MB", Helper.getSize(1048576));
        assertEquals("1024MB", Helper.getSize(1073741823));
        assertEquals("1.0GB", Helper.getSize(1073741824));
        assertEquals("1.5GB", Helper.getSize(1610612736));
        assertEquals("1.0TB", Helper.getSize(1099511627776L));
        assertEquals("-5B", Helper.getSize(-5));
    }
}
