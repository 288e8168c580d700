// Stand-in for React Native's ReactActivity: starts the application's React instance, which
// creates the native modules, and shows a plain view naming the JavaScript component that React
// Native would render there (the JavaScript app is not in this repository).
package com.facebook.react;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {

    protected String getMainComponentName() {
        return null;
    }

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) getApplication()).getReactNativeHost();
    }

    public ReactInstanceManager getReactInstanceManager() {
        return getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getReactInstanceManager();
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        view.setText("React Native component: " + getMainComponentName());
        setContentView(view);
    }
}
