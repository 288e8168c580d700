/*
 * Shows a campaign's terms-and-conditions or how-it-works HTML in a dialog. generatePopup checks
 * connectivity, then on a worker thread polls the "IxvoRa" preferences for up to ten seconds until
 * a flag says the widget file is written. It reads that file through IxvoRaApi, using the stored
 * bid, and finds the campaign by ID, or by the file's default_campaign when the ID is 0. It then
 * picks tnc or howItWorks text according to the popup type. Toasts and the dialog are posted to
 * the main looper. The fields campaignInfo, tnc, howItWorks and campaignID are written by the
 * worker thread, so overlapping calls on one instance share them.
 */
package com.ixvora.ixvora;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

public class IRGeneratePopup {

    Context context;
    private IxvoRaApi ixvoRaApi;
    private JSONObject campaignInfo;
    private String tnc = "";
    private String howItWorks = "";
    private int campaignID;

    IRGeneratePopup(Context context, IxvoRaApi ixvoRaApi) {
        this.context = context;
        this.ixvoRaApi = ixvoRaApi;
    }

    /**
     * popupType is matched case-insensitively, and a CampaignID of 0 means the file's default
     * campaign. Nothing is shown if the file never appears, the campaigns array is empty, or
     * popupType matches neither group.
     */
    void generatePopup(final String popupType, int CampaignID) {
        if (IxvoRaApi.getInstance(context).isOnline()) {
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    SharedPreferences preferences = getSharedPrefs(context);
                    // A missing bid reads as 0, which gives the file name "ir_widget_0.txt".
                    final int bid = preferences.getInt("bid", 0);
                    JSONObject widgetData = null;
                    // Cleared here, so that a campaign found by an earlier call on this instance is
                    // not shown for this one.
                    campaignInfo = null;
                    campaignID = CampaignID;
                    int i = 0;
                    // Wait up to 10 seconds for the widget file to be written
                    for (i = 0; i < 10; i++) {
                        // The flag is checked before sleeping, so a file that is already written
                        // is read at once. An interrupt is only logged and the loop keeps waiting.
                        if (getSharedPrefs(context).getBoolean("WidgetFileWritten", false)) {
                            widgetData = ixvoRaApi.getFileDetails("ir_widget_" + String.valueOf(bid) + ".txt");
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // A file that never appeared, or that getFileDetails could not read, ends the
                    // call silently, without the error toast.
                    if (widgetData == null) {
                        return;
                    }
                    // Any JSON failure, such as a missing "campaigns" key or a non-integer
                    // campaignID, is swallowed by the catch below, and nothing is shown.
                    try {

                        JSONArray jsonArray = widgetData.getJSONArray("campaigns");

                        if (jsonArray.length() > 0) {
                            // Example: generatePopup("tnc", 0) with default_campaign 12 sets
                            // campaignID to 12, and the loop then looks for the entry whose
                            // campaignID is 12. If default_campaign is also 0, the search is
                            // skipped and the error toast follows.
                            if (campaignID == 0) {
                                campaignID = widgetData.getInt("default_campaign");
                            }
                            if (campaignID != 0) {
                                for (int iterator = 0; iterator < jsonArray.length(); iterator++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(iterator);
                                    if (campaignID == jsonObject.getInt("campaignID")) {
                                        campaignInfo = jsonObject;
                                        break;
                                    }
                                }
                            }
                            // An empty campaign object counts as not found, just like a missing
                            // one.
                            if (campaignInfo == null || campaignInfo.length() <= 0) {
                                // show toast
                                new Handler(context.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The message is looked up by name at run time, so the
                                        // host app can supply its own ir_err_msg string. The fixed
                                        // text is used when that resource is absent or empty.
                                        int ir_err_msg_res = context.getResources().getIdentifier("ir_err_msg", "string", context.getPackageName());
                                        if (ir_err_msg_res != 0) {
                                            String err_msg = context.getResources().getString(ir_err_msg_res);
                                            if (err_msg.isEmpty() || err_msg.equals(null))
                                                Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();
                                            else
                                                Toast.makeText(context, err_msg, Toast.LENGTH_LONG).show();
                                        } else
                                            Toast.makeText(context, "Something went wrong", Toast.LENGTH_LONG).show();

                                    }
                                });
                                return;
                            }
                            // A missing key leaves the field as it was, so on a new instance the
                            // popup shows an empty page.
                            if (campaignInfo.has("tnc")) {
                                tnc = campaignInfo.getString("tnc");
                            }
                            if (campaignInfo.has("howItWorks")) {
                                howItWorks = campaignInfo.getString("howItWorks");
                            }
                            String popupTag = popupType.toLowerCase();
                            // Example: "Terms&Conditions" lowercases to "terms&conditions" and
                            // matches here. "HowItWorks" becomes "howitworks" and matches the next
                            // branch.
                            if (popupTag.equals("tnc") || popupTag.equals("termsandconditions") || popupTag.equals("terms&conditions") || popupTag.equals("terms&condition") || popupTag.equals("termsandcondition")) {
                                generateWebviewPopup(tnc);
                            } else if (popupTag.equals("hiw") || popupTag.equals("howitworks") || popupTag.equals("howitwork")) {
                                generateWebviewPopup(howItWorks);
                            }
                        }
                    } catch (Exception e) {

                    }

                }

            });
            mThread.start();
        } else {
            // Unlike the other toasts, this one is made on the calling thread, not posted to the
            // main looper.
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Views must be built on the main thread, and context must be able to host a dialog.
     */
    private void generateWebviewPopup(final String html) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout layout = new RelativeLayout(context);
                // The WebView fills the width, wraps its content height and is centred in the
                // layout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                WebView webView = new WebView(context);
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                layout.addView(webView, params);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(layout)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }


    /**
     * This is the same private preferences file that holds bid and the WidgetFileWritten flag.
     */
    private SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
    }
}
