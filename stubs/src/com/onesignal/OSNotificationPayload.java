// Stand-in for OneSignal's OSNotificationPayload: the fields of a received push that the app reads.
package com.onesignal;

import org.json.JSONObject;

import java.util.List;

public class OSNotificationPayload {
    public String notificationID;
    public String title;
    public String body;
    public JSONObject additionalData;
    public String launchURL;
    public List<ActionButton> actionButtons;

    public static class ActionButton {
        public String id;
        public String text;
        public String icon;
    }
}
