/*
 * Gives React Native one host, built with the application instance, whose package list holds the
 * widget-manager and invite-referral packages; getReactNativeHost returns that same host on every
 * call.
 */
package com.velnolor;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the app's native modules with React Native.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // Each getPackages call builds new package objects.
            return Arrays.<ReactPackage>asList(new WidgetManagerPackage(), new InviteReferralPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
