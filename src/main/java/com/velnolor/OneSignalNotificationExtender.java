/*
 * Records each incoming OneSignal notification in a JSON map stored as one string in the
 * "react-native" shared preferences. The stored string is parsed, the new entry is added under its
 * notification ID, and the whole map is written back. Returning false leaves OneSignal to display
 * the notification as usual.
 */
package com.velnolor;

import android.content.Context;
import android.content.SharedPreferences;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalNotificationExtender extends NotificationExtenderService {
    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        String title = receivedResult.payload.title;
        String body = receivedResult.payload.body;
        // additionalData is absent when the notification carries no custom data
        Object type = receivedResult.payload.additionalData != null ? receivedResult.payload.additionalData.opt("type") : null;
        String notificationID = receivedResult.payload.notificationID;
        String url = receivedResult.payload.launchURL;
        List<OSNotificationPayload.ActionButton> actionButtons = receivedResult.payload.actionButtons;
        SharedPreferences reactnativeSharedPreferences = getApplicationContext().getSharedPreferences("react-native", Context.MODE_PRIVATE);
        String notJson = reactnativeSharedPreferences.getString("notification", null);

        try {
            JSONObject notificationData;
            // When no string has been saved yet, the map starts empty; a corrupt saved string
            // throws JSONException, and then nothing is written for this notification.
            if (notJson == null) {
                notificationData = new JSONObject();
            } else {
                notificationData = new JSONObject(notJson);
            }
            // org.json drops a key whose value is null, so a missing title, type or url leaves
            // that field out of the entry.
            JSONObject currentNotification = new JSONObject();
            currentNotification.put("title", title);
            currentNotification.put("body", body);
            currentNotification.put("type", type);
            currentNotification.put("timestamp", System.currentTimeMillis());
            currentNotification.put("url", url);
            if (actionButtons != null && actionButtons.size() > 0) {
                currentNotification.put("buttonText", actionButtons.get(0).text);
            }
            // Nothing here removes old entries, and a repeated notification ID replaces the
            // earlier entry.
            notificationData.put(notificationID, currentNotification);
            SharedPreferences.Editor editor = reactnativeSharedPreferences.edit();
            editor.putString("notification", notificationData.toString());
            // commit writes synchronously before the method returns.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }


}
