/*
 * Looks up a vehicle registration typed by the user and hands the parsed record to the RCInfo
 * screen. A search first splits the plate into a series part and a zero-padded four-digit number.
 * It probes the endpoint's HTTP status, and only on 200 does it send the real query with both
 * parts as query parameters. The reply is scanned with one regex per tag, the number is appended
 * to the "recents" preferences, and an 18-slot string array is passed to RCInfo. The checkServer
 * timer chain, shared across callbacks, warns after one quiet minute and resets the form after a
 * second one. A banner ad is loaded at start, and an interstitial is shown on back before the
 * screen closes.
 */
package com.garrilio.vehicleinfo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.prirovex.mahencryptorlib.MAHEncryptor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * Every search step runs on the UI thread or in an AsyncTask, and all of them read and write the
 * same view fields.
 */
public class VehicleRGActivity extends Activity {

    private TextView search, searchingText;
    /**
     * Slow-reply timer, created in function_searchData and replaced once by SlowConnectionNotice.
     * Every result path cancels it and sets it to null, so a null value means no warning is
     * pending.
     */
    private Timer checkServer;
    /**
     * sp supplies the endpoint override; recentSharedPrefs holds past searches keyed "1", "2", and
     * so on.
     */
    private SharedPreferences sp, recentSharedPrefs;
    private EditText vehicleNumber;
    private boolean rcDataReceived = false;
    private RelativeLayout searchLayout, searching;
    /**
     * Cleared on every search click and set true once a data reply passes the not-found check.
     */
    private Boolean returningFromRCInfo = false;
    /**
     * searchUrl is empty until onCreate fills it. The second field is the marker text that, when
     * found in a reply, triggers the not-found dialog.
     */
    private String searchUrl = "", form_registration_doesnt_exist_text;
    /**
     * Both flags are reset at the start of each accepted search; shownNotFoundDialog becomes true
     * once that dialog is shown.
     */
    private Boolean shownNotFoundDialog = false, shownRCData = false;
    private String rto_support_email, encodedSearchUrl;
    /**
     * Today's date as yyyy-MM-dd, set in onCreate and refreshed after each data reply.
     */
    private String date = "";
    AdView admob_banner_view;
    InterstitialAd admob_interstitial;
    AdRequest banner_adRequest;
    AdRequest interstial_adRequest;
    /**
     * The series part (e.g. "MH12AB") and the four-digit number part (e.g. "0123") of the last
     * parsed plate.
     */
    private String vehicleNum1, vehicleNum2;
    private String today;

