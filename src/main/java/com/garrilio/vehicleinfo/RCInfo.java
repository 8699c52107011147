/*
 * Shows one vehicle's registration record, which the launching intent passes as a string array
 * under the key "string-array", by filling labelled text views from fixed positions in that array.
 * onCreate inflates the layout, starts a banner ad load, binds the views and wires two buttons.
 * The share button rebuilds the same values into a plain-text message and hands it to a send
 * chooser, and the back button closes the activity.
 */
package com.garrilio.vehicleinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class RCInfo extends AppCompatActivity {

    private TextView  vehicleNum,ownerName,regDate,carName,carClass,fuelType,chasiNum,engineNum,vehicleAge,regArea;
    TextView backBtn,shareBtn;
    private Toolbar trgToolbar;
    TextView txt_actionTitle;
    private RelativeLayout nativeAdContainer;

    AdView admob_banner_view;
    AdRequest banner_adRequest;
    private float[] dpWidth;
    private TextView regNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rcinfo);

        // Must run after setContentView, because the banner view it loads into is looked up in the
        // inflated layout.
        LoadAd();  //google service line
        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setText("Vehicle Details");

        // Declared final so the share listener can capture it. Indices 1, 3, 5, 7, 9, 11, 13, 15,
        // 16 and 17 are read, so the array needs at least 18 entries; a missing extra or a shorter
        // array makes onCreate throw.
        final String[] stringArray = getIntent().getStringArrayExtra("string-array");

        ownerName=(TextView)findViewById(R.id.ownerName);
        regNum=(TextView)findViewById(R.id.regNum);
        regDate=(TextView)findViewById(R.id.regDate);
        carName=(TextView)findViewById(R.id.carName);
        carClass=(TextView)findViewById(R.id.carClass);
        fuelType=(TextView)findViewById(R.id.fuelType);
        chasiNum=(TextView)findViewById(R.id.chasiNum);
        engineNum=(TextView)findViewById(R.id.engineNum);
        vehicleNum=(TextView)findViewById(R.id.vehicleNumber);
        vehicleAge=(TextView)findViewById(R.id.vehicleAge);
        regArea=(TextView)findViewById(R.id.regArea);
        shareBtn=(TextView)findViewById(R.id.share_btn);
        backBtn=(TextView)findViewById(R.id.back_btn);

        // Index 1 fills both regNum and vehicleNum untrimmed, while most other fields are trimmed;
        // regArea and vehicleAge are shown exactly as given.
        regNum.setText(stringArray[1]);
        ownerName.setText(stringArray[9].trim());
        regDate.setText(stringArray[3].trim());
        carName.setText(stringArray[15].trim());

        carClass.setText(stringArray[11].trim());
        fuelType.setText(stringArray[13].trim());
        chasiNum.setText(stringArray[5].trim());
        engineNum.setText(stringArray[7].trim());
        vehicleNum.setText(stringArray[1]);
        regArea.setText(stringArray[16]);
        vehicleAge.setText(stringArray[17]);

        dpWidth = new float[1];

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built at tap time from the captured array with the same indices as the views;
                // the registering authority is trimmed here even though its view shows it raw.
                function_shareData("Vehicle Registration Details: \n\n"+" Vehicle Number : "+stringArray[1]+"\n"+" Owner Name : "+stringArray[9].trim()+"\n"+" Vehicle Name : "+stringArray[15].trim()+"\n"+" Vehicle Age : "+stringArray[17]+"\n"+" Registration Date : "+stringArray[3].trim()+"\n"+" Registering Authority : "+stringArray [16].trim()+"\n"+" Vehicle Class : "+stringArray[11].trim()+"\n"+" Fuel Type : "+stringArray[13].trim()+"\n"+" Chasi Number : "+stringArray[5].trim()+"\n"+" Engine Number : "+stringArray[7].trim());

            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                finish();
            }
        });

    }

    // Method to share any text
    private void function_shareData(String shareBody) {
        // Sends plain text with a fixed subject; createChooser asks the system to show a picker of
        // apps that accept ACTION_SEND for text/plain instead of going to a default app.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareSub = "Vehicle Info";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        RCInfo.this.startActivity(Intent.createChooser(sharingIntent, "Share with:"));
    }

    //Method to load google ad in activity
    private void LoadAd() {
        admob_banner_view = (AdView) findViewById(R.id.banner_ad);
        banner_adRequest = new AdRequest.Builder()
                .build();
        admob_banner_view.loadAd(banner_adRequest);
    }
}
