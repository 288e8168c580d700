// Stand-in for OneSignal's OSNotificationReceivedResult: a received push handed to the extender.
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
