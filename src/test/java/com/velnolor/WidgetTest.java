/*
 * Exercises the data-usage home-screen widget end to end under Robolectric against the stub
 * server. place() adds a small or large widget with size options. update() and draw() run the
 * provider's update and then the service it starts, which fetches usage for the signed-in customer
 * and draws every widget passed. Sign-in comes from FirebaseAuth and the customer ID from the
 * react-native preferences. Those preferences also hold the cached response, the users list and
 * the isUnlimited flag that the list service's factory reads. The last test pins the byte
 * formatting shown in the texts.
 */
package com.velnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.auth.ExpiredTokenUser;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application app;
    private AppWidgetManager manager;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        // Each test starts signed out so that a sign-in from an earlier test doesn't carry over.
        FirebaseAuth.getInstance().signOut();
    }

    /** Places a widget of the given size in dp; 110 x 110 is small, 300 x 200 large. */
    private int place(int widthDp, int heightDp) {
        // Every widget uses the same provider and layout; only the size options differ.
        int id = shadowOf(manager).createWidget(DataUsageSmall.class, R.layout.data_usage_message);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthDp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp);
        manager.updateAppWidgetOptions(id, options);
        return id;
    }

    /** The home screen's update: DataUsageSmall starts the service, which draws. */
    private DataUsageUpdateService update(int... ids) {
        // Calls onUpdate on a new provider directly, as the home screen would, with the given
        // widget IDs.
        return draw(() -> new DataUsageSmall().onUpdate(app, manager, ids));
    }

    /** Runs the service that the trigger starts, as Android would. */
    private DataUsageUpdateService draw(Runnable trigger) {
        while (shadowOf(app).getNextStartedService() != null) {
            // drop the starts that placing the widgets made
        }
        trigger.run();
        // The first start queued after the trigger belongs to the trigger, because the queue was
        // emptied above.
        Intent start = shadowOf(app).getNextStartedService();
        // The service is built and given one start command, which is where it draws. The returned
        // instance lets tests inspect it.
        return Robolectric.buildService(DataUsageUpdateService.class, start).create().startCommand(0, 1).get();
    }

    private void signInWithLine(String customerId) {
        // Signs in and stores the line's customer ID in the react-native preferences that the
        // widget code reads.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("alice@example.com", "secret");
        prefs().edit().putString("customer-id", customerId).commit();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("react-native", Context.MODE_PRIVATE);
    }

    private View view(int widgetId, int viewId) {
        return shadowOf(manager).getViewFor(widgetId).findViewById(viewId);
    }

    private String text(int widgetId, int viewId) {
        View view = view(widgetId, viewId);
        // Returns null when the view is absent, so polling before the matching layout is drawn
        // doesn't throw.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    @Test
    public void nobodySignedInAsksToSignIn() {
        int small = place(110, 110);
        int large = place(300, 200);
        // Both sizes are drawn in one update and, with nobody signed in, both show the same
        // prompt.
        update(small, large);
        assertEquals("Sign in to view data usage details.", text(small, R.id.message_textView));
        assertEquals("Sign in to view data usage details.", text(large, R.id.message_textView));
    }

    @Test
    public void sharedPlanShowsGroupUsageDatesAndRows() {
        signInWithLine("5550001");
        int small = place(110, 110);
        int large = place(300, 200);
        update(small, large);
        // Drawing finishes after the fetch, so both sizes are polled.
        Await.until("usage", () -> "3.5GB".equals(text(small, R.id.used_data))
                && "3.5GB".equals(text(large, R.id.used_data)));
        assertEquals("of 10.0GB", text(small, R.id.total_data));
        assertEquals("Dec 01 - Dec 31", text(small, R.id.date_view));
        assertEquals(View.VISIBLE, view(small, R.id.prorated_view).getVisibility());
        assertEquals("3.5GB", text(large, R.id.used_data));
        assertEquals("Dec 01 - Dec 31", text(large, R.id.date_view));
        // 3.5GB used of 10.0GB is 35 percent.
        assertEquals(35, ((ProgressBar) view(large, R.id.data_progress)).getProgress());
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(DataUsageWidgetRemoteViewsService.class)
                .onGetViewFactory(new Intent());
        // The list factory reads the users stored by the update, here three of them; the third
        // row's first name is checked.
        assertEquals(3, rows.getCount());
        assertEquals("Carol", ((TextView) apply(rows.getViewAt(2)).findViewById(R.id.item_first_name)).getText().toString());
    }

    @Test
    public void unlimitedPlanShowsOwnLineWhenSmallAndTheListWhenLarge() {
        signInWithLine("5560002");
        int small = place(110, 110);
        int large = place(300, 200);
        update(small, large);
        // The large widget's shared view is polled for because it only exists once drawn.
        Await.until("usage", () -> "12.0GB".equals(text(small, R.id.used_data))
                && view(large, R.id.shared_view) != null);
        assertEquals("of 25.0GB", text(small, R.id.total_data));
        // On an unlimited plan, the large widget hides both the shared view and the progress bar.
        assertEquals(View.GONE, view(large, R.id.shared_view).getVisibility());
        assertEquals(View.GONE, view(large, R.id.data_progress).getVisibility());
        // The update stores the plan type for the list factory.
        assertEquals(true, prefs().getBoolean("isUnlimited", false));
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(DataUsageWidgetRemoteViewsService.class)
                .onGetViewFactory(new Intent());
        assertEquals(2, rows.getCount());
        // Rows on an unlimited plan show each user's own total.
        assertEquals("/25.0GB", ((TextView) apply(rows.getViewAt(0)).findViewById(R.id.item_data_usage_total)).getText().toString());
    }

    @Test
    public void newEndpointYesReachesTheOtherHost() {
        signInWithLine("5550002");
        // With newEndpoint set to yes, the request goes to the other usage host, as the server's
        // request log shows.
        prefs().edit().putString("newEndpoint", "yes").commit();
        int small = place(110, 110);
        update(small);
        Await.until("usage", () -> "3.5GB".equals(text(small, R.id.used_data)));
        assertTrue(StubServer.requests().contains("GET usage-new.api.example /cdrsvc/v0/cdr/data/usage/overall/customer/5550002"));
    }

    @Test
    public void deactivatedLineAsksToReactivate() {
        signInWithLine("5550003");
        int small = place(110, 110);
        update(small);
        Await.until("message", () -> "Re-activate your line to view data usage details."
                .equals(text(small, R.id.message_textView)));
    }

    @Test
    public void cachedResponseIsDrawnFirstAndAnErrorClearsIt() {
        // The cached response shows 1048576 bytes used out of 10737418240, that is 1MB of 10GB.
        String cached = "{\"status\":\"SUCCESS\",\"data\":{\"startDate\":\"2026-11-01T00:00:00.000+0000\","
                + "\"endDate\":\"2026-11-30T23:59:59.000+0000\",\"users\":[],"
                + "\"group\":{\"bytes\":1048576,\"maxBytes\":10737418240,\"isProrated\":false}}}";
        signInWithLine("5550001");
        prefs().edit().putString("response", cached).commit();
        int small = place(110, 110);
        update(small);
        // These are checked right after update(), before any wait, so the cached response is the
        // one drawn first.
        assertEquals("1MB", text(small, R.id.used_data));
        assertEquals("Nov 01 - Nov 30", text(small, R.id.date_view));
        Await.until("fresh usage", () -> "3.5GB".equals(text(small, R.id.used_data)));
        // The fresh answer of 3758096384 bytes, which is 3.5 × 1073741824, replaces the cache.
        assertTrue(prefs().getString("response", "").contains("\"bytes\":3758096384"));

        // The server has no usage for this customer ID; after the resulting message, the cached
        // response must be gone.
        prefs().edit().putString("customer-id", "9999999").commit();
        update(small);
        Await.until("message", () -> "Activate your line to view data usage details."
                .equals(text(small, R.id.message_textView)));
        assertFalse(prefs().contains("response"));
    }

    @Test
    public void tokenFailureEndsTheService() {
        // Signs in a user whose token request fails, after which the service must stop itself.
        ExpiredTokenUser.signIn();
        prefs().edit().putString("customer-id", "5550001").commit();
        DataUsageUpdateService service = update(place(110, 110));
        Await.until("service stopped", () -> shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void refreshWidgetFromJavaScriptRedrawsEveryPlacedWidget() {
        int first = place(110, 110);
        int second = place(300, 200);
        // refreshWidget from the JavaScript module starts the same service, which draws every
        // placed widget.
        draw(() -> new RNWidgetManager(new ReactApplicationContext(app)).refreshWidget());
        assertEquals("Sign in to view data usage details.", text(first, R.id.message_textView));
        assertEquals("Sign in to view data usage details.", text(second, R.id.message_textView));
    }

    @Test
    public void listRowsComeFromTheStoredUsers() {
        // Two stored users: 2147483648 bytes is 2 GiB and 26843545600 is 25 GiB. The plan is not
        // unlimited.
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
        // When the plan is not unlimited, the per-user total is hidden.
        assertEquals(View.GONE, shared.findViewById(R.id.item_data_usage_total).getVisibility());

        app.getSharedPreferences("react-native", Context.MODE_PRIVATE).edit().putBoolean("isUnlimited", true).commit();
        // After the flag changes, onDataSetChanged makes the factory read the preferences again.
        factory.onDataSetChanged();
        View unlimited = apply(factory.getViewAt(1));
        assertEquals("Bob", ((TextView) unlimited.findViewById(R.id.item_first_name)).getText().toString());
        // On an unlimited plan the total is shown with a leading slash: 26843545600 bytes gives
        // /25.0GB.
        assertEquals("/25.0GB", ((TextView) unlimited.findViewById(R.id.item_data_usage_total)).getText().toString());
        assertEquals(View.VISIBLE, unlimited.findViewById(R.id.item_data_usage_total).getVisibility());
        // The prorated marker follows each user's isProrated flag: it is hidden for the second
        // user and shown for the first.
        assertEquals(View.GONE, unlimited.findViewById(R.id.item_prorated_view).getVisibility());
        assertEquals(View.VISIBLE, apply(factory.getViewAt(0)).findViewById(R.id.item_prorated_view).getVisibility());
    }

    private View apply(RemoteViews views) {
        // Applying into a detached FrameLayout gives real views whose text and visibility can be
        // read.
        return views.apply(app, new FrameLayout(app));
    }

    @Test
    public void sizesUseBinaryUnitsAtEachBoundary() {
        // Below 1024 the count is printed in bytes.
        assertEquals("1023B", Helper.getSize(1023));
        assertEquals("1KB", Helper.getSize(1024));
        // 1048575 bytes, one byte under 1 MiB, still shows 1023KB.
        assertEquals("1023KB", Helper.getSize(1048575));
        assertEquals("1MB", Helper.getSize(1048576));
        // 1073741823 bytes, one byte under 1 GiB, shows 1024MB.
        assertEquals("1024MB", Helper.getSize(1073741823));
        // From 1 GiB on, one decimal place is shown; 1610612736 is 1.5 × 1073741824.
        assertEquals("1.0GB", Helper.getSize(1073741824));
        assertEquals("1.5GB", Helper.getSize(1610612736));
        // 2^40 bytes switches the unit to TB.
        assertEquals("1.0TB", Helper.getSize(1099511627776L));
        // A negative size is printed in bytes.
        assertEquals("-5B", Helper.getSize(-5));
    }
}
