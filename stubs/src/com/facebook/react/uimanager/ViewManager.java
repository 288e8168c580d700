// Stand-in for React Native's ViewManager: a native view type; this app's packages add none.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
