/*
 * Calls the React Native module RNInviteReferral as JavaScript would, against the stub server. The
 * outcome is read through Answer, which records what a promise resolves or rejects with. The tests
 * cover login refusal and acceptance, share details, tracking reaching the server, and startVC.
 * startVC launches InviteActivity, which starts the share screen once and finishes when it comes
 * back to the front.
 */
package com.velnolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.ixvora.ixvora.IxvoRaApi;
import com.ixvora.ixvora.ShareScreen;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

/** The JavaScript app's calls on the modules that MainApplication registers. */
@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private Application app;
    private RNInviteReferral module;

    /** What JavaScript would receive. */
    static class Answer implements Promise {
        Object value;
        String rejectCode;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            rejectCode = code;
        }
    }

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The module is built on the test application's context, as the React bridge would create
        // it.
        module = new RNInviteReferral(new ReactApplicationContext(app));
        // Both static flags are set before each test rather than left to whatever an earlier test
        // set.
        RNInviteReferral.isLoginSuccess = false;
        IxvoRaApi.showShareScreen = true;
    }

    @Test
    public void loginResolvesSuccessAndRejectsARefusedUser() {
        Answer refused = new Answer();
        // An empty email is refused with the code Invalid user details.
        module.login("", "Nobody", "", "101", refused);
        Await.until("refusal", () -> refused.rejectCode != null);
        assertEquals("Invalid user details", refused.rejectCode);

        Answer accepted = new Answer();
        module.login("lena@example.com", "Lena", "5551001", "101", accepted);
        Await.until("login", () -> accepted.value != null);
        // A valid user resolves with the string success.
        assertEquals("success", accepted.value);
    }

    @Test
    public void shareDetailsResolvesTheUsersCodeAndLink() {
        Answer answer = new Answer();
        module.shareDetails("max@example.com", "Max", "5551002", "102", answer);
        Await.until("share details", () -> answer.value != null);
        WritableMap details = (WritableMap) answer.value;
        String code = details.getString("unique_code");
        // The unique code is the name in capitals, then digits, then a dash and the campaign ID.
        assertTrue(code, code.matches("MAX\\d+-102"));
        // The link ends in the code without its last four characters, the -102 suffix: for
        // MAX123-102 the link ends in /c/102/MAX123.
        assertEquals("https://www.ref-r.com/c/102/" + code.substring(0, code.length() - 4), details.getString("referral_link"));
    }

    @Test
    public void trackIsRecordedByTheService() {
        module.track("lena@example.com", "Lena", "5551001", "101", "purchase", "");
        // The call returns nothing, so the test waits for the tracking POST to appear in the
        // server's log.
        Await.until("tracking", () -> StubServer.requests().contains("POST www.ref-r.com /campaign/mobile_app/tracking"));
    }

    @Test
    public void startVcOpensTheShareScreenOnceAndClosesOnReturn() {
        module.startVC("lena@example.com", "Lena", "5551001", "101");
        // startVC starts InviteActivity from the application context.
        Intent invite = shadowOf(app).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
        ActivityController<InviteActivity> controller = Robolectric.buildActivity(InviteActivity.class, invite).setup();
        // Idling the main looper for 5 ms lets InviteActivity start the share screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        Intent share = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ShareScreen.class.getName(), share.getComponent().getClassName());
        assertEquals(101, share.getBundleExtra("com.ixvora.sdk.sharescreen.params").getInt("campaignID"));

        // Pausing and resuming InviteActivity, as when the share screen closes, makes it finish
        // without opening the screen a second time.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        assertTrue(controller.get().isFinishing());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
