/*
 * Shows the invite screen and hands a campaign id to the IxvoRaApi instance.
 */
package com.velnolor;

import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.ixvora.ixvora.IxvoRaApi;

public class InviteActivity extends AppCompatActivity {

    public String emailId = "";
    public String phoneNumber = "";
    public String name = "";
    public  int campaignId = 0;
    private boolean shown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        // The name, email and phone extras are kept in public fields. They are null if absent.
        name = getIntent().getStringExtra("name");
        emailId = getIntent().getStringExtra("emailId");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        try {
            // The campaign id arrives as a string extra. A missing or non-numeric value is caught
            // and becomes 0.
            campaignId = Integer.parseInt(getIntent().getStringExtra("campaignId"));
        }catch (Exception e){
            e.printStackTrace();
            campaignId = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Handler handler = new Handler();
        // On the first resume, inline_btn is posted with a 1 ms delay and shown is set. Any later
        // resume closes the activity.
        if(!shown) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    IxvoRaApi ixvoRaApi = IxvoRaApi.getInstance(InviteActivity.this);
                    ixvoRaApi.inline_btn(campaignId);
                    shown = true;
                }
            }, 1);
        }else {
            finish();
        }
    }
}
