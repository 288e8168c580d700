package com.velnolor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The app's start in its host: starts the replacement server, then Robolectric creates
 * MainApplication and launches MainActivity as the launcher does, and this prints what the
 * screen shows. Run by the README's start command (it is not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        StubServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ReactActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ReactContext reactContext = activity.getReactInstanceManager().getCurrentReactContext();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
        System.out.println("== native modules: "
                + reactContext.getNativeModule(RNWidgetManager.class).getName() + ", "
                + reactContext.getNativeModule(RNInviteReferral.class).getName());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
