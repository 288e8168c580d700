/*
 * Drives the share screen and the Intent-mode panel under Robolectric against the stub server. It
 * checks what each one shows, copies, starts and records, and how each reacts when campaign or
 * user data lacks entries. Before every test, setUp waits for the campaign file flag in the SDK's
 * preferences. Each test then opens the screen for campaign 101 through open() and polls the view
 * tree with find() and Await.until, because fetches finish on other threads. register() goes
 * through the SDK's user call so the user file is cached before a screen reads it, and
 * SharingDataClassTest.write replaces cached files to set up incomplete data.
 */
package com.ixvora.ixvora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Locale;

import stubserver.StubServer;

/**
 * ShareScreen against the replacement service: loader fetch, copy, sections, share tap, contact sync,
 * and how it and the Intent-mode panel meet incomplete campaign and user data.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
    private Context app;
    /**
     * The tests read the SDK's file-written flags here and seed the user's email, name and mobile.
     */
    private SharedPreferences prefs;
    private IxvoRaApi api;

    @BeforeClass
    public static void startServer() {
        // The server is started once for the whole class, so its request log can already hold
        // requests from earlier tests.
        StubServer.start();
    }

    @Before
    public void setUp() {
        // This flag is static, so it is set again before every test rather than relying on what an
        // earlier test left.
        IxvoRaApi.showShareScreen = true;
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
        api = IxvoRaApi.getInstance(app);
        // Opening the screen before the campaign file is written would leave it nothing to read.
        // This polls the flag for up to 20 seconds.
        Await.until("campaign data", () -> prefs.getBoolean("WidgetFileWritten", false));
    }

    @Test
    public void loaderFetchedUserShowsCodeCopiesItAndTogglesSections() throws Exception {
        // The user is seeded in preferences only, with no cached user file, so the screen's loader
        // has to fetch the user itself.
        prefs.edit().putString("email", "sara@example.com").putString("fname", "Sara").putString("mobile", "5553001").commit();
        Activity screen = open();
        // The Copy label is polled for because the fetch ends on another thread.
        Await.until("referral code", () -> find(screen, "Copy") != null);
        TextView copy = find(screen, "Copy");
        // The code is read from the first child of the Copy button's parent, which is the row
        // showing the code next to the button.
        String code = ((TextView) ((ViewGroup) copy.getParent()).getChildAt(0)).getText().toString();
        // The user file written by the fetch is the reference for the code shown.
        JSONObject user = api.getFileDetails("ir_user_31416.txt");
        assertEquals(user.getString("referral_code"), code);

        // Copying must put the same code on the clipboard and show the confirmation toast.
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Referral code copied to Clipboard!!", ShadowToast.getTextOfLatestToast());

        // A fresh user has all three counts at zero, both in the cached stats HTML and in the
        // section the screen loads.
        String stats = user.getJSONObject("userStats2").getJSONObject("101").getString("referral_stats");
        assertEquals("<p>Invites shared: 0</p><p>Contacts synced: 0</p><p>Events tracked: 0</p>", stats);
        assertToggles(screen, "My referrals statistics", stats);
        // The terms section must load the first campaign's tnc HTML unchanged.
        String tnc = api.getFileDetails("ir_widget_31416.txt").getJSONArray("campaigns").getJSONObject(0).getString("tnc");
        assertToggles(screen, "Terms & conditions", tnc);
    }

    @Test
    public void whatsappTapOpensChooserAndIsRecorded() throws Exception {
        // Both packages are installed in the shadow package manager so the screen can find their
        // apps; the test then waits for the matching share button.
        for (String pkg : new String[] {"com.whatsapp", "com.twitter.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        JSONObject user = register("omar@example.com", "Omar");
        Activity screen = open();
        Await.until("share buttons", () -> find(screen, "WhatsApp") != null);
        String trackInvite = "POST www.ref-r.com /campaign/mobile_app/trackInvite";
        // This is the baseline count of invite-tracking requests. The log spans the whole class,
        // so the wait below looks for a rise above this number rather than for any such entry.
        int invites = Collections.frequency(StubServer.requests(), trackInvite);
        ((ViewGroup) find(screen, "WhatsApp").getParent()).getChildAt(0).performClick();

        // Tapping the icon, the first child of the label's parent, must start a chooser that wraps
        // a send intent aimed at that one package.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        JSONObject stats = user.getJSONObject("userStats2").getJSONObject("101");
        String link = stats.getString("referral_link");
        // The expected text is the campaign template with {referral link} and {unique code} filled
        // from campaign 101's stats, then a newline, then the link with ?r=wa appended.
        String whatsapp = api.getFileDetails("ir_widget_31416.txt").getJSONArray("campaigns").getJSONObject(0).getString("whatsapp")
                .replace("{referral link}", link).replace("{unique code}", stats.getString("unique_code"));
        assertEquals(whatsapp + "\n" + link + "?r=wa", send.getStringExtra(Intent.EXTRA_TEXT));

        // The invite is recorded asynchronously after the tap.
        Await.until("invite recorded", () -> Collections.frequency(StubServer.requests(), trackInvite) > invites);
        // Registering again fetches the user's stats anew, and the shared-invite count must have
        // gone from 0 to 1.
        String after = register("omar@example.com", "Omar").getJSONObject("userStats2").getJSONObject("101").getString("referral_stats");
        assertTrue(after, after.contains("Invites shared: 1"));
    }

    @Test
    public void contactSyncUpdatesTheStatsShown() {
        register("nina@example.com", "Nina");
        Activity screen = open();
        Await.until("stats row", () -> find(screen, "My referrals statistics") != null);
        assertToggles(screen, "My referrals statistics", "<p>Invites shared: 0</p><p>Contacts synced: 0</p><p>Events tracked: 0</p>");

        // Two contacts are synced for campaign 101 while the screen stays open.
        api.syncContacts("[{\"name\":\"Ann\",\"mobile\":\"5554001\"},{\"name\":\"Ben\",\"mobile\":\"5554002\"}]", 101);
        // The toast marks the end of the sync request.
        Await.until("sync toast", () -> "Contact Sync Successful".equals(ShadowToast.getTextOfLatestToast()));
        ((View) find(screen, "My referrals statistics").getParent()).performClick();
        // The tap above opens the section again, and its most recently loaded HTML must now count
        // both contacts.
        String shown = shadowOf(section(screen, "My referrals statistics")).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("Contacts synced: 2"));
    }

    @Test
    public void campaignLackingAnEntryClosesTheScreenAndThePanelShowsTheError() throws Exception {
        JSONObject widget = api.getFileDetails("ir_widget_31416.txt");
        // org.json's put with a null value removes the key, so the first campaign loses its tnc
        // and mail subject entries.
        widget.getJSONArray("campaigns").getJSONObject(0).put("tnc", null).put("inviteMailSubj", null);
        // This overwrites the cached campaign file that the screen and the panel read.
        SharingDataClassTest.write(app, "ir_widget_31416.txt", widget);
        prefs.edit().putString("email", "kim@example.com").putString("fname", "Kim").commit();
        Activity screen = open();
        // With those entries gone, the screen finishes itself instead of staying open.
        Await.until("screen closed", screen::isFinishing);

        // The panel built from the same file reports the problem as a toast.
        openPanel();
        Await.until("error toast", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cachedStatsWithoutLinkCloseScreenAndHostWithTheErrorToast() throws Exception {
        JSONObject user = register("lena@example.com", "Lena");
        // Only the link is removed, so the rest of the cached user file stays usable.
        user.getJSONObject("userStats2").getJSONObject("101").remove("referral_link");
        SharingDataClassTest.write(app, "ir_user_31416.txt", user);
        Activity screen = open();
        // The screen must both finish and show the error toast.
        Await.until("screen closed", () -> screen.isFinishing() && "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));

        // This clears the last toast so the wait below can only be met by a toast that the panel
        // shows.
        ShadowToast.reset();
        MainActivity host = openPanel();
        // Here the host activity itself finishes, along with the error toast.
        Await.until("host closed", () -> host.isFinishing() && "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lostUserFileIsFetchedAgain() {
        // The file flag is set to true, so later only the file itself goes missing while the flag
        // still claims it.
        prefs.edit().putString("email", "ivan@example.com").putString("fname", "Ivan").putBoolean("UserFileWritten", true).commit();
        Activity screen = open();
        Await.until("referral code", () -> find(screen, "Copy") != null);

        // Deleting the file while the flag stays true is the case under test: the panel must fetch
        // the user and write the file again.
        app.deleteFile("ir_user_31416.txt");
        openPanel();
        Await.until("user file", () -> app.getFileStreamPath("ir_user_31416.txt").exists());
    }

    @Test
    public void rgbaColourReadsTheSameInCommaLocales() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the colour must still parse the same way
        // there.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Alpha comes first: 0.5 × 255 = 127.5, reported as 127, followed by red 255, green
            // 128 and blue 0.
            assertArrayEquals(new int[] {127, 255, 128, 0}, new IRUtils(app).rgba_calculate("rgba(255,128,0,0.5)"));
        } finally {
            // The default locale is JVM-wide, so it is restored even when the assertion fails.
            Locale.setDefault(locale);
        }
    }

    /**
     * Starts ShareScreen for campaign 101, with its parameters bundled under the SDK's extra key,
     * and runs it through its full start-up via setup().
     */
    private Activity open() {
        Bundle params = new Bundle();
        params.putInt("campaignID", 101);
        Intent intent = new Intent(app, ShareScreen.class).putExtra("com.ixvora.sdk.sharescreen.params", params);
        return Robolectric.buildActivity(ShareScreen.class, intent).setup().get();
    }

    /** Builds the Intent-mode panel for campaign 101 on a new host activity, which it returns. */
    private static MainActivity openPanel() {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The callback ignores the view; the tests look only at toasts, whether the host is
        // finishing, and the files written.
        IxvoRaApi.getInstance(host).getSharingView(101, view -> { });
        return host;
    }

    /** Registers the user through the SDK, which caches the user file, and returns the answer. */
    private JSONObject register(String email, String name) {
        // A one-slot array lets the listener lambda store the answer.
        JSONObject[] user = new JSONObject[1];
        api.userDetailListener(response -> user[0] = response);
        api.userDetails(name, email, "", 101, null, null);
        // Waiting for the flag as well ensures the user file is on disk before a screen reads it.
        Await.until("user details", () -> user[0] != null && prefs.getBoolean("UserFileWritten", false));
        return user[0];
    }

    /** Taps the section row: its WebView opens with the HTML, a second tap closes it. */
    private static void assertToggles(Activity screen, String row, String html) {
        WebView web = section(screen, row);
        // Each section starts collapsed.
        assertEquals(View.GONE, web.getVisibility());
        ((View) find(screen, row).getParent()).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);
        ((View) find(screen, row).getParent()).performClick();
        assertEquals(View.GONE, web.getVisibility());
    }

    /** The row's TextView sits in the row, whose parent holds the row and the WebView's layout. */
    private static WebView section(Activity screen, String row) {
        ViewGroup main = (ViewGroup) find(screen, row).getParent().getParent();
        // Child 1 of that parent is the layout whose first child is the WebView.
        return (WebView) ((ViewGroup) main.getChildAt(1)).getChildAt(0);
    }

    private static TextView find(Activity screen, String text) {
        // The search covers the whole window, starting from its decor view.
        return find(screen.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth-first in child order and returns the first TextView whose text equals the
     * given text exactly. It returns null if none does, which lets the waits poll without
     * throwing.
     */
    static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
