/*
 * Robolectric tests that drive the SDK against StubServer, started once for the class, and read
 * the results back from the "IxvoRa" prefs, the SDK's internal files and the server's request log.
 * The SDK does its network work on its own threads, so each test polls with Await.until for a
 * pref, callback or request count instead of checking at once. The files are named for bid 31416,
 * and several tests use the cached campaign data, whose second campaign is 102.
 */
package com.ixvora.ixvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;

import com.velnolor.Await;
import com.velnolor.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** The SDK's start-up fetch, thank-you message, popup and Intent-mode panel against the service. */
@RunWith(RobolectricTestRunner.class)
public class ReferralTest {
    /**
     * Request-log entries, compared with Collections.frequency to count calls to each endpoint.
     */
    private static final String WIDGET_FETCH = "GET www.ref-r.com /campaign/mobile_app/widgetDetails";
    private static final String TRACK_INVITE = "POST www.ref-r.com /campaign/mobile_app/trackInvite";
    private Context app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
    }

    @Test
    public void campaignDataIsFetchedOnceAndKept() throws Exception {
        IxvoRaApi api = IxvoRaApi.getInstance(app);
        // The fetch thread sets WidgetFileWritten only after the file is written, so this waits
        // for the file itself.
        Await.until("campaign data", () -> prefs.getBoolean("WidgetFileWritten", false));
        JSONObject kept = api.getFileDetails("ir_widget_31416.txt");
        assertEquals(101, kept.getInt("default_campaign"));
        assertEquals(102, kept.getJSONArray("campaigns").getJSONObject(1).getInt("campaignID"));

        // Same application context, so both calls below return the same instance; the stored fetch
        // time is within the hour, so neither may fetch again.
        int fetches = Collections.frequency(StubServer.requests(), WIDGET_FETCH);
        IxvoRaApi.getInstance(app);
        IxvoRaApi.getInstance(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Gives a wrongly started fetch thread time to reach the server before counting.
        Thread.sleep(300);
        assertEquals(fetches, Collections.frequency(StubServer.requests(), WIDGET_FETCH));
    }

    @Test
    public void campaignDataIsFetchedOnceTheNetworkIsBack() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        // Offline, fetchCampaignDataIfDue returns without setting fetching, so the next
        // getInstance, once online, returns the same instance and starts the fetch.
        network.setActiveNetworkInfo(null);
        IxvoRaApi api = IxvoRaApi.getInstance(app);
        network.setActiveNetworkInfo(online);
        assertEquals(api, IxvoRaApi.getInstance(app));
        Await.until("campaign data", () -> prefs.getBoolean("WidgetFileWritten", false));
        assertEquals(101, api.getFileDetails("ir_widget_31416.txt").optInt("default_campaign"));
    }

    @Test
    public void thankYouMessageIsKeptForAKnownReferrer() {
        JSONObject[] user = new JSONObject[1];
        IxvoRaApi api = IxvoRaApi.getInstance(app);
        // The listener is set only after the call; it is read when the main-thread post runs. Null
        // subscriptionID and customValues are sent as empty.
        api.userDetails("Tina", "tina@example.com", "5552001", 101, null, null);
        api.userDetailListener(response -> user[0] = response);
        Await.until("registration", () -> user[0] != null);

        // The referral code of the user just registered is stored as the referrer, so the message
        // names Tina.
        prefs.edit().putString("referrer", user[0].optString("referral_code")).commit();
        new ThankYouMsgAsync(prefs, app).startAsync();
        Await.until("thank-you message", () -> prefs.contains("thankYouMessage"));
        assertEquals("Thank you for joining on Tina's invitation!", prefs.getString("thankYouMessage", null));
    }

    @Test
    public void termsPopupShowsTheCampaignsTerms() throws Exception {
        // showPopup builds on getActivity, so the host activity is passed to getInstance first.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        IxvoRaApi api = IxvoRaApi.getInstance(host);
        api.showPopup("tnc", 102);
        Await.until("popup", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's content view holds the WebView as its first child; the expected terms are
        // those of the second cached campaign, 102.
        WebView web = (WebView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        String tnc = api.getFileDetails("ir_widget_31416.txt").getJSONArray("campaigns").getJSONObject(1).getString("tnc");
        assertEquals(tnc, shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void intentModePanelIsHandedBackAndSharesFromTheHost() throws Exception {
        // The installed apps are the ones the panel must offer, alongside More.
        for (String app : new String[] {"com.whatsapp", "com.twitter.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(this.app.getPackageManager()).installPackage(info);
        }
        // The cached user the panel's loader registers; the user file checked below carries this
        // email.
        prefs.edit().putString("email", "paul@example.com").putString("fname", "Paul").commit();
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        View[] panel = new View[1];
        // The callback is kept statically by IxvoRaApi and stores the panel it receives.
        IxvoRaApi.getInstance(host).getSharingView(101, view -> panel[0] = view);
        Await.until("panel", () -> panel[0] != null);
        List<String> labels = new ArrayList<>();
        collectTexts(panel[0], labels);
        assertTrue(labels.toString(), labels.containsAll(List.of("WhatsApp", "Twitter", "More")));
        // the loader writes the user file, then hands the details to the panel and finishes
        Await.until("user details", () -> prefs.getBoolean("UserFileWritten", false) && !LoaderManager.getInstance(host).hasRunningLoaders());
        JSONObject user = IxvoRaApi.getInstance(host).getFileDetails("ir_user_31416.txt");
        assertEquals("paul@example.com", user.optString("email"));

        // Counted before the click, so only the invite the click records is awaited.
        int invites = Collections.frequency(StubServer.requests(), TRACK_INVITE);
        View whatsapp = ShareScreenTest.find(panel[0], "WhatsApp");
        ((ViewGroup) whatsapp.getParent()).getChildAt(0).performClick();
        // The click starts a chooser from the host activity that wraps the send intent.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        JSONObject stats = user.getJSONObject("userStats2").getJSONObject("101");
        String link = stats.getString("referral_link");
        // Expected text: the first campaign's whatsapp template with both placeholders filled,
        // then a newline, the link and ?r=wa.
        String text = IxvoRaApi.getInstance(host).getFileDetails("ir_widget_31416.txt").getJSONArray("campaigns").getJSONObject(0)
                .getString("whatsapp").replace("{referral link}", link).replace("{unique code}", stats.getString("unique_code"));
        assertEquals(text + "\n" + link + "?r=wa", send.getStringExtra(Intent.EXTRA_TEXT));
        // trackInvite posts from its own thread, so the count is polled until it grows.
        Await.until("invite recorded", () -> Collections.frequency(StubServer.requests(), TRACK_INVITE) > invites);
    }

    /**
     * Collects every TextView's text depth first, hidden ones included.
     */
    private static void collectTexts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