    /**
     * Builds the form, resolves the endpoint and wires the search button. The layout must be set
     * first, because LoadAd and the view lookups below search it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vehicle_rg);

        LoadAd();

        // "vehicle_info_prefs" supplies the endpoint override read below; "recents" is the store
        // that function_searchData appends to.
        sp = getSharedPreferences("vehicle_info_prefs", Context.MODE_PRIVATE);
        recentSharedPrefs = getSharedPreferences("recents", Context.MODE_PRIVATE);

        date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

        vehicleNumber = (EditText)findViewById(R.id.vehicleNumber);

        searching = (RelativeLayout)findViewById(R.id.searching);
        searchLayout = (RelativeLayout)findViewById(R.id.searchLayout);
        searchingText = (TextView)findViewById(R.id.searchingText);
        search = (TextView)findViewById(R.id.search);

        // The plate-style font comes from the app's assets, so renaming that file breaks startup.
        vehicleNumber.setTypeface(Typeface.createFromAsset(getAssets(),  "fonts/LicensePlate.ttf"));

        rto_support_email = "helpdesk-transport@gov.in";
        form_registration_doesnt_exist_text = "Registration does not Exist";
        // Encoded endpoint; the code only reads it through the decode call below.
        encodedSearchUrl = "k3k2xNMdaD/TURwy4SHab2IYyoL/rWFj/1yGmuDdxhmP4TMoQC4PYkzUPOAuGk3j3W/FxAE4rDoyp9OEX/7mOJJWEJjqEGOL";

        try {
                // The decoded value becomes the endpoint for both the status probe and the data
                // query; if decoding fails, searchUrl stays empty.
                MAHEncryptor mEnc = MAHEncryptor.newInstance(getResources().getString(R.string.a));
                searchUrl = mEnc.decode(encodedSearchUrl);
        } catch (Exception e) {
        }
        // A stored "rc_endpoint" value wins over the decoded one. Without that key, the decoded
        // value, or an empty string, stays in place.
        searchUrl = sp.getString("rc_endpoint", searchUrl);

        //all caps in edittext
        vehicleNumber.setFilters( new InputFilter [] {new InputFilter.AllCaps()});

        //search for vehicle owner details
        //button on click listener
        search.setOnClickListener(new View.OnClickListener() {

            // Checks run in order: connectivity first, then length, then the search. Only a text
            // of five or more characters on a connected device reaches function_search.
            @Override
            public void onClick(View v) {

                //checking network connection
                if (!function_checkNetworkConnection()) {

                    Toast.makeText(getApplicationContext(), "Please turn on internet connectivity.", Toast.LENGTH_SHORT).show();
                }

                //check the vehicle number edittext, if empty show error.
                else if (vehicleNumber.getText().toString() == null || vehicleNumber.getText().toString().length() < 5) {
                    Toast.makeText(getApplicationContext(), "Please enter a valid vehicle number.", Toast.LENGTH_SHORT).show();

                } else {
                    //hide keyboard
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard so the searching panel shown next is not covered.
                    inputManager.hideSoftInputFromWindow(vehicleNumber.getWindowToken(), 0);

                    returningFromRCInfo = false;
                    function_search();
                }
            }
        });
    }

    /**
     * Returns true when any network reported as WIFI or MOBILE is connected. Every other type is
     * ignored, so a device on some other connection type alone gets false and the "turn on
     * internet" toast.
     */
    private boolean function_checkNetworkConnection() {

        boolean HaveConnectedWifi = false;
        boolean HaveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();

        for (NetworkInfo ni:netInfo) {

            if (ni.getTypeName().equalsIgnoreCase("WIFI")) {
                if (ni.isConnected())
                    HaveConnectedWifi = true;
            }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected())
                    HaveConnectedMobile = true;
            }
        }

        return HaveConnectedWifi || HaveConnectedMobile;

    }

    /**
     * Turns a registration date in day-MMM-year form (US month names) into a phrase such as "2
     * years, 3 months and 5 days". It uses a Joda year-month-day Period up to today. If parsing
     * fails, the input comes back unchanged; any later exception shows a toast and yields "".
     */
    private String function_calculateAge(String regDate) {

        Date converted = null;

        try{
            converted = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).parse(regDate);

            try{
                LocalDate birthdate = LocalDate.fromDateFields(converted); //Birth date
                LocalDate now = new LocalDate (); //Today's date
                Period period = new Period ( birthdate, now, PeriodType.yearMonthDay ());

                //getting days months and years
                int months = period.getMonths();
                int years = period.getYears();
                int days = period.getDays();

                String monthString="", yearString="", dayString="";

                // A zero period, i.e. a registration dated today, gets a fixed phrase instead of
                // an empty string.
                if(days == 0 && years == 0 && months == 0){
                    regDate = "Just born!";
                } else {

                    // Each unit gets a singular or plural word, or none when its count is zero;
                    // years=1 gives "year" and years=3 gives "years".
                    if (years != 0 && years >= 2){
                        yearString = "years";
                    }else if (years != 0 && years == 1){
                        yearString = "year";
                    }else if (years == 0){
                        yearString = "";
                    }

                    if (months != 0 && months >= 2){
                        monthString = "months";
                    }else if (months != 0 && months == 1){
                        monthString = "month";
                    }else if (months == 0){
                        monthString = "";
                    }

                    if (days != 0 && days >= 2){
                        dayString = "days";
                    }else if (days != 0 && days == 1){
                        dayString = "day";
                    }else if (days == 0){
                        dayString = "";
                    }

                    String monthday_data = "";
                    String days_data = "";

                    // Days, when present, close the phrase. Months get " and " only when days
                    // follow, so months=3, days=5 gives "3 months and " + "5 days".
                    if (days != 0){
                        days_data = String.valueOf(days)+" "+dayString;
                    }

                    if (months != 0 && days != 0){
                        monthday_data = String.valueOf(months)+" "+monthString+" and ";
                    }else if (months != 0){
                        monthday_data = String.valueOf(months)+" "+monthString;
                    }

                    // Joins years with the month/day text. With months present a comma follows the
                    // years; with only days, " and " does. Example: 1 year, 0 months, 4 days gives
                    // "1 year and 4 days", and 2, 3, 5 gives "2 years, 3 months and 5 days". With
                    // zero years the last branch keeps only the month/day text, e.g. "2 months".
                    if (years != 0 && years <= 1 && months != 0){
                        regDate =  String.valueOf(years)+" "+yearString+", "+monthday_data+days_data;
                    }else if (years != 0 && years <= 1 && months == 0 && days != 0){
                        regDate =  String.valueOf(years)+" "+yearString+" and "+days_data;
                    }else if (years != 0 && years <= 1 && months == 0 && days == 0){
                        regDate =  String.valueOf(years)+" "+yearString;
                    }else if (years >= 2 && months != 0){
                        regDate =  String.valueOf(years)+" "+yearString+", "+monthday_data+days_data;
                    }else if (years >= 2 && months == 0 && days != 0){
                        regDate =  String.valueOf(years)+" "+yearString+" and "+days_data;
                    }else if (years >= 2 && months == 0 && days == 0){
                        regDate =  String.valueOf(years)+" "+yearString;
                    }else{
                        regDate = monthday_data+days_data;
                    }
                }
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), "An exception occurred while calculating age, we're fixing this error right now.", Toast.LENGTH_SHORT).show();
                regDate = "";
            }
        }catch (ParseException e){
            e.printStackTrace();
        }

        return regDate;
    }

    /**
     * Parses the plate text into vehicleNum1 and vehicleNum2, then starts the status probe and
     * switches to the searching panel. Text without a third part falls through to a two-part parse
     * in the outer catch.
     */
    private void function_search(){

        String[] part = null;

        try {
           //splitting vehicle number into two for querying
           part = vehicleNumber.getText().toString().split("(?<=\\D)(?=\\d)(?=\\d)");
           vehicleNum1 = part[0] + part[1];
           vehicleNum2 = String.format(Locale.US, "%04d", Integer.valueOf(part[2].replace(" ", "").trim()));

            try {
                // A number of five or more digits, e.g. "12345", stays longer than four after
                // padding and is refused here.
                if(vehicleNum2 == null && vehicleNum2 == "" || vehicleNum2.length() > 4){
                    Toast.makeText(getApplicationContext(), "Please enter a valid vehicle number.", Toast.LENGTH_SHORT).show();
                }else {
                    shownNotFoundDialog = false;
                    shownRCData = false;

                    //checks if server is down and searches data
                    try {
                        // If the probe cannot even be started, the data query is sent directly
                        // without the status check.
                        function_errorCheckAndSearchData(vehicleNum1, vehicleNum2);
                    } catch (Exception e) {
                        function_searchData(vehicleNum1, vehicleNum2);
                    }

                    // The panel switches after the tasks are started. Their results arrive through
                    // onPostExecute, after this method has returned.
                    searchLayout.setVisibility(View.INVISIBLE);
                    searching.setVisibility(View.VISIBLE);
                    searchingText.setText("Searching");
                    vehicleNumber.setEnabled(false);
                }
            }catch (Exception e){
                Toast.makeText(getApplicationContext(), "Please enter a valid vehicle number.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            try {
                String s = vehicleNumber.getText().toString();
                String[] twoParts = s.split("(?<=\\D)(?=\\d)");
                vehicleNum1 = twoParts[0];
                vehicleNum2 = String.format(Locale.US, "%04d", Integer.valueOf(twoParts[1].replace(" ", "").trim()));
                // A number of letters then digits, such as DIA1234, is searched as those two parts.
                function_errorCheckAndSearchData(vehicleNum1, vehicleNum2);
                searchLayout.setVisibility(View.INVISIBLE);
                searching.setVisibility(View.VISIBLE);
                searchingText.setText("Searching");
                vehicleNumber.setEnabled(false);
            } catch (Exception e1) {
                Toast.makeText(getApplicationContext(), "Please enter a valid vehicle number.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the registration query on a worker thread. On the UI thread it then either shows the
     * not-found dialog or extracts the tagged fields, saves the search and opens RCInfo.
     */
    private void function_searchData(final String vehicleNum1, final String vehicleNum2) {

        new AsyncTask<Void, Integer, String>() {

            protected void onPreExecute() {
                super.onPreExecute();

                checkServer = new Timer();
                // The first step of the slow-reply chain: after 60 s without a reply,
                // SlowConnectionNotice warns and arms a second minute.
                checkServer.schedule(new SlowConnectionTask(), 60000); // 1 minute

                // The screen stays on while waiting; onPostExecute clears the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                // The status text changes 2 s after the request starts; onPostExecute later sets
                // it back to "Searching".
                searchingText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchingText.setText("Querying database");
                    }
                }, 2000);

            }

            @Override
            protected String doInBackground(Void... Params) {

                //WORKER THREAD
                OkHttpClient client = new OkHttpClient();

                // searchUrl is empty when decoding failed in onCreate.
                HttpUrl url = HttpUrl.parse(searchUrl);
                HttpUrl.Builder urlBuilder = url.newBuilder();
                // The series and number go out as reg1 and reg2, e.g. ...?reg1=MH12AB&reg2=1234,
                // added to whatever query the endpoint already has.
                urlBuilder.addQueryParameter("reg1", vehicleNum1);
                urlBuilder.addQueryParameter("reg2", vehicleNum2);
                String queryUrl = urlBuilder.build().toString();
                Response response = null;
                String result = "";
                try {
                    response = client.newCall(new Request.Builder().url(queryUrl).build()).execute();
                    // The whole reply body is read into one string on this worker thread.
                    result = response.body().string();

                } catch (IOException e) {
                    // On an I/O failure the result stays "", which later fails the first tag
                    // lookup and shows the "didn't respond" toast.
                    e.printStackTrace();
                }

                return result;
            }

            // Restores the search form before looking at the reply, so every outcome leaves the
            // form editable again.
            protected void onPostExecute(String result) {

                //UI THREAD
                super.onPostExecute(result);

                searchingText.setText("Retrieving data");

                // The view fields are looked up again from the current layout before they are
                // shown or hidden.
                searching = (RelativeLayout)findViewById(R.id.searching);
                searchingText = (TextView)findViewById(R.id.searchingText);
                vehicleNumber = (EditText)findViewById(R.id.vehicleNumber);
                searchLayout.setVisibility(View.VISIBLE);
                searching.setVisibility(View.INVISIBLE);
                vehicleNumber.setEnabled(true);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                searchingText.setText("Searching");

                // A reply containing the marker text counts as "not found". The timer is cancelled
                // so the slow-reply warnings do not appear on top of the dialog.
                if (result.contains(form_registration_doesnt_exist_text)) {

                    if (checkServer != null) {
                        try {
                            checkServer.cancel();
                            checkServer = null;
                        } catch (Exception e) {
                            //do nothing
                        }
                    }

                    // The input is cleared so the next search starts from an empty field.
                    vehicleNumber.getText().clear();
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(VehicleRGActivity.this);
                    alertDialog.setTitle("Registration Not Found. ");
                    alertDialog.setMessage("The details of this vehicle are not updated by your RTO to the online RTO database yet, they'll update it soon." + "\n\n" + "Or the vehicle registration doesn't exist. " + "\n\n" + "New and Older Vehicles may take time to show up in the online database. " + "\n\n" + "Try searching other vehicle numbers. " + "\n" + "Or " + "\n" + "Contact RTO (Government) below for more info.");

                    // Both buttons only close the dialog; neither starts any other action.
                    alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.show();
                    shownNotFoundDialog = true;
                } else {

                    if (checkServer != null) {
                        try {
                            checkServer.cancel();
                            checkServer = null;
                        } catch (Exception e) {
                            //do nothing
                        }
                    }

                    // The date is refreshed in case the day changed while the activity stayed
                    // open.
                    date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());

                    try{
                    returningFromRCInfo = true;

                    }catch (Exception e) {
                        //do nothing
                    }

                    String Owner = "";
                    String VehicleName = "";
                    String RegDt = "";
                    String RegNo = "";
                    String City = "";
                    String State = "";
                    String VehicleClass = "";
                    String FuelType = "";
                    String ChasiNo = "";
                    String EngineNo = "";

                    // Each tag's text is taken with a lazy, single-line regex, first match only;
                    // "<maker>ABC</maker>" gives "ABC". An empty element such as "<rto></rto>"
                    // does not match, because at least one character is required. Tags are tried
                    // in this order, so an early miss stops before later ones are read.
                    String[] title = {"owner_name", "maker", "regn_dt", "regn_no", "rto", "state","vh_class","fuel_type", "chasi_no", "engine_no"};
                    for (int i = 0; i <= title.length - 1; i++) {
                        Pattern pattern = Pattern.compile("<" + title[i] + ">(.+?)</" + title[i] + ">");
                        Matcher matcher = pattern.matcher(result);
                        // A reply that lacks a tag, such as the empty one after a network error,
                        // gets a toast and opens nothing.
                        if (!matcher.find()) {
                            Toast.makeText(getApplicationContext(), "RTO server didn't respond, please try again later.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Maps each tag to its local variable; the order of title decides nothing
                        // beyond which miss stops the loop first.
                        switch (title[i]) {
                            case "owner_name":
                                Owner = matcher.group(1);
                                break;
                            case "maker":
                                VehicleName = matcher.group(1);
                                break;
                            case "regn_dt":
                                RegDt = matcher.group(1);
                                break;
                            case "regn_no":
                                RegNo = matcher.group(1);
                                break;
                            case "rto":
                                City = matcher.group(1);
                                break;
                            case "state":
                                State = matcher.group(1);
                                break;
                            case "vh_class":
                                VehicleClass = matcher.group(1);
                                break;
                            case "fuel_type":
                                FuelType = matcher.group(1);
                                break;
                            case "chasi_no":
                                ChasiNo = matcher.group(1);
                                break;
                            case "engine_no":
                                EngineNo = matcher.group(1);
                                break;
                        }
                    }

                    // values sit at the indexes RCInfo reads; other slots stay null
                    String[] content = new String[18];
                    content[1] = RegNo;
                    content[9] = Owner;
                    content[3] = RegDt;
                    content[15] = VehicleName;
                    content[11] = VehicleClass;
                    content[13] = FuelType;
                    content[5] = ChasiNo;
                    content[7] = EngineNo;
                    // The location slot joins the upper-cased office and state as "CITY, STATE";
                    // e.g. "abc" and "xy" give "ABC, XY".
                    content[16] = City.toUpperCase(Locale.US) + ", " + State.toUpperCase(Locale.US);
                    // Slot 17 holds the age phrase. Surrounding spaces are trimmed first so the
                    // day-MMM-year parse does not fail on them.
                    content[17] = function_calculateAge(RegDt.trim());

                    //saving data for recent searches screen
                    recentSharedPrefs = getSharedPreferences("recents", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = recentSharedPrefs.edit();
                    // The key is the current entry count plus one: with three saved entries the
                    // new one goes under "4". The value is the plate rebuilt, e.g. "MH12AB" +
                    // "1234". Repeat searches of the same plate are stored again under new keys.
                    // commit() writes synchronously on the UI thread.
                    editor.putString(String.valueOf(recentSharedPrefs.getAll().size() + 1), vehicleNum1 + String.format(Locale.US, "%04d", Integer.valueOf(vehicleNum2)));
                    editor.commit();

                    //moving data to rcinfo screen activity for processing further
                    Intent intent = new Intent(VehicleRGActivity.this, RCInfo.class);
                    // RCInfo receives the array under the "string-array" extra.
                    intent.putExtra("string-array", content);
                    startActivity(intent);
                }
            }
        }.execute();
    }

    /**
     * Fires on the Timer's own background thread, so any view work must be posted back as shown.
     */
    class SlowConnectionTask extends TimerTask {
        public void run() {
            // back to the UI thread
            runOnUiThread(new SlowConnectionNotice());
        }

        /**
         * First timeout step. It drops the timer that just fired, warns the user and arms a second
         * 60 s timer. A reply that arrives later still cancels that timer through checkServer.
         */
        class SlowConnectionNotice implements Runnable {
            public void run() {
                //  perform task if 1 minute elapsed

                if (checkServer != null) {
                    try {
                        checkServer.cancel();
                        checkServer = null;
                    } catch (Exception e) {
                        //do nothing
                    }
                }

                Toast.makeText(getApplicationContext(), "Connection is slow, please be patient.", Toast.LENGTH_SHORT).show();

                // Stored in checkServer so the result handlers cancel this second timer too.
                checkServer = new Timer();
                checkServer.schedule(new NoReplyTask(), 60000); // 1 minute
            }

            class NoReplyTask extends TimerTask {
                public void run() {
                    // back to the UI thread
                    runOnUiThread(new NoReplyReset());
                }

                /**
                 * Second timeout step, two minutes after the query started. It only restores the
                 * form; the request keeps running, and if it completes later its onPostExecute
                 * still handles the reply.
                 */
                class NoReplyReset implements Runnable {

                    public void run() {

                        //no answer after another minute, restore the search form
                        searching.setVisibility(View.INVISIBLE);
                        searchLayout.setVisibility(View.VISIBLE);
                        vehicleNumber.setEnabled(true);
                        searchingText.setText("Searching");
                        Toast.makeText(getApplicationContext(), "RTO server didn't respond, please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Probes the endpoint's HTTP status before any data query. 200 leads to function_searchData;
     * 503 shows a maintenance dialog; any other code, or a failure (returned as ""), shows a
     * "didn't respond" dialog.
     */
    private void function_errorCheckAndSearchData(final String vehicleNum1, final String vehicleNum2) {

        // A one-element array, so the anonymous task can write the result into a final local
        // variable.
        final String[] returnResult = {""};

        new AsyncTask<Void, Integer, String>() {

            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected String doInBackground(Void... Params) {

                //WORKER THREAD

                try{

                    // The bare endpoint is requested without the reg1/reg2 parameters; only the
                    // status code is kept. Connect and read each stop after 20 s.
                    URL url = new URL(searchUrl);
                    HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                    urlConnection.setConnectTimeout(20000); //just die after 20s
                    urlConnection.setReadTimeout(20000); //just die after 20s
                    urlConnection.connect();
                    returnResult[0] = String.valueOf(urlConnection.getResponseCode());
                    urlConnection.disconnect();
                }catch (Exception e){
                    returnResult[0] = "";
                }

                return returnResult[0];
            }

            protected void onPostExecute(String result) {

                //UI THREAD
                super.onPostExecute(result);

                // Matches on the code text; for example a 404 goes to the last branch and shows
                // the "didn't respond" dialog.
                if (result.contains("200")) {

                   function_searchData(vehicleNum1, vehicleNum2);

                }else if (result.contains("503")){

                    // Cancels any slow-reply timer still pending from an earlier search so its
                    // toasts do not appear over this dialog.
                    if (checkServer != null) {
                        try {
                            checkServer.cancel();
                            checkServer = null;
                        } catch (Exception e) {
                            //do nothing
                        }
                    }

                    // The dialog is skipped while the activity is finishing, since it needs a live
                    // window to attach to.
                    if (!isFinishing()){
                        final AlertDialog.Builder builder = new AlertDialog.Builder(VehicleRGActivity.this);
                        // setCancelable(false) blocks dismissal by back or an outside tap, so one
                        // of the two buttons must be chosen.
                        builder.setMessage("The RTO Server is down for maintainence. \n\nThey will be back up within a few hours.\n\nAll other RTO Info apps are not working either.\n\nPlease be patient.\n\nWe're sorry for the inconvenience.\n\nWe'll notify you once the RTO servers are online and working again.\n\nPlease try again later.")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // "Yes" closes the screen; "No" dismisses the dialog and gives the form back.
                                        finish();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                        searchLayout.setVisibility(View.VISIBLE);
                                        searching.setVisibility(View.INVISIBLE);
                                        vehicleNumber.setEnabled(true);
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.setTitle("RTO server under maintenance.");
                        alert.show();
                    }

                }else{

                    if (checkServer != null) {
                        try {
                            checkServer.cancel();
                            checkServer = null;
                        } catch (Exception e) {
                            //do nothing
                        }
                    }

                    // The same guard and button behaviour as the maintenance dialog, with a
                    // different message and title.
                    if (!isFinishing()){
                        final AlertDialog.Builder builder = new AlertDialog.Builder(VehicleRGActivity.this);
                        builder.setMessage("The RTO Server didn't respond. \n\nPlease try again after some time.\n\nIt might be due to some network problem.\n\nCheck your network connection.\n\nWe're sorry for the inconvenience.\n\nWe'll notify you once the RTO servers are online and working again.")
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        finish();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                        searchLayout.setVisibility(View.VISIBLE);
                                        searching.setVisibility(View.INVISIBLE);
                                        vehicleNumber.setEnabled(true);
                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.setTitle("RTO server didn't respond.");
                        alert.show();
                    }
                }
            }

        }.execute();
    }

    /**
     * Loads the banner into the layout's ad view and preloads an interstitial. Closing the
     * interstitial calls BackScreen, which ends the activity.
     */
    private void LoadAd() {

        admob_banner_view = (AdView) findViewById(R.id.banner_ad);
        banner_adRequest = new AdRequest.Builder().build();
        admob_banner_view.loadAd(banner_adRequest);

        admob_interstitial = new InterstitialAd(this);
        // The interstitial's ad unit id is read from AppHelper.
        admob_interstitial.setAdUnitId(AppHelper.admob_interstial_ad_unit);
        admob_interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int reason) {

            }
            // Runs when the user closes the interstitial, so the screen closes only after the ad
            // is gone.
            public void onAdClosed() {
                super.onAdClosed();
                BackScreen();
            }
        });
        // Preloaded now so it may be ready by the time back is pressed; BackPressedAd falls back
        // to BackScreen when it is not.
        admob_interstitial.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The default back handling runs first, then the ad step: either the interstitial is shown or
     * BackScreen runs.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackPressedAd();
    }

    /**
     * Shows the interstitial only when it has finished loading; otherwise, or when it was never
     * created, the screen closes at once.
     */
    private void BackPressedAd() {
        if (admob_interstitial!=null)
        {
            if (admob_interstitial.isLoaded())
            { admob_interstitial.show(); }
            else { BackScreen(); }
        }
        else { BackScreen(); }
    }

    /**
     * overridePendingTransition has to follow finish() directly so that the slide animation
     * applies to this exit.
     */
    protected void BackScreen () {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
