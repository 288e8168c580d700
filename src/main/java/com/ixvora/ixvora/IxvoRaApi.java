package com.ixvora.ixvora;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the referral SDK. The one instance keeps the brand from the manifest in the
 * "IxvoRa" prefs, caches the campaign data as ir_widget_<bid>.txt, and starts the screens and the
 * requests.
 */
public class IxvoRaApi {

    private static final String TAG = "IxvoRaApi";
    /** Pref key of the last successful campaign-data fetch, in milliseconds. */
    private static final String WIDGET_FETCH_TIME = "widgetFetchTime";
    /** The campaign data is fetched again at most once an hour. */
    private static final long WIDGET_FETCH_INTERVAL = 60 * 60 * 1000L;

    private static IxvoRaApi instance;
    private static Context appContext;
    /** Weak, so a closed activity is not kept alive by the SDK. */
    private static WeakReference<Activity> activity;
    private static IRInterfaces.SharingViewCallback sharingViewCallback;

    /** False while a ShareScreen is open, so inline_btn opens only one at a time. */
    public static boolean showShareScreen = true;
    /** Set by SharingDataClass when it hands a user-details request to UserDetailsAsync. */
    public static boolean UDcalledFromSD;

    private final Context context;
    private final SharedPreferences prefs;
    /** True while a campaign-data fetch runs, so a getInstance meanwhile starts no second one. */
    private volatile boolean fetching;
    IRInterfaces.SharingInterface sharingInterface;
    IRInterfaces.UserDetailsListener userDetailsListener;
    /** The SharingDataClass of the latest getSharingDetails; UserDetailsAsync finishes its request. */
    SharingDataClass sharingDataClass;

    /**
     * Returns the one instance, made on the first call, and starts a campaign-data fetch when one
     * is due. An Activity passed here becomes the one returned by getActivity.
     */
    public static synchronized IxvoRaApi getInstance(Context context) {
        if (context instanceof Activity) {
            activity = new WeakReference<>((Activity) context);
        }
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The application context is fixed for a process, so an app makes the instance once; a
        // different application context gets an instance of its own.
        if (instance == null || instance.context != application) {
            instance = new IxvoRaApi(application);
        }
        instance.fetchCampaignDataIfDue();
        return instance;
    }

    /**
     * The activity kept by getInstance while it lives, so that views built and activities started
     * with it belong to that screen; the application context otherwise.
     */
    public static Context getContext() {
        Activity host = getActivity();
        return host != null && !host.isDestroyed() ? host : appContext;
    }

    /**
     * The latest activity passed to getInstance, or null when none was or it is gone.
     */
    public static Activity getActivity() {
        return activity != null ? activity.get() : null;
    }

    private IxvoRaApi(Context context) {
        this.context = context;
        appContext = context;
        prefs = context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
        int bid = 0;
        String bid_e = null;
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                bid = metaData.getInt("ixvora_bid");
                bid_e = metaData.getString("ixvora_bid_e");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Brand meta-data not readable", e);
        }
        prefs.edit().putInt("bid", bid).putString("bid_e", bid_e)
                .putString("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID))
                .apply();
    }

