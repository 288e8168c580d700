/*
 * Fetches a thank-you message from ref-r.com for the stored bid, bid_e and referrer, and caches it
 * in the same preferences under "thankYouMessage". startAsync returns at once, and the result
 * appears in the preferences later, if at all. No request is sent unless all three stored values
 * are present.
 */
package com.ixvora.ixvora;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ThankYouMsgAsync {
    SharedPreferences prefs;
    Context context;
    private int bid;
    private String bid_e, referrer;
    private String message;

    public ThankYouMsgAsync(SharedPreferences prefs, Context context) {
        this.prefs = prefs;
        this.context = context;
    }

    public void startAsync() {
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {

                Log.d("ThMsgAsync", "IR!!!!!!");
                // A bid of 0 or a missing string skips the request without logging anything.
                bid = prefs.getInt("bid", 0);
                bid_e = prefs.getString("bid_e", null);
                referrer = prefs.getString("referrer", null);
                if (bid != 0 && bid_e != null && referrer != null) {

                    try {
                        Uri.Builder builder = new Uri.Builder();
                        builder.scheme("https").authority("www.ref-r.com");
                        builder.path("campaign/mobile_app/thankyouMsg");
                        // appendQueryParameter encodes each value, so stored strings with reserved
                        // characters are passed through unchanged.
                        builder.appendQueryParameter("bid", bid + "");
                        builder.appendQueryParameter("bid_e", bid_e);
                        builder.appendQueryParameter("referrer", referrer);
                        final String query = builder.build().toString();

                        URL url = new URL(query);
                        final HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                        // The timeouts are in milliseconds: 15 s to connect and 10 s of waiting
                        // per read.
                        connection.setReadTimeout(10000);
                        connection.setConnectTimeout(15000);
                        connection.setRequestMethod("GET");
                        connection.setDoInput(true);
                        InputStream inputStream = connection.getInputStream();
                        Reader reader = new InputStreamReader(inputStream, "UTF-8");
                        StringBuilder sb = new StringBuilder();
                        char[] chars = new char[256];
                        int read;

                        // Reads 256 characters at a time until the end of the stream.
                        while ((read = reader.read(chars)) != -1) {
                            sb.append(chars, 0, read);
                        }
                        reader.close();
                        connection.disconnect();
                        // The response must contain both "Authentication" and "message". A missing
                        // key throws JSONException, which the general handler logs.
                        JSONObject jsonObject = new JSONObject(sb.toString());
                        String auth = jsonObject.getString("Authentication");
                        message = jsonObject.getString("message");
                        // Only an exact "success" with a non-empty message overwrites the cache.
                        // Otherwise any earlier stored message stays.
                        if (auth.equals("success") && !TextUtils.isEmpty(message)) {
                            // Store value in sharedPrefs here
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("thankYouMessage", message);
                            editor.apply();
                        } else {
                            Log.d(getClass().getName(), "IxvoRa Response : " + auth);
                        }
                    } catch (IOException e) {
                        // This also covers HTTP error statuses, for which getInputStream throws an
                        // IOException.
                        Log.w(this.getClass().getName(), "IOException processing remote request ", e);
                    } catch (Exception e) {
                        Log.e(this.getClass().getName(), "Exception processing remote request ", e);
                    }
                }
            }

        });
        mThread.start();
    }
}
