/*
 * Shows a campaign's referral-sharing screen: a description, the user's referral code with a copy
 * button, share buttons and expandable statistics and terms sections. onCreate sets the background
 * and shows a loading dialog that cannot be cancelled. It then starts a worker thread that waits
 * for the widget file, picks the campaign object and reads its texts. User details come from a
 * cached file when one is flagged, or else from a loader that does an HTTPS GET and saves the
 * response. setInfo must run before buildUI (wrapped in showScreen), because buildUI reads the
 * codes, link and filled-in texts that setInfo leaves in the shared fields. These fields are
 * written by the worker, loader and main threads in that order.
 */
package com.ixvora.ixvora;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.ixvora.ixvora.IRInterfaces.BitmapAsyncResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared as a loader callback for JSONObject, but loadInBackground returns null on every path.
 * The real result reaches the UI through a runnable that the loader posts to the main thread.
 */
public class ShareScreen extends FragmentActivity implements LoaderManager.LoaderCallbacks<JSONObject> {
    /**
     * Static, so the values outlive this instance. campaignID comes from the intent, and a value
     * of 0 is replaced by the widget's default_campaign. userID is set by setInfo and passed on to
     * the share buttons.
     */
    static int userID, campaignID;
    /**
     * Campaign texts that may hold placeholders such as {unique code} or {referral link}. setInfo
     * replaces these placeholders in place, so each text must be set from the campaign object
     * before setInfo runs.
     */
    private String shareText, shareSubject, name, referral_code, referral_link, email, unique_code, inviteMail = null, popup_shareText, popup_description, stats_text;
    /**
     * Chooses the description format: 0 reads "description" as an HTML string, and any other value
     * reads it as an object with head text, body text and banner.
     */
    private int home_form_type;
    /**
     * Cleared once user details are at hand. Only while it is false does buildUI dismiss the
     * loading dialog.
     */
    private boolean showDialog = true;
    AlertDialog.Builder alertDialogBuilder;
    Bundle params;
    /**
     * Loading dialog shown from onCreate until the UI is built; onDestroy checks it as well.
     */
    AlertDialog alertDialog = null;
    /**
     * userStats is the cached file's userStats2 object; campaignInfo is the entry in the widget's
     * campaign array whose campaignID matches.
     */
    private JSONObject userStats, campaignInfo;
    SharedPreferences prefs;
    String subscriptionID;
    ImageView tncLLIV, statsSpinnerIV;
    TextView statsSpinnerTV, tncLLTV;
    LinearLayout statsSpinnerLL, tncLL, statsMainLL, tncMainLL, statsArrowLL, tncArrowLL, stats_webLL, tnc_webLL, progressBarLL;
    Typeface type;
    /**
     * Business id and its companion string read from preferences; bid forms the names of the
     * widget and user cache files.
     */
    static int bid;
    static String bid_e;
    Context context;
    WebView tnc_webview, stats_webview, web = null;
    /**
     * The chained initializer assigns false to isStatsExpandedViewShowing first and then to
     * isTncExpandedViewShowing, so both flags start collapsed rather than null. The toggles unbox
     * them.
     */
    Boolean isStatsExpandedViewShowing, isTncExpandedViewShowing = isStatsExpandedViewShowing = false;
    /**
     * embeddedHTML is assembled by buildUI only when home_form_type is 1; the head, description
     * and banner strings come from the description object.
     */
    String embeddedHTML, home_head_text, home_desc_text, home_simple_banner;
    private String hiw_text, tnc_text, whatsp_txt;
    private static final String TAG = "IR-SS";
    IxvoRaApi ixvoRaApi;
    LinearLayout root = null;
    /**
     * Button identifiers taken from the campaign's shareBtns array, with "1600" appended after the
     * last one, and handed to SharingBtnViewClass.
     */
    ArrayList<String> shareBtnList = new ArrayList<String>();
    /**
     * Builds the screen and attaches the section listeners; posted once the user details are set.
     */
    Runnable showScreen;
    /**
     * Copied from the UserFileWritten preference on the worker thread. setInfo reloads the
     * description only when it is false.
     */
    boolean isFileWritten;
    IRUtils irUtils;
    JSONArray campaigns, shareBtnArray;
    JSONObject shareJsonData;
    /**
     * Builds the root layout and loading dialog synchronously, then moves the file reads and any
     * waiting to a worker thread so the main thread is never put to sleep.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        context=this;
        irUtils=new IRUtils(context);
        //############################################ Set background START #####################################################
        // get color or image name from strings.xml file
        int result=getResources().getIdentifier("ir_screenBackgroundImg", "string", getPackageName());

        // The background string is tested in a fixed order: an image file name, a drawable name,
        // an rgba(...) value, a #RRGGBB code, and finally the ir_share_screen_background_color
        // resource. If that resource is absent too, the background is white.
        if(result!=0){
            String backgroundImg=getString(result);
            int imageId=getResources().getIdentifier(backgroundImg, "drawable", getPackageName());
            // The extension test comes before the drawable lookup, so a name such as "bg.png"
            // always goes to BitmapImageTask, which loads it off the main thread.
            if(backgroundImg.endsWith(".jpg")||backgroundImg.endsWith(".png")||backgroundImg.endsWith(".jpeg")||backgroundImg.endsWith(".gif")){
                new BitmapImageTask(new BitmapAsyncResponse() {
                    @Override
                    public void processFinish(Bitmap bitmapOutput) {
                        // Runs when the task delivers the bitmap, which can be after the rest of
                        // onCreate has finished.
                        root.setBackgroundDrawable(new BitmapDrawable(bitmapOutput));
                    }
                }).execute(backgroundImg);
            }else if(imageId!=0){
                Drawable drawable = getResources().getDrawable(imageId);
                root.setBackgroundDrawable(drawable);
            }else if (backgroundImg.startsWith("rgba(")) {
                int rgbaColor[] = irUtils.rgba_calculate(backgroundImg);
                // setBackground needs API 16. On older devices an rgba value leaves the root
                // without a background.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    // Color.argb takes alpha first, so this line treats index 0 of
                    // rgba_calculate's result as alpha and indices 1 to 3 as red, green and blue.
                    root.setBackground(new ColorDrawable(Color.argb(rgbaColor[0], rgbaColor[1], rgbaColor[2], rgbaColor[3])));
                }
            }else if(backgroundImg.startsWith("#")){
                // Only the seven-character form is accepted. "#1A2B3C" is used directly, while
                // "#FFF" or "#801A2B3C" logs a warning and falls back to the color resource.
                if(backgroundImg.length()==7){
                    root.setBackgroundDrawable(new ColorDrawable(Color.parseColor(backgroundImg)));
                }else{
                    IxvoRaApi.ir_myLog("Color Code Warning","Hex color code format is not correct. Correct format is: #RRGGBB");
                    int colorId=getResources().getIdentifier("ir_share_screen_background_color", "color", getPackageName());
                    if(colorId!=0) {
                        // getColor can throw when the resource cannot be resolved. The error is
                        // logged and the root keeps no background color.
                        try {
                            root.setBackgroundColor(getResources().getColor(colorId));
                        }catch (Exception e){
                            Log.e(TAG,"Color Code is empty in Colors.xml file\nError1: "+e);
                        }
                    }else{
                        root.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                }
            }else{
                int colorId=getResources().getIdentifier("ir_share_screen_background_color", "color", getPackageName());
                if(colorId!=0) {
                    try {
                        root.setBackgroundColor(getResources().getColor(colorId));
                    }catch (Exception e){
                        Log.e(TAG,"Color Code is empty in Colors.xml file\nError2: "+e);
                    }
                }else{
                    root.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
        }else{
            int colorId=getResources().getIdentifier("ir_share_screen_background_color", "color", getPackageName());
            if(colorId!=0) {
                try {
                    root.setBackgroundColor(getResources().getColor(colorId));
                }catch (Exception e){
                    Log.e(TAG,"Color Code is empty in Colors.xml file\nError3: "+e);
                }
            }else{
                root.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
        // The root holds only the background for now; buildUI later adds the action bar and the
        // scroll view to this same root.
        setContentView(root);

        //**********************************************  showing loading dialog START *********************************************************

        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleInverse);
        // Indeterminate because the length of the wait is not known: the widget poll and the
        // network request both vary.
        progressBar.setIndeterminate(true);

        // TextView and ProgressBar parent layout
        int fontRef=getResources().getIdentifier("ir_fontStyle", "string", getPackageName());
        // A nonempty ir_fontStyle string is loaded as an asset path. The resulting typeface in
        // type is shared by the dialog text and every label built later.
        if(fontRef!=0){
            String fontStyle=getString(fontRef);
            if(!fontStyle.isEmpty()){
                type = Typeface.createFromAsset(getAssets(), fontStyle);
            }else{
                type = Typeface.DEFAULT;
            }
        }else{
            type = Typeface.DEFAULT;
        }
        progressBarLL = new LinearLayout(this);
        progressBarLL.setOrientation(LinearLayout.HORIZONTAL);
        progressBarLL.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        progressBarLL.setBackgroundColor(Color.WHITE);
        progressBarLL.setGravity(Gravity.CENTER);
        progressBarLL.setPadding(0,30,0,30);
        progressBarLL.addView(progressBar);

        // TextView for progress message
        TextView tvText = new TextView(this);
        // A host string resource can replace the loading text; an empty or missing one gives the
        // built-in message.
        int progressMsgRef=getResources().getIdentifier("ir_loading_message", "string", getPackageName());
        if(progressMsgRef!=0){
            String progressMsg=getResources().getString(progressMsgRef);
            if(!progressMsg.isEmpty()){
                tvText.setText(progressMsg);
            }else{
                tvText.setText("Please wait. Page is loading...");
            }
        }else{
            tvText.setText("Please wait. Page is loading...");
        }
        tvText.setTextColor(Color.GRAY);
        tvText.setTypeface(null, Typeface.BOLD);
        tvText.setBackgroundColor(Color.WHITE);
        tvText.setPadding(30, 0, 0, 0);
        tvText.setTextSize(14);
        tvText.setGravity(Gravity.CENTER_VERTICAL);
        tvText.setTypeface(type);
        progressBarLL.addView(tvText);

        alertDialogBuilder = new AlertDialog.Builder(this);
        // Not cancellable, so the user cannot dismiss it; it closes only in buildUI or onDestroy.
        alertDialogBuilder.setView(progressBarLL).setCancelable(false);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        //**********************************************  showing loading dialog END *********************************************************

        ixvoRaApi = IxvoRaApi.getInstance(ShareScreen.this);
        // The launching intent must carry this bundle: campaignID is read from it immediately, and
        // it is later handed to initLoader as the args.
        params = getIntent().getBundleExtra("com.ixvora.sdk.sharescreen.params");
        // 0 means no campaign was requested; the worker thread then uses the widget's
        // default_campaign.
        campaignID = params.getInt("campaignID");

        // get shared preference
        prefs = getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);

        // bid defaults to 0 when nothing is stored, which gives the file names ir_widget_0.txt and
        // ir_user_0.txt.
        bid = prefs.getInt("bid", 0);
        bid_e = prefs.getString("bid_e", "");
        subscriptionID = prefs.getString("subscriptionID", "");

        //************************************************ get widget json object from file ********************************************
        new Thread(new Runnable() {
            // Everything below runs off the main thread. UI work is either posted through a
            // main-looper Handler or done through finish() and postErrorToast.
            public void run() {
                JSONObject userData = null;
                JSONObject jsonData = null;
                Boolean isWidgetFileWritten = false;
                try {
                    JSONObject widgetData = null;
                    // Polls the WidgetFileWritten flag at most 10 times, one second apart, so the
                    // screen waits about 10 s before giving up. widgetData stays null if the flag
                    // never turns true.
                    for (int i=0;i<10;i++) {
                        if (prefs.getBoolean("WidgetFileWritten", false)) {
                            widgetData = ixvoRaApi.getFileDetails("ir_widget_" + bid + ".txt");
                            break;
                        } else {
                            //wait for one second
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                Log.e(TAG, "Error4: " + e);
                            }
                        }
                    }
                    if (widgetData != null) {
                        isWidgetFileWritten = true;
                        //get campaign info from json object array
                        try {
                            // A widget object without a "campaigns" array closes the screen.
                            // Control still reaches the campaignInfo check below, which finds it
                            // null and ends the thread.
                            campaigns = widgetData.getJSONArray("campaigns");
                        }catch (JSONException e){
                            //show error toast
                            postErrorToast();
                            // Each path that closes this screen sets
                            // IxvoRaApi.showShareScreen to true before finish().
                            IxvoRaApi.showShareScreen=true;
                            finish();
                            Log.e(TAG, "Error5: " + e);
                        }
                        if (campaigns != null) {
                            if(campaigns.length() > 0) {
                                if(campaignID==0){
                                    // getInt throws if default_campaign is missing, and the outer
                                    // catch then closes the screen.
                                    campaignID = widgetData.getInt("default_campaign");
                                }
                                // A campaignID that is still 0 skips the search, leaving
                                // campaignInfo null.
                                if (campaignID!= 0) {
                                    for (int i = 0; i < campaigns.length(); i++) {
                                        JSONObject campaign = campaigns.getJSONObject(i);
                                        // The first campaign whose ID matches wins. For example,
                                        // with campaignID 12 and entries 7 and 12, the second
                                        // entry is chosen and any later duplicate is ignored.
                                        if (campaignID == campaign.getInt("campaignID")) {
                                            campaignInfo = campaign;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }else{
                        IxvoRaApi.ir_myLog("InShrScrn","widget file not writtenIR!!!!");
                    }

                    // All of these keys are required. A missing one throws JSONException, and the
                    // outer catch closes the screen.
                    if(campaignInfo!=null){
                        popup_shareText = campaignInfo.getString("shareText");
                        whatsp_txt = campaignInfo.getString("whatsapp");
                        tnc_text = campaignInfo.getString("tnc");
                        hiw_text = campaignInfo.getString("howItWorks");
                        // Html.fromHtml turns the invite mail HTML into plain text with the tags
                        // stripped before any placeholders are filled.
                        inviteMail = String.valueOf(Html.fromHtml(campaignInfo.getString("inviteMail")));
                        shareSubject = campaignInfo.getString("inviteMailSubj");
                        shareBtnArray = campaignInfo.getJSONArray("shareBtns");
                        home_form_type=campaignInfo.getInt("home_form_type");
                        // For type 0 the description is an HTML string. For any other type it is
                        // an object whose three keys are read into the home_* fields.
                        if(home_form_type==0) {
                            popup_description = campaignInfo.getString("description");
                        }else {
                            shareJsonData = campaignInfo.getJSONObject("description");
                            home_head_text = shareJsonData.getString("home_head_text");
                            home_desc_text = shareJsonData.getString("home_desc_text");
                            home_simple_banner = shareJsonData.getString("home_simple_banner");
                        }
                    }else{
                        // This log line runs only when no widget data was read. In both cases the
                        // user sees the error toast and the screen closes.
                        if(!isWidgetFileWritten){
                            IxvoRaApi.ir_myLog("InShrScrn","Campaign Id not matchedIR!!!!");
                        }
                        //show error toast
                        postErrorToast();
                        IxvoRaApi.showShareScreen=true;
                        finish();
                        return;
                    }
                }catch (Exception e){
                    Log.e(TAG,"Error6: "+e);
                    IxvoRaApi.showShareScreen=true;
                    finish();
                    return;
                }

                // Set by writeToFile after a successful fetch, so a second opening of the screen
                // can skip the network.
                isFileWritten = prefs.getBoolean("UserFileWritten", false);
                if (isFileWritten) {
                    // Cleared before the read; if the read fails, the loader fallback below still
                    // delivers the data and clears it again.
                    showDialog = false;
                    //get content of file
                    try {
                        // Same file name as writeToFile uses, keyed by bid.
                        jsonData = ixvoRaApi.getFileDetails("ir_user_" + bid + ".txt");
                        if (jsonData == null) {
                            // A null result is turned into a JSONException so that an unreadable
                            // file takes the same loader fallback as a malformed one.
                            throw new JSONException("ir_user_" + bid + ".txt not readable");
                        }
                        userStats = jsonData.getJSONObject("userStats2");
                        // Stats are keyed by the campaign ID as a string; campaign 12 is read from
                        // key "12". A missing key also falls back to the loader.
                        userData = userStats.getJSONObject("" + campaignID);
                    } catch (JSONException e) {
                        //get response from server
                        //get a handler that can be used to post to the main thread
                        Handler mainHandler = new Handler(getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // initLoader must be called on the main thread, which is why it is
                                // posted. The loader reads its inputs from preferences and fields.
                                getSupportLoaderManager().initLoader(0, params, ShareScreen.this);
                            }
                        };
                        mainHandler.post(myRunnable);
                        Log.e(TAG, "Error7: " + e);
                    }catch (Exception e){
                        Log.e(TAG,"Error8: "+e);
                        IxvoRaApi.showShareScreen=true;
                        finish();
                    }
                    //set info in fields
                    if (userStats != null && userData != null) {
                        // On the cached path setInfo runs here on the worker thread, before
                        // showScreen is posted, so buildUI sees the filled fields.
                        setInfo(jsonData);
                    }
                } else {
                    // With no cached file the dialog stays up until the loader's response arrives
                    // and clears showDialog.
                    showDialog = true;
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            getSupportLoaderManager().initLoader(0, params, ShareScreen.this);
                        }
                    });
                }
                //create views of listed items
                showScreen = new Runnable() {
                    @Override
                    public void run() {
                        // buildUI creates the section views, so the listeners below can only be
                        // attached after it returns.
                        buildUI();
                        if (statsSpinnerLL != null && statsMainLL != null) {
                            statsSpinnerLL.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A referral_stats preference holding JSON keyed by
                                        // campaign ID overrides stats_text from setInfo. If the
                                        // key is missing, getString throws, the error is logged
                                        // and the earlier text is kept.
                                        SharedPreferences preferences = getSharedPreferences("IxvoRa",
                                                Context.MODE_PRIVATE);
                                        String stats = preferences.getString("referral_stats", null);
                                        if (stats != null) {
                                            JSONObject response = new JSONObject(stats);
                                            String tempStats = response.getString(String.valueOf(campaignID));
                                            if (tempStats != null) {
                                                stats_text = tempStats;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Log.e(TAG, "Error9: " + e);
                                    }
                                    // Each tap switches between expanded and collapsed. Expanding
                                    // reloads the HTML and turns the arrow to 270 degrees;
                                    // collapsing hides the web view and turns the arrow back to 90
                                    // degrees.
                                    if (!(isStatsExpandedViewShowing)) {
                                        // Reloaded on every expansion so that the latest
                                        // stats_text is shown.
                                        stats_webview.loadDataWithBaseURL(null, stats_text, "text/html", "UTF-8", null);
                                        stats_webview.requestLayout();
                                        stats_webLL.requestFocus();
                                        stats_webLL.setVisibility(View.VISIBLE);
                                        stats_webview.setVisibility(View.VISIBLE);
                                        statsSpinnerIV.setRotation(270);
                                        isStatsExpandedViewShowing = true;
                                    } else {
                                        stats_webLL.setVisibility(View.GONE);
                                        stats_webview.setVisibility(View.GONE);
                                        statsMainLL.setVisibility(View.VISIBLE);
                                        statsSpinnerLL.setVisibility(View.VISIBLE);
                                        statsArrowLL.setVisibility(View.VISIBLE);
                                        statsSpinnerTV.setVisibility(View.VISIBLE);
                                        statsSpinnerIV.setVisibility(View.VISIBLE);
                                        statsSpinnerIV.setRotation(90);
                                        isStatsExpandedViewShowing = false;
                                    }
                                }
                            });
                        }
                        if (tncLL != null && tncMainLL != null) {
                            tncLL.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!(isTncExpandedViewShowing)) {
                                        // The terms HTML is loaded again on each expansion, in the
                                        // same way as the stats section.
                                        tnc_webview.loadDataWithBaseURL(null, tnc_text, "text/html", "UTF-8", null);
                                        tnc_webview.requestLayout();
                                        tnc_webLL.requestFocus();
                                        tnc_webLL.setVisibility(View.VISIBLE);
                                        tnc_webview.setVisibility(View.VISIBLE);
                                        tncLLIV.setRotation(270);
                                        isTncExpandedViewShowing = true;
                                    } else {
                                        tnc_webLL.setVisibility(View.GONE);
                                        tnc_webview.setVisibility(View.GONE);
                                        tncMainLL.setVisibility(View.VISIBLE);
                                        tncLL.setVisibility(View.VISIBLE);
                                        tncArrowLL.setVisibility(View.VISIBLE);
                                        tncLLTV.setVisibility(View.VISIBLE);
                                        tncLLIV.setVisibility(View.VISIBLE);
                                        tncLLIV.setRotation(90);
                                        isTncExpandedViewShowing = false;
                                    }
                                }
                            });
                        }
                    }
                };
                // buildUI reads what setInfo sets: without cached user data the loader shows the
                // screen once it has run setInfo.
                if (userData != null) {
                    // On the cached path the UI is built here. On the loader path the loader's own
                    // runnable builds it.
                    new Handler(getMainLooper()).post(showScreen);
                }
            }
        }).start();
    }

    /**
     * Appends the action bar and a scroll view to root, then fills the scroll view with the
     * description, the referral code box, the share buttons, the stats section and the terms
     * section, in that order. It must run on the main thread after setInfo; shareBtnArray must be
     * set, or the loop below fails.
     */
    private void buildUI() {

        // Check whether to show actionbar header or not, from campaign info or integers.xml file
        int enable=1;
        // The campaign's actionbar_enabled value takes priority. The integer resource is used when
        // there is no campaign or the key is missing. Only the value 1 adds the bar.
        try{
            if(campaignInfo != null){
                enable=campaignInfo.getInt("actionbar_enabled");
            }
            else{
                int showActionbar= getResources().getIdentifier("ir_showActionbarOnScreen", "integer", getPackageName());
                if(showActionbar!=0){
                    enable=getResources().getInteger(showActionbar);
                }
            }
        }catch (JSONException e){
            int showActionbar= getResources().getIdentifier("ir_showActionbarOnScreen", "integer", getPackageName());
            if(showActionbar!=0){
                enable=getResources().getInteger(showActionbar);
            }
            Log.e(TAG,"Error10: "+e);
        }
        if(enable==1){
            IRCustomActionbar customActionbar=new IRCustomActionbar(ShareScreen.this);
            View actionbarView=customActionbar.actionbarView();
            root.addView(actionbarView);
        }


        // insert all the sharing buttons in the list, followed by "1600"
        for(int i=0;i< shareBtnArray.length();i++){
            try {
                shareBtnList.add(shareBtnArray.getString(i));
                if (i == shareBtnArray.length()-1){
                    shareBtnList.add("1600");
                }
            } catch (JSONException e) {
                Log.e(TAG,"Error11: "+e);
            }
        }

        ScrollView scrollView= new ScrollView(context);
        // Fill-viewport lets short content stretch to the screen height instead of collapsing.
        scrollView.setFillViewport(true);
        scrollView.setBackgroundColor(Color.TRANSPARENT);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);

