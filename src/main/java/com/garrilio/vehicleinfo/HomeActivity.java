/*
 * Acts as the app's menu: it loads a banner ad and wires four image buttons. Two open the vehicle
 * registration and licence lookup screens, one hands off to AppClass.RateApp, and one opens the
 * privacy policy screen. Each button starts a new activity on top of this one, so going back
 * returns here.
 */
package com.garrilio.vehicleinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class HomeActivity extends Activity {
    ImageView rcBtn, dlBtn, rateBtn, policyBtn;
    AdView admob_banner_view;
    AdRequest banner_adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        LoadAd();

        rcBtn = (ImageView) findViewById(R.id.rc_btn);
        dlBtn = (ImageView) findViewById(R.id.dl_btn);
        rateBtn = (ImageView) findViewById(R.id.rate_app);
        policyBtn = (ImageView) findViewById(R.id.policy);

        rcBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No extras are added, so the target screen gets nothing from this menu.
                Intent intent = new Intent(HomeActivity.this,
                        VehicleRGActivity.class);
                startActivity(intent);
            }
        });

        dlBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,
                        LicenceActivity.class);
                startActivity(intent);
            }
        });

        rateBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes this activity as the context for the rating handoff; what that opens is
                // decided inside AppClass.
                AppClass.RateApp(HomeActivity.this);
            }
        });

        policyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PrivacyPolicyScreen();
            }
        });

    }

    /**
     * Protected, so a subclass can change how the policy screen is opened.
     */
    protected void PrivacyPolicyScreen() {
        Intent i = new Intent(this, PrivacyPolicyActivity.class);
        startActivity(i);
    }

    /**
     * Runs after setContentView because the banner view is found in the inflated layout; a new
     * request is built each time the activity is created.
     */
    private void LoadAd() {
        admob_banner_view = (AdView) findViewById(R.id.banner_ad);
        banner_adRequest = new AdRequest.Builder().build();
        admob_banner_view.loadAd(banner_adRequest);
    }
}
