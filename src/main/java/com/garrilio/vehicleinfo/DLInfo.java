/*
 * Shows one driving licence lookup result that was left in LicenceHelper's static fields before
 * this screen opened. onCreate loads a banner ad, binds the layout's text views, copies the holder
 * fields straight across, and rewrites the three server timestamps as day-month-year dates. The
 * licence class list is bound through ServerDataPlanAdapter into a list shown at full height, and
 * the same values are joined into one text block for the share button. Nothing is fetched here, so
 * the helper's fields must be filled before the activity starts.
 */
package com.garrilio.vehicleinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DLInfo extends AppCompatActivity {
    TextView licenceNo, ownerName, address, status, issueDate, transactedAt, fromDate, toDate;
    ExpandableHeightListView expandableListView;
    TextView dob, Gender;
    TextView shareBtn, backBtn;
    /**
     * The reformatted dates, or the raw helper text where parsing failed; shareStr reuses them so
     * the screen and the shared text always match.
     */
    String newIssueDate, newTransactedAt, newFromDate, newToDate, shareStr;
    AdView admob_banner_view;
    AdRequest banner_adRequest;
    TextView mobileNo;
    TextView txt_actionTitle;

    ServerDataPlanAdapter dl_types_adapter;

    private Toolbar trgToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlinfo);
        LoadAd();

        txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
        txt_actionTitle.setText("Licence Details");

        licenceNo = (TextView) findViewById(R.id.vehicleNumber);
        ownerName = (TextView) findViewById(R.id.ownerName);
        address = (TextView) findViewById(R.id.address);
        status = (TextView) findViewById(R.id.status_txt);
        issueDate = (TextView) findViewById(R.id.issueDate);
        transactedAt = (TextView) findViewById(R.id.trans_txt);
        fromDate = (TextView) findViewById(R.id.from_txt);
        toDate = (TextView) findViewById(R.id.to_txt);
        expandableListView = (ExpandableHeightListView) findViewById(R.id.expandable_listview);
        shareBtn = (TextView) findViewById(R.id.share_btn);
        backBtn = (TextView) findViewById(R.id.back_btn);

        licenceNo.setText(LicenceHelper.licenceNo);
        ownerName.setText(LicenceHelper.ownerName);
        address.setText(LicenceHelper.fullAdd);
        status.setText(LicenceHelper.licenceStatus);

        // The parser expects a stamp such as 2015-03-04T22:00:00+0000, with seconds and a numeric
        // offset; text that doesn't match that pattern throws ParseException and leaves dt null.
        @SuppressLint("SimpleDateFormat")
        // Getting the Issue Date
        SimpleDateFormat issueDateParser = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssZ");
        // Stays null when parsing fails, which selects the raw-string fallback below.
        Date dt = null;
        try {
            dt = issueDateParser.parse(LicenceHelper.issueDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat issueDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        // The parsed instant is printed at the source's +0530, so the example above shows as
        // 04-03-2015 on any device. A date that doesn't parse is shown as given.
        issueDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        // Worked example: 2015-03-04T22:00:00+0000 is the instant 05 March 03:30 at +05:30, so the
        // screen shows 05-03-2015 rather than the source's calendar day.
        newIssueDate = dt == null ? LicenceHelper.issueDate : issueDateFormat.format(dt);

        // Getting the office where the licence was last transacted
        newTransactedAt = LicenceHelper.lastTransactedAt;

        // Getting the FromDate
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat fromDateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date from_date = null;
        try {
            from_date = fromDateParser.parse(LicenceHelper.fromDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat fromDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        fromDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        // Same parse-then-reformat steps as the issue date, with a separate parser and formatter
        // for each field.
        newFromDate = from_date == null ? LicenceHelper.fromDate : fromDateFormat.format(from_date);

        // Getting the ToDate
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat toDateParser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date to_date = null;
        try {
            to_date = toDateParser.parse(LicenceHelper.toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat toDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        toDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
        newToDate = to_date == null ? LicenceHelper.toDate : toDateFormat.format(to_date);

        // Setting the details to UI
        issueDate.setText(newIssueDate);
        transactedAt.setText(newTransactedAt);
        // Only the validity bounds get a label prefix on screen; the other views show the bare
        // value.
        fromDate.setText("From : " + newFromDate);
        toDate.setText("To : " + newToDate);

        // Rows use the data_desc layout and are backed by the helper's array_dl_types list.
        dl_types_adapter = new ServerDataPlanAdapter(this, R.layout.data_desc,
                LicenceHelper.array_dl_types);
        expandableListView.setAdapter(dl_types_adapter);

        // Expanding makes the list take the height of all its rows instead of a fixed scrolling
        // area.
        expandableListView.setExpanded(true);

        // Built once here, so the shared text holds the values from when the screen opened; the
        // name, address and date strings are trimmed, the status is not.
        shareStr = "Licence Registration Details: \n\n"
                + " Licence Number : "
                + LicenceHelper.licenceNo.trim()
                + "\n Holder Name : "
                + LicenceHelper.ownerName.trim()
                + "\n Address : "
                + LicenceHelper.fullAdd.trim()
                + "\n Status : "
                + LicenceHelper.licenceStatus
                + "\n Issue Date : "
                + newIssueDate.trim()
                + "\n Transcated At : "
                + newTransactedAt.trim()
                + "\n DL Validity : "
                + "From : "
                + newFromDate
                + "To: "
                + newToDate.trim();

        // The listener captures the field, so it sends the string built above.
        shareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                function_shareData(shareStr);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Sends plain text through the system chooser titled "Share with:", so the user picks the
     * target app; the subject and body go in the standard SEND extras.
     */
    private void function_shareData(String shareBody) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                "Licence Info");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share with:"));

    }

    /**
     * Keeps the default back behaviour, which closes the screen just as the toolbar back button
     * does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Must run after setContentView because the banner view is looked up in the inflated layout;
     * it loads one default request with no extra options.
     */
    private void LoadAd() {
        admob_banner_view = (AdView) findViewById(R.id.banner_ad);
        banner_adRequest = new AdRequest.Builder().build();
        admob_banner_view.loadAd(banner_adRequest);
    }

}
