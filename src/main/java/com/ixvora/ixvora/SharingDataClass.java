/*
 * Builds the referral-sharing answer for one campaign and hands it to
 * ixvoRaApi.sharingInterface.getShareData on the main thread. getSharingDetails works on a
 * background thread: it waits for the widget-file flag in the "IxvoRa" preferences, reads the
 * widget JSON, and picks the campaign. It then either answers from cached user details through
 * setSharingData or passes the request to UserDetailsAsync. setSharingData copies campaign and
 * user values into instance fields, fills placeholders through replaceString and writes everything
 * into sharingDataResponse. Each answer built in this class goes out through SendCallBack. Fields
 * such as referral_link and customerName keep their values between calls on the same instance, and
 * replaceString falls back to them.
 */
package com.ixvora.ixvora;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one request's working state. getSharingDetails must create sharingDataResponse before
 * setSharingData adds to it.
 */
public class SharingDataClass {

    Context context;
    IxvoRaApi ixvoRaApi;
    /**
     * loginJsonData and shareJsonData are filled only when the campaign's login or home form type
     * is non-zero. sharingDataResponse is replaced at the start of each getSharingDetails call and
     * is shared by the worker thread, setSharingData and SendCallBack.
     */
    JSONObject loginJsonData,shareJsonData,CallbackResponse,sharingDataResponse;
    JSONObject userDetails = null;
    String popup_description = null,popup_shareText = null,shareSubject = null, inviteMail = null,whatsp_txt = null;
    /**
     * replaceString also writes these fields. When a later userDetailsJson lacks a key, the value
     * stored by an earlier call is used.
     */
    String referral_link = null,unique_code = null,referral_code = null,customerEmail = null, customerName = null;
    String shareText = null,email_shareText = null,fb_shareText = null,whatsapp_shareText = null,sms_shareText = null;
    String twitter_shareText = null,linkedin_shareText = null,pinterest_shareText = null;
    /**
     * tnc and hiw are only set when the campaign has those keys, so a campaign without them reuses
     * the previous value on this instance.
     */
    String loginData = null,tnc = null,hiw = null;
    /**
     * Holds the campaigns entry whose campaignID matches. It is null until a match is found.
     */
    private JSONObject campaignInfo;
    private String ir_Mobile,ir_Email;
    /**
     * Starts as the requested ID and is replaced by default_campaign when the request passed 0.
     */
    private int campaignID;

    public SharingDataClass(Context context,IxvoRaApi ixvoRaApi) {
        this.context = context;
        // ixvoRaApi supplies the file reader and the sharingInterface that SendCallBack calls.
        this.ixvoRaApi = ixvoRaApi;
    }

    /**
     * ErrorType values set here are 1 (interrupted while waiting), 3 (campaign data not found), 4
     * (autologin disabled) and 8 (offline). A requestedCampaignID of 0 means the widget file's
     * default_campaign is used. When user details must be fetched, the work is handed to
     * UserDetailsAsync and this method sends no callback itself.
     */
    public void getSharingDetails(final String fname, final String email, final String mobile, final int requestedCampaignID) {

        // A fresh object per call, so keys from an earlier answer never leak into this one.
        sharingDataResponse = new JSONObject();
        // The online check runs on the caller's thread. The offline branch at the end answers at
        // once and starts no thread.
        if(IxvoRaApi.getInstance(context).isOnline()){
            // A worker thread is used because the wait below can sleep up to ten seconds and file
            // reads follow.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    int tryCount;
                    // true means user details must be requested through UserDetailsAsync. false
                    // means the cached user file may be enough.
                    boolean UserFileStatus = true;
                    SharedPreferences prefs = getSharedPrefs(context);
                    // bid names both cached files. For example, bid 42 gives ir_widget_42.txt and
                    // ir_user_42.txt; with no stored bid, 0 is used.
                    final int bid = prefs.getInt("bid",0);
                    // Clearing campaignInfo stops a campaign found by an earlier call on this
                    // instance from being used when this call finds no match.
                    campaignInfo = null;

                    campaignID = requestedCampaignID;
                    // Null and empty input both become "", so the later isEmpty checks cannot fail
                    // on null.
                    ir_Mobile = (!TextUtils.isEmpty(mobile)) ? mobile : "";
                    ir_Email = (!TextUtils.isEmpty(email)) ? email : "";

                    // wait up to 10 seconds for the widget file to be written
                    for (tryCount = 0; tryCount < 10; tryCount++) {
                        // The flag is read again on each pass so a write made while sleeping is
                        // seen.
                        if (!getSharedPrefs(context).getBoolean("WidgetFileWritten", false)) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                // An interrupt ends the wait at once with ErrorType 1 instead of
                                // retrying.
                                try {
                                    sharingDataResponse.put("Authentication","fail");
                                    sharingDataResponse.put("Error","Request timeout");
                                    sharingDataResponse.put("ErrorType","1");
                                } catch (Exception e1) {

                                }
                                SendCallBack(sharingDataResponse);
                                return;
                            }
                        } else {
                            // Leaving early keeps tryCount below 10, which the next line uses as
                            // the sign that the file is ready.
                            break;
                        }
                    }

