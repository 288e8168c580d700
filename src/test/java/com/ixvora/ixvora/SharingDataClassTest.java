package com.ixvora.ixvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import com.velnolor.Await;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharingDataClassTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        // A fetch made just now keeps IxvoRaApi's start-up fetch from replacing the campaign file.
        prefs.edit().putLong("widgetFetchTime", System.currentTimeMillis()).putBoolean("WidgetFileWritten", true).commit();
        write("ir_widget_31416.txt", new JSONObject().put("default_campaign", 101)
                .put("campaigns", new JSONArray().put(campaign(101, "1")).put(campaign(102, "0"))));
        IxvoRaApi.showShareScreen = true;
    }

    @Test
    public void offlineGivesErrorType8() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("8", share(101, "").getString("ErrorType"));
    }

    @Test
    public void campaignMissingFromCampaignFileGivesErrorType3() throws Exception {
        assertEquals("3", share(999, "").getString("ErrorType"));
    }

    @Test
    public void autoLoginOffGivesErrorType4() throws Exception {
        assertEquals("4", share(102, "").getString("ErrorType"));
    }

    @Test
    public void cachedUserGivesLinkedShareTexts() throws Exception {
        write("ir_user_31416.txt", new JSONObject().put("userID", 1001).put("email", "ann@example.com")
                .put("fname", "Ann").put("referral_code", "ANN1").put("userStats2", new JSONObject().put("101",
                        new JSONObject().put("referral_link", "https://r.example/ann").put("unique_code", "U1"))));
        prefs.edit().putBoolean("UserFileWritten", true).putString("email", "ann@example.com").commit();
        JSONObject payload = share(101, "ann@example.com");
        assertEquals("success", payload.getString("Authentication"));
        assertEquals("https://r.example/ann Ann invites you", payload.getString("shareText"));
        assertEquals("https://r.example/ann?r=sms Ann invites you", payload.getString("sms_shareText"));
    }

    @Test
    public void inlineBtnOpensShareScreenOnlyWhileAllowed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IxvoRaApi.getInstance(host).inline_btn(102);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ShareScreen.class.getName(), started.getComponent().getClassName());
        assertEquals(102, started.getBundleExtra("com.ixvora.sdk.sharescreen.params").getInt("campaignID"));
        IxvoRaApi.getInstance(host).inline_btn(102);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    private JSONObject share(int campaignID, String email) {
        final JSONObject[] result = new JSONObject[1];
        IxvoRaApi.getInstance(app).getSharingDetails(response -> result[0] = response, "Ann", email, "", campaignID);
        Await.until("share payload", () -> result[0] != null);
        return result[0];
    }

    private static JSONObject campaign(int campaignID, String autoLogin) throws Exception {
        return new JSONObject().put("campaignID", campaignID).put("auto_login", autoLogin).put("login_type", 1)
                .put("boxDesc", "Sign in").put("description", "Invite friends").put("shareText", "{customer name} invites you")
                .put("inviteMailSubj", "Join").put("inviteMail", "Mail").put("whatsapp", "WhatsApp");
    }

    private void write(String fileName, JSONObject json) throws Exception {
        try (OutputStream out = app.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
