/*
 * Sends a campaign's contact list to a remote endpoint as a form-encoded POST and reports the
 * outcome to the user. The caller builds a ContactsAsync with the contact data, ids and an
 * optional progress dialog, then calls startAsync, which runs PerformTask off the UI thread.
 * doInBackground builds the body, posts it and parses the JSON reply, and on success it merges any
 * referral stats into the IxvoRa shared preferences. onPostExecute then dismisses the dialog and
 * shows a success or failure toast, while failures in the background also post a dialog dismissal
 * to the main thread.
 */
package com.ixvora.ixvora;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsAsync {
    private String contactSyncData;
    /**
     * Static, so every instance shares the context passed to the most recent constructor call.
     */
    static Context context;
    private int bid;
    String bid_e;
    private int userID;
    private int campaignID;
    /**
     * Progress dialog that is closed when the sync ends or fails; it may be null, and every
     * dismissal checks for that.
     */
    private AlertDialog contactsAlertDialog;

    ContactsAsync(String contactSyncData, int bid, String bid_e, Context cntxt, int userID, int campaignID, AlertDialog contactsAlertDialog){
        this.contactSyncData = contactSyncData;
        this.bid = bid;
        this.bid_e = bid_e;
        context = cntxt;
        this.userID = userID;
        this.campaignID = campaignID;
        this.contactsAlertDialog = contactsAlertDialog;
    }

    public void startAsync(){
        new PerformTask().execute();
    }

    private class PerformTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject result = null;
            String data = "";
            try{
                // Builds a form-urlencoded body by encoding each key and value; for example bid 5,
                // bid_e "x", userID 7, campaignID 3 and contacts "a b" give
                // bid=5&bid_e=x&userID=7&campaignID=3&contacts=a+b.
                data = URLEncoder.encode("bid", "UTF-8") + "="
                        + URLEncoder.encode(bid+"", "UTF-8");
                data += "&" + URLEncoder.encode("bid_e", "UTF-8") + "="
                        + URLEncoder.encode(bid_e, "UTF-8");
                data += "&" + URLEncoder.encode("userID", "UTF-8") + "="
                        + URLEncoder.encode(userID+"", "UTF-8");
                data += "&" + URLEncoder.encode("campaignID", "UTF-8") + "="
                        + URLEncoder.encode(campaignID+"", "UTF-8");
                data += "&" + URLEncoder.encode("contacts", "UTF-8") + "="
                        + URLEncoder.encode(contactSyncData, "UTF-8");


            }catch (UnsupportedEncodingException er) {
                er.printStackTrace();
                // This runs off the UI thread, so the dialog dismissal is posted to the main
                // looper; the request below still runs with the body built so far.
                Handler mainHandler = new Handler(IxvoRaApi.getContext().getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (contactsAlertDialog != null && contactsAlertDialog.isShowing()){
                            contactsAlertDialog.dismiss();
                        }
                    }};
                mainHandler.post(myRunnable);
            }
            BufferedReader reader = null;
            try {
                URL url = new URL("https://www.ref-r.com/campaign/mobile_app/update_contact_details");
                // Firebase Performance wraps the connection so the request is measured;
                // setDoOutput makes it send the body as a POST.
                URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(data);
                wr.flush();
                wr.close();
                // The response is read only after the writer is closed; each line is joined with a
                // newline, and the whole reply is parsed as one JSON object.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line).append("\n");
                }
                result = new JSONObject(sb.toString());

                // A reply without an Authentication key throws here and goes to the catch below,
                // while result already holds the parsed object.
                if (result.getString("Authentication").equals("success")) {
                    if (result.has("referral_stats")) {
                        String stats = result.getString("referral_stats");
                        SharedPreferences prefs = IxvoRaApi.getContext().getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
                        // referral_stats holds one JSON object keyed by campaign id; e.g. a stored
                        // {"3":"a"} with campaign 4 and stats "b" becomes {"3":"a","4":"b"}, while
                        // campaign 3 would replace "a".
                        String oldStats = prefs.getString("referral_stats", null);
                        JSONObject statsObject = new JSONObject();
                        if (oldStats != null) {
                            statsObject = new JSONObject(oldStats);
                        }
                        statsObject.put(String.valueOf(campaignID), stats);
                        SharedPreferences.Editor editor = IxvoRaApi.getContext().getSharedPreferences("IxvoRa", Context.MODE_PRIVATE).edit();
                        editor.putString("referral_stats", statsObject.toString());
                        editor.apply();
                    }
                    IxvoRaApi.ir_myLog("Contact Sync","Success");
                } else{
                    IxvoRaApi.ir_myLog("Contact Sync","Failed");
                }
            } catch (Exception ex) {
                // Covers network, I/O and JSON errors; result stays null unless parsing had
                // already succeeded, and that decides which toast onPostExecute shows.
                Log.e(getClass().getName(), "Exception processing remote request ", ex);
                Handler mainHandler = new Handler(IxvoRaApi.getContext().getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (contactsAlertDialog != null && contactsAlertDialog.isShowing()){
                            contactsAlertDialog.dismiss();
                        }
                    }};
                mainHandler.post(myRunnable);
            } finally {
                // Closing the reader can fail too; that path only dismisses the dialog.
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception ex) {
                    Handler mainHandler = new Handler(IxvoRaApi.getContext().getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (contactsAlertDialog != null && contactsAlertDialog.isShowing()){
                                contactsAlertDialog.dismiss();
                            }
                        }};
                    mainHandler.post(myRunnable);
                }
            }
            // Null when the request or the parsing failed; onPostExecute treats null as a failure.
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(JSONObject obj) {
            super.onPostExecute(obj);
            // This runs on the UI thread, so the dialog is dismissed directly; the isShowing check
            // keeps it from acting on a dialog already closed by a posted dismissal.
            if( contactsAlertDialog != null && contactsAlertDialog.isShowing()) {
                contactsAlertDialog.dismiss();
            }
            try {
                // Three cases end in the failure toast: no reply object, an Authentication value
                // other than success, or a reply lacking that key, which throws JSONException.
                if(obj != null ) {
                    if(obj.getString("Authentication").equals("success")){
                        Toast.makeText(IxvoRaApi.getContext(), "Contact Sync Successful", Toast.LENGTH_SHORT).show();

                    }
                    else{
                        Toast.makeText(IxvoRaApi.getContext(), "Contact Sync Failed. Please try again", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(IxvoRaApi.getContext(), "Contact Sync Failed. Please try again", Toast.LENGTH_SHORT).show();
                }

            }catch (JSONException e) {
                Toast.makeText(IxvoRaApi.getContext(), "Contact Sync Failed. Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
