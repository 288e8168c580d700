/*
 * Checks the JSON that getSharingDetails hands back for five campaigns written into the cached
 * campaign file. It covers error types for offline, unknown and auto-login-off cases, fallbacks
 * for missing entries, and share texts built from a cached user. setUp marks the campaign file as
 * just fetched and then writes it, so each test reads the campaigns written here, and share()
 * blocks until the callback fires. It also tests inline_btn and provides write(), which
 * ShareScreenTest uses to replace cached files.
 */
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
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SharingDataClassTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // A fetch made just now keeps IxvoRaApi's start-up fetch from replacing the campaign file.
        prefs.edit().putLong("widgetFetchTime", System.currentTimeMillis()).putBoolean("WidgetFileWritten", true).commit();
        // Campaign 101 allows auto login and 102 does not. 103 lacks shareText because put with
        // null removes the key, 104 uses home form type 1 with no description, and 105 has that
        // form type with a description object.
        write(app, "ir_widget_31416.txt", new JSONObject().put("default_campaign", 101)
                .put("campaigns", new JSONArray().put(campaign(101, "1")).put(campaign(102, "0"))
                        .put(campaign(103, "1").put("shareText", null))
                        .put(campaign(104, "1").put("home_form_type", 1).put("description", null))
                        .put(campaign(105, "1").put("home_form_type", 1).put("description", new JSONObject()
                                .put("home_desc_text", "Save with {referral link}").put("home_simple_banner", "banner")))));
        IxvoRaApi.showShareScreen = true;
    }

    @Test
    public void offlineGivesErrorType8() throws Exception {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("8", share(101, "").getString("ErrorType"));
    }

    @Test
    public void campaignMissingFromCampaignFileGivesErrorType3() throws Exception {
        // Campaign 999 is absent from the written campaign file.
        assertEquals("3", share(999, "").getString("ErrorType"));
    }

    @Test
    public void campaignsMissingPartsStillAnswer() throws Exception {
        // A missing shareText comes back as an empty string rather than as an error.
        assertEquals("", share(103, "").getString("shareText"));
        // Form type 1 without a description is reported as error type 3 when an email is given.
        assertEquals("3", share(104, "zoe@example.com").getString("ErrorType"));
        JSONObject screen = share(105, "").getJSONObject("shareScreenData");
        assertEquals("", screen.getString("heading"));
        // With no user email the placeholder is dropped, leaving only the words before it.
        assertEquals("Save with", screen.getString("description"));
        assertEquals("banner", screen.getString("banner_imageLink"));
    }

    @Test
    public void autoLoginOffGivesErrorType4() throws Exception {
        // Campaign 102's auto_login of 0 gives error type 4 when no user is given.
        assertEquals("4", share(102, "").getString("ErrorType"));
    }

    @Test
    public void cachedUserGivesLinkedShareTexts() throws Exception {
        // A cached user whose campaign 101 stats carry a referral link and a unique code.
        write(app, "ir_user_31416.txt", new JSONObject().put("userID", 1001).put("email", "ann@example.com")
                .put("fname", "Ann").put("referral_code", "ANN1").put("userStats2", new JSONObject().put("101",
                        new JSONObject().put("referral_link", "https://r.example/ann").put("unique_code", "U1"))));
        // The flag and the stored email are set to match the cached file.
        prefs.edit().putBoolean("UserFileWritten", true).putString("email", "ann@example.com").commit();
        JSONObject payload = share(101, "ann@example.com");
        assertEquals("success", payload.getString("Authentication"));
        // The text is the link, a space, then the template with {customer name} replaced by the
        // cached first name.
        assertEquals("https://r.example/ann Ann invites you", payload.getString("shareText"));
        // The SMS text is the same, except that ?r=sms is appended to the link.
        assertEquals("https://r.example/ann?r=sms Ann invites you", payload.getString("sms_shareText"));
    }

    @Test
    public void inlineBtnOpensShareScreenOnlyWhileAllowed() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Started from a real activity so the started intent can be read from its shadow.
        IxvoRaApi.getInstance(host).inline_btn(102);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ShareScreen.class.getName(), started.getComponent().getClassName());
        assertEquals(102, started.getBundleExtra("com.ixvora.sdk.sharescreen.params").getInt("campaignID"));
        // A second call straight after the first starts no activity.
        IxvoRaApi.getInstance(host).inline_btn(102);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    private JSONObject share(int campaignID, String email) {
        final JSONObject[] result = new JSONObject[1];
        // The arguments are the name, the email, an empty third value and the campaign ID. The
        // callback runs later, so the result is polled.
        IxvoRaApi.getInstance(app).getSharingDetails(response -> result[0] = response, "Ann", email, "", campaignID);
        Await.until("share payload", () -> result[0] != null);
        return result[0];
    }

    private static JSONObject campaign(int campaignID, String autoLogin) throws Exception {
        // A base campaign with every entry the tests rely on; auto_login is a string, either 1 or
        // 0.
        return new JSONObject().put("campaignID", campaignID).put("auto_login", autoLogin).put("login_type", 1)
                .put("boxDesc", "Sign in").put("description", "Invite friends").put("shareText", "{customer name} invites you")
                .put("inviteMailSubj", "Join").put("inviteMail", "Mail").put("whatsapp", "WhatsApp");
    }

    static void write(Context app, String fileName, JSONObject json) throws Exception {
        // MODE_PRIVATE replaces any existing file, so this overwrites a cached file with the JSON
        // text in UTF-8.
        try (OutputStream out = app.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
