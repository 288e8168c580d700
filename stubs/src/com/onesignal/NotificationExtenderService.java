// Stand-in for OneSignal's NotificationExtenderService (the push service's SDK is not served): a
// Service that turns an incoming intent's JSON payload (extra "payload": notificationID, title,
// body, launchURL, additionalData, actionButtons [{id, text, icon}]) into an
// OSNotificationReceivedResult and calls onNotificationProcessing.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the JSON string in the intent's "payload" extra, copies its fields into an
 * OSNotificationReceivedResult (absent strings stay null) and passes it to
 * onNotificationProcessing, ignoring the returned value; a missing payload is skipped, unparseable
 * JSON is logged, and the service stops itself after each start.
 */
public abstract class NotificationExtenderService extends Service {
    public static final String EXTRA_PAYLOAD = "payload";

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String json = intent == null ? null : intent.getStringExtra(EXTRA_PAYLOAD);
        if (json != null) {
            try {
                onNotificationProcessing(toResult(new JSONObject(json)));
            } catch (JSONException e) {
                Log.e("OneSignal", "Unreadable notification payload", e);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private static OSNotificationReceivedResult toResult(JSONObject json) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.notificationID = json.optString("notificationID", null);
        payload.title = json.optString("title", null);
        payload.body = json.optString("body", null);
        payload.launchURL = json.optString("launchURL", null);
        payload.additionalData = json.optJSONObject("additionalData");
        JSONArray buttons = json.optJSONArray("actionButtons");
        if (buttons != null) {
            payload.actionButtons = new ArrayList<>();
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject button = buttons.optJSONObject(i);
                OSNotificationPayload.ActionButton actionButton = new OSNotificationPayload.ActionButton();
                actionButton.id = button.optString("id", null);
                actionButton.text = button.optString("text", null);
                actionButton.icon = button.optString("icon", null);
                payload.actionButtons.add(actionButton);
            }
        }
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = payload;
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
