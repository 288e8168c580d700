/*
 * Registers the RNWidgetManager bridge module with React Native, creating one per React context
 * passed to createNativeModules, and no view managers.
 */
package com.velnolor;

import android.util.Log;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WidgetManagerPackage implements ReactPackage {
	@Override
	public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
		Log.d("DevTrace", "WidgetManagerPackage");
		// The module keeps this context to look up widget IDs later.
		return Arrays.<NativeModule>asList(new RNWidgetManager(reactApplicationContext));
	}

	@Override
	public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
		return Collections.emptyList();
	}
}
