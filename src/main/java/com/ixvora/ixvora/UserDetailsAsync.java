/*
 * Sends one userDetails GET on a worker thread, built from the bundle's email, mobile, fname and
 * campaignID plus the brand, android_id, customValues and subscriptionID kept in prefs. A success
 * answer is copied into prefs and the user file before it is routed. The route is fixed when
 * callApi starts: the SharingDataClass that IxvoRaApi holds at that moment gets the answer only
 * when both IxvoRaApi.UDcalledFromSD and the "ShareData" pref are set; otherwise IxvoRaApi's
 * user-details listener gets it on the main thread.
 */
package com.ixvora.ixvora;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers or finds the user from the bundle's email, mobile and fname, caches the answer as
 * ir_user_<bid>.txt, and hands it either to the SharingDataClass that asked for it or to
 * IxvoRaApi's user-details listener.
 */
class UserDetailsAsync {
    private static final String TAG = "UserDetailsAsync";
    private final Context context;
    private final Bundle bundle;
    private final SharedPreferences prefs;
    /**
     * Null when the call comes from IxvoRaApi.userDetails; it is only passed on to setSharingData
     * on the sharing route.
     */
    private final JSONObject campaignInfo;

    UserDetailsAsync(Context context, Bundle bundle, SharedPreferences prefs, JSONObject campaignInfo) {
        this.context = context;
        this.bundle = bundle;
        this.prefs = prefs;
        this.campaignInfo = campaignInfo;
    }

    /**
     * Each call starts a new thread and returns at once.
     */
    void callApi() {
        // getInstance may also start a campaign-data fetch. The SharingDataClass is taken now, so
        // a later getSharingDetails that replaces it does not receive this answer.
        final IxvoRaApi ixvoRaApi = IxvoRaApi.getInstance(context);
        final SharingDataClass sharingDataClass = ixvoRaApi.sharingDataClass;
        // The marks are read and cleared now, so a userDetails call made while this request runs
        // answers its own listener.
        final boolean fromSharingData = IxvoRaApi.UDcalledFromSD && prefs.getBoolean("ShareData", false);
        // With only UDcalledFromSD set, neither mark is cleared and the answer goes to the
        // listener.
        if (fromSharingData) {
            IxvoRaApi.UDcalledFromSD = false;
            prefs.edit().putBoolean("ShareData", false).apply();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // bid is 0 when the manifest had no ixvora_bid, and the file is then
                // ir_user_0.txt.
                int bid = prefs.getInt("bid", 0);
                int campaignID = bundle.getInt("campaignID");
                // Null when no android_id was stored; the parameter is then left out.
                String android_id = prefs.getString("android_id", null);
                JSONObject response = null;
                try {
                    Uri.Builder params = new Uri.Builder().appendQueryParameter("bid", bid + "")
                            .appendQueryParameter("bid_e", prefs.getString("bid_e", ""))
                            .appendQueryParameter("email", bundle.getString("email", ""))
                            .appendQueryParameter("mobile", bundle.getString("mobile", ""))
                            .appendQueryParameter("fname", bundle.getString("fname", ""))
                            .appendQueryParameter("customValue", prefs.getString("customValues", ""))
                            .appendQueryParameter("subscriptionID", prefs.getString("subscriptionID", ""));
                    // As in ShareScreen's loader, 0 leaves the campaign to the server.
                    if (campaignID != 0) {
                        params.appendQueryParameter("campaignID", campaignID + "");
                    }
                    if (android_id != null) {
                        params.appendQueryParameter("android_id", android_id);
                    }
                    // An error status still yields its JSON body; a network, empty-body or
                    // non-JSON failure throws and leaves response null.
                    response = IxvoRaApi.request("userDetails", "GET", params);
                } catch (Exception e) {
                    Log.e(TAG, "Exception processing remote request ", e);
                }
                // For example {"Authentication":"success","userID":0} is not a success and reaches
                // the listener as "Invalid userID".
                boolean success = response != null && "success".equals(response.optString("Authentication"))
                        && response.optInt("userID") != 0;
                if (success) {
                    // commit blocks until written, so these prefs are stored before the file and
                    // before any callback.
                    prefs.edit().putString("email", response.optString("email"))
                            .putString("fname", response.optString("fname"))
                            .putString("mobile", response.optString("mobile")).commit();
                    // MODE_PRIVATE replaces an earlier user file for the same bid.
                    try (OutputStreamWriter writer = new OutputStreamWriter(
                            context.openFileOutput("ir_user_" + bid + ".txt", Context.MODE_PRIVATE), "UTF-8")) {
                        writer.write(response.toString());
                        prefs.edit().putBoolean("UserFileWritten", true).apply();
                    } catch (Exception e) {
                        Log.e(TAG, "File write failed: " + e);
                    }
                }

                // The early return keeps the listener from also being called; with no
                // SharingDataClass held, the answer falls through to the listener.
                if (fromSharingData && sharingDataClass != null) {
                    if (success) {
                        sharingDataClass.setSharingData(response, campaignID, campaignInfo);
                    } else {
                        // A null answer is sent as ErrorType 2.
                        sharingDataClass.SendCallBack(null);
                    }
                    return;
                }
                // On failure the listener gets a new object holding only Authentication: a null
                // response gives "Network error", a missing key "Invalid response", and "fail"
                // stays "fail".
                final JSONObject result = success ? response : new JSONObject();
                if (!success) {
                    try {
                        String auth = response == null ? "Network error" : response.optString("Authentication", "Invalid response");
                        result.put("Authentication", "success".equals(auth) ? "Invalid userID" : auth);
                    } catch (JSONException e) {
                        Log.e(TAG, "" + e);
                    }
                }
                // The listener is read when the post runs, so one set just after userDetails is
                // still called.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // With no listener set by then, the result is dropped.
                        if (ixvoRaApi.userDetailsListener != null) {
                            ixvoRaApi.userDetailsListener.userDetails(result);
                        }
                    }
                });
            }
        }).start();
    }
}