                    // If the flag appeared on the third check, tryCount is 2 and the file is read.
                    // If it never appeared, tryCount is 10, jsonData is null and the final else
                    // answers with ErrorType 3.
                    final JSONObject jsonData = (tryCount < 10) ? ixvoRaApi.getFileDetails("ir_widget_" + String.valueOf(bid) + ".txt") : null;

                    if (jsonData != null) {
                        try {
                            JSONArray jsonArray = jsonData
                                    .getJSONArray("campaigns");
                            // A campaigns array with no entries gets a failure answer before any
                            // ID lookup.
                            if (jsonArray.length() <= 0) {
                                try {
                                    sharingDataResponse.put("Authentication","fail");
                                    sharingDataResponse.put("Error","Campaign data not found");
                                    sharingDataResponse.put("ErrorType","3");
                                } catch (Exception e) {

                                }
                                SendCallBack(sharingDataResponse);
                                return;
                            }

                            if (campaignID == 0) {
                                // A missing default_campaign makes getInt throw, and the outer
                                // catch answers with ErrorType 3.
                                campaignID = jsonData.getInt("default_campaign");
                            }

                            // If the ID is still 0, the search is skipped, campaignInfo stays null
                            // and the not-found answer follows.
                            if (campaignID != 0) {
                                // The first entry with a matching ID wins. An entry without
                                // campaignID makes getInt throw, which ends in ErrorType 3.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    int campID = obj.getInt("campaignID");

                                    if (campaignID == campID) {
                                        campaignInfo = obj;
                                        break;
                                    }
                                }
                            }

                            // An empty campaign object is treated like no match.
                            if (campaignInfo != null && campaignInfo.length() > 0) {
                                // A missing auto_login counts as enabled. After the next line, any
                                // value other than "0" becomes "1"; for example, "yes" is treated
                                // as enabled.
                                String autoLogin = (campaignInfo.has("auto_login")) ? campaignInfo.getString("auto_login") : "1";
                                autoLogin = autoLogin.equals("0") ? "0" : "1";
                                if (autoLogin.equals("1")) {
                                    // login_type 2 identifies the user by mobile number. Any other
                                    // value, including a missing key (default 1), uses email.
                                    int login_type = (campaignInfo.has("login_type")) ? campaignInfo.getInt("login_type") : 1;
                                    if(login_type == 2){
                                        // A mobile number was passed: it is compared with the
                                        // "mobile" preference. If none is stored or it differs,
                                        // the cached user file is deleted and UserFileWritten
                                        // cleared, so another user's details are not reused, and a
                                        // fetch is forced.
                                        if (!ir_Mobile.isEmpty()) {
                                            String last_mobile = getSharedPrefs(context).getString("mobile","");
                                            if (last_mobile.equals("") || !last_mobile.equals(ir_Mobile)) {
                                                UserFileStatus = true;
                                                context.deleteFile("ir_user_"+String.valueOf(bid)+".txt");
                                                SharedPreferences.Editor editor = getSharedPrefs(context).edit();
                                                editor.putBoolean("UserFileWritten", false);
                                                editor.apply();
                                            }else
                                                UserFileStatus = false;
                                        } else {
                                            // No mobile number was passed. With the autoLogin
                                            // preference set, the cache check below decides.
                                            // Otherwise the answer comes straight from whatever
                                            // user file exists, or from the campaign alone, and no
                                            // fetch is made.
                                            if (prefs.getBoolean("autoLogin", false)) {
                                                UserFileStatus = false;
                                            } else {
                                                if (prefs.getBoolean("UserFileWritten", false)) {
                                                    try {
                                                        userDetails = ixvoRaApi.getFileDetails("ir_user_"+String.valueOf(bid)+".txt");
                                                        setSharingData(userDetails, campaignID, campaignInfo);
                                                    } catch (Exception e) {
                                                        setSharingData(null, campaignID, campaignInfo);
                                                    }
                                                }else
                                                    setSharingData(null, campaignID, campaignInfo);
                                                // Returning here skips both the cache check and the
                                                // fetch block.
                                                return;
                                            }
                                        }
                                    }else {
                                        // Same rules as the mobile branch, keyed on email and the
                                        // "email" preference.
                                        if (!ir_Email.isEmpty()) {
                                            String last_email = getSharedPrefs(context).getString("email","");
                                            if (last_email.equals("") || !last_email.equals(ir_Email)) {
                                                UserFileStatus = true;
                                                context.deleteFile("ir_user_"+String.valueOf(bid)+".txt");
                                                SharedPreferences.Editor editor = getSharedPrefs(context).edit();
                                                editor.putBoolean("UserFileWritten", false);
                                                editor.apply();
                                            }else
                                                UserFileStatus = false;
                                        } else {
                                            if (prefs.getBoolean("autoLogin", false)) {
                                                UserFileStatus = false;
                                            } else {
                                                if (prefs.getBoolean("UserFileWritten", false)) {
                                                    try {
                                                        userDetails = ixvoRaApi.getFileDetails("ir_user_"+String.valueOf(bid)+".txt");
                                                        setSharingData(userDetails, campaignID, campaignInfo);
                                                    } catch (Exception e) {
                                                        setSharingData(null, campaignID, campaignInfo);
                                                    }
                                                }else
                                                    setSharingData(null, campaignID, campaignInfo);
                                                return;
                                            }
                                        }
                                    }
                                    // Reached only when the cache may be reused. It is used only
                                    // if the file has a userStats2 entry for this campaign.
                                    if (!UserFileStatus && campaignID != 0) {
                                        if (prefs.getBoolean("UserFileWritten", false)) {
                                            JSONObject userStats2 = null, userStats = null;
                                            try {
                                                userDetails = ixvoRaApi.getFileDetails("ir_user_"+String.valueOf(bid)+".txt");
                                                // getJSONObject throws when the key is absent. For
                                                // example, with userStats2 holding only "12" and
                                                // campaignID 15, userStats stays null and a fetch is
                                                // requested.
                                                userStats2 = userDetails.getJSONObject("userStats2");
                                                userStats = userStats2.getJSONObject("" + campaignID);
                                                setSharingData(userDetails, campaignID, campaignInfo);
                                                // Returning stops the fetch block from also running
                                                // for the same request.
                                                return;
                                            } catch (Exception e) {
                                                // only missing user stats trigger a fresh user details request
                                                if (userStats2 == null || userStats == null) {
                                                    UserFileStatus = true;
                                                }
                                            }
                                        }else
                                            UserFileStatus = true;
                                    }
                                    // On this path the answer is not sent here. The bundle carries
                                    // the identity and campaign to UserDetailsAsync, and the
                                    // ShareData preference and static UDcalledFromSD flag are set
                                    // before callApi runs.
                                    if (UserFileStatus) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("ShareData", true);
                                        editor.apply();

                                        Bundle bundle = new Bundle();
                                        bundle.putString("email", ir_Email);
                                        bundle.putString("mobile", ir_Mobile);
                                        bundle.putString("fname", fname);
                                        bundle.putInt("campaignID", campaignID);
                                        IxvoRaApi.UDcalledFromSD = true;
                                        new UserDetailsAsync(context, bundle, prefs, campaignInfo).callApi();
                                    }
                                } else {
                                    // auto_login "0" ends the request here with no user lookup.
                                    IxvoRaApi.ir_myLog("IR!!!", "Autologin is disabled for this campaign from IR web panel. " +
                                            "Please enable autologin first from panel to setup user details for this campaign.");
                                    sharingDataResponse.put("Authentication","fail");
                                    sharingDataResponse.put("Error","Invalid authentication");
                                    sharingDataResponse.put("ErrorType","4");
                                    SendCallBack(sharingDataResponse);
                                }
                            } else {
                                try {
                                    sharingDataResponse.put("Authentication","fail");
                                    sharingDataResponse.put("Error","Campaign data not found");
                                    sharingDataResponse.put("ErrorType","3");
                                } catch (Exception e) {

                                }
                                SendCallBack(sharingDataResponse);
                            }
                        } catch (Exception e) {
                            try {
                                sharingDataResponse.put("Authentication","fail");
                                sharingDataResponse.put("Error","Campaign data not found");
                                sharingDataResponse.put("ErrorType","3");
                            } catch (Exception e1) {

                            }
                            SendCallBack(sharingDataResponse);
                        }
                    }else{
                        // Reached when the flag never appeared within ten checks or the widget
                        // file gave no JSON.
                        try {
                            sharingDataResponse.put("Authentication","fail");
                            sharingDataResponse.put("Error","Campaign data not found");
                            sharingDataResponse.put("ErrorType","3");
                        } catch (Exception e) {

                        }
                        SendCallBack(sharingDataResponse);
                    }
                }
            }).start();
        }else {
            try {
                sharingDataResponse.put("Authentication","fail");
                sharingDataResponse.put("Error","No internet connection");
                sharingDataResponse.put("ErrorType","8");
            } catch (Exception e) {

            }
            SendCallBack(sharingDataResponse);
        }
    }

    /**
     * userDetailsJson may be null; placeholders then use the values already held in fields. Each
     * path through this method sends exactly one callback.
     */
    void setSharingData(JSONObject userDetailsJson,int campaignID,JSONObject campaignInfo) {

        // A form type of 0 means boxDesc or description is plain text. Any other value means it is
        // a JSON object with separate heading, text and banner.
        int form_type = 0,shareform_type = 0;
        String login_simple_image = "", share_simple_image = "";
        String login_header_text = "", share_header_text = "";
        String share_text = "", desc_text = "";
        String fbLink, fbImage;

        if (campaignInfo != null) {
            try {

                // Authentication is set to success before parsing. A JSON error below turns the
                // answer into the ErrorType 3 failure.
                sharingDataResponse.put("Authentication","success");
                // A missing form-type key counts as 0, the plain-text layout.
                form_type = campaignInfo.has("login_form_type") ? campaignInfo.getInt("login_form_type") : 0;
                shareform_type = campaignInfo.has("home_form_type") ? campaignInfo.getInt("home_form_type") : 0;
                if (form_type == 0) {
                    loginData = campaignInfo.getString("boxDesc");
                } else {
                    // A missing boxDesc, or a non-object boxDesc when form_type is non-zero,
                    // throws and leads to the ErrorType 3 answer below.
                    loginJsonData = campaignInfo.getJSONObject("boxDesc");

                }
                if (shareform_type == 0) {
                    popup_description = campaignInfo.getString("description");
                }else{
                    // The same rule applies to description and home_form_type.
                    shareJsonData = campaignInfo.getJSONObject("description");
                }
                // The remaining keys are optional; when absent, the field keeps its earlier value
                // on this instance, which is null on first use.
                if (campaignInfo.has("shareText")) {
                    popup_shareText = campaignInfo.getString("shareText");
                }
                if (campaignInfo.has("inviteMailSubj")) {
                    shareSubject = campaignInfo.getString("inviteMailSubj");
                }
                if (campaignInfo.has("inviteMail")) {
                    inviteMail = campaignInfo.getString("inviteMail");
                }
                if (campaignInfo.has("whatsapp")) {
                    whatsp_txt = campaignInfo.getString("whatsapp");
                }
                if (campaignInfo.has("howItWorks")) {
                    hiw = campaignInfo.getString("howItWorks");
                }
                if (campaignInfo.has("tnc")) {
                    tnc = campaignInfo.getString("tnc");
                }
            } catch (Exception e) {
                try {
                    sharingDataResponse.put("Authentication","fail");
                    sharingDataResponse.put("Error","Campaign data not found");
                    sharingDataResponse.put("ErrorType","3");
                } catch (Exception e1) {

                }
                SendCallBack(sharingDataResponse);
                return;
            }
            // User values are copied into the answer one by one. An error partway leaves the keys
            // already written and is otherwise ignored.
            if (userDetailsJson != null) {
                try {
                    if (userDetailsJson.has("fname")) {
                        customerName = userDetailsJson.getString("fname");
                        sharingDataResponse.put("CustomerName",customerName);
                    }
                    if (userDetailsJson.has("email")) {
                        customerEmail = userDetailsJson.getString("email");
                        sharingDataResponse.put("Email",customerEmail);
                    }
                    if (userDetailsJson.has("referral_code")) {
                        referral_code = userDetailsJson.getString("referral_code");
                        sharingDataResponse.put("referral_code", referral_code);
                    }
                    // userStats2 is keyed by campaign ID as text; for example, campaign 15 is
                    // looked up under "15".
                    String campID = "" + campaignID;
                    JSONObject userStats2 = userDetailsJson.has("userStats2") ? userDetailsJson.getJSONObject("userStats2") : null;
                    if (userStats2 != null && userStats2.has(campID)) {
                        JSONObject userStats = userStats2.getJSONObject(campID);
                        if (userStats != null) {
                            if (userStats.has("referral_link")) {
                                referral_link = userStats.getString("referral_link");
                                sharingDataResponse.put("referral_link", referral_link);
                            }
                            if (userStats.has("unique_code")) {
                                unique_code = userStats.getString("unique_code");
                                sharingDataResponse.put("unique_code", unique_code);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
            // With the object layout, heading and description get placeholders filled, while the
            // banner link is used as given.
            if (form_type != 0) {
                try {
                    if (loginJsonData != null) {
                        if (loginJsonData.has("head_text")) {
                            login_header_text = loginJsonData.getString("head_text");
                            login_header_text = replaceString(login_header_text, userDetailsJson, campaignID);
                        }
                        if (loginJsonData.has("desc_text")) {
                            desc_text = loginJsonData.getString("desc_text");
                            desc_text = replaceString(desc_text, userDetailsJson, campaignID);
                        }
                        if (loginJsonData.has("simple_banner")) {
                            login_simple_image = loginJsonData.getString("simple_banner");
                        }
                    }
                } catch (Exception e) {

                }
            } else {
                // With the plain layout, the whole boxDesc text gets its placeholders filled.
                loginData = replaceString(loginData, userDetailsJson, campaignID);
            }

            try {
                if (shareform_type == 0) {
                    popup_description = replaceString(popup_description, userDetailsJson, campaignID);
                }else{
                    // optString gives "" for a missing key, so each of the three share-screen
                    // values is text rather than null.
                    share_header_text = shareJsonData.optString("home_head_text");
                    share_header_text = replaceString(share_header_text, userDetailsJson, campaignID);
                    share_text = shareJsonData.optString("home_desc_text");
                    share_text = replaceString(share_text, userDetailsJson, campaignID);
                    share_simple_image = shareJsonData.optString("home_simple_banner");
                    if (shareJsonData != null) {
                        if (shareJsonData.has("home_head_text")) {
                            share_header_text = shareJsonData.getString("home_head_text");
                            share_header_text = replaceString(share_header_text, userDetailsJson, campaignID);
                        }
                        if (shareJsonData.has("home_desc_text")) {
                            share_text = shareJsonData.getString("home_desc_text");
                            share_text = replaceString(share_text, userDetailsJson, campaignID);
                        }
                        if (shareJsonData.has("home_simple_banner")) {
                            share_simple_image = shareJsonData.getString("home_simple_banner");
                        }
                    }
                }
            }catch (JSONException e){

            }
            // Any of these may still be null when the campaign lacks the key. replaceString
            // returns "" for null input, so the joins below never see null.
            popup_shareText = replaceString(popup_shareText, userDetailsJson, campaignID);
            shareSubject = replaceString(shareSubject, userDetailsJson, campaignID);
            inviteMail = replaceString(inviteMail, userDetailsJson, campaignID);
            whatsp_txt = replaceString(whatsp_txt, userDetailsJson, campaignID);

            // Each channel text is the referral link plus an ?r= tag, a space and the message. For
            // example, with link L and popup_shareText "Join", sms_shareText is "L?r=sms Join" and
            // shareText is "L Join" with no tag.
            if (referral_link != null) {
                shareText = referral_link + " " + popup_shareText;
                email_shareText = referral_link + "?r=email " + inviteMail;
                whatsapp_shareText = referral_link + "?r=wa " + whatsp_txt;
                sms_shareText = referral_link + "?r=sms " + popup_shareText;
                twitter_shareText = referral_link + "?r=tw " + popup_shareText;
                linkedin_shareText = referral_link + "?r=li " + popup_shareText;
                pinterest_shareText = referral_link + "?r=pi " + popup_shareText;
                fbLink = referral_link + "?r=fb " + popup_shareText;
            }else{
                // Without a referral link, each channel gets the bare message.
                shareText = popup_shareText;
                email_shareText = inviteMail;
                whatsapp_shareText = whatsp_txt;
                sms_shareText = popup_shareText;
                twitter_shareText = popup_shareText;
                linkedin_shareText = popup_shareText;
                pinterest_shareText = popup_shareText;
                fbLink = popup_shareText;
            }

            if(fbLink.equals(null)){
                fbLink = "";
            }
            try {
                // fbImage is optional and becomes "" when missing or unreadable.
                fbImage = campaignInfo.has("fbImage") ?
                        campaignInfo.getString("fbImage") : null;

            } catch (JSONException e) {
                fbImage = null;
            }
            if(fbImage == null){
                fbImage = "";
            }
            // fb_shareText is a brace-wrapped text with fbLink= and fbImage= lines, not a JSON
            // object. For example, with fbLink "A" and no image it reads {, fbLink= A, fbImage= ,
            // } on four lines.
            fb_shareText = "{\n" +
                    "fbLink= " + fbLink + "\n" +
                    " fbImage= " + fbImage +"\n" +
                    "}";
            // These puts are added to the "Authentication" success key and any user keys already
            // written above.
            try {
                sharingDataResponse.put("popup_shareText", popup_shareText);
                sharingDataResponse.put("shareSubject",shareSubject);
                sharingDataResponse.put("inviteMail",inviteMail);
                sharingDataResponse.put("whatsp_txt",whatsp_txt);
                sharingDataResponse.put("shareText",shareText);
                sharingDataResponse.put("email_shareText",email_shareText);
                sharingDataResponse.put("whatsapp_shareText",whatsapp_shareText);
                sharingDataResponse.put("sms_shareText",sms_shareText);
                sharingDataResponse.put("twitter_shareText",twitter_shareText);
                sharingDataResponse.put("linkedin_shareText",linkedin_shareText);
                sharingDataResponse.put("pinterest_shareText",pinterest_shareText);
                sharingDataResponse.put("fb_shareText",fb_shareText);
                // loginScreenData is a plain string for form type 0, and otherwise an object with
                // heading, description and banner_imageLink.
                if (form_type == 0) {
                    sharingDataResponse.put("loginScreenData", loginData);
                }else {
                    JSONObject loginScreenObj = new JSONObject();
                    loginScreenObj.put("heading", login_header_text);
                    loginScreenObj.put("description", desc_text);
                    loginScreenObj.put("banner_imageLink", login_simple_image);
                    sharingDataResponse.put("loginScreenData", loginScreenObj);
                }
                // shareScreenData follows the same rule with home_form_type.
                if (shareform_type == 0) {
                    sharingDataResponse.put("shareScreenData", popup_description);
                }else {
                    JSONObject shareScreenObj = new JSONObject();
                    shareScreenObj.put("heading", share_header_text);
                    shareScreenObj.put("description", share_text);
                    shareScreenObj.put("banner_imageLink", share_simple_image);
                    sharingDataResponse.put("shareScreenData", shareScreenObj);
                }
                // howItWorks and tnc are included only when they hold non-empty text.
                if(hiw !=null && !hiw.isEmpty()){
                    sharingDataResponse.put("howItWorks",hiw);
                }
                if(tnc !=null && !tnc.isEmpty()){
                    sharingDataResponse.put("tnc",tnc);
                }
            } catch (JSONException e) {

            }
            // This is the single success delivery. Failures inside the try above only drop the
            // keys not yet written.
            SendCallBack(sharingDataResponse);
        } else {
            // A null campaign gives the ErrorType 3 answer.
            try {
                sharingDataResponse.put("Authentication","fail");
                sharingDataResponse.put("Error","Campaign data not found");
                sharingDataResponse.put("ErrorType","3");
                SendCallBack(sharingDataResponse);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Every preference read or written in this class uses this one private "IxvoRa" file.
     */
    private SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences("IxvoRa", Context.MODE_PRIVATE);
    }

    /**
     * Replaces {referrer code}, {customer name}, {customer email}, {unique code} and {referral
     * link}, and any placeholder without a value becomes "". Values come from userDetailsJson when
     * it has them, and otherwise from fields set earlier on this instance. The result is trimmed, and
     * a null input gives "".
     */
    String replaceString(String input,JSONObject userDetailsJson,int campaignID){
        try {
            JSONObject userStats2 = null,userStats = null;
            // As a side effect, referral_code, customerEmail and customerName on the instance are
            // overwritten whenever userDetailsJson has them, and later calls fall back to those
            // values.
            if(userDetailsJson != null) {
                if (userDetailsJson.has("userStats2"))
                    userStats2 = userDetailsJson.getJSONObject("userStats2");

                if(userDetailsJson.has("referral_code")){
                    referral_code = userDetailsJson.getString("referral_code");
                }
                if(userDetailsJson.has("email")){
                    customerEmail = userDetailsJson.getString("email");
                }
                if(userDetailsJson.has("fname")){
                    customerName = userDetailsJson.getString("fname");
                }
            }
            // String.replace replaces every occurrence, so a placeholder used twice is filled
            // twice.
            if(input.contains("{referrer code}")){
                // The text "null" is treated like no value, so it is never inserted into a
                // message.
                if(referral_code != null && !referral_code.equals("null")) {
                    input = input.replace("{referrer code}", referral_code);
                }
                else
                    input = input.replace("{referrer code}", "");
            }
            if(input.contains("{customer name}")){
                if(customerName != null && !customerName.equals("null")) {
                    input = input.replace("{customer name}", customerName);
                }
                else
                    input = input.replace("{customer name}", "");
            }
            if(input.contains("{customer email}")){
                if(customerEmail != null && !customerEmail.equals("null")) {
                    input = input.replace("{customer email}", customerEmail);
                }
                else
                    input = input.replace("{customer email}", "");
            }

            // The unique code and referral link come from this campaign's userStats entry. Without
            // one, the instance fields from earlier calls are used.
            if (userStats2 != null) {
                if(userStats2.has(campaignID + ""))
                    userStats = userStats2.getJSONObject(campaignID + "");
                if (userStats != null) {
                    if (userStats.has("referral_link")) {
                        referral_link = userStats.getString("referral_link");
                    }
                    if (userStats.has("unique_code")) {
                        unique_code = userStats.getString("unique_code");
                    }
                }else {
                    // The missing-stats log is written once. SendCallBack turns the flag back on
                    // for the next request.
                    if (Constants.ir_showUserStatsLog){
                        IxvoRaApi.ir_myLog("Error","UserStatsDetails not found");
                        Constants.ir_showUserStatsLog = false;
                    }
                }
            }else {
                if (Constants.ir_showUserStatsLog){
                    IxvoRaApi.ir_myLog("Error","UserStats not found");
                    Constants.ir_showUserStatsLog = false;
                }
            }

            if(input.contains("{unique code}")){
                if(unique_code != null && !unique_code.equals("null")) {
                    input = input.replace("{unique code}", unique_code);
                }
                else{
                    input = input.replace("{unique code}", "");
                }
            }
            if(input.contains("{referral link}")){
                if(referral_link != null && !referral_link.equals("null")){
                    input = input.replace("{referral link}", referral_link);
                }
                else{
                    input = input.replace("{referral link}", "");
                }
            }
        }catch (Exception e){

        }
        // A null input makes the first contains call throw. The catch above swallows it, and "" is
        // returned here.
        return input != null ? input.trim() : "";
    }

    void SendCallBack(JSONObject InRes){
        // A new object is made for each call before the null check below.
        CallbackResponse = new JSONObject();
        // This re-arms the one-time missing-stats log in replaceString for the next request.
        Constants.ir_showUserStatsLog = true;
        // A null response becomes a generic failure with ErrorType 2, so the listener always
        // receives an object.
        if(InRes == null){
            try {
                CallbackResponse.put("Authentication","fail");
                CallbackResponse.put("Error","Data not found");
                CallbackResponse.put("ErrorType","2");
            } catch (JSONException e1) {

            }
        }else{
            // The caller's object itself is posted, so puts made into it before the Runnable runs
            // will be visible to the listener.
            CallbackResponse = InRes;
        }

        // The posted Runnable delivers this call's response, even if another is sent before it runs.
        final JSONObject response = CallbackResponse;
        // Posting to the main looper makes getShareData run on the UI thread, whether SendCallBack
        // was called from the worker thread or the caller's thread.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // sharingInterface is read when the Runnable runs, not when it is posted.
                ixvoRaApi.sharingInterface.getShareData(response);
            }
        });
    }
}