    /**
     * Fetches the campaign data in the background when online and the last fetch is older than
     * the interval.
     */
    private void fetchCampaignDataIfDue() {
        final long now = System.currentTimeMillis();
        if (fetching || !isOnline() || !new IRUtils(context).timeCheck(context, now, prefs.getLong(WIDGET_FETCH_TIME, 0L), WIDGET_FETCH_INTERVAL)) {
            return;
        }
        fetching = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int savedBid = prefs.getInt("bid", 0);
                try {
                    JSONObject widget = request("widgetDetails", "GET", new Uri.Builder()
                            .appendQueryParameter("bid", savedBid + "")
                            .appendQueryParameter("bid_e", prefs.getString("bid_e", ""))
                            .appendQueryParameter("android_id", prefs.getString("android_id", "")));
                    if (!"success".equals(widget.optString("Authentication"))) {
                        ir_myLog(TAG, "Campaign data refused: " + widget.optString("Authentication"));
                        return;
                    }
                    try (OutputStreamWriter writer = new OutputStreamWriter(
                            IxvoRaApi.this.context.openFileOutput("ir_widget_" + savedBid + ".txt", Context.MODE_PRIVATE), "UTF-8")) {
                        writer.write(widget.toString());
                    }
                    prefs.edit().putBoolean("WidgetFileWritten", true).putLong(WIDGET_FETCH_TIME, now).apply();
                } catch (Exception e) {
                    Log.e(TAG, "Campaign data not fetched", e);
                } finally {
                    fetching = false;
                }
            }
        }).start();
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * The internal file as a JSON object, or null when it is missing or not JSON.
     */
    public JSONObject getFileDetails(String fileName) {
        try {
            return new JSONObject(readAll(context.openFileInput(fileName)));
        } catch (IOException | JSONException e) {
            Log.w(TAG, fileName + " not readable: " + e);
            return null;
        }
    }

    public static void ir_myLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Opens the share screen for the campaign, 0 meaning the default one, unless one is already
     * open.
     */
    public void inline_btn(int campaignID) {
        if (!showShareScreen) {
            return;
        }
        showShareScreen = false;
        Bundle params = new Bundle();
        params.putInt("campaignID", campaignID);
        Activity host = getActivity();
        Intent intent = new Intent(context, ShareScreen.class).putExtra("com.ixvora.sdk.sharescreen.params", params);
        if (host != null) {
            host.startActivity(intent);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Registers the user; the answer goes to the listener set with userDetailListener. A null
     * argument is kept as "".
     */
    public void userDetails(String fname, String email, String mobile, int campaignID, String subscriptionID, String customValues) {
        prefs.edit().putString("fname", Objects.toString(fname, "")).putString("email", Objects.toString(email, ""))
                .putString("mobile", Objects.toString(mobile, ""))
                .putString("subscriptionID", Objects.toString(subscriptionID, ""))
                .putString("customValues", Objects.toString(customValues, "")).apply();
        Bundle bundle = new Bundle();
        bundle.putString("email", Objects.toString(email, ""));
        bundle.putString("mobile", Objects.toString(mobile, ""));
        bundle.putString("fname", Objects.toString(fname, ""));
        bundle.putInt("campaignID", campaignID);
        new UserDetailsAsync(context, bundle, prefs, null).callApi();
    }

    public void userDetailListener(IRInterfaces.UserDetailsListener listener) {
        userDetailsListener = listener;
    }

    /**
     * Builds the share payload for the campaign, 0 meaning the default one, and hands it to the
     * listener on the main thread.
     */
    public void getSharingDetails(IRInterfaces.SharingInterface listener, String fname, String email, String mobile, int campaignID) {
        sharingInterface = listener;
        sharingDataClass = new SharingDataClass(context, this);
        sharingDataClass.getSharingDetails(fname, email, mobile, campaignID);
    }

    /**
     * Records an event for the user with that email, in the background. A null text is sent as "".
     */
    public void tracking(String event, String email, int orderID, String purchaseValue, String actionType) {
        final Uri.Builder form = new Uri.Builder().appendQueryParameter("bid", prefs.getInt("bid", 0) + "")
                .appendQueryParameter("bid_e", prefs.getString("bid_e", ""))
                .appendQueryParameter("android_id", prefs.getString("android_id", ""))
                .appendQueryParameter("event", Objects.toString(event, ""))
                .appendQueryParameter("email", Objects.toString(email, ""))
                .appendQueryParameter("orderID", orderID + "")
                .appendQueryParameter("purchaseValue", Objects.toString(purchaseValue, ""))
                .appendQueryParameter("actionType", Objects.toString(actionType, ""));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ir_myLog(TAG, "tracking: " + request("tracking", "POST", form).optString("Authentication"));
                } catch (Exception e) {
                    Log.e(TAG, "tracking not sent", e);
                }
            }
        }).start();
    }

    /**
     * Records an invite shared through the channel by the cached user, for the share panel's
     * campaign, in the background.
     */
    public void trackInvite(final String channel) {
        final int campaignID = SharingBtnViewClass.campaignID;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int bid = prefs.getInt("bid", 0);
                JSONObject user = getFileDetails("ir_user_" + bid + ".txt");
                try {
                    ir_myLog(TAG, "trackInvite: " + request("trackInvite", "POST", new Uri.Builder()
                            .appendQueryParameter("bid", bid + "")
                            .appendQueryParameter("bid_e", prefs.getString("bid_e", ""))
                            .appendQueryParameter("userID", (user != null ? user.optInt("userID") : 0) + "")
                            .appendQueryParameter("campaignID", campaignID + "")
                            .appendQueryParameter("channel", Objects.toString(channel, ""))).optString("Authentication"));
                } catch (Exception e) {
                    Log.e(TAG, "trackInvite not sent", e);
                }
            }
        }).start();
    }

    /**
     * Builds the share-button panel for the campaign, 0 meaning the default one, in the current
     * activity and hands it to the callback on the main thread.
     */
    public void getSharingView(int campaignID, IRInterfaces.SharingViewCallback callback) {
        sharingViewCallback = callback;
        Bundle params = new Bundle();
        params.putInt("campaignID", campaignID);
        new SharingBtnViewClass(new Intent().putExtra("com.ixvora.sdk.view.params", params)).setPreferenceData();
    }

    public static void getSharingViewCallback(View view) {
        if (sharingViewCallback != null) {
            sharingViewCallback.sharingView(view);
        }
    }

    /**
     * Shows the campaign's terms ("tnc") or how-it-works ("hiw") in a dialog over the current
     * activity.
     */
    public void showPopup(String popupType, int campaignID) {
        new IRGeneratePopup(getActivity(), this).generatePopup(popupType, campaignID);
    }

    /**
     * Sends the contacts, a JSON array text, for the cached user and the campaign.
     */
    public void syncContacts(String contactsJson, int campaignID) {
        int bid = prefs.getInt("bid", 0);
        JSONObject user = getFileDetails("ir_user_" + bid + ".txt");
        new ContactsAsync(contactsJson, bid, prefs.getString("bid_e", ""), context,
                user != null ? user.optInt("userID") : 0, campaignID, null).startAsync();
    }

    /**
     * Sends one request to the referral service and returns its JSON answer, also when the status
     * is an error. GET sends the parameters as the query, POST as a form body.
     */
    static JSONObject request(String endpoint, String method, Uri.Builder params) throws IOException, JSONException {
        String query = params.build().getEncodedQuery();
        boolean post = "POST".equals(method);
        Uri.Builder url = new Uri.Builder().scheme("https").authority("www.ref-r.com").path("campaign/mobile_app/" + endpoint);
        if (!post) {
            url.encodedQuery(query);
        }
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url.build().toString()).openConnection());
        try {
            // Timeouts are in milliseconds, as in ThankYouMsgAsync.
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod(method);
            connection.setDoInput(true);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8")) {
                    writer.write(query != null ? query : "");
                }
            }
            InputStream stream = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (stream == null) {
                throw new IOException("HTTP " + connection.getResponseCode() + " without a body");
            }
            return new JSONObject(readAll(stream));
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream stream) throws IOException {
        try (Reader reader = new InputStreamReader(stream, "UTF-8")) {
            StringBuilder sb = new StringBuilder();
            char[] chars = new char[256];
            int read;
            while ((read = reader.read(chars)) != -1) {
                sb.append(chars, 0, read);
            }
            return sb.toString();
        }
    }
}
