/*
 * Shows one lawyer's profile fetched from a web service and offers ways to contact the lawyer or
 * open other screens. onCreate reads the session extras (access token, login flag, post
 * permission) and the profile id and coordinates from the launching intent. It then checks
 * connectivity, binds views and listeners in set_listener, and starts getDataProfile, whose
 * background task downloads JSON and fills the views on the UI thread. The lawyer's Facebook page,
 * website and id are set only when that response arrives, so the context menu handlers see them as
 * null until then. Each navigation passes the same three session extras on to the next screen.
 */
package com.zallefen.tanaikoojai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three session strings are copied from the incoming intent and handed unchanged to each
 * screen opened from here.
 */
public class ProfileActivity extends Activity{
	// Button
	private ImageButton btnBack, btnCallLawyer, btnOther, btnCall, btnConsult, btnHotNews, btnSetting;
	// Text View
	private TextView lawyerName, lawyerRating, lawyerTel, lawyerEmail, lawyerDistance, lawyerPresentDetail, lawyerAbility, lawyerAddress, lawyerExperience, lawyerArea;
	// Profile image
	private ImageView profileImage;
	// Progress Bar
	private ProgressBar progressBar;
	/**
	 * Filled from the same "rate" value as lawyerRating, parsed to a float.
	 */
	private RatingBar lawyerRatingBar;
	// JSON
	private JSONObject json;
	// pid
	private String pid;
	// latitude , longitude
	private String latitude, longitude;
	// lawyer facebook, website
	private String lawyerFacebook, lawyerWebsite;
	// decimal format
	private DecimalFormat df;
	// lawyer id
	private String lawyerId;
	// access token, is_facebook_login, can_post
	private String access_token, is_facebook_login, can_post;
	
