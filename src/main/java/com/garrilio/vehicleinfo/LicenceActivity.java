/*
 * Looks up a driving licence's status from a remote service and opens the result screen. A tap
 * checks connectivity and input, then a probe request tests the endpoint's HTTP status; only a 200
 * starts GetDLDataTask, which sends the number as the dl_no parameter, turns the XML reply into
 * JSON and posts the parsed record to a Handler. The Handler copies it into LicenceHelper's static
 * fields and starts DLInfo. Other probe results open a dialog instead. The checkServer timer is
 * shared by the fetch task and a two-stage watchdog, and each path that cancels it also nulls it.
 */
package com.garrilio.vehicleinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilio.vehicleinfo.classes.DLInfoData;
import com.garrilio.vehicleinfo.classes.DLTypesData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import fr.arnaudguyon.xmltojsonlib.XmlToJson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LicenceActivity extends AppCompatActivity {
	/**
	 * Hold the last parsed licence-class entry; each entry overwrites them, and they are only
	 * copied into DLTypesData objects.
	 */
	String LicType, IssueDate, Desc;
	/**
	 * Replaced in handleMessage by the list of the first parsed record; the parse code uses local
	 * lists of the same name, which hide this field.
	 */
	ArrayList<DLTypesData> array_dl_types = new ArrayList<DLTypesData>();
	/**
	 * Cleared at the start of each fetch; one reply adds at most one record.
	 */
	ArrayList<DLInfoData> array_dl_info = new ArrayList<DLInfoData>();
	DLInfoData dl_info_data;
    /**
     * A new task is made for each successful probe, since an AsyncTask can be executed only once.
     */
    GetDLDataTask get_dl_data_task;

	AdView admob_banner_view;
	AdRequest banner_adRequest, interstial_adRequest;
	InterstitialAd admob_interstitial;
	
	private Toolbar trgToolbar;
	/**
	 * Set in GetDLDataTask.onPreExecute, replaced by the slow-connection stage, and set to null
	 * wherever it is cancelled so the null checks skip it later.
	 */
	private Timer checkServer;
	private RelativeLayout searching;
	RelativeLayout searchLayout;
	private TextView searchingText;
	private EditText licenceNumber;
	private TextView search;
	TextView txt_actionTitle;
	/**
	 * Overwritten with the trimmed input on each tap, before any request reads it.
	 */
	private String searchUrl = "", dlNum = "GJ0520030073008";
	private String encodedSearchUrl;
	
	/**
	 * Ads are loaded first, then the endpoint is read and the search button is wired.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_licence);
		LoadAd();
		
		txt_actionTitle = (TextView) findViewById(R.id.toolbar_title);
		txt_actionTitle.setText("DL Status");

		searching = (RelativeLayout) findViewById(R.id.searching);
		searchLayout = (RelativeLayout) findViewById(R.id.searchLayout);
		searchingText = (TextView) findViewById(R.id.searchingText);

		licenceNumber = (EditText) findViewById(R.id.vehicleNumber);
		search = (TextView) findViewById(R.id.search);
		searchUrl = "https://parivahan.gov.in/rcdlstatus/vahsar/vahsarStatus/dlStatus";
		// The built-in address is only the fallback when the private prefs file has no dl_endpoint
		// key.
		searchUrl = getSharedPreferences("vehicle_info_prefs", MODE_PRIVATE).getString("dl_endpoint", searchUrl);
		// AllCaps upper-cases letters as they are typed, so the number is sent upper-case.
		licenceNumber.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		search.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// Trimmed, so input of only spaces counts as empty and is rejected below.
				dlNum = licenceNumber.getText().toString().trim();

				// Connectivity is tested before length, so with no network even an empty field
				// gets the connectivity toast.
				if(!function_checkNetworkConnection()){
					Toast.makeText(getApplicationContext(), "Please turn on internet connectivity.", Toast.LENGTH_SHORT).show();
				}else if(dlNum.length()==0){
					Toast.makeText(getApplicationContext(), "Please enter a valid Licence number.", Toast.LENGTH_SHORT).show();
				}else{
					
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(licenceNumber.getWindowToken(),0);

					// Any exception while starting the probe is swallowed. The form switches to
					// the searching state regardless, and only the probe's dialogs, the fetch task
					// or the watchdog put it back.
					try {
						function_errorCheckAndSearchData();
					} catch (Exception e1) { }
					searchLayout.setVisibility(View.INVISIBLE);
					searching.setVisibility(View.VISIBLE);
					searchingText.setText("Searching");
					licenceNumber.setEnabled(false);
				}
			}
		});
		
	}

	/**
	 * Returns true when any network whose type name is WIFI or MOBILE is connected; networks of
	 * other type names are not counted.
	 */
	private boolean function_checkNetworkConnection() {
		boolean WIFI = false;
		boolean MOBILE = false;
		ConnectivityManager CM = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfo = CM.getAllNetworkInfo();
		for (NetworkInfo netInfo : networkInfo) {
			if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
				if (netInfo.isConnected())
					WIFI = true;
			if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
				if (netInfo.isConnected())
					MOBILE = true;
		}
		return WIFI || MOBILE;
	}
	
	/**
	 * Probes the endpoint before the real query. The result is the HTTP status code as text, or an
	 * empty string after any exception, and onPostExecute chooses the branch from it.
	 */
	private void function_errorCheckAndSearchData() {
		// A one-element array, so the anonymous task can assign to it.
		final String[] returnResult = { "" };

		new AsyncTask<Void, Integer, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... Params) {
				try {
					URL url = new URL(searchUrl);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					// 20 s each for connect and read; a timeout goes to the catch and gives the
					// empty result, which ends in the didn't-respond dialog.
					connection.setConnectTimeout(20000);
					connection.setReadTimeout(20000);
					connection.connect();

					// getResponseCode sends the request without dl_no, so only the endpoint's
					// status is tested here.
					returnResult[0] = String
							.valueOf(connection.getResponseCode());
					connection.disconnect();

				} catch (Exception e) {
					returnResult[0] = "";
				}
				return returnResult[0];
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A status of 200 gives the text "200"; the empty result of a failed probe matches
				// neither test and falls to the last branch.
				if (result.contains("200")) {
					if (dlNum.length() > 0) {
						get_dl_data_task = new GetDLDataTask();
						get_dl_data_task.execute();
					}
				} else if (result.contains("503")) {
					if(checkServer!=null){
						try{
							checkServer.cancel();
							checkServer = null;
						} catch(Exception e){}
					}
					// Skipping the dialog while the activity is finishing avoids showing it on a
					// window that is going away.
					if (!isFinishing()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(LicenceActivity.this);
						builder.setMessage("The RTO Server is down for maintainence. \n\nThey will be back up within a few hours.\n\nAll other RTO Info apps are not working either.\n\n" +
								"Please be patient.\n\nWe're sorry for the inconvenience.\n\nWe'll notify you once the RTO servers are online and working again.\n\n" +
								"Please try again later.")
								.setCancelable(false)
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												// Yes closes the activity. No dismisses the dialog
												// and gives the form back.
												finish();
											}
										})
								.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												searchLayout.setVisibility(View.VISIBLE);
												searching.setVisibility(View.INVISIBLE);
												licenceNumber.setEnabled(true);
											}
										});
						AlertDialog alert = builder.create();
						alert.setTitle("RTO server under maintenance.");
						alert.show();
					}
				} else {
					if(checkServer!=null){
						try{
							checkServer.cancel();
							checkServer = null;
						} catch(Exception e){}
					}
					if (!isFinishing()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(LicenceActivity.this);
						builder.setMessage("The RTO Server didn't respond. \n\nPlease try again after some time.\n\nIt might be due to some network problem.\n\n" +
								"Check your network connection.\n\n" +
								"We're sorry for the inconvenience.\n\nWe'll notify you once the RTO servers are online and working again.")
								.setCancelable(false)
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												finish();
											}
										})
								.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												searchLayout.setVisibility(View.VISIBLE);
												searching.setVisibility(View.INVISIBLE);
												licenceNumber.setEnabled(true);
											}
										});
						AlertDialog alert = builder.create();
						alert.setTitle("RTO server didn't respond.");
						alert.show();
					}
				}
			}
		}.execute();
	}
	
	/**
	 * Runs the lookup itself. onPreExecute arms the watchdog and keeps the screen on,
	 * doInBackground fetches and parses the reply and sends message 0 on success, and
	 * onPostExecute resets the form whatever the outcome. It must be created on the UI thread,
	 * because its Handler field binds to the looper of the creating thread.
	 */
	public class GetDLDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Two-stage watchdog: a toast after 60 s, then a form reset 30 s later, 90 s in all,
			// unless onPostExecute cancels it first. It doesn't abort the request.
			checkServer = new Timer();
			checkServer.schedule(new SlowConnectionTask(), 60000);
			// Cleared again in onPostExecute.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// After 2 s the searching label changes to Querying database.
			searchingText.postDelayed(new Runnable() {
				public void run() {
					searchingText.setText("Querying database");
					}
				}, 2000);

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Filled here on the worker thread and read by handleMessage on the UI thread.
				array_dl_info.clear();
				OkHttpClient client = new OkHttpClient();

				// HttpUrl.parse returns null for an address it can't parse; the call on that null
				// throws into the catch below.
				HttpUrl.Builder urlBuilder = HttpUrl.parse(searchUrl).newBuilder();
				// The value is percent-encoded, e.g. AB12 makes the query ?dl_no=AB12.
				urlBuilder.addQueryParameter("dl_no", dlNum);

				String url = urlBuilder.build().toString();

				Request request = new Request.Builder().url(url).build();
				// execute blocks this worker thread until the reply comes. The HTTP status isn't
				// checked; only the body text is used.
				final Response response = client.newCall(request).execute();
				String resp = response.body().string();
				
				// A body with this text counts as not found: no message is sent, so DLInfo isn't
				// started, and onPostExecute restores the form.
				if(resp.contains("No Details are available")){
					if(checkServer!=null){
						try{
							checkServer.cancel();
							checkServer = null;
						} catch(Exception e){}
					}
					// views and dialogs must be touched on the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							// Empties the field so that a new number can be typed.
							licenceNumber.getText().clear();
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(LicenceActivity.this);	
							alertDialog.setTitle("Registration Not Found. ");
							alertDialog.setMessage("The details of this Licence are not updated by your RTO to the online RTO database yet, they'll update it soon.\n\nOr the "
									+ "Licence registration doesn't exist. \n\nNew and Older Licence may take time to show up in the online database. \n\nTry searching other Licence numbers. \n"
									+ "Or \nContact RTO (Government) below for more info.");
							// Both buttons only close the dialog.
							alertDialog.setPositiveButton("YES",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});
							
							alertDialog.setNegativeButton("NO",
									new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
											dialog.cancel();
										}
							});
							alertDialog.show();
						}
					});
				} else {
					array_dl_info.clear();
					// The XML reply becomes JSON under the root "licdet". Any missing key makes
					// getJSONObject or getString throw, and the catch below tells of it.
					XmlToJson xmlToJson = new XmlToJson.Builder(resp).build();
                    String formattedJson = xmlToJson.toFormattedString();
                    JSONObject jsonRootObject = new JSONObject(formattedJson);
                    JSONObject mainObject = jsonRootObject.getJSONObject("licdet");
                    if (mainObject != null) {
                        JSONObject dlObject = mainObject.getJSONObject("dlobj");
						JSONObject bioObject = mainObject.getJSONObject("bioObj");

						String licenceNo = dlObject.getString("dlLicno");
						String status = dlObject.getString("dlStatus");
						String issueDate = dlObject.getString("dlIssuedt");
						String lastTransactedAt = dlObject.getString("olaName");
						String fromDate = dlObject.getString("dlNtValdfrDt");
						String toDate = dlObject.getString("dlNtValdtoDt");
						String ownerName = bioObject.getString("bioNatName");
						String permAdd1 = bioObject.getString("bioPermAdd1");
						String permAdd2 = bioObject.getString("bioPermAdd2");
						String permAdd3 = bioObject.getString("bioPermAdd3");
						// Lines are joined by single spaces, e.g. "A", "" and "C" give "A  C"; the
						// trim in handleMessage removes only the outer spaces.
						String fullAdd = permAdd1 + " " + permAdd2 + " " + permAdd3;
						
						dl_info_data = new DLInfoData();
						dl_info_data.licenceNo = licenceNo;
						dl_info_data.licenceStatus = status;
						dl_info_data.issueDate = issueDate;
						dl_info_data.lastTransactedAt = lastTransactedAt;
						dl_info_data.fromDate = fromDate;
						dl_info_data.toDate = toDate;
						dl_info_data.ownerName = ownerName;
						dl_info_data.fullAdd = fullAdd;
						
						// "dlcovs" is a single object for one licence class, an array for several
						String dl_type = mainObject.getString("dlcovs");
        				// The value is read back as text and tokenized. Text of a JSON object
        				// means one class; anything else is read as an array.
        				if (!(new JSONTokener(dl_type).nextValue() instanceof JSONObject )) {
							JSONArray jsonArray = mainObject.getJSONArray("dlcovs");
							// Each record gets a new list of its own.
							ArrayList<DLTypesData> array_dl_types = new ArrayList<DLTypesData>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject covObject = jsonArray.getJSONObject(i);
								LicType = covObject.getString("covabbrv");
								IssueDate = covObject.getString("dcIssuedt");
								Desc = covObject.getString("covdesc");

								DLTypesData dl_type_data = new DLTypesData();
								dl_type_data.LicenceType = LicType;
								dl_type_data.IssueDate = IssueDate;
								dl_type_data.Desc = Desc;
								array_dl_types.add(dl_type_data);

                            }
							dl_info_data.setDLTypesData(array_dl_types);
                        } else {
						    JSONObject covObject = mainObject.getJSONObject("dlcovs");
						    LicType = covObject.getString("covabbrv");
							IssueDate = covObject.getString("dcIssuedt");
							Desc = covObject.getString("covdesc");

							ArrayList<DLTypesData> array_dl_types = new ArrayList<DLTypesData>();

							DLTypesData dl_type_data = new DLTypesData();
							dl_type_data.LicenceType = LicType;
							dl_type_data.IssueDate = IssueDate;
							dl_type_data.Desc = Desc;
							array_dl_types.add(dl_type_data);
							dl_info_data.setDLTypesData(array_dl_types);
						}

						// Only reached when every key was found, so the list holds just this
						// record when the message goes out.
						array_dl_info.add(dl_info_data);
                    }

                    // Queued on the UI thread's Handler before doInBackground returns; the
                    // not-found branch and the catch send nothing.
                    data_handler.sendMessage(data_handler.obtainMessage(0));
				}
			} catch (Exception e) {
				// On any failure a toast tells of it, and onPostExecute still runs and restores the form.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "RTO server didn't respond, please try again later.", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		/**
		 * Only message code 0 is handled.
		 */
		private Handler data_handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) { 
				case 0:

					// An empty list means nothing was parsed, and nothing happens.
					if(array_dl_info.size() > 0){
						// Each string is trimmed and handed over through LicenceHelper's static
						// fields; the Intent below carries no extras.
						LicenceHelper.licenceNo = array_dl_info.get(0).licenceNo.trim();
						LicenceHelper.licenceStatus = array_dl_info.get(0).licenceStatus.trim();
						LicenceHelper.issueDate = array_dl_info.get(0).issueDate.trim();
						LicenceHelper.lastTransactedAt = array_dl_info.get(0).lastTransactedAt.trim();
						LicenceHelper.fromDate = array_dl_info.get(0).fromDate.trim();
						LicenceHelper.toDate = array_dl_info.get(0).toDate.trim();
						LicenceHelper.ownerName = array_dl_info.get(0).ownerName.trim();
						LicenceHelper.fullAdd = array_dl_info.get(0).fullAdd.trim();
						// After this the field and LicenceHelper share one list object.
						array_dl_types = array_dl_info.get(0).array_dl_types;
						LicenceHelper.array_dl_types = array_dl_types;
	
						licenceNumber = (EditText) findViewById(R.id.vehicleNumber);
						licenceNumber.setEnabled(true);
						Intent intent = new Intent (LicenceActivity.this, DLInfo.class);
						startActivity(intent);
					}

					break;
				}
			}
		};

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The query is over, so the watchdog is cancelled, as the RC screen does.
			if(checkServer!=null){
				checkServer.cancel();
				checkServer = null;
			}
			searchingText.setText("Retrieving data");
			searching = (RelativeLayout) findViewById(R.id.searching);
			searchingText = (TextView) findViewById(R.id.searchingText);
			licenceNumber = (EditText) findViewById(R.id.vehicleNumber);
			searchLayout.setVisibility(View.VISIBLE);
			searching.setVisibility(View.INVISIBLE);
			licenceNumber.setEnabled(true);
			// Pairs with the keep-screen-on flag added in onPreExecute.
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// The label ends as Searching, ready for the next query.
			searchingText.setText("Searching");
		}
	}
	
	/**
	 * First watchdog stage. It runs on the Timer's own thread after 60 s and only passes the work
	 * to the UI thread, where toasts and views are handled.
	 */
	class SlowConnectionTask extends TimerTask {

		@Override
		public void run() {
			LicenceActivity.this.runOnUiThread(new SlowConnectionNotice());
		}
		class SlowConnectionNotice implements Runnable {

			@Override
			public void run() {
				// Cancels the timer that fired this stage, then stores a new one in checkServer
				// for the 30 s second stage, so that onPostExecute can still cancel it.
				if(checkServer!=null){
					try{
						checkServer.cancel();
						checkServer = null;
					} catch(Exception e){}
				}
				Toast.makeText(getApplicationContext(), "Connection is slow, please be patient.", Toast.LENGTH_SHORT).show();
				checkServer = new Timer();
				checkServer.schedule(new NoReplyTask(), 30000);
			}
			
			/**
			 * Second watchdog stage, scheduled 30 s after the toast; like the first, it hands its
			 * work to the UI thread.
			 */
			class NoReplyTask extends TimerTask {

				@Override
				public void run() {
					LicenceActivity.this.runOnUiThread(new NoReplyReset());
				}
				class NoReplyReset implements Runnable {

					@Override
					public void run() {
						// This resets the form 90 s after the query started when no reply has come,
						// even if the request is still running.
						searching.setVisibility(View.INVISIBLE);
						searchLayout.setVisibility(View.VISIBLE);
						licenceNumber.setEnabled(true);
						searchingText.setText("Searching");
						Toast.makeText(getApplicationContext(), "RTO server didn't respond, please try again later.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		
	}
	
	/**
	 * Loads a banner into the banner_ad view and preloads one interstitial. Closing that
	 * interstitial finishes the activity through BackScreen.
	 */
	private void LoadAd(){
		
		admob_banner_view = (AdView) findViewById(R.id.banner_ad);
		banner_adRequest = new AdRequest.Builder()
		.build();
		admob_banner_view.loadAd(banner_adRequest);
		
        admob_interstitial = new InterstitialAd(this);
        // The ad unit id is read from AppHelper.
        admob_interstitial.setAdUnitId(AppHelper.admob_interstial_ad_unit);

        admob_interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                BackScreen();
            }

        });

        admob_interstitial.loadAd(new AdRequest.Builder().build());
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BackPressedAd();
	}

	private void BackPressedAd() {
		if (admob_interstitial != null) {
			if (admob_interstitial.isLoaded()) {
				admob_interstitial.show();
			} else {
				BackScreen();
			}
		} else {
			BackScreen();
		}
	}
	
	/**
	 * overridePendingTransition, called right after finish, sets the slide animation for this
	 * close.
	 */
	protected void BackScreen(){
		finish();
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);	
	}
	
}
