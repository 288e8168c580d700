package com.velnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launcherStartShowsTheAppAndCreatesBothModules() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ReactActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ReactContext reactContext = activity.getReactInstanceManager().getCurrentReactContext();
        assertEquals("RNWidgetManager", reactContext.getNativeModule(RNWidgetManager.class).getName());
        assertEquals("RNInviteReferral", reactContext.getNativeModule(RNInviteReferral.class).getName());
        TextView shown = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("React Native component: app", shown.getText().toString());
    }

    @Test
    public void receivedPushesAreKeptUnderTheirIds() throws Exception {
        push("{\"notificationID\":\"n1\",\"title\":\"Bill\",\"body\":\"Your bill is ready\","
                + "\"launchURL\":\"https://example.com/bill\",\"additionalData\":{\"type\":\"billing\"},"
                + "\"actionButtons\":[{\"id\":\"pay\",\"text\":\"Pay now\"},{\"id\":\"later\",\"text\":\"Later\"}]}");
        push("{\"notificationID\":\"n2\",\"title\":\"Hello\",\"body\":\"Welcome\"}");

        Context context = RuntimeEnvironment.getApplication();
        JSONObject kept = new JSONObject(context.getSharedPreferences("react-native", Context.MODE_PRIVATE)
                .getString("notification", null));
        JSONObject first = kept.getJSONObject("n1");
        assertEquals("Bill", first.getString("title"));
        assertEquals("billing", first.getString("type"));
        assertEquals("https://example.com/bill", first.getString("url"));
        assertEquals("Pay now", first.getString("buttonText"));
        assertNotNull(first.opt("timestamp"));
        JSONObject second = kept.getJSONObject("n2");
        assertEquals("Welcome", second.getString("body"));
        assertEquals(false, second.has("type") || second.has("buttonText"));
    }

    private static void push(String payload) {
        Intent intent = new Intent().putExtra(NotificationExtenderService.EXTRA_PAYLOAD, payload);
        Robolectric.buildService(OneSignalNotificationExtender.class, intent).create().startCommand(0, 1);
    }
}