	/**
	 * Order matters: set_listener must run before getDataProfile, because the task's onPreExecute
	 * and onPostExecute use progressBar, df and the views it looks up.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_profile);
		
		// On API level 10 and above, a thread policy that permits everything replaces the default,
		// so disk or network work on the main thread is not reported.
		if (android.os.Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		}  
		
		// accept information from sender intent
		access_token = getIntent().getStringExtra("access_token");
		// pid
		pid = getIntent().getStringExtra("pid");
		// latitude, longitude
		latitude = getIntent().getStringExtra("latitude");
		longitude = getIntent().getStringExtra("longitude");
		// is_facebook_login
		is_facebook_login = getIntent().getStringExtra("is_facebook_login");
		// can_post
		can_post = getIntent().getStringExtra("can_post");
		
		// The result is not used, so even without a connection the listeners are set and the fetch
		// starts; a failed fetch then ends in the server toast in onPostExecute.
		checkInternetConnection();
		// set listener
		set_listener();
		// get data server
		getDataProfile(pid, latitude, longitude);
	} // end on create
	
	/**
	 * Counts as connected only when an active network exists, is available and is connected.
	 * Otherwise it shows a toast, tries to open the Wi-Fi settings screen, and starts a thread
	 * that closes this activity after 5 seconds.
	 */
	private boolean checkInternetConnection(){
		boolean connected = true;
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	     // If the first call returns null, the && short-circuits and the later calls are not
	     // reached.
	     if (conMgr.getActiveNetworkInfo() != null
	             && conMgr.getActiveNetworkInfo().isAvailable()
	             && conMgr.getActiveNetworkInfo().isConnected()) {
	                connected = true;
	    }else{
	    	connected = false;
	    	Toast toast = Toast.makeText(this, "เชื่อมต่ออินเตอร์เน็ตไม่ได้", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			// goto internet settings
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// Names the system settings Wi-Fi screen by explicit component; where it is absent,
			// startActivity throws ActivityNotFoundException, which is caught so the close timer
			// still starts.
			intent.setClassName("com.android.settings","com.android.settings.wifi.WifiSettings");
			try { startActivity(intent); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
			// close this screen after 5 seconds
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Sleeps 5000 ms and then finishes the activity; if the thread is
						// interrupted during the sleep, finish is skipped.
						Thread.sleep(5000);
						finish();
					} catch (InterruptedException e) {
						e.printStackTrace();
					} // end try catch
				} // end run
			}).start();
	    } // end if
	    return connected;
	} // end check internet connection
	
	/**
	 * Must run after setContentView, since findViewById searches the inflated layout, and before
	 * the profile task, which writes into these views and uses df.
	 */
	private void set_listener(){
		// initial decimal format
		df = new DecimalFormat("###,##0.00");
		// initial button
		btnBack = (ImageButton) findViewById(R.id.ProfileBack);
		btnCallLawyer = (ImageButton) findViewById(R.id.ProfileCallLawyer);
		btnOther = (ImageButton) findViewById(R.id.ProfileOther);
		btnCall = (ImageButton) findViewById(R.id.ProfileCall);
		btnConsult = (ImageButton) findViewById(R.id.ProfileConsult);
		btnHotNews = (ImageButton) findViewById(R.id.ProfileHotNews);
		btnSetting = (ImageButton) findViewById(R.id.ProfileSetting);
		// initial progress bar
		progressBar = (ProgressBar) findViewById(R.id.ProfileProgress); 
		// initial image and text view
		profileImage = (ImageView) findViewById(R.id.ProfileProfileImage);
		lawyerName = (TextView) findViewById(R.id.ProfileLawyerName);
		lawyerRating = (TextView) findViewById(R.id.ProfileLawyerRate);
		lawyerRatingBar = (RatingBar) findViewById(R.id.ProfileLawyerRatingBar);
		lawyerTel = (TextView) findViewById(R.id.ProfileLawyerTelephone);
		lawyerEmail = (TextView) findViewById(R.id.ProfileLawyerEmail);
		lawyerDistance = (TextView) findViewById(R.id.ProfileLawyerDistance);
		lawyerPresentDetail = (TextView) findViewById(R.id.ProfileLawyerPresentDetail);
		lawyerAbility = (TextView) findViewById(R.id.ProfileLawyerAbility);
		lawyerAddress = (TextView) findViewById(R.id.ProfileAddress);
		lawyerExperience = (TextView) findViewById(R.id.ProfileExperien);
		lawyerArea = (TextView) findViewById(R.id.ProfileArea);
		
		// Registering lets a long press open the menu built in onCreateContextMenu; the click
		// listener below also opens it on a plain tap.
		registerForContextMenu(btnOther);
				
		this.btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			} // end onClick
		}); // btnBack
		
		this.btnCallLawyer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// Dials whatever the phone text view shows, so before the profile loads the URI is
				// just "tel:" with nothing after it. ACTION_CALL places the call directly rather
				// than opening the dialer.
				callIntent.setData(Uri.parse("tel:"+lawyerTel.getText().toString()));
				startActivity(callIntent);
			} // end onClick
		}); // btnCallLawyer
		
		this.btnOther.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				openContextMenu(v);
			} // end onClick
		}); // end btnOther
		
		this.btnCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// Unlike btnCallLawyer, this calls a fixed number that does not depend on the
				// loaded profile.
				callIntent.setData(Uri.parse("tel:"+"0000000000"));
				startActivity(callIntent);
			} // end onClick
		}); // end btnCall
		
		this.btnConsult.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The consult, news and settings buttons forward only the three session extras; no
				// profile data is passed.
				Intent intent = new Intent(ProfileActivity.this, FaqActivity.class);
					// pass login facebook status
					intent.putExtra("is_facebook_login",is_facebook_login);
					// pass access token
					intent.putExtra("access_token", access_token);
					// pass can post (permission)
					intent.putExtra("can_post", can_post);
					startActivity(intent);
			} // end onClick
		}); // btnConsult
		
		this.btnHotNews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ProfileActivity.this, ArticleActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("can_post", can_post);
				intent.putExtra("access_token", access_token);
				startActivity(intent);
			} // end onClick
		}); // btnHotNews
		
		this.btnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ProfileActivity.this, SettingActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("can_post", can_post);
				intent.putExtra("access_token", access_token);
				startActivity(intent);
			} // end onClick
		}); // btnSetting
		
	} // end set listener
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
            super.onCreateContextMenu(menu, v, menuInfo);
            // All four items share group 0, the view's id as item id, and order 0, so they cannot
            // be told apart by id. onContextItemSelected picks its branch by title, so renaming a
            // title here means changing the matching comparison there.
            menu.add(0, v.getId(), 0, "facebook");
            menu.add(0, v.getId(), 0, "email");
            menu.add(0, v.getId(), 0, "บทความ");
            menu.add(0, v.getId(), 0, "ไปยังเว็บไซต์");
	} // end onCreateContextMenu
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
		// Set to true in each of the four branches below, reporting the selection as handled; any
		// other item returns false.
		boolean flag = false;
		// check menu item
		if(item.getTitle() == "facebook"){
			try{
				// If the response lacked "facebook", the field is still null and equals throws;
				// the catch below then shows the same not-found message as for an empty value.
				if(lawyerFacebook.equals("") || lawyerFacebook == null){
					Toast.makeText(ProfileActivity.this, "ไม่พบ  Facebook ของทนายท่านนี้", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("access_token", access_token);
					intent.putExtra("can_post", can_post);
					intent.putExtra("is_facebook_login", is_facebook_login);
					// prefix https:// if lawyer facebook does not start with it
					if(lawyerFacebook.startsWith("https://")){
						intent.putExtra("url", lawyerFacebook);
					}else{
						intent.putExtra("url", "https://"+lawyerFacebook);
					} // end if-else
					startActivity(intent);					
				} // end if-else
			}catch(Exception e){
				System.out.println("Catch ProfileActivity 100 :"+e.toString());
				Toast.makeText(ProfileActivity.this, "ไม่พบ Facebook ของทนายท่านนี้", Toast.LENGTH_LONG).show();
			} // end try catch
			flag = true;
		}else{
			if(item.getTitle() == "email"){
				// The email is read from the text view rather than a field, so before the profile
				// loads it is empty and the toast is shown.
				if(lawyerEmail.getText().toString().equals("")){
					Toast.makeText(ProfileActivity.this, "ไม่พบอีเมลของทนายท่านนี้", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(ProfileActivity.this, EmailActivity.class);
					// pass access token
					intent.putExtra("access_token", access_token);
					// pass is_facebook_login
					intent.putExtra("is_facebook_login", is_facebook_login);
					// pass email
					intent.putExtra("email", lawyerEmail.getText().toString());
					// pass can post
					intent.putExtra("can_post", can_post);
					startActivity(intent);
				} // end if-else
				flag = true;
			}else{
				if(item.getTitle() == "บทความ"){
					Intent intent = new Intent(ProfileActivity.this,ArticleActivity.class);
					// pass access token
					intent.putExtra("access_token", access_token);
					// pass is_facebook_login
					intent.putExtra("is_facebook_login", is_facebook_login);
					// pass can post
					intent.putExtra("can_post", can_post);
					// pass id of lawyer
					intent.putExtra("pid", lawyerId);
					startActivity(intent);
					flag = true;
				}else{
					if(item.getTitle() == "ไปยังเว็บไซต์"){
						try{
							// As in the Facebook branch, a null website throws here and reaches
							// the catch, which shows the same message as for an empty value.
							if(lawyerWebsite.equals("") || lawyerWebsite == null){
								Toast.makeText(ProfileActivity.this, "ไม่พบเว็บไซต์ของทนายท่านนี้", Toast.LENGTH_LONG).show();
							}else{
								Intent intent = new Intent(ProfileActivity.this, WebViewActivity.class);
								// pass access token
								intent.putExtra("access_token", access_token);
								// pass is_facebook_login
								intent.putExtra("is_facebook_login", is_facebook_login);
								// check lawyer website if it do not have http:// or https://
								if(lawyerWebsite.startsWith("https://")){
									intent.putExtra("url", lawyerWebsite);
								}else if(lawyerWebsite.startsWith("http://")){
									intent.putExtra("url", lawyerWebsite);
								}else{
									intent.putExtra("url", "http://"+lawyerWebsite);
								} // end if-else
								// pass can_post
								intent.putExtra("can_post", can_post);
								startActivity(intent);	
							} // end if - else
						}catch(Exception e){
							System.out.println("Catch ProfileActivity 100 :"+e.toString());
							Toast.makeText(ProfileActivity.this, "ไม่พบเว็บไซต์ของทนายท่านนี้", Toast.LENGTH_LONG).show();
						} // end try catch
						flag = true;
					} // end second if
				} // end first if
			} // end if
		} // end if
	    return flag;
	} // end onContextItemSelected
	
	/**
	 * Runs one HTTP GET off the UI thread through a local AsyncTask and fills the profile views
	 * from the JSON reply. The arguments reach doInBackground as params[0..2] in the order pid,
	 * lat, lon given to execute.
	 */
	private void getDataProfile(String pid, String lat, String lon){
	    class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
	    	@Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            progressBar.setVisibility(ProgressBar.VISIBLE);
	        } // end on pre execute
	    	
	    	@Override
	    	protected String doInBackground(String... params) {
	    		// extract param
	    		String pid = params[0];
	    		String lat = params[1];
	    		String lon = params[2];
	    		System.out.println("Profile id:"+pid);
	    		HttpClient httpClient = new DefaultHttpClient();
	    		// Each value goes through Uri.encode, so characters such as spaces or & stay
	    		// inside their own query field.
	    		HttpGet httpGet = new HttpGet("http://www.app-service.example/services/lawyer_detail?pid="+Uri.encode(pid)+"&lat="+Uri.encode(lat)+"&long="+Uri.encode(lon));
	    		try{
	    			HttpResponse httpResponse = httpClient.execute(httpGet);
	    			InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					
					String bufferedStrChunk = null;
					
					// readLine strips the line breaks and the lines are joined without them; JSON
					// parses the same, since a raw line break can only appear as whitespace
					// between tokens.
					while((bufferedStrChunk = bufferedReader.readLine()) != null){
						stringBuilder.append(bufferedStrChunk);
					} // end while
					
					return stringBuilder.toString();
	    		} catch (ClientProtocolException cpe) {
					System.out.println("Exception generates caz of httpResponse :" + cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out.println("Second exception generates caz of httpResponse :" + ioe);
					ioe.printStackTrace();
				} finally {
					// Runs after the return value is computed and on both exception paths,
					// shutting down this task's client; each task creates its own client.
					httpClient.getConnectionManager().shutdown();
				} // end try catch
	    		// Reached only after a ClientProtocolException or IOException; the null then makes
	    		// the parse in onPostExecute fail.
	    		return null;
	    	} // end do in background
	    	
	    	@Override
	    	protected void onPostExecute(String result) {
	    		super.onPostExecute(result);
	    		
	    		try {
					// A null result or a body that is not a JSON object lands in the catch, which
					// shows a toast, hides the progress bar and returns, leaving every view
					// unfilled.
					json = new JSONObject(result);
				} catch (Exception e) {
					System.out.println("Catch ProfileActivity :"+e.toString());
					Toast.makeText(ProfileActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
					// nothing to show without a server response
					progressBar.setVisibility(ProgressBar.GONE);
					return;
				} // end try catch
				
				// load profile image from server, in the background
				try{
					// If the key is missing or showImage throws, the blank profile drawable is
					// shown instead.
					ServerTask.showImage(profileImage, json.getString("profile_img"));
				}catch(Exception e){
					profileImage.setImageResource(R.drawable.blank_profile);
					System.out.println("Catch ProfileActivity load profile image :"+e.toString());
				} // end try catch
				
				// load name
				try{
					// Each field has its own try, so a missing key or bad value leaves only that
					// view unfilled; getString throws JSONException for an absent key.
					lawyerName.setText(json.getString("name"));
				}catch (JSONException je) {
					System.out.println("JSONException :"+je.toString());
				} // end try catch
				
				// load rating
				try{
					lawyerRating.setText(json.getString("rate"));
				}catch (JSONException je) {
					System.out.println("JSONException :"+je.toString());
				} // end try catch
				
				// load rating bar
				try{
					// For example, "4.5" sets the bar to 4.5; a non-numeric rate throws
					// NumberFormatException, leaving the bar at its default while lawyerRating
					// still shows the raw text.
					lawyerRatingBar.setRating(Float.parseFloat(json.getString("rate")));
				}catch (JSONException | NumberFormatException e) {
					System.out.println("JSONException :"+e.toString());
				} // end try catch
				
				// load telephone
				try{
					lawyerTel.setText(json.getString("phone_no"));
				}catch (JSONException je) {
					System.out.println("JSONException :"+je.toString());
				} // end try catch
				
				// load email
				try{
					lawyerEmail.setText(json.getString("email"));
				}catch (JSONException je) {
					System.out.println("JSONException :"+je.toString());
				} // end try catch
				
				// load distance
				try{
					// The number is formatted by df between a fixed prefix and suffix, so a
					// distance of "1234.5" shows as 1,234.50; a non-numeric value leaves the view
					// unchanged.
					lawyerDistance.setText("ระยะห่าง "+df.format(Double.parseDouble(json.getString("distance")))+" กม.");
				}catch (JSONException | NumberFormatException e) {
					System.out.println("JSONException :"+e.toString());
				} // end try catch
				
				// load lawyer facebook
				try{
					lawyerFacebook = json.getString("facebook");
				}catch (JSONException je) {
					System.out.println("JSONException :"+je.toString());
				} // end try catch
				
				// load lawyer id
				try{
					lawyerId = json.getString("pid");
				}catch(JSONException je){
					System.out.println("JSONException :"+je.toString());
				} // end try catch
				
				// load present lawyer detail
				try{
					// The comma-separated description becomes one line per part, e.g. "a,b"
					// appends "a\n" and then "b\n"; append keeps any text already in the view in
					// front.
					String[] detail = json.getString("description").split(",");
					for(int i=0; i<detail.length; i++){
						lawyerPresentDetail.append(detail[i]+"\n");
					} // end for
				}catch (JSONException je) {
					System.out.println("JSONException :"+je.toString());
				} // end try catch
				
				// load lawyer ability
				try{
					// The value is read as a string and re-parsed as a JSON array, with each
					// element on its own line; text that is not an array throws JSONException and
					// the view keeps what it had.
					JSONArray jsonExpert = new JSONArray(json.getString("expert"));
					for(int i=0; i<jsonExpert.length(); i++){
						lawyerAbility.append(jsonExpert.getString(i)+"\n");
					} // end for
				}catch (JSONException je) {
					System.out.println("JSONException :"+je.toString());
				} // end try catch
				
				// load lawyer address
				try{
					// Same pattern as the expertise list: one appended line per array element.
					JSONArray jsonAddress = new JSONArray(json.getString("address"));
					for(int i=0; i<jsonAddress.length(); i++){
						lawyerAddress.append(jsonAddress.getString(i)+"\n");
					} // end for
				}catch (JSONException je) {
					System.out.println("JSONException :"+je.toString());
				} // end try catch
				
				// load lawyer experience
				try{
					// Same array-to-lines pattern, using the "extra" key for the experience view.
					JSONArray jsonExperience = new JSONArray(json.getString("extra"));
					for(int i=0; i<jsonExperience.length(); i++){
						lawyerExperience.append(jsonExperience.getString(i)+"\n");
					} // end for
				}catch (JSONException je) {
					System.out.println("JSONException :"+je.toString());
				} // end try catch
				
				// load lawyer area
				try{
					// Same array-to-lines pattern for the area view.
					JSONArray jsonArea = new JSONArray(json.getString("area"));
					for(int i=0; i<jsonArea.length(); i++){
						lawyerArea.append(jsonArea.getString(i)+"\n");
					} // end for
				}catch (JSONException je) {
					System.out.println("JSONException :"+je.toString());
				} // end try catch
				
				// load lawyer website
				try{
					lawyerWebsite = json.getString("website");
				}catch (JSONException je) {
					System.out.println("JSONException :"+je.toString());
				} // end try catch
				
				// The progress bar is hidden here and in the parse-failure branch; a network
				// failure takes that branch because the result is null.
				progressBar.setVisibility(ProgressBar.GONE);
				
	    	} // end on post execute
	    } // end internal class
	    // A fresh task is created on each call because an AsyncTask instance can be executed only
	    // once.
	    HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(pid, lat, lon);
	} // end getDataProfile

} // end profile activity
