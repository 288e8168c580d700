/*
 * Builds an invite panel: a vertical LinearLayout with two labelled rows of icons, where each icon
 * opens an ACTION_SEND chooser for one installed package, using campaign text plus a referral
 * link. In Bundle mode, the three-argument constructor takes every text from the bundle, and
 * buildSharingBtnUI can then run at once. In Intent mode, setPreferenceData runs on a background
 * thread: it waits for the widget file flag, picks the campaign JSON, loads user details, and
 * posts the built view to IxvoRaApi.getSharingViewCallback. User details come from the cached
 * ir_user file or, failing that, from an AsyncTaskLoader that fetches them over HTTPS, caches them
 * with writeToFile and applies them with setInfo. Click listeners read the text fields only when
 * tapped, so texts that setInfo fills after the view is built are still the ones sent. bid, bid_e,
 * userID and campaignID are static and therefore shared by every instance.
 */
package com.ixvora.ixvora;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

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
 * A share-button panel built in one of two modes. The Bundle constructor takes every text and id
 * from the bundle. The Intent constructor reads preferences and cached files in the background and
 * hands the built view to IxvoRaApi.getSharingViewCallback.
 */
public class SharingBtnViewClass extends FragmentActivity implements LoaderManager.LoaderCallbacks<JSONObject> {

    /**
     * Filled by setInfo from the user JSON, except subscriptionID, which setPreferenceData reads
     * from preferences and the loader sends as a query parameter.
     */
    String referral_code, stats_text, subscriptionID, name, email, unique_code;
    /**
     * Static, like the three ints below, so a later instance's setActivityData or
     * setPreferenceData overwrites the values that an earlier instance's loader and setInfo read.
     */
    static String bid_e;
    static int bid, userID, campaignID;
    /**
     * Share texts come from the bundle or the campaign JSON, and setInfo then rewrites their
     * placeholders; click listeners read them at tap time, not at build time.
     */
    private String referral_link, inviteMail, whatsp_txt, shareSubject = null, popup_shareText;
    /**
     * Scratch text that each click listener overwrites just before putting it in its intent.
     */
    private String shareText;
    LinearLayout container;
    Typeface type;
    JSONObject userStats;
    /**
     * Each icon stays null unless buildSharingBtnUI adds that button, and setSharingBtnAction
     * attaches a listener only to the non-null ones.
     */
    private ImageView gmail_icon, whatsapp_icon, fb_icon, twitter_icon, more_icon, messenger_icon, instagram_icon,
            sms_icon;
    /**
     * Set only by the Intent constructor; setPreferenceData and writeToFile both read and write
     * through it.
     */
    SharedPreferences prefs;
    /**
     * Copy of the UserFileWritten preference, read in setPreferenceData to choose between the
     * cached file and the network loader.
     */
    boolean isFileWritten;
    IxvoRaApi ixvoRaApi;
    /**
     * Button ids as strings; buildSharingBtnUI adds a button only when its id is in here, and also
     * appends id 20 itself on every build.
     */
    ArrayList<String> shareBtnList;
    Bundle params;
    /**
     * Reused for each package lookup in buildSharingBtnUI, so it holds only the last package
     * looked up.
     */
    ApplicationInfo appInfo;
    JSONArray shareBtnArray, campaigns;
    /**
     * Context used to build views and start share intents; in Intent mode buildSharingBtnUI sets
     * it to callbackContext.
     */
    Context context;
    private JSONObject campaignInfo;
    Context callbackContext;
    Intent intent;
    /**
     * Static, so onDestroy on any instance dismisses the dialog stored here when it is showing.
     */
    static AlertDialog contactsAlertDialog;
    IRUtils irUtils;

    /**
     * The loader always returns null, so its result carries nothing. The fetched user data reaches
     * the panel through a main-thread post of setInfo, and onLoadFinished only destroys the
     * loader.
     */
    @Override
    public Loader<JSONObject> onCreateLoader(int id, Bundle args) {

        // The loader is bound to the activity returned by IxvoRaApi.getActivity(), not to
        // this instance.
        return new AsyncTaskLoader<JSONObject>(IxvoRaApi.getActivity()) {

            // Each start of loading calls forceLoad, so loadInBackground runs again without
            // checking for an earlier result.
            @Override
            protected void onStartLoading() {
                forceLoad();
            }

            @Override
            public JSONObject loadInBackground() {
                // Reads the identity the host stored in the IxvoRa preferences; a missing bid
                // gives 0, a missing bid_e or android_id gives null, and the others give an empty
                // string.
                SharedPreferences prefs1 = IxvoRaApi.getActivity()
                        .getSharedPreferences("IxvoRa", MODE_PRIVATE);
                int bid = prefs1.getInt("bid", 0);
                String bid_e = prefs1.getString("bid_e", null);
                String android_id = prefs1.getString("android_id", null);
                String email = prefs1.getString("email", "");
                String fname = prefs1.getString("fname", "");
                String mob = prefs1.getString("mobile", "");
                String customValues = prefs1.getString("customValues", "");

                try {
                    // Uri.Builder percent-encodes each query value. subscriptionID is read from
                    // this instance, so it holds a value only after setPreferenceData has run on
                    // it.
                    Uri.Builder url = new Uri.Builder().scheme("https").authority("www.ref-r.com")
                            .path("campaign/mobile_app/userDetails").appendQueryParameter("bid", bid + "")
                            .appendQueryParameter("bid_e", bid_e)
                            .appendQueryParameter("email", email).appendQueryParameter("mobile", mob)
                            .appendQueryParameter("fname", fname)
                            .appendQueryParameter("customValue", customValues)
                            .appendQueryParameter("subscriptionID", subscriptionID);

                    // A campaignID of 0 means no campaign was chosen, so the parameter is left out
                    // of the query.
                    if (campaignID != 0) {
                        url.appendQueryParameter("campaignID", campaignID + "");
                    }

                    if (android_id != null) {
                        url.appendQueryParameter("android_id", android_id);
                    }

                    URL obj = new URL(url.build().toString());
                    // A new connection is opened for each load and released by disconnect once the
                    // whole body has been read.
                    HttpURLConnection conn = (HttpURLConnection) obj.openConnection();

                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);

                    // Open communications link (network traffic occurs here).
                    // Retrieve the response body as an InputStream.
                    InputStream inputStream = conn.getInputStream();

                    // Decodes the body as UTF-8 in 256-char chunks; read returns -1 at end of
                    // stream, which ends the loop. For example, a 600-char body takes reads of
                    // 256, 256 and 88 characters.
                    Reader reader = new InputStreamReader(inputStream, "UTF-8");

                    final StringBuilder sb = new StringBuilder();

                    final char[] buffer = new char[256];
                    int read;

                    while ((read = reader.read(buffer)) != -1) {
                        sb.append(buffer, 0, read);
                    }
                    reader.close();
                    conn.disconnect();
                    // The whole body must be one JSON object. getString and getInt throw
                    // JSONException when Authentication or userID is absent, and that lands in the
                    // catch below.
                    final JSONObject user_obj = new JSONObject(sb.toString());
                    String authentication = user_obj.getString("Authentication");
                    int userID = user_obj.getInt("userID");

                    // A reply counts only when Authentication is the exact string success and
                    // userID is non-zero; any other reply is dropped, with nothing saved and
                    // nothing shown.
                    if (authentication.equals("success") && userID != 0) {

                        // commit writes synchronously, which this worker thread can afford. The
                        // stored email, name and mobile become the values the next request sends.
                        SharedPreferences.Editor editor = prefs1.edit();
                        editor.putString("email", user_obj.getString("email"));
                        editor.putString("fname", user_obj.getString("fname"));
                        editor.putString("mobile", user_obj.getString("mobile"));
                        editor.commit();

                        // Caches the raw JSON as ir_user_<bid>.txt and sets UserFileWritten, so
                        // the next setPreferenceData reads the file instead of the network.
                        // writeToFile uses callbackContext and prefs, which only the Intent
                        // constructor sets.
                        writeToFile(user_obj + "", bid + "");
                        // setInfo changes fields that the click listeners read, so it is posted to
                        // the main looper rather than run on the loader thread.
                        new Handler(IxvoRaApi.getActivity().getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                setInfo(user_obj);

                            }
                        });

                    }

                } catch (Exception e) {
                    // Network, parse and file errors are only logged; the share texts then keep
                    // their placeholders unreplaced.
                    Log.e(getClass().getName(), "Exception processing remote request ", e);
                }

