/*
 * Checks two start-up paths of the app under Robolectric. A launcher start of MainActivity must
 * build a React context holding both native modules and show the app's component. Pushes delivered
 * to the notification extender service must be stored in the react-native preferences, keyed by
 * notification ID. push() finds the extender by querying the app's own services for the extender
 * action, then starts it with the payload.
 */
package com.velnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ReactContext;
import com.onesignal.NotificationExtenderService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launcherStartShowsTheAppAndCreatesBothModules() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher intent stands for a start from the home screen.
        ReactActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ReactContext reactContext = activity.getReactInstanceManager().getCurrentReactContext();
        // Each module is looked up by class and must report its JavaScript-facing name.
        assertEquals("RNWidgetManager", reactContext.getNativeModule(RNWidgetManager.class).getName());
        assertEquals("RNInviteReferral", reactContext.getNativeModule(RNInviteReferral.class).getName());
        TextView shown = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The first child of the content view shows the text for the registered component named
        // app.
        assertEquals("React Native component: app", shown.getText().toString());
    }

    @Test
    public void receivedPushesAreKeptUnderTheirIds() throws Exception {
        // The first push carries every optional part: a launch URL, extra data with a type, and
        // two action buttons.
        push("{\"notificationID\":\"n1\",\"title\":\"Bill\",\"body\":\"Your bill is ready\","
                + "\"launchURL\":\"https://example.com/bill\",\"additionalData\":{\"type\":\"billing\"},"
                + "\"actionButtons\":[{\"id\":\"pay\",\"text\":\"Pay now\"},{\"id\":\"later\",\"text\":\"Later\"}]}");
        push("{\"notificationID\":\"n2\",\"title\":\"Hello\",\"body\":\"Welcome\"}");

        Context context = RuntimeEnvironment.getApplication();
        // All kept notifications sit in one JSON object stored as a string under the notification
        // key.
        JSONObject kept = new JSONObject(context.getSharedPreferences("react-native", Context.MODE_PRIVATE)
                .getString("notification", null));
        JSONObject first = kept.getJSONObject("n1");
        assertEquals("Bill", first.getString("title"));
        // The type comes from additionalData, the URL from launchURL, and buttonText from the
        // first of the action buttons.
        assertEquals("billing", first.getString("type"));
        assertEquals("https://example.com/bill", first.getString("url"));
        assertEquals("Pay now", first.getString("buttonText"));
        assertNotNull(first.opt("timestamp"));
        JSONObject second = kept.getJSONObject("n2");
        assertEquals("Welcome", second.getString("body"));
        // A push without extra data or buttons stores neither type nor buttonText.
        assertEquals(false, second.has("type") || second.has("buttonText"));
    }

    /** Finds the extender by its action, as the push SDK does, and starts it with the payload. */
    private static void push(String payload) throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent action = new Intent("com.onesignal.NotificationExtender").setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(action, 0);
        // Exactly one service in the app's package may answer the action.
        assertEquals(1, found.size());
        Class<? extends Service> extender = Class.forName(found.get(0).serviceInfo.name).asSubclass(Service.class);
        Intent intent = action.putExtra(NotificationExtenderService.EXTRA_PAYLOAD, payload);
        // Only create and one start command are run; the service is never destroyed here.
        Robolectric.buildService(extender, intent).create().startCommand(0, 1);
    }
}