        root.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        root.addView(scrollView);

        LinearLayout parentLayout = new LinearLayout(this);
        parentLayout.setOrientation(LinearLayout.VERTICAL);
        parentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        parentLayout.setPadding(0,0,0,irUtils.dpToPixel(10));
        parentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollView.addView(parentLayout);

        // webView for description
        web = new WebView(this);
        web.setBackgroundColor(Color.TRANSPARENT);
        web.setVerticalScrollBarEnabled(false);
        web.setHorizontalScrollBarEnabled(false);

        // Type 1 builds a centred HTML block from the banner, head text and body text. Any other
        // type loads the campaign's description HTML as it is.
        if(home_form_type==1){
            // The page pulls a remote Bootstrap stylesheet, so its styling depends on network
            // access; the body is kept transparent so the root's background shows through.
            embeddedHTML = "<link rel=\"stylesheet\" href=\"https://maxcdn.bootstrapcdn.com/bootstrap/3.3.5/css/bootstrap.min.css\">" +
                    "<style>body{background: transparent;}</style>" +
                    "<div class=\"text-center\">";
            boolean isImageUrl;
            boolean loadDataWithBaseURL=false;
            // A banner name ending in an image extension is used as a remote src. Any other name
            // is looked up as a drawable, and a name that matches none adds no image.
            if(home_simple_banner!= null && !home_simple_banner.isEmpty()){
                isImageUrl=true;
                if(home_simple_banner.endsWith(".jpg")||home_simple_banner.endsWith(".png")||home_simple_banner.endsWith("jpeg")||home_simple_banner.endsWith("gif")){
                    embeddedHTML=embeddedHTML+"\n<img src=\""+home_simple_banner+"\" style=\"width: 100%; border-radius: 4px 4px 0px 0px;\"/>";
                }else{
                    int imageId= getResources().getIdentifier(home_simple_banner, "drawable", getPackageName());
                    if(imageId!=0){
                        // A drawable banner is referenced through an android_res URL, so the page
                        // is loaded with a file base URL for that URL to resolve.
                        isImageUrl=false;
                        loadDataWithBaseURL=true;
                        embeddedHTML=embeddedHTML+"\n<img src= \"file:///android_res/drawable/"+home_simple_banner+"\" style=\"width: 100%; border-radius: 4px 4px 0px 0px;\"/>";
                    }
                }
            }else{
                isImageUrl=true;
            }
            if(home_head_text!=null && !home_head_text.isEmpty()){
                embeddedHTML=embeddedHTML+"\n<h3>"+"<br />"+home_head_text+"</h3>";
            }
            if(home_desc_text!=null && !home_desc_text.isEmpty()){
                embeddedHTML=embeddedHTML+"\n<p class=\"lead\">"+home_desc_text+"</p>";
            }
            embeddedHTML=embeddedHTML+"\n</div>";
            // isImageUrl becomes false only when loadDataWithBaseURL becomes true, so exactly one
            // of these two loads always runs.
            if (isImageUrl) {
                web.loadDataWithBaseURL(null, embeddedHTML, "text/html", "UTF-8", null);
            }else if(loadDataWithBaseURL){
                String base = "file:///android_res/drawable/";
                web.loadDataWithBaseURL(base , embeddedHTML, "text/html", "utf-8", null);
            }
        }else{
            web.loadDataWithBaseURL(null,popup_description, "text/html", "UTF-8", null);
        }
        // Once the view has a nonzero measured height, the listener installs a client that sets
        // the height to WRAP_CONTENT when the page finishes, and then removes itself. It never
        // cancels a draw, so a description that measures zero height still lets the screen draw.
        web.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (web.getMeasuredHeight() != 0) {
                    web.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            web.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            web.requestLayout();
                        }
                    });
                    web.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
        parentLayout.addView(web);

        // Referral code Layout

        // get value of referral code tag name from strings.xml
        int useRefCode=getResources().getIdentifier("ir_referralCodeTagName", "string", getPackageName());
        // Defaults to the referral code; only the exact string "unique_code" in
        // ir_referralCodeTagName switches to the unique code.
        String findMatch="referral_code";
        if(useRefCode!=0){
            String tagOfRefCode=getResources().getString(useRefCode);
            if(!tagOfRefCode.isEmpty()){
                if(tagOfRefCode.equals("unique_code")){
                    findMatch="unique_code";
                }
            }
        }

        // In unique-code mode the box appears if either code is usable. In the default mode it
        // appears only for a usable referral code. The literal text "null" counts as unusable.
        if(findMatch.equals("unique_code")){
            if(unique_code!=null&&!unique_code.isEmpty()&&!unique_code.equals("null")){
                referrerCodeView(parentLayout,context);
            }else if(referral_code!=null&&!referral_code.isEmpty()&&!referral_code.equals("null")) {
                referrerCodeView(parentLayout,context);
            }
        }else{
            if(referral_code!=null&&!referral_code.isEmpty()&&!referral_code.equals("null")){
                referrerCodeView(parentLayout,context);
            }
        }
        // Carries the filled-in share texts and the identifiers to SharingBtnViewClass, which
        // builds the share buttons from shareBtnList.
        Bundle data = new Bundle();
        data.putString("bid_e",bid_e);
        data.putInt("bid",bid);
        data.putInt("userID", userID);
        data.putInt("campaignID", campaignID);
        data.putString("referral_link", referral_link);
        data.putString("popup_shareText", popup_shareText);
        data.putString("inviteMail", inviteMail);
        data.putString("whatsp_txt", whatsp_txt);
        data.putString("shareSubject", shareSubject);
        SharingBtnViewClass sharingbtn = new SharingBtnViewClass(this,shareBtnList,data);
        View sharingView=sharingbtn.buildSharingBtnUI();
        // A null view from SharingBtnViewClass simply leaves out the share area.
        if(sharingView!=null){
            parentLayout.addView(sharingView);
        }
        // Always built, even when the stats view is turned off, so the non-null check in
        // showScreen still passes and the click listener is attached to the detached views.
        statsMainLL = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        statsMainLL.setLayoutParams(params);
        statsMainLL.setGravity(Gravity.CENTER);
        statsMainLL.setOrientation(LinearLayout.VERTICAL);
        // Attached only when the integer resource ir_showStatsView is exactly 1; a missing
        // resource turns the section off.
        int enableStats=getResources().getIdentifier("ir_showStatsView", "integer", getPackageName());
        if(enableStats!=0){
            int statsViewEnabled=getResources().getInteger(enableStats);
            if(statsViewEnabled==1){
                parentLayout.addView(statsMainLL);
            }else {
                Log.d(TAG,"Stats View is OFF from the SDK.");
            }
        }else {
            Log.d(TAG,"Stats View is OFF from the SDK..");
        }

        statsSpinnerLL = new LinearLayout(context);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        statsSpinnerLL.setLayoutParams(params1);
        statsMainLL.addView(statsSpinnerLL);
        // The label takes 4.7 and the arrow 0.3 of the total weight of 5.
        statsSpinnerLL.setWeightSum(5);

        int statBorderColorId=getResources().getIdentifier("ir_statsBorderColor", "color", context.getPackageName());
        int statsBorderColor;
        if(statBorderColorId!=0){
            statsBorderColor=getResources().getColor(statBorderColorId);
        }else{
            statsBorderColor=Color.GRAY;
        }
        int statsBgColorId=getResources().getIdentifier("ir_statsBgColor", "color", context.getPackageName());
        int statsBgColor;
        if(statsBgColorId!=0){
            statsBgColor=getResources().getColor(statsBgColorId);
        }else{
            statsBgColor=Color.WHITE;
        }
        // Width in dp, 1 by default; a resource value is used only if it is positive. For example,
        // 0 keeps 1 dp.
        int borderWidth=1;
        int statsNtncBorderWidth=context.getResources().getIdentifier("ir_statsNTncBorderWidth", "integer", context.getPackageName());
        if(statsNtncBorderWidth!=0){
            int borderTemp=context.getResources().getInteger(statsNtncBorderWidth);
            if(borderTemp>0){
                borderWidth=borderTemp;
            }
        }

        // the terms view below draws the shared border when it is present
        int statsBottomBorderWidth=borderWidth;
        // For example, with the default width of 1 and a terms text present, the stats row gets a
        // bottom border width of 0.
        if(!TextUtils.isEmpty(tnc_text)){
            statsBottomBorderWidth=0;
        }
        LayerDrawable statsBorders=irUtils.getBorders(statsBgColor,statsBorderColor,0,irUtils.dpToPixel(borderWidth),0,irUtils.dpToPixel(statsBottomBorderWidth));
        // setBackground needs API 16, so older devices show these rows without borders.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            statsSpinnerLL.setBackground(statsBorders);
        }

        statsSpinnerTV = new TextView(context);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4.7f);
        statsSpinnerTV.setLayoutParams(tvParams);
        int padding=irUtils.dpToPixel(12);
        statsSpinnerTV.setPadding(padding,padding,padding,padding);
        // Two lines at most, so a long custom label is cut off rather than pushing the arrow row
        // taller.
        statsSpinnerTV.setMaxLines(2);
        // Each irUtils setter is given a resource name and a fallback value, in this case the
        // label, size, color and style.
        irUtils.setTextToTextview("ir_stats", statsSpinnerTV, "My referrals statistics");
        irUtils.setTextSize("ir_statsTextSize", statsSpinnerTV, 14);
        irUtils.setTextColor("ir_statsTextColor", statsSpinnerTV, Color.parseColor("#588BAE"));
        irUtils.setTextStyle("ir_statsTextStyle", statsSpinnerTV, Typeface.BOLD, type);
        statsSpinnerLL.addView(statsSpinnerTV);

        statsArrowLL = new LinearLayout(context);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.3f);
        statsArrowLL.setLayoutParams(llParams);
        statsArrowLL.setGravity(Gravity.CENTER);
        statsSpinnerLL.addView(statsArrowLL);

        statsSpinnerIV = new ImageView(context);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(irUtils.dpToPixel(10), irUtils.dpToPixel(10));
        statsSpinnerIV.setLayoutParams(ivParams);
        statsSpinnerIV.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
        // 90 degrees marks the collapsed state. The click handlers switch to 270 degrees when
        // expanded and back to 90 when collapsed.
        statsSpinnerIV.setRotation(90);
        irUtils.setColorFilterOnImage("ir_statsTextColor", statsSpinnerIV, Color.parseColor("#588BAE"));
        statsArrowLL.addView(statsSpinnerIV);

        stats_webLL= new LinearLayout(context);
        stats_webview = new WebView(context);
        LinearLayout.LayoutParams webLLParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stats_webLL.setLayoutParams(webLLParams);
        stats_webLL.setPadding(10,10,10,10);
        stats_webLL.setOrientation(LinearLayout.VERTICAL);

        stats_webview.setBackgroundColor(Color.TRANSPARENT);
        stats_webview.setVerticalScrollBarEnabled(false);
        stats_webview.setHorizontalScrollBarEnabled(false);

        // Loads whatever stats_text setInfo left; the click handler reloads it, possibly with the
        // value from preferences.
        stats_webview.loadDataWithBaseURL(null, stats_text, "text/html", "UTF-8", null);
        stats_webview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (web.getMeasuredHeight() != 0) {
                    stats_webview.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            stats_webview.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            stats_webview.requestLayout();
                        }
                    });
                    stats_webview.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });

        stats_webLL.addView(stats_webview);
        statsMainLL.addView(stats_webLL);

        tncMainLL = new LinearLayout(context);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tncMainLL.setLayoutParams(params2);
        tncMainLL.setGravity(Gravity.CENTER);
        tncMainLL.setOrientation(LinearLayout.VERTICAL);

        tncLL = new LinearLayout(context);
        tncLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The terms section is attached only when tnc_text is nonempty. Its views are still built
        // so that the toggle fields are never null.
        if(!TextUtils.isEmpty(tnc_text)) {
            parentLayout.addView(tncMainLL);
            tncMainLL.addView(tncLL);
        }
        tncLL.setWeightSum(5);

        int tncBorderColorId=getResources().getIdentifier("ir_tncBorderColor", "color", context.getPackageName());
        int tncBorderColor;
        if(tncBorderColorId!=0){
            tncBorderColor=getResources().getColor(tncBorderColorId);
        }else{
            tncBorderColor=Color.GRAY;
        }
        int tncBgColorId=getResources().getIdentifier("ir_tncBgColor", "color", context.getPackageName());
        int tncBgColor;
        if(tncBgColorId!=0){
            tncBgColor=getResources().getColor(tncBgColorId);
        }else{
            tncBgColor=Color.WHITE;
        }
        // Unlike the stats row, the terms row always gets the full width as its bottom value.
        LayerDrawable tncBorders=irUtils.getBorders(tncBgColor,tncBorderColor,0,irUtils.dpToPixel(borderWidth),0,irUtils.dpToPixel(borderWidth));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            tncLL.setBackground(tncBorders);
        }

        tncLLTV = new TextView(context);
        LinearLayout.LayoutParams tvParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 4.7f);
        tncLLTV.setLayoutParams(tvParams1);
        int padding1=irUtils.dpToPixel(12);
        tncLLTV.setPadding(padding1,padding1,padding1,padding1);
        irUtils.setTextToTextview("ir_tnc", tncLLTV, "Terms & conditions");
        irUtils.setTextSize("ir_tncTextSize", tncLLTV, 14);
        irUtils.setTextColor("ir_tncTextColor", tncLLTV, Color.parseColor("#588BAE"));
        irUtils.setTextStyle("ir_tncTextStyle", tncLLTV, Typeface.BOLD, type);
        tncLLTV.setMaxLines(2);
        tncLL.addView(tncLLTV);

        tncArrowLL = new LinearLayout(context);
        LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.3f);
        tncArrowLL.setLayoutParams(llParams1);
        tncArrowLL.setGravity(Gravity.CENTER);
        tncLL.addView(tncArrowLL);

        tncLLIV = new ImageView(context);
        LinearLayout.LayoutParams ivParams1 = new LinearLayout.LayoutParams(irUtils.dpToPixel(10), irUtils.dpToPixel(10));
        tncLLIV.setLayoutParams(ivParams1);
        tncLLIV.setImageDrawable(getResources().getDrawable(R.drawable.arrow));
        tncLLIV.setRotation(90);
        irUtils.setColorFilterOnImage("ir_tncTextColor", tncLLIV, Color.parseColor("#588BAE"));
        tncArrowLL.addView(tncLLIV);

        tnc_webLL= new LinearLayout(context);
        tnc_webview = new WebView(context);
        LinearLayout.LayoutParams webLLParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tnc_webLL.setLayoutParams(webLLParams1);
        tnc_webLL.setPadding(10,10,10,10);
        tnc_webLL.setOrientation(LinearLayout.VERTICAL);

        tnc_webview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A plain WebViewClient keeps link taps inside the view; the pre-draw listener below later
        // replaces it with one that resizes on page finish.
        tnc_webview.setWebViewClient(new WebViewClient());
        tnc_webview.setWebChromeClient(new WebChromeClient());
        // JavaScript is enabled only for the terms view.
        tnc_webview.getSettings().setJavaScriptEnabled(true);
        tnc_webview.loadDataWithBaseURL(null, tnc_text, "text/html", "UTF-8", null);
        tnc_webview.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (web.getMeasuredHeight() != 0) {
                    tnc_webview.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            tnc_webview.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            tnc_webview.requestLayout();
                        }
                    });
                    tnc_webview.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
        tnc_webview.setVerticalScrollBarEnabled(false);
        tnc_webview.setHorizontalScrollBarEnabled(false);
        tnc_webLL.addView(tnc_webview);
        tncMainLL.addView(tnc_webLL);

        // All detail panels start hidden, so the first tap on each header expands it.
        stats_webLL.setVisibility(View.GONE);
        stats_webview.setVisibility(View.GONE);
        tnc_webLL.setVisibility(View.GONE);
        tnc_webview.setVisibility(View.GONE);

        // root is set as the content again; it is the same view tree that onCreate installed.
        setContentView(root);
        // showDialog is false once the user details are at hand, cached or from the loader.
        if (!showDialog) {
            alertDialog.dismiss();
        }
    }

    // AsyncTaskLoader to get user info from the server
    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
        // Builds a loader that requests the user's details and, on success, caches them and posts
        // setInfo followed by showScreen to the main thread.
        return new AsyncTaskLoader<JSONObject>(this) {
            @Override
            protected void onStartLoading() {
                // Starts the request immediately when the loader starts, because there is no
                // earlier result to deliver.
                forceLoad();
            }

            @Override
            public JSONObject loadInBackground() {
                // Values are read fresh from preferences on the loader thread; this local bid and
                // bid_e shadow the static fields.
                SharedPreferences preferences = getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
                int bid = preferences.getInt("bid", 0);
                String bid_e = preferences.getString("bid_e", null);
                String android_id = preferences.getString("android_id", null);
                final String tempEmail = preferences.getString("email", "");
                final String tempName = preferences.getString("fname", "");
                final String tempPhone = preferences.getString("mobile", "");
                final String custom_values = preferences.getString("customValues", "");
                try {
                    // Sends the business ids, stored contact details, custom values and
                    // subscription ID as query parameters of a GET request.
                    Uri.Builder builder = new Uri.Builder()
                            .scheme("https")
                            .authority("www.ref-r.com")
                            .path("campaign/mobile_app/userDetails")
                            .appendQueryParameter("bid", "" + bid)
                            .appendQueryParameter("bid_e", bid_e)
                            .appendQueryParameter("email", tempEmail)
                            .appendQueryParameter("mobile", tempPhone)
                            .appendQueryParameter("fname", tempName)
                            .appendQueryParameter("customValue", custom_values)
                            .appendQueryParameter("subscriptionID", subscriptionID);

                    // The campaign ID is sent only when one is known; 0 leaves the parameter out.
                    if (campaignID != 0) {
                        builder.appendQueryParameter("campaignID", "" + campaignID);
                    }

                    // The device id parameter is added only when one has been stored.
                    if (android_id != null) {
                        builder.appendQueryParameter("android_id", android_id);
                    }

                    URL url = new URL(builder.build().toString());

                    // The connection is wrapped by Firebase Performance so the request is timed;
                    // it behaves as an ordinary HttpURLConnection.
                    HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    // A read timeout of 10 s and a connect timeout of 15 s. A timeout raises
                    // IOException, which closes the screen; setInfo is not called.
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    // For an HTTP error status getInputStream throws IOException, which the first
                    // catch handles by closing the screen.
                    InputStream stream = conn.getInputStream();
                    Reader reader = new InputStreamReader(stream, "UTF-8");
                    StringBuilder builder1 = new StringBuilder();
                    // Reads 256 characters at a time until read returns -1, so a response of any
                    // length is kept whole in builder1.
                    final char[] buffer = new char[256];
                    while (true) {
                        int readSize = reader.read(buffer);
                        if (readSize == -1) {
                            break;
                        }
                        builder1.append(buffer, 0, readSize);
                    }
                    reader.close();
                    conn.disconnect();

                    final JSONObject json = new JSONObject(builder1.toString());
                    // The response must have Authentication equal to "success" and a nonzero
                    // userID, otherwise the screen closes. A missing key throws JSONException,
                    // which closes it as well.
                    String auth = json.getString("Authentication");
                    int responseUserID = json.getInt("userID");
                    if (auth.equals("success") && responseUserID != 0) {
                        // The server's email, name and mobile overwrite the stored values, so the
                        // next request sends what the server returned.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("email", json.getString("email"));
                        editor.putString("fname", json.getString("fname"));
                        editor.putString("mobile", json.getString("mobile"));
                        editor.apply();
                        // The whole response is saved under the business id and the
                        // UserFileWritten flag is set, so the next opening takes the cached path.
                        writeToFile(String.valueOf(json), String.valueOf(bid));
                        // Cleared before posting so that buildUI, run from the posted runnable,
                        // dismisses the loading dialog.
                        showDialog = false;
                        //get a handler that can be used to post to the main thread
                        Handler mainHandler = new Handler(getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Order matters: setInfo fills the codes and texts that buildUI
                                // inside showScreen reads.
                                setInfo(json);
                                showScreen.run();
                            }
                        };
                        mainHandler.post(myRunnable);
                    } else {
                        IxvoRaApi.ir_myLog("INShrScrn","Improper response from user details");
                        IxvoRaApi.showShareScreen=true;
                        finish();
                        return null;
                    }
                } catch (IOException e) {
                    Log.w(TAG, "IOException processing remote request\nError12: " + e);
                    IxvoRaApi.showShareScreen=true;
                    finish();
                }catch (Exception e){
                    Log.w(TAG, "Exception processing remote request\nError13: " + e);
                    IxvoRaApi.showShareScreen=true;
                    finish();
                }
                // The return value is never used; onLoadFinished only destroys the loader.
                return null;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        // Destroying the loader after it finishes keeps it from delivering again on a later start.
        getSupportLoaderManager().destroyLoader(loader.getId());
    }

    @Override
    public void onLoaderReset(Loader<JSONObject> loader) {
    }

    /**
     * Overwrites the private file on each call. The flag is set only after the write and close
     * succeed, so a failed write leaves the cached path disabled.
     */
    private void writeToFile(String data, String bid) {
        try {
            String fileName = "ir_user_" + bid + ".txt";
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("UserFileWritten", true);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG,"File write failed: !!!!!!!!!!!!\nError14: " + e);
        }
    }

    /**
     * Reads the user fields and the current campaign's link, unique code and stats, then replaces
     * five placeholders in every share text. A missing value or the literal text "null" becomes
     * empty. The share texts must already be set, because replace is called on them directly.
     */
    public void setInfo(JSONObject json) {
        try {
            // A missing userID, email, fname or referral_code throws JSONException, which the
            // outer catch handles by closing the screen.
            userID = json.getInt("userID");
            email = json.getString("email");
            name = json.getString("fname");
            referral_code = json.getString("referral_code");

            try {
                // Per-campaign values are read under the campaign ID as a string key. A missing
                // one shows the toast and finishes, but the method still goes on to the
                // replacements below.
                JSONObject userStats2 = json.getJSONObject("userStats2");
                JSONObject currentCampaignStats = userStats2.getJSONObject("" + campaignID);
                referral_link = currentCampaignStats.getString("referral_link");
                unique_code = currentCampaignStats.getString("unique_code");
                stats_text = currentCampaignStats.getString("referral_stats");
            } catch (Exception e) {
                Log.w(TAG, "Error15: " + e);
                IxvoRaApi.ir_myLog("INShrScrn","Parameter missing in response from user details");
                // On the cached path this runs on the worker thread, so the toast is posted.
                postErrorToast();
                IxvoRaApi.showShareScreen=true;
                finish();
            }

            // For example, whatsp_txt "Join with {unique code}" with unique_code "X7" becomes
            // "Join with X7". With an empty code it becomes "Join with ".
            if (unique_code==null||unique_code.equals("null")||unique_code.isEmpty()) {
                inviteMail = inviteMail.replace("{unique code}", "");
                shareSubject = shareSubject.replace("{unique code}", "");
                popup_shareText = popup_shareText.replace("{unique code}", "");
                whatsp_txt = whatsp_txt.replace("{unique code}", "");
                // For type 1 the head and body texts are replaced, guarded by shareJsonData. For
                // other types only popup_description is replaced, and only if it is not null.
                if(home_form_type==1){
                    if(shareJsonData!=null){
                        home_head_text=home_head_text.replace("{unique code}", "");
                        home_desc_text=home_desc_text.replace("{unique code}", "");
                    }
                }else {
                    if (popup_description != null) {
                        popup_description = popup_description.replace("{unique code}", "");
                    }
                }
            }else{
                inviteMail = inviteMail.replace("{unique code}", unique_code);
                shareSubject = shareSubject.replace("{unique code}", unique_code);
                popup_shareText = popup_shareText.replace("{unique code}", unique_code);
                whatsp_txt = whatsp_txt.replace("{unique code}", unique_code);
                if(home_form_type==1){
                    if(shareJsonData!=null){
                        home_head_text=home_head_text.replace("{unique code}", unique_code);
                        home_desc_text=home_desc_text.replace("{unique code}", unique_code);
                    }
                }else {
                    if (popup_description != null) {
                        popup_description = popup_description.replace("{unique code}", unique_code);
                    }
                }
            }

            // Unlike the unique code check, an empty link is not tested here; replacing with an
            // empty link gives the same result as the first branch.
            if (referral_link==null||referral_link.equals("null")) {
                inviteMail = inviteMail.replace("{referral link}", "");
                shareSubject = shareSubject.replace("{referral link}", "");
                popup_shareText = popup_shareText.replace("{referral link}", "");
                whatsp_txt = whatsp_txt.replace("{referral link}", "");
                if(home_form_type==1){
                    if(shareJsonData!=null){
                        home_head_text=home_head_text.replace("{referral link}", "");
                        home_desc_text=home_desc_text.replace("{referral link}", "");
                    }
                }else {
                    if (popup_description != null) {
                        popup_description = popup_description.replace("{referral link}", "");
                    }
                }
            }else{
                inviteMail = inviteMail.replace("{referral link}", referral_link);
                shareSubject = shareSubject.replace("{referral link}", referral_link);
                popup_shareText = popup_shareText.replace("{referral link}", referral_link);
                whatsp_txt = whatsp_txt.replace("{referral link}", referral_link);
                if(home_form_type==1){
                    if(shareJsonData!=null){
                        home_head_text=home_head_text.replace("{referral link}", referral_link);
                        home_desc_text=home_desc_text.replace("{referral link}", referral_link);
                    }
                }else {
                    if (popup_description != null) {
                        popup_description = popup_description.replace("{referral link}", referral_link);
                    }
                }
            }

            // The referral code fills {referrer code}, while the unique code above fills {unique
            // code}; the two are separate placeholders.
            if (referral_code==null||referral_code.equals("null")) {
                inviteMail = inviteMail.replace("{referrer code}", "");
                shareSubject = shareSubject.replace("{referrer code}", "");
                popup_shareText = popup_shareText.replace("{referrer code}", "");
                whatsp_txt = whatsp_txt.replace("{referrer code}", "");
                if(home_form_type==1){
                    if(shareJsonData!=null){
                        home_head_text=home_head_text.replace("{referrer code}", "");
                        home_desc_text=home_desc_text.replace("{referrer code}", "");
                    }
                }else {
                    if (popup_description != null) {
                        popup_description = popup_description.replace("{referrer code}", "");
                    }
                }
            }else{
                inviteMail = inviteMail.replace("{referrer code}", referral_code);
                shareSubject = shareSubject.replace("{referrer code}", referral_code);
                popup_shareText = popup_shareText.replace("{referrer code}", referral_code);
                whatsp_txt = whatsp_txt.replace("{referrer code}", referral_code);
                if(home_form_type==1){
                    if(shareJsonData!=null){
                        home_head_text=home_head_text.replace("{referrer code}", referral_code);
                        home_desc_text=home_desc_text.replace("{referrer code}", referral_code);
                    }
                }else {
                    if (popup_description != null) {
                        popup_description = popup_description.replace("{referrer code}", referral_code);
                    }
                }
            }


            // The name from the response's fname fills {customer name} in the same set of texts.
            if (name==null||name.equals("null")) {
                inviteMail = inviteMail.replace("{customer name}", "");
                shareSubject = shareSubject.replace("{customer name}", "");
                popup_shareText = popup_shareText.replace("{customer name}", "");
                whatsp_txt = whatsp_txt.replace("{customer name}", "");
                if(home_form_type==1){
                    if(shareJsonData!=null){
                        home_head_text=home_head_text.replace("{customer name}", "");
                        home_desc_text=home_desc_text.replace("{customer name}", "");
                    }
                }else {
                    if (popup_description != null) {
                        popup_description = popup_description.replace("{customer name}", "");
                    }
                }
            }else{
                inviteMail = inviteMail.replace("{customer name}", name);
                shareSubject = shareSubject.replace("{customer name}", name);
                popup_shareText = popup_shareText.replace("{customer name}", name);
                whatsp_txt = whatsp_txt.replace("{customer name}", name);
                if(home_form_type==1){
                    if(shareJsonData!=null){
                        home_head_text=home_head_text.replace("{customer name}", name);
                        home_desc_text=home_desc_text.replace("{customer name}", name);
                    }
                }else {
                    if (popup_description != null) {
                        popup_description = popup_description.replace("{customer name}", name);
                    }
                }
            }


            // The email from the response fills {customer email}; this is the last of the five
            // placeholders.
            if (email==null||email.equals("null")) {
                inviteMail = inviteMail.replace("{customer email}", "");
                shareSubject = shareSubject.replace("{customer email}", "");
                popup_shareText = popup_shareText.replace("{customer email}", "");
                whatsp_txt = whatsp_txt.replace("{customer email}", "");
                if(home_form_type==1){
                    if(shareJsonData!=null){
                        home_head_text=home_head_text.replace("{customer email}", "");
                        home_desc_text=home_desc_text.replace("{customer email}", "");
                    }
                }else {
                    if (popup_description != null) {
                        popup_description = popup_description.replace("{customer email}", "");
                    }
                }
            }else{
                inviteMail = inviteMail.replace("{customer email}", email);
                shareSubject = shareSubject.replace("{customer email}", email);
                popup_shareText = popup_shareText.replace("{customer email}", email);
                whatsp_txt = whatsp_txt.replace("{customer email}", email);
                if(home_form_type==1){
                    if(shareJsonData!=null){
                        home_head_text=home_head_text.replace("{customer email}", email);
                        home_desc_text=home_desc_text.replace("{customer email}", email);
                    }
                }else {
                    if (popup_description != null) {
                        popup_description = popup_description.replace("{customer email}", email);
                    }
                }
            }

            // shareText joins the link and the filled share text with one space, for example "L
            // Join with X7".
            shareText = referral_link + " "+popup_shareText;
        } catch (JSONException e) {
            Log.w(TAG,"Error16: " + e);
            IxvoRaApi.showShareScreen=true;
            finish();
        }

        // This runs only when no user file was flagged at startup, which is the loader path, so
        // the description is loaded again with the filled-in text.
        if (!isFileWritten) {
            // web is still null if buildUI has not created it yet; a fresh WebView gives the
            // posted runnable something to run on.
            if (web == null) {
                web = new WebView(this);
            }
            // Posted to the view so the load happens on the main thread after the current message,
            // including when setInfo ran on a worker thread.
            web.post(new Runnable() {
                @Override
                public void run() {
                    if(home_form_type==1){
                        web.loadDataWithBaseURL(null,embeddedHTML, "text/html", "UTF-8", null);
                    }else{
                        web.loadDataWithBaseURL(null,popup_description, "text/html", "UTF-8", null);
                    }
                    // reload follows the HTML load and refreshes the page.
                    web.reload();
                    // Same one-shot resize listener as in buildUI, with an extra invalidate so the
                    // page redraws at its new height.
                    web.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            if (web.getMeasuredHeight() != 0) {
                                web.setWebViewClient(new WebViewClient() {
                                    public void onPageFinished(WebView view, String url) {
                                        web.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                        web.requestLayout();
                                        web.invalidate();
                                    }
                                });
                                web.getViewTreeObserver().removeOnPreDrawListener(this);
                            }
                            return true;
                        }
                    });
                    web.invalidate();
                }
            });
        }
    }

    /**
     * Posts the error toast to the main looper, as it is shown from the worker threads. The host
     * app can supply its own message as the string resource ir_err_msg.
     */
    private void postErrorToast() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An empty ir_err_msg string is treated like a missing one and shows the default
                // message.
                int errorMessageId=getResources().getIdentifier("ir_err_msg", "string", getPackageName());
                if(errorMessageId!=0) {
                    String err_msg=getResources().getString(errorMessageId);
                    if (!err_msg.isEmpty()) {
                        Toast.makeText(getApplicationContext(),err_msg,Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getApplicationContext(),"Something went wrong",Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(getApplicationContext(),"Something went wrong",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sets the flag before finishing, as every other exit path does.
     */
    @Override
    public void onBackPressed() {
        IxvoRaApi.showShareScreen=true;
        finish();
        super.onBackPressed();
    }
    /**
     * If the screen closes before the UI is built, the loading dialog is still showing. Dismissing
     * it here keeps the window from leaking, and the flag is reset.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(alertDialog.isShowing()){
            alertDialog.dismiss();
            IxvoRaApi.showShareScreen=true;
        }
    }

    // method for creating Referral code giving view
    private void referrerCodeView(LinearLayout parentLayout,Context context){

        // parent view having border
        // this layout will contain label and referral code border layout
        LinearLayout parentCodeViewLayout=new LinearLayout(context);
        parentCodeViewLayout.setOrientation(LinearLayout.VERTICAL);

        // child margin start
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Margins from integer resources are used as raw pixels, while the default is 20 dp
        // converted. For example, a resource value of 15 gives 15 px, and -1 falls back to 20 dp.
        int supportRefCodeZoneTop=context.getResources().getIdentifier("ir_refCodeLabelTopMargin", "integer", context.getPackageName());
        int refCodeZoneTopMargin=irUtils.dpToPixel(20);
        if(supportRefCodeZoneTop!=0){
            refCodeZoneTopMargin=context.getResources().getInteger(supportRefCodeZoneTop);
            if(refCodeZoneTopMargin<0){
                refCodeZoneTopMargin=irUtils.dpToPixel(20);
            }
        }
        childParams.topMargin=refCodeZoneTopMargin;

        int supportRefCodeZoneBottom=context.getResources().getIdentifier("ir_refCodeBottomMargin", "integer", context.getPackageName());
        int refCodeZoneBottomMargin=irUtils.dpToPixel(20);
        if(supportRefCodeZoneBottom!=0){
            refCodeZoneBottomMargin=context.getResources().getInteger(supportRefCodeZoneBottom);
            if(refCodeZoneBottomMargin<0){
                refCodeZoneBottomMargin=irUtils.dpToPixel(20);
            }
        }
        childParams.bottomMargin=refCodeZoneBottomMargin;
        parentCodeViewLayout.setLayoutParams(childParams);
        parentCodeViewLayout.setGravity(Gravity.CENTER);
        parentLayout.addView(parentCodeViewLayout);

        // a text view above referral code layout
        LinearLayout labelOfRefCode=new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The label's bottom margin follows the same rule: raw pixels from the resource, 20 dp
        // when it is absent or negative.
        int supportCodeLabelBottom=context.getResources().getIdentifier("ir_refCodeLabelBottomMargin", "integer", context.getPackageName());
        int labelBottomMargin=irUtils.dpToPixel(20);
        if(supportCodeLabelBottom!=0){
            labelBottomMargin=context.getResources().getInteger(supportCodeLabelBottom);
            if(labelBottomMargin<0){
                labelBottomMargin=irUtils.dpToPixel(20);
            }
        }
        params.bottomMargin=labelBottomMargin;
        labelOfRefCode.setLayoutParams(params);
        labelOfRefCode.setGravity(Gravity.CENTER);
        parentCodeViewLayout.addView(labelOfRefCode);

        // textView of above label
        TextView refCodeLabelText=new TextView(context);
        refCodeLabelText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        labelOfRefCode.addView(refCodeLabelText);
        // The label text, style, color and size each default unless the host app supplies the
        // named resource.
        irUtils.setTextToTextview("ir_referralCodeLabelText", refCodeLabelText, "Your personal referral code");
        irUtils.setTextStyle("ir_referralCodeLabelTextStyle", refCodeLabelText, Typeface.BOLD, type);
        irUtils.setTextColor("ir_referralCodeLabelTextColor", refCodeLabelText, Color.BLACK);
        irUtils.setTextSize("ir_referCodeLabelTextSize", refCodeLabelText, 14);
        refCodeLabelText.setGravity(Gravity.CENTER);

        // horizontal linear layout containing textView having referral code and copy button
        LinearLayout referralCodeLayout = new LinearLayout(context);
        referralCodeLayout.setOrientation(LinearLayout.HORIZONTAL);
        referralCodeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        referralCodeLayout.setPadding(irUtils.dpToPixel(2), irUtils.dpToPixel(2), irUtils.dpToPixel(2), irUtils.dpToPixel(2));
        parentCodeViewLayout.addView(referralCodeLayout);
        referralCodeLayout.setGravity(Gravity.CENTER);

        // create a rounded border
        // get border style
        int defaultBorderStyle=1;// solid border

        // 1 means a solid border and 0 a dashed one. Any other value keeps the solid default.
        int supportCodeBorderStyle=getResources().getIdentifier("ir_refCodeBorderStyle", "integer", getPackageName());
        int borderStyle=defaultBorderStyle;

        if(supportCodeBorderStyle!=0){
            defaultBorderStyle=getResources().getInteger(supportCodeBorderStyle);
            if(defaultBorderStyle>=0&&defaultBorderStyle<=1){
                borderStyle=defaultBorderStyle;
            }
        }
        // get border width
        int defaultBorderWidth=1;
        // Stroke width in raw pixels; 0 is accepted and draws no visible border.
        int supportRefCodeBorder=getResources().getIdentifier("ir_referCodeBorderWidth", "integer", context.getPackageName());
        int borderWidth=defaultBorderWidth;
        if(supportRefCodeBorder!=0){
            defaultBorderWidth=getResources().getInteger(supportRefCodeBorder);
            if(defaultBorderWidth>=0){
                borderWidth=defaultBorderWidth;
            }
        }
        // get border dash width
        int defaultBorderDashWidth=2;
        // The dash width and gap below are used only when the style is dashed (0); negative values
        // keep the default of 2.
        int supportRefCodeDashBorder=getResources().getIdentifier("ir_referCodeBorderDashWidth", "integer", context.getPackageName());
        int borderDashWidth=defaultBorderDashWidth;
        if(supportRefCodeDashBorder!=0){
            defaultBorderDashWidth=getResources().getInteger(supportRefCodeDashBorder);
            if(defaultBorderDashWidth>=0){
                borderDashWidth=defaultBorderDashWidth;
            }
        }
        // get border dash gap
        int defaultBorderDashGap=2;
        int supportRefCodeDashBorderGap=getResources().getIdentifier("ir_referCodeBorderDashGap", "integer", context.getPackageName());
        int borderDashGap=defaultBorderDashGap;
        if(supportRefCodeDashBorderGap!=0){
            defaultBorderDashGap=getResources().getInteger(supportRefCodeDashBorderGap);
            if(defaultBorderDashGap>=0){
                borderDashGap=defaultBorderDashGap;
            }
        }

        // referralCodeLayout - for border and radius
        GradientDrawable refCodeLayoutDrawable = new GradientDrawable();
        // get background color
        int supportRefCodeBG=context.getResources().getIdentifier("ir_referralCodeBgColor", "color", context.getPackageName());
        // A color value of 0, which is fully transparent, is treated as unset and replaced with
        // white.
        if(supportRefCodeBG!=0){
            int bgColor=getResources().getColor(supportRefCodeBG);
            if(bgColor!=0){
                refCodeLayoutDrawable.setColor(bgColor);
            }else{
                refCodeLayoutDrawable.setColor(Color.WHITE);
            }
        }else{
            refCodeLayoutDrawable.setColor(Color.WHITE);
        }

        int supportRefCodeBorderColor=context.getResources().getIdentifier("ir_referralCodeBorderColor", "color", context.getPackageName());
        int borderColor;
        // The same rule applies to the border: a color value of 0 becomes black.
        if(supportRefCodeBorderColor!=0){
            borderColor=getResources().getColor(supportRefCodeBorderColor);
            if(borderColor==0){
                borderColor=Color.BLACK;
            }
        }else{
            borderColor=Color.BLACK;
        }

        if(borderStyle==1){
            refCodeLayoutDrawable.setStroke(borderWidth,borderColor); // solid border
        }else{
            refCodeLayoutDrawable.setStroke(borderWidth,borderColor, borderDashWidth, borderDashGap);
        }

        // The radius is given in dp and converted to pixels. A resource value of 0 or less falls
        // back to 30 dp.
        int defaultBorderRadius=30; // in Dp -- 30 dp
        int supportRefCodeRadius=getResources().getIdentifier("ir_referCodeBorderRadius", "integer", getPackageName());
        int refCodeRadius;
        if(supportRefCodeRadius!=0){
            defaultBorderRadius=getResources().getInteger(supportRefCodeRadius);
            if(defaultBorderRadius>0){
                refCodeRadius=irUtils.dpToPixel(defaultBorderRadius);
            }else{
                refCodeRadius=irUtils.dpToPixel(30);
            }
        }else{
            refCodeRadius=irUtils.dpToPixel(30);
        }

        // The copy button's right-hand corners reuse this radius, so the two rounded shapes line
        // up.
        refCodeLayoutDrawable.setCornerRadius(refCodeRadius);
        referralCodeLayout.setBackground(refCodeLayoutDrawable);

        //create referral code
        TextView referralCodeText = new TextView(context);
        // Selectable, so the user can long-press and copy part of the code as well as use the
        // button.
        referralCodeText.setTextIsSelectable(true);
        // other set parameters code of textView
        referralCodeText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        irUtils.setTextColor("ir_referralCodeTextColor", referralCodeText, Color.DKGRAY);
        irUtils.setTextSize("ir_referCodeTextSize", referralCodeText, 12);

        // Uses the same resource check as buildUI. In unique-code mode the referral code is shown
        // when no usable unique code exists.
        int useRefCode=getResources().getIdentifier("ir_referralCodeTagName", "string", getPackageName());
        if(useRefCode!=0){
            String tagOfRefCode=getResources().getString(useRefCode);
            if(!tagOfRefCode.isEmpty()){
                if(tagOfRefCode.equals("unique_code")){
                    if(unique_code!=null&&!unique_code.isEmpty()&&!unique_code.equals("null")){
                        referralCodeText.setText(unique_code);
                    }else{
                        referralCodeText.setText(referral_code);
                    }
                }else{
                    referralCodeText.setText(referral_code);
                }
            }else{
                referralCodeText.setText(referral_code);
            }
        }else{
            referralCodeText.setText(referral_code);
        }

        referralCodeText.setGravity(Gravity.CENTER_HORIZONTAL);
        referralCodeText.setPadding(irUtils.dpToPixel(10), 0, 10, 0);
        irUtils.setTextStyle("ir_referralLinkTextStyle", referralCodeText,android.graphics.Typeface.NORMAL, type);
        referralCodeLayout.addView(referralCodeText);
        // referralCodeText end

        // copyTextBtn- Refer code copy button start
        TextView copyTextBtn = new TextView(context);
        // parameter of copyTextBtn
        LinearLayout.LayoutParams copyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        copyParams.leftMargin = irUtils.dpToPixel(10);
        copyTextBtn.setLayoutParams(copyParams);
        // other set parameters code of copy button
        irUtils.setTextSize("ir_referCodeCopyBtnTextSize", copyTextBtn, 13);
        irUtils.setTextToTextview("ir_referralCodeCopyBtn", copyTextBtn, "Copy");

        irUtils.setTextColor("ir_referCodeCopyBtnTextColor", copyTextBtn, Color.DKGRAY);

        GradientDrawable copyBtnDrawable = new GradientDrawable();
        // The eight values are x and y radii for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the right-hand side is rounded.
        copyBtnDrawable.setCornerRadii(new float[]{0,0,refCodeRadius,refCodeRadius,refCodeRadius,refCodeRadius,0,0});
        // get background color
        int supportRefCodeCopyBtnBg=context.getResources().getIdentifier("ir_referCodeCopyBtnBgColor", "color", context.getPackageName());
        if(supportRefCodeCopyBtnBg!=0){
            int bgColor1=context.getResources().getColor(supportRefCodeCopyBtnBg);
            // As with the box, a color value of 0 is replaced, here by the light gray fallback.
            if(bgColor1!=0){
                copyBtnDrawable.setColor(bgColor1);
            }else{
                copyBtnDrawable.setColor(Color.parseColor("#DCDCDC"));
            }
        }else{
            copyBtnDrawable.setColor(Color.parseColor("#DCDCDC"));
        }

        irUtils.setTextStyle("ir_referralCodeCopyBtnTextStyle", copyTextBtn,android.graphics.Typeface.BOLD, type);
        copyTextBtn.setBackground(copyBtnDrawable);
        int padding=irUtils.dpToPixel(10);
        copyTextBtn.setPadding(padding,padding,padding,padding);

        // Keeps the label's case as written.
        copyTextBtn.setAllCaps(false);

        // Decides again at tap time which code to copy. A unique code gets the tag "u_c" and a
        // referral code gets "r_c". In the default mode with no usable referral code, an empty
        // string is copied with a null tag.
        copyTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String copyTag=null;
                String tagOfRefCode="referral_code";
                int useRefCode1=getResources().getIdentifier("ir_referralCodeTagName", "string", getPackageName());
                if(useRefCode1!=0){
                    String tagOfRefCode1=getResources().getString(useRefCode1);
                    if(!tagOfRefCode1.isEmpty()){
                        if(tagOfRefCode1.equals("unique_code")){
                            tagOfRefCode="unique_code";
                        }
                    }
                }
                String refCode="";
                if(tagOfRefCode.equals("unique_code")){
                    if(unique_code!=null&&!unique_code.isEmpty()&&!unique_code.equals("null")){
                        refCode=unique_code;
                        copyTag="u_c";
                    }else{
                        refCode=referral_code;
                        copyTag="r_c";
                    }
                }else{
                    if(referral_code!=null&&!referral_code.isEmpty()&&!referral_code.equals("null")){
                        refCode=referral_code;
                        copyTag="r_c";
                    }
                }
                irUtils.copyTextToClipboard(refCode,copyTag);
            }
        });
        referralCodeLayout.addView(copyTextBtn);
    }
}