                // Always null, because the data has already been handed over by the post above.
                return null;

            }
        };
    }

    @Override
    public void onLoadFinished(Loader<JSONObject> loader, JSONObject data) {
        // Destroying the finished loader means a later initLoader with id 0 creates a new loader
        // instead of returning this one with its old state.
        LoaderManager.getInstance((FragmentActivity) IxvoRaApi.getActivity()).destroyLoader(loader.getId());

    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Public no-argument constructor, which the platform needs in order to create an activity
     * class; it sets no fields.
     */
    public SharingBtnViewClass() {
    }

    /**
     * Bundle mode: ids and texts come from param through setActivityData. callbackContext, prefs
     * and ixvoRaApi stay null, so the loader, writeToFile and setPreferenceData paths cannot be
     * used on this instance.
     */
    public SharingBtnViewClass(Context context, ArrayList<String> shareBtnList, Bundle param) {
        this.shareBtnList = shareBtnList;
        this.context = context;
        params = param;
        // irUtils is created before anything else because buildSharingBtnUI and every view helper
        // use it.
        irUtils = new IRUtils(context);
        setActivityData();
    }

    /**
     * Intent mode only stores its inputs here. setPreferenceData must be called next; it reads the
     * campaign, loads the user data and builds the view.
     */
    public SharingBtnViewClass(Intent intent) {
        callbackContext = IxvoRaApi.getContext();
        ixvoRaApi = IxvoRaApi.getInstance(callbackContext);
        prefs = callbackContext.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
        this.intent = intent;
        // Makes buildSharingBtnUI use callbackContext, since this constructor leaves context
        // unset.
        isCallbackActive = true;
        if (irUtils == null) {
            irUtils = new IRUtils(callbackContext);
        }
    }

    /**
     * Field initializers run before the constructor body, so the true set by the Intent
     * constructor is not reset by this line.
     */
    boolean isCallbackActive = false;

    /**
     * Must be called after the Intent constructor. It needs prefs, intent and ixvoRaApi,
     * and the intent must carry the params bundle.
     */
    public void setPreferenceData() {
        // These writes go to the static bid, bid_e and campaignID, so they also replace the values
        // any other instance sees. A missing campaignID extra gives 0, which selects the widget
        // file's default campaign below.
        bid = prefs.getInt("bid", 0);
        bid_e = prefs.getString("bid_e", null);
        subscriptionID = prefs.getString("subscriptionID", "");
        params = intent.getBundleExtra("com.ixvora.sdk.view.params");
        campaignID = params.getInt("campaignID");

        // A fresh list, filled from the campaign's shareBtns near the end of the background thread
        // and before the view is built.
        shareBtnList = new ArrayList<>();
        // All file reading runs on a plain thread; every UI step from it, such as toasts,
        // initLoader and view building, is posted to callbackContext's main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {

                JSONObject obj = null;
                int tryCount = 0;

                // Wait up to 10 seconds for the widget file to be written
                while (tryCount < 10) {
                    // Polls the WidgetFileWritten flag once a second. For example, if the flag
                    // appears after three sleeps, tryCount is 3 on exit. An interrupted sleep is
                    // logged and still counts as a try.
                    if (prefs.getBoolean("WidgetFileWritten", false))
                        break;
                    else {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        tryCount++;
                    }
                }
                boolean isFileExist = false;

                try {
                    // tryCount reaches 10 only when the flag never appeared. In that case the widget
                    // file is not read, and obj stays null.
                    if (tryCount < 10) {
                        // Reads the cached widget JSON for this bid; a null result is handled
                        // below in the same way as a missing file.
                        obj = ixvoRaApi.getFileDetails("ir_widget_" + bid + ".txt");
                    }

                    if (obj != null) {
                        try {
                            // A widget file without a campaigns array shows the error toast but
                            // continues; campaignInfo then stays null, and the setup ends at the
                            // check below.
                            campaigns = obj.getJSONArray("campaigns");
                        } catch (JSONException ex) {
                            postErrorToast(callbackContext);
                            ex.printStackTrace();
                        }

                        if (campaigns != null && campaigns.length() > 0) {

                            // When no campaign was requested, default_campaign from the file is
                            // used. It also becomes the static campaignID used later for the user
                            // stats lookup and the loader query.
                            if (campaignID == 0) {
                                campaignID = obj.getInt("default_campaign");
                            }

                            // Linear search that stops at the first campaign with a matching
                            // campaignID; when none matches, campaignInfo stays null.
                            if (campaignID != 0)
                                for (int i = 0; i < campaigns.length(); i++) {
                                    JSONObject campaign = campaigns.getJSONObject(i);
                                    int campID = campaign.getInt("campaignID");
                                    if (campaignID == campID) {
                                        campaignInfo = campaign;
                                        break;
                                    }
                                }
                        }

                        isFileExist = true;
                    } else {
                        IxvoRaApi.ir_myLog("InShrScrn", "widget file not writtenIR!!!!");
                        isFileExist = false;
                    }

                    // Whatever the cause, a missing campaign ends the thread after an error toast,
                    // and no view is handed to getSharingViewCallback.
                    if (campaignInfo == null) {
                        if (!isFileExist)
                            IxvoRaApi.ir_myLog("InShrScrn", "Campaign Id not matchedIR!!!!");

                        postErrorToast(callbackContext);
                        return;
                    }

                    popup_shareText = campaignInfo.getString("shareText");
                    whatsp_txt = campaignInfo.getString("whatsapp");

                    // inviteMail is stored as HTML. Html.fromHtml parses it, and String.valueOf
                    // flattens the result to plain text, so the tags are dropped before it is
                    // shared.
                    inviteMail = String.valueOf(Html.fromHtml(campaignInfo.getString("inviteMail")));

                    shareSubject = campaignInfo.getString("inviteMailSubj");
                    // These are the button ids that decide which icons buildSharingBtnUI adds.
                    shareBtnArray = campaignInfo.getJSONArray("shareBtns");
                } catch (Exception e) {
                    e.printStackTrace();
                    // A campaign lacking one of these entries ends the setup like a missing one.
                    postErrorToast(callbackContext);
                    return;
                }

                // writeToFile sets UserFileWritten only after a successful fetch, so true means a
                // cached user file should exist for this bid.
                isFileWritten = prefs.getBoolean("UserFileWritten", false);

                if (isFileWritten) {

                    JSONObject userStat = null;
                    try {
                        // A null read is turned into a JSONException so it takes the same route as
                        // missing stats: the loader is started to fetch fresh user data.
                        obj = ixvoRaApi.getFileDetails("ir_user_" + bid + ".txt");
                        if (obj == null) {
                            throw new JSONException("ir_user_" + bid + ".txt not readable");
                        }
                        userStats = obj.getJSONObject("userStats2");
                        // Stats are keyed by the campaign id written as a string; for example,
                        // campaignID 42 looks up the key "42".
                        userStat = userStats.getJSONObject(campaignID + "");
                    } catch (JSONException ex) {
                        new Handler(callbackContext.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // initLoader must run on the main thread, so it is posted. The
                                // loader's setInfo fills the texts later, after the panel may
                                // already be shown.
                                LoaderManager.getInstance((FragmentActivity) IxvoRaApi.getActivity()).initLoader(0, params, SharingBtnViewClass.this);

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any other failure only sets the showShareScreen flag. No loader is
                        // started, and the panel below is built without user data.
                        IxvoRaApi.showShareScreen = true;
                    }

                    // Here setInfo runs on the background thread before buildSharingBtnUI is
                    // posted, so the panel's texts already have their placeholders replaced when
                    // it is built.
                    if (userStats != null && userStat != null) {

                        setInfo(obj);
                    }
                } else {
                    try {
                        new Handler(callbackContext.getMainLooper()).post(new Runnable() {
                            public void run() {

                                // Without a cached user file, the user details are fetched on the
                                // main thread. forceLoad starts a load even when initLoader
                                // returns an existing loader with id 0.
                                LoaderManager.getInstance((FragmentActivity) IxvoRaApi.getActivity()).initLoader(0, params, SharingBtnViewClass.this)
                                        .forceLoad();
                            }
                        });

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

                // Copies the campaign's button ids. JSONArray.getString turns numbers into text,
                // so 13 becomes "13", which matches the ids checked in buildSharingBtnUI.
                for (int i = 0; i < shareBtnArray.length(); i++) {
                    try {
                        shareBtnList.add(shareBtnArray.getString(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                new Handler(callbackContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the main looper so the views are created on the UI thread and
                        // the callback runs there with the finished container.
                        IxvoRaApi.getSharingViewCallback(buildSharingBtnUI());
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the error toast on toastContext's main looper, as the setup runs on a plain background
     * thread. The host app can supply its own message as the string resource ir_err_msg. When it is absent
     * or empty, the fixed text is shown.
     */
    private void postErrorToast(final Context toastContext) {
        new Handler(toastContext.getMainLooper()).post(new Runnable() {
            public void run() {
                // getIdentifier returns 0 when the host app defines no ir_err_msg string, which
                // leads to the fixed text.
                int errorMessageId = toastContext.getResources().getIdentifier("ir_err_msg", "string",
                        toastContext.getPackageName());
                if (errorMessageId != 0) {
                    String msg = toastContext.getResources().getString(errorMessageId);
                    if (msg.isEmpty() || msg.equals(null) || msg.equals("null"))
                        Toast.makeText(toastContext, "Something went wrong", Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(toastContext, errorMessageId, Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(toastContext, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Copies every value from params, so params must be set first, as the Bundle constructor does.
     * Missing keys give 0 for ints and null for strings.
     */
    private void setActivityData() {
        bid = params.getInt("bid");
        bid_e = params.getString("bid_e");
        userID = params.getInt("userID");
        campaignID = params.getInt("campaignID");
        referral_link = params.getString("referral_link");
        popup_shareText = params.getString("popup_shareText");
        inviteMail = params.getString("inviteMail");
        whatsp_txt = params.getString("whatsp_txt");
        shareSubject = params.getString("shareSubject");
    }

    /**
     * Builds the panel from fields set earlier, so in Intent mode it must follow the campaign
     * setup in setPreferenceData. It lays out a label and a row for the direct-message apps, then
     * a second label and a row for the others, then attaches listeners. Each icon appears only
     * when its package is installed and its id is in shareBtnList.
     */
    public View buildSharingBtnUI() {

        if (isCallbackActive) {
            // The Intent constructor never sets context, so the context captured at construction
            // is used for every view.
            context = callbackContext;
        }

        // type must be set before any getTextView call, because every icon label takes this
        // typeface.
        type = irUtils.setFontStyle("ir_fontStyle");
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setGravity(Gravity.CENTER_HORIZONTAL);

        // Wrapper that holds the first section's label.
        LinearLayout secondLayout = new LinearLayout(context);
        secondLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(secondLayout);

        TextView textView = new TextView(context);
        textView.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        textView.setMaxLines(1);
        int padding = irUtils.dpToPixel(7);
        textView.setPadding(padding, padding, padding, padding);

        secondLayout.addView(textView);
        // White is used when no colour resource is defined.
        int color = Color.WHITE, strokeColor = Color.WHITE;
        int strokeWidth = 1;

        // Host apps can theme the label by defining these resources; getIdentifier returns 0 for
        // any that are missing, and the white defaults stay.
        int colorId = context.getResources().getIdentifier("irSharingLabelBgColor", "color", context.getPackageName());
        if (colorId != 0) {
            color = context.getResources().getColor(colorId);
        }

        int colorId1 = context.getResources().getIdentifier("irSharingLabelBorderColor", "color", context.getPackageName());
        if (colorId1 != 0) {
            strokeColor = context.getResources().getColor(colorId1);
        }

        int strokeWidthId = context.getResources().getIdentifier("irSharingLabelBorderWidth", "integer",
                context.getPackageName());
        if (strokeWidthId != 0) {
            strokeWidth = context.getResources().getInteger(strokeWidthId);
            // A negative configured width falls back to 1 dp, while zero is kept as is.
            if (strokeWidth < 0)
                strokeWidth = 1;
        }

        int strokeWidthPx = irUtils.dpToPixel(strokeWidth);

        LayerDrawable labelBorders = irUtils.getBorders(color, strokeColor, 0, strokeWidthPx, 0, irUtils.dpToPixel(strokeWidth));

        // View.setBackground only exists from API 16, so on older releases the label is drawn
        // without its border background.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            textView.setBackground(labelBorders);

        irUtils.setTextToTextview("irSharingLabelText", textView, "Invite your friends");
        irUtils.setTextColor("irSharingLabelTextColor", textView, Color.BLACK);
        irUtils.setTextStyle("irSharingLabelTextStyle", textView, Typeface.BOLD, type);
        irUtils.setTextSize("irSharingLabelTextSize", textView, 16);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // weightSum 4, with each button cell weighted 1 and width 0, gives four equal slots per
        // row. Two buttons fill half the row and are centred by the gravity; a fifth button gets a
        // quarter of a row that is already full.
        linearLayout.setWeightSum(4);
        linearLayout.setPadding(0, irUtils.dpToPixel(8), 0, irUtils.dpToPixel(8));

        container.addView(linearLayout);

        // First direct-message button: shown only when com.whatsapp is installed and id "13" is in
        // shareBtnList.
        appInfo = appInfo("com.whatsapp");
        if (appInfo != null && shareBtnList.contains("13")) {
            // A host drawable named ir_whatsapp replaces the installed app's own icon.
            int iconId = checkForDrawableResource("ir_whatsapp");
            if (iconId != 0) {
                whatsapp_icon = setCustomIcons(whatsapp_icon, iconId);
            }

            else {
                Drawable dr = appInfo.loadIcon(context.getPackageManager());

                whatsapp_icon = getCustomImage();
                whatsapp_icon.setImageDrawable(dr);

            }

            LinearLayout customLayout = getCustomLayout();

            customLayout.addView(whatsapp_icon);
            textView = getTextView();

            textView.setGravity(Gravity.CENTER);
            // The icon name comes from the string resource; when it is empty, the installed app's
            // label is shown instead.
            String name = context.getString(R.string.ir_whatsappIconName);
            if (name != null && !name.equals("")) {
                textView.setText(name);
            } else {
                textView.setText(appInfo.loadLabel(context.getPackageManager()));
            }
            customLayout.addView(textView);
            linearLayout.addView(customLayout);
        }

        appInfo = appInfo("com.facebook.orca");
        // Shown only when com.facebook.orca is installed and id "7" is listed; otherwise it is
        // built the same way as the button above.
        if (appInfo != null && shareBtnList.contains("7")) {
            int iconId = checkForDrawableResource("ir_messenger");
            if (iconId != 0) {
                messenger_icon = setCustomIcons(messenger_icon, iconId);
            }

            else {
                Drawable dr = appInfo.loadIcon(context.getPackageManager());

                messenger_icon = getCustomImage();
                messenger_icon.setImageDrawable(dr);

            }

            LinearLayout customLayout = getCustomLayout();

            customLayout.addView(messenger_icon);
            textView = getTextView();
            textView.setGravity(Gravity.CENTER);
            String name = context.getString(R.string.ir_messengerIconName);
            if (name != null && !name.equals("")) {
                textView.setText(name);
            } else {
                textView.setText(appInfo.loadLabel(context.getPackageManager()));
            }
            customLayout.addView(textView);
            linearLayout.addView(customLayout);
        }

        appInfo = appInfo("com.google.android.gm");
        // Either id "2" or id "18" enables this button, provided com.google.android.gm is
        // installed.
        if (appInfo != null && (shareBtnList.contains("2") || shareBtnList.contains("18"))) {
            int iconId = checkForDrawableResource("ir_gmail");
            if (iconId != 0) {
                gmail_icon = setCustomIcons(gmail_icon, iconId);
            }

            else {
                Drawable dr = appInfo.loadIcon(context.getPackageManager());

                gmail_icon = getCustomImage();
                gmail_icon.setImageDrawable(dr);

            }

            LinearLayout customLayout = getCustomLayout();

            customLayout.addView(gmail_icon);
            textView = getTextView();
            textView.setGravity(Gravity.CENTER);

            String name = context.getString(R.string.ir_gmailIconName);
            if (name != null && !name.equals("")) {
                textView.setText(name);
            } else {
                textView.setText(appInfo.loadLabel(context.getPackageManager()));
            }
            customLayout.addView(textView);
            linearLayout.addView(customLayout);

        }

        // Telephony.Sms.getDefaultSmsPackage exists only from API 19, so the SMS button is never
        // added on older releases.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // The SMS button targets whichever package is the default SMS app, so its icon and
            // label come from that app.
            appInfo = appInfo(Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext()));
            if (appInfo != null && shareBtnList.contains("14")) {
                int iconId = checkForDrawableResource("ir_sms");
                if (iconId != 0) {
                    sms_icon = setCustomIcons(sms_icon, iconId);
                }

                else {
                    Drawable dr = appInfo.loadIcon(context.getPackageManager());

                    sms_icon = getCustomImage();
                    sms_icon.setImageDrawable(dr);

                }

                LinearLayout customLayout = getCustomLayout();

                customLayout.addView(sms_icon);
                textView = getTextView();
                textView.setGravity(Gravity.CENTER);

                String name = context.getString(R.string.ir_smsIconName);
                if (name != null && !name.equals("")) {
                    textView.setText(name);
                } else {
                    textView.setText(appInfo.loadLabel(context.getPackageManager()));
                }
                customLayout.addView(textView);
                linearLayout.addView(customLayout);

            }
        }

        // Second section, built in the same way as the first but with its own resource names and
        // default label text.
        LinearLayout secondLayoutWorld = new LinearLayout(context);
        secondLayoutWorld.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.addView(secondLayoutWorld);

        TextView textViewWorld = new TextView(context);
        textViewWorld.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        textViewWorld.setGravity(Gravity.CENTER);
        textViewWorld.setMaxLines(1);
        int padding1 = irUtils.dpToPixel(7);
        textViewWorld.setPadding(padding1, padding1, padding1, padding1);

        secondLayoutWorld.addView(textViewWorld);
        int worldColor = Color.WHITE, strokeWorldColor = Color.WHITE;
        int strokeWidthWorld = 1;

        // The same optional resources as the first label, under World names, so the two sections
        // can be styled apart.
        int worldColorId = context.getResources().getIdentifier("irWorldSharingLabelBgColor", "color",
                context.getPackageName());
        if (worldColorId != 0) {
            worldColor = context.getResources().getColor(worldColorId);
        }

        int strokeWorldColorId = context.getResources().getIdentifier("irWorldSharingLabelBorderColor", "color",
                context.getPackageName());
        if (strokeWorldColorId != 0) {
            strokeWorldColor = context.getResources().getColor(strokeWorldColorId);
        }

        int strokeWidthWorldId = context.getResources().getIdentifier("irWorldSharingLabelBorderWidth", "integer",
                context.getPackageName());
        if (strokeWidthWorldId != 0) {
            strokeWidthWorld = context.getResources().getInteger(strokeWidthWorldId);
            // As in the first section, a negative width falls back to 1 dp.
            if (strokeWidthWorld < 0)
                strokeWidthWorld = 1;
        }

        int strokeWidthWorldPx = irUtils.dpToPixel(strokeWidthWorld);

        LayerDrawable worldLabelBorders = irUtils.getBorders(worldColor, strokeWorldColor, 0, strokeWidthWorldPx, 0,
                irUtils.dpToPixel(strokeWidthWorld));

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            textViewWorld.setBackground(worldLabelBorders);
        irUtils.setTextToTextview("irWorldSharingLabelText", textViewWorld, "Share to the world");
        irUtils.setTextColor("irWorldSharingLabelTextColor", textViewWorld, Color.BLACK);
        irUtils.setTextStyle("irWorldSharingLabelTextStyle", textViewWorld, Typeface.BOLD, type);
        irUtils.setTextSize("irWorldSharingLabelTextSize", textViewWorld, 16);

        // Unlike the first row, this row gets no explicit LayoutParams, so the vertical container
        // gives it the default ones: full width and wrapped height.
        LinearLayout linearLayoutWorld = new LinearLayout(context);
        linearLayoutWorld.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutWorld.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayoutWorld.setWeightSum(4);
        linearLayoutWorld.setPadding(0, irUtils.dpToPixel(8), 0, irUtils.dpToPixel(8));

        container.addView(linearLayoutWorld);

        appInfo = appInfo("com.facebook.katana");
        // Shown only when com.facebook.katana is installed and id "3" is listed.
        if (appInfo != null && shareBtnList.contains("3")) {
            int iconId = checkForDrawableResource("ir_facebook");
            if (iconId != 0) {
                fb_icon = setCustomIcons(fb_icon, iconId);
            }

            else {
                Drawable dr = appInfo.loadIcon(context.getPackageManager());

                fb_icon = getCustomImage();
                fb_icon.setImageDrawable(dr);

            }

            LinearLayout customLayout = getCustomLayout();

            customLayout.addView(fb_icon);
            textView = getTextView();
            textView.setGravity(Gravity.CENTER);
            String name = context.getString(R.string.ir_facebookIconName);
            if (name != null && !name.equals("")) {
                textView.setText(name);
            } else {
                textView.setText(appInfo.loadLabel(context.getPackageManager()));
            }
            customLayout.addView(textView);
            linearLayoutWorld.addView(customLayout);

        }

        appInfo = appInfo("com.twitter.android");
        // Shown only when com.twitter.android is installed and id "4" is listed.
        if (appInfo != null && shareBtnList.contains("4")) {
            int iconId = checkForDrawableResource("ir_twitter");
            if (iconId != 0) {
                twitter_icon = setCustomIcons(twitter_icon, iconId);
            }

            else {
                Drawable dr = appInfo.loadIcon(context.getPackageManager());

                twitter_icon = getCustomImage();
                twitter_icon.setImageDrawable(dr);

            }
            LinearLayout customLayout = getCustomLayout();

            customLayout.addView(twitter_icon);
            textView = getTextView();
            textView.setGravity(Gravity.CENTER);
            String name = context.getString(R.string.ir_twitterIconName);
            if (name != null && !name.equals("")) {
                textView.setText(name);
            } else {
                textView.setText(appInfo.loadLabel(context.getPackageManager()));
            }
            customLayout.addView(textView);
            linearLayoutWorld.addView(customLayout);

        }

        // Adding id "20" makes the contains check below always true, so this button depends only
        // on the package being installed. Each further build adds another "20" to the list.
        shareBtnList.add("20");
        appInfo = appInfo("com.instagram.android");
        if (appInfo != null && shareBtnList.contains("20")) {
            int iconId = checkForDrawableResource("ir_instagram");
            if (iconId != 0) {
                instagram_icon = setCustomIcons(instagram_icon, iconId);
            }

            else {
                Drawable dr = appInfo.loadIcon(context.getPackageManager());

                instagram_icon = getCustomImage();
                instagram_icon.setImageDrawable(dr);

            }
            LinearLayout customLayout = getCustomLayout();

            customLayout.addView(instagram_icon);
            textView = getTextView();
            textView.setGravity(Gravity.CENTER);

            String name = context.getString(R.string.ir_instagramIconName);
            if (name != null && !name.equals("")) {
                textView.setText(name);
            } else {
                textView.setText(appInfo.loadLabel(context.getPackageManager()));
            }
            customLayout.addView(textView);
            linearLayoutWorld.addView(customLayout);

        }

        // This button has no installed app to take an icon from, so it appears only when the host
        // supplies an ir_more drawable and id "1600" is listed.
        if (shareBtnList.contains("1600")) {
            int iconId = checkForDrawableResource("ir_more");
            if (iconId != 0) {
                more_icon = setCustomIcons(more_icon, iconId);

                LinearLayout customLayout = getCustomLayout();

                customLayout.addView(more_icon);
                textView = getTextView();
                textView.setGravity(Gravity.CENTER);
                // The label is taken straight from ir_moreIconName, with no fallback when that
                // string is empty.
                textView.setText(context.getString(R.string.ir_moreIconName));
                customLayout.addView(textView);
                linearLayoutWorld.addView(customLayout);
            }

        }

        // Listeners are attached after every icon exists, because setSharingBtnAction checks each
        // icon field for null.
        setSharingBtnAction();
        return container;
    }

    /**
     * Posts the listener setup to the main looper, so listeners are attached after the caller has
     * received the container. Each listener builds its text from the current fields when tapped,
     * adds a per-channel suffix to referral_link, and starts a chooser limited to one package.
     */
    public void setSharingBtnAction() {
        new Handler(context.getMainLooper()).post(new Runnable() {
            public void run() {
                if (whatsapp_icon != null) {
                    whatsapp_icon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                            whatsappIntent.setType("text/plain");
                            whatsappIntent.setPackage("com.whatsapp");
                            // For example, whatsp_txt "Join" and referral_link "abc" give
                            // "Join\nabc?r=wa". A null referral_link is concatenated as the text
                            // null.
                            shareText = whatsp_txt + "\n" + referral_link + "?r=wa";
                            whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            context.startActivity(Intent.createChooser(whatsappIntent, "Share via"));
                            // Each channel reports its own label to trackInvite once the chooser
                            // has been started.
                            IxvoRaApi.getInstance(context).trackInvite("watsapp");

                        }
                    });
                }

                if (gmail_icon != null) {
                    gmail_icon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent gmailIntent = new Intent(android.content.Intent.ACTION_SEND);

                            // Sent as text/html with inviteMail as the text; in Intent mode
                            // inviteMail was already flattened to plain text when it was read from
                            // the campaign.
                            gmailIntent.setType("text/html");
                            gmailIntent.setPackage("com.google.android.gm");
                            gmailIntent.putExtra(Intent.EXTRA_TEXT, inviteMail);
                            // No subject extra is added when shareSubject is null, for example in
                            // Bundle mode when the bundle has no shareSubject key.
                            if (shareSubject != null) {

                                gmailIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                            }
                            context.startActivity(Intent.createChooser(gmailIntent, "Share via"));

                            IxvoRaApi.getInstance(context).trackInvite("email");
                        }
                    });
                }

                if (messenger_icon != null) {
                    messenger_icon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent facebookMessengerIntent = new Intent(android.content.Intent.ACTION_SEND);
                            facebookMessengerIntent.setType("text/plain");
                            facebookMessengerIntent.setPackage("com.facebook.orca");
                            // Uses popup_shareText, not whatsp_txt, with the same suffix as the
                            // button below.
                            shareText = popup_shareText + "\n" + referral_link + "?r=fb";
                            facebookMessengerIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            context.startActivity(Intent.createChooser(facebookMessengerIntent, "Share via"));
                            IxvoRaApi.getInstance(context).trackInvite("fbMessage");
                        }
                    });
                }

                if (fb_icon != null) {
                    fb_icon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent facebookIntent = new Intent(android.content.Intent.ACTION_SEND);
                            facebookIntent.setType("text/plain");
                            facebookIntent.setPackage("com.facebook.katana");
                            // Same text and suffix as the button above, but sent to a different
                            // package and tracked under a different label.
                            shareText = popup_shareText + "\n" + referral_link + "?r=fb";
                            facebookIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            context.startActivity(Intent.createChooser(facebookIntent, "Share via"));
                            IxvoRaApi.getInstance(context).trackInvite("fbShare");

                        }
                    });
                }

                if (twitter_icon != null) {
                    twitter_icon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent twitterIntent = new Intent(android.content.Intent.ACTION_SEND);
                            twitterIntent.setType("text/plain");
                            twitterIntent.setPackage("com.twitter.android");
                            shareText = popup_shareText + "\n" + referral_link + "?r=tw";
                            twitterIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            context.startActivity(Intent.createChooser(twitterIntent, "Share via"));
                            IxvoRaApi.getInstance(context).trackInvite("tweet");
                        }
                    });
                }

                if (sms_icon != null) {
                    sms_icon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // The SMS button is created only on API 19 and later, so this check
                            // matches buildSharingBtnUI. The default SMS package is looked up
                            // again at tap time, so a change of default app is followed.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                String defaultSMSApp = Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext());

                                Intent smsIntent = new Intent(android.content.Intent.ACTION_SEND);
                                smsIntent.setType("text/plain");
                                smsIntent.setPackage(defaultSMSApp);
                                shareText = popup_shareText + "\n" + referral_link + "?r=sms ";
                                smsIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                context.startActivity(Intent.createChooser(smsIntent, "Share via"));
                                IxvoRaApi.getInstance(context).trackInvite("sms");
                            }
                        }
                    });
                }

                if (instagram_icon != null) {
                    instagram_icon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // On releases below API 19, tapping this icon does nothing, even
                            // though the icon itself is shown there.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Intent instagramIntent = new Intent(android.content.Intent.ACTION_SEND);
                                instagramIntent.setType("text/plain");
                                instagramIntent.setPackage("com.instagram.android");
                                // Reuses the same suffix as the two buttons above.
                                shareText = popup_shareText + "\n" + referral_link + "?r=fb";
                                instagramIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                context.startActivity(Intent.createChooser(instagramIntent, "Share via"));
                                IxvoRaApi.getInstance(context).trackInvite("instagram");
                            }
                        }
                    });
                }

                if (more_icon != null) {
                    more_icon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            Intent moreIntent = new Intent(android.content.Intent.ACTION_SEND);
                            moreIntent.setType("text/plain");
                            // The only share not tied to a package: the link comes first, then the
                            // text, with shareSubject as the subject, and trackInvite is not
                            // called.
                            String moreText = referral_link + " " + popup_shareText;
                            moreIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                            moreIntent.putExtra(Intent.EXTRA_TEXT, moreText);
                            context.startActivity(Intent.createChooser(moreIntent, "Share via"));

                        }
                    });
                }

            }
        });

    }

    /**
     * Returns null and logs when the package is not installed or the lookup fails.
     */
    private ApplicationInfo appInfo(String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            // Any failure, including a package that is not installed, is caught below and turned
            // into a null result.
            info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (Exception e1) {
            Log.e(context.getClass().getName(), packageName + " not available.\n" + e1);
        }
        return info;
    }

    /**
     * Returns 0 when the host has no drawable with this name; callers treat 0 as meaning there is
     * no custom icon.
     */
    public int checkForDrawableResource(String drawable) {
        return context.getResources().getIdentifier(drawable, "drawable", context.getPackageName());
    }

    /**
     * The iv argument is replaced by a new ImageView, so callers must use the return value, as
     * buildSharingBtnUI does by assigning it back to the field.
     */
    public ImageView setCustomIcons(ImageView iv, int id) {
        int paddingInPix_8 = irUtils.dpToPixel(8);
        iv = new ImageView(context);
        LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                1f);
        lP.setMargins(paddingInPix_8, paddingInPix_8, paddingInPix_8, paddingInPix_8);
        // Width and height are set to the density-based size in pixels, replacing the WRAP_CONTENT
        // passed to the constructor.
        lP.width = lP.height = getHeightWidth();
        iv.setLayoutParams(lP);

        iv.setBackgroundColor(Color.TRANSPARENT);
        iv.setImageResource(id);

        return iv;
    }

    /**
     * Maps screen density to a square icon size in pixels, rising by 24 for each 0.5 density band
     * from 1 up to 4.5. For example, density 2.0 gives 60 and 3.0 gives 108. Densities below 1, or
     * of 4.5 and above, fall back to 36.
     */
    public int getHeightWidth() {
        float density = context.getResources().getDisplayMetrics().density;

        if (density >= 1 && density < 1.5) {
            return 12;
        } else if (density >= 1.5 && density < 2) {
            return 36;
        } else if (density >= 2 && density < 2.5) {
            return 60;
        } else if (density >= 2.5 && density < 3) {
            return 84;
        } else if (density >= 3 && density < 3.5) {
            return 108;
        } else if (density >= 3.5 && density < 4) {
            return 132;
        } else if (density >= 4 && density < 4.5) {
            return 156;
        } else {

            return 36;

        }
    }

    /**
     * The same ImageView setup as setCustomIcons, but without an image. Every density band assigns
     * getHeightWidth(), so the size is always that value; for example, density 2.75 gives 84 px.
     */
    public ImageView getCustomImage() {
        int paddingInPix_8 = irUtils.dpToPixel(8);
        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
                1f);
        lP.setMargins(paddingInPix_8, paddingInPix_8, paddingInPix_8, paddingInPix_8);
        float density = context.getResources().getDisplayMetrics().density;

        if (density >= 1 && density < 1.5) {
            lP.width = lP.height = getHeightWidth();
        } else if (density >= 1.5 && density < 2) {
            lP.width = lP.height = getHeightWidth();
        } else if (density >= 2 && density < 2.5) {
            lP.width = lP.height = getHeightWidth();
        } else if (density >= 2.5 && density < 3) {
            lP.width = lP.height = getHeightWidth();
        } else if (density >= 3 && density < 3.5) {
            lP.width = lP.height = getHeightWidth();
        } else if (density >= 3.5 && density < 4) {
            lP.width = lP.height = getHeightWidth();
        } else if (density >= 4 && density < 4.5) {
            lP.width = lP.height = getHeightWidth();
        } else {

            lP.width = lP.height = getHeightWidth();

        }

        iv.setLayoutParams(lP);

        return iv;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only dismisses a dialog that is still showing, which avoids dismissing a dialog that is
        // not attached to a window.
        if (contactsAlertDialog != null && contactsAlertDialog.isShowing())
            contactsAlertDialog.dismiss();
    }

    /**
     * Width 0 with weight 1 makes each cell take one of the row's four weight slots, with its icon
     * stacked above its label.
     */
    public LinearLayout getCustomLayout() {
        LinearLayout customLayout = new LinearLayout(context);
        customLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        customLayout.setOrientation(LinearLayout.VERTICAL);
        customLayout.setGravity(Gravity.CENTER);
        return customLayout;
    }

    /**
     * Builds the label shown under an icon. It uses type, so buildSharingBtnUI must set that
     * first. Colour and size come from optional host resources, defaulting to grey #666666 and 14
     * sp; a configured size of 0 or less also falls back to 14.
     */
    public TextView getTextView() {

        int paddingInPix_8 = irUtils.dpToPixel(8);
        TextView textView = new TextView(context);
        textView.setMaxLines(2);
        textView.setTypeface(type);
        int colorId = context.getResources().getIdentifier("ir_shareIconTextColor", "color", context.getPackageName());
        if (colorId != 0) {
            textView.setTextColor(context.getResources().getColor(colorId));
        } else {
            textView.setTextColor(Color.parseColor("#666666"));
        }

        int textSizeId = context.getResources().getIdentifier("ir_shareIconFontSize", "integer", context.getPackageName());
        if (textSizeId != 0) {
            int textSize = context.getResources().getInteger(textSizeId);
            if (textSize > 0) {
                textView.setTextSize(textSize);
            } else
                textView.setTextSize(14);
        } else
            textView.setTextSize(14);

        LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        lpt.setMargins(paddingInPix_8, 1, paddingInPix_8, 1);
        // From density 1 up, the width comes from getTextViewWidth and the height is 60 px. Below
        // density 1 neither is set, so the constructor's width 0 and WRAP_CONTENT remain.
        float density = context.getResources().getDisplayMetrics().density;

        if (density >= 1 && density < 1.5) {
            lpt.width = getTextViewWidth();
            lpt.height = 60;
        } else if (density >= 1.5 && density < 2) {
            lpt.width = getTextViewWidth();
            lpt.height = 60;
        } else if (density >= 2 && density < 2.5) {
            lpt.width = getTextViewWidth();
            lpt.height = 60;
        } else if (density >= 2.5 && density < 3) {
            lpt.width = getTextViewWidth();
            lpt.height = 60;
        } else if (density >= 3 && density < 3.5) {
            lpt.width = getTextViewWidth();
            lpt.height = 60;
        } else if (density >= 3.5 && density < 4) {
            lpt.width = getTextViewWidth();
            lpt.height = 60;
        } else if (density >= 4) {
            lpt.width = getTextViewWidth();
            lpt.height = 60;
        }

        textView.setLayoutParams(lpt);

        return textView;
    }

    /**
     * Adds 48 px for each 0.5 density band from 1 up: 1.0 gives 48, 2.0 gives 144 and 4.0 gives
     * 336. Densities below 1, or of 4.5 and above, return 96.
     */
    public int getTextViewWidth() {
        float density = context.getResources().getDisplayMetrics().density;

        if (density >= 1 && density < 1.5) {
            return 48;
        } else if (density >= 1.5 && density < 2) {
            return 96;
        } else if (density >= 2 && density < 2.5) {
            return 144;
        } else if (density >= 2.5 && density < 3) {
            return 192;
        } else if (density >= 3 && density < 3.5) {
            return 240;
        } else if (density >= 3.5 && density < 4) {
            return 288;
        } else if (density >= 4 && density < 4.5) {
            return 336;

        } else {
            return 96;

        }
    }

    /**
     * Overwrites the cached user file in app-private storage and sets UserFileWritten only after
     * the write has finished, so a failed write leaves the flag unchanged. Uses callbackContext
     * and prefs, so it needs the Intent constructor.
     */
    private void writeToFile(String data, String bid) {
        String fileName = "ir_user_" + bid + ".txt";
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(callbackContext.openFileOutput(fileName, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
            SharedPreferences.Editor editor = prefs.edit();
            // apply saves the flag asynchronously, but the in-memory preferences see it at once,
            // so a following read in this process already gets true.
            editor.putBoolean("UserFileWritten", true);
            editor.apply();
        } catch (Exception e) {
            Log.e("Exception (VCCUD)", "File write failed: !!!!!!!!!!!!" + e);
            // On failure it sets showShareScreen, posts the error toast through context, and
            // finishes IxvoRaApi's activity.
            IxvoRaApi.showShareScreen = true;
            postErrorToast(context);
            IxvoRaApi.getActivity().finish();
        }
    }

    /**
     * Copies the identity fields from a user JSON, then takes the link, code and stats for the
     * current static campaignID from userStats2, and replaces five placeholders in the four share
     * texts. inviteMail, shareSubject, popup_shareText and whatsp_txt must be non-null beforehand,
     * as set from the campaign or the bundle.
     */
    public void setInfo(JSONObject userObj) {
        try {
            userID = userObj.getInt("userID");
            email = userObj.getString("email");
            name = userObj.getString("fname");
            referral_code = userObj.getString("referral_code");

            try {
                JSONObject user_stats2 = userObj.getJSONObject("userStats2");
                // The campaign key is the static campaignID written as a string, the same key that
                // setPreferenceData checked.
                JSONObject currentCampaignStats = user_stats2.getJSONObject(campaignID + "");

                referral_link = currentCampaignStats.getString("referral_link");
                unique_code = currentCampaignStats.getString("unique_code");
                stats_text = currentCampaignStats.getString("referral_stats");
            } catch (Exception er) {
                // When the stats for this campaign are missing, the error toast is shown and the
                // host activity is finished, yet the replacements below still run with the
                // referral_link and unique_code held before.
                er.printStackTrace();
                IxvoRaApi.ir_myLog("INShrScrn", "Parameter missing in response from user details");
                // On the cached path this runs on a background thread; the toast is posted.
                postErrorToast(callbackContext);
                IxvoRaApi.showShareScreen = true;
                IxvoRaApi.getActivity().finish();
            }

            // A value that is absent, or held as the text null, clears the placeholder instead of
            // being inserted. For example, unique_code "AB12" turns "Use {unique code}" into "Use
            // AB12".
            if (unique_code != null && !unique_code.equals("null")) {
                inviteMail = inviteMail.replace("{unique code}", unique_code);
                shareSubject = shareSubject.replace("{unique code}", unique_code);
                popup_shareText = popup_shareText.replace("{unique code}", unique_code);
                whatsp_txt = whatsp_txt.replace("{unique code}", unique_code);
            } else {
                inviteMail = inviteMail.replace("{unique code}", "");
                shareSubject = shareSubject.replace("{unique code}", "");
                popup_shareText = popup_shareText.replace("{unique code}", "");
                whatsp_txt = whatsp_txt.replace("{unique code}", "");
            }

            if (referral_link != null && !referral_link.equals("null")) {
                // String.replace swaps every occurrence in the text, not just the first one.
                inviteMail = inviteMail.replace("{referral link}", referral_link);
                shareSubject = shareSubject.replace("{referral link}", referral_link);
                popup_shareText = popup_shareText.replace("{referral link}", referral_link);
                whatsp_txt = whatsp_txt.replace("{referral link}", referral_link);
            } else {
                inviteMail = inviteMail.replace("{referral link}", "");
                shareSubject = shareSubject.replace("{referral link}", "");
                popup_shareText = popup_shareText.replace("{referral link}", "");
                whatsp_txt = whatsp_txt.replace("{referral link}", "");
            }

            // referral_code fills the {referrer code} placeholder, which is separate from the
            // {unique code} placeholder above.
            if (referral_code != null && !referral_code.equals("null")) {
                inviteMail = inviteMail.replace("{referrer code}", referral_code);
                shareSubject = shareSubject.replace("{referrer code}", referral_code);
                popup_shareText = popup_shareText.replace("{referrer code}", referral_code);
                whatsp_txt = whatsp_txt.replace("{referrer code}", referral_code);
            } else {
                inviteMail = inviteMail.replace("{referrer code}", "");
                shareSubject = shareSubject.replace("{referrer code}", "");
                popup_shareText = popup_shareText.replace("{referrer code}", "");
                whatsp_txt = whatsp_txt.replace("{referrer code}", "");
            }

            // name is the fname value from the user JSON.
            if (name != null && !name.equals("null")) {
                inviteMail = inviteMail.replace("{customer name}", name);
                shareSubject = shareSubject.replace("{customer name}", name);
                popup_shareText = popup_shareText.replace("{customer name}", name);
                whatsp_txt = whatsp_txt.replace("{customer name}", name);
            } else {
                inviteMail = inviteMail.replace("{customer name}", "");
                shareSubject = shareSubject.replace("{customer name}", "");
                popup_shareText = popup_shareText.replace("{customer name}", "");
                whatsp_txt = whatsp_txt.replace("{customer name}", "");
            }

            if (email != null && !email.equals("null")) {
                inviteMail = inviteMail.replace("{customer email}", email);
                shareSubject = shareSubject.replace("{customer email}", email);
                popup_shareText = popup_shareText.replace("{customer email}", email);
                whatsp_txt = whatsp_txt.replace("{customer email}", email);
            } else {
                inviteMail = inviteMail.replace("{customer email}", "");
                shareSubject = shareSubject.replace("{customer email}", "");
                popup_shareText = popup_shareText.replace("{customer email}", "");
                whatsp_txt = whatsp_txt.replace("{customer email}", "");
            }

            // This puts the link before the text. Each click listener overwrites shareText with
            // its own form before sending, so this value is what remains until the first tap.
            shareText = referral_link + " " + popup_shareText;

        } catch (JSONException e) {
            e.printStackTrace();
            // A missing user field flags the share screen and closes the host activity.
            IxvoRaApi.showShareScreen = true;
            IxvoRaApi.getActivity().finish();
        }
    }
}
