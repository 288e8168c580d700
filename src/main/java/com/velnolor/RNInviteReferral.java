/*
 * Forwards JavaScript requests to the IxvoRaApi singleton, turns its asynchronous JSON callbacks
 * into promise results, and launches InviteActivity with user details passed as intent extras.
 * Campaign IDs arrive as strings and are parsed to ints, falling back to 0 when parsing fails. A
 * static flag shared by every module instance makes later logins resolve at once after one has
 * succeeded.
 */
package com.velnolor;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.ixvora.ixvora.IxvoRaApi;

/**
 * Exposes IxvoRa calls to JavaScript under the name "RNInviteReferral".
 */
public class RNInviteReferral extends ReactContextBaseJavaModule {
	Context mContext;
	/**
	 * Being static, this outlives any single module instance in the process, and nothing here
	 * resets it; only a successful login callback sets it.
	 */
	static boolean isLoginSuccess = false;

	public RNInviteReferral(ReactApplicationContext ctx) {
		super(ctx);
		mContext = ctx;
		Log.d("DevTrace", "Constructor");
	}

	@Override
	public String getName() {
		Log.d("DevTrace", "get Name RNInviteReferral");
		return "RNInviteReferral";
	}

	@ReactMethod
	public void login(String userEmail, String userName, String userPhone, String campaignId,  Promise promise) {
		Log.e("DevTrace", "Loggign something");

		if(isLoginSuccess) {
			promise.resolve("success");
			return;
		}

		int cmpId = 0;

		// A non-numeric or null campaignId, such as "abc", leaves cmpId at 0, and the call still
		// goes ahead.
		try {
			cmpId = Integer.parseInt(campaignId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		IxvoRaApi.getInstance(mContext).userDetails(userName, userEmail, userPhone, cmpId, null, null);
		IxvoRaApi.getInstance(mContext).userDetailListener(response -> {
			Log.d("RNInviteReferral", "login: " + response.toString());
			String status = response.optString("Authentication");
			// optString gives an empty string when the key is missing, so any response other than
			// exactly "success" rejects, with the status as the error code.
			if (status.equals("success")) {
				isLoginSuccess = true;
				promise.resolve("success");
			} else {
				promise.reject(status, "Rejected");
			}
		});
	}

	@ReactMethod
	public void shareDetails(String userEmail, String userName, String userPhone, String campaignId,  Promise promise) {
		int cmpId = 0;

		try {
			cmpId = Integer.parseInt(campaignId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The promise resolves only from this callback, and any missing field comes through as an
		// empty string.
		IxvoRaApi.getInstance(mContext).getSharingDetails(response -> {
			WritableMap params = Arguments.createMap();
			params.putString("unique_code",response.optString("unique_code"));
			params.putString("referral_link",response.optString("referral_link"));
			promise.resolve(params);
		}, userName, userEmail, userPhone, cmpId);
	}

	@ReactMethod
	public void startVC(String email, String username, String userPhone, String cmpId) {

		Log.e("DevTrace", "Loggign something");


		ReactApplicationContext context = this.getReactApplicationContext();

		Intent i = new Intent(context, InviteActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("name", username);
		i.putExtra("emailId", email);
		i.putExtra("phoneNumber", userPhone);
		i.putExtra("campaignId", cmpId);

		context.startActivity(i);
	}

	@ReactMethod
	public void track(String email, String username, String userPhone, String cmpId, String actionType, String extraData) {
		Log.e("IR_Tracker", "Calling Track API");

		IxvoRaApi.getInstance(this.getReactApplicationContext()).tracking("register", email, 0, null, actionType);
	}
}
