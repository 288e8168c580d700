package com.velnolor;

import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the IxvoRa bridge module with React Native; the module is built once per
 * React context passed in here.
 */
public class InviteReferralPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        Log.d("DevTrace", "InviteReferralPackage");
        return Arrays.<NativeModule>asList(new RNInviteReferral(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // This package adds no native views.
        return Collections.emptyList();
    }

}
