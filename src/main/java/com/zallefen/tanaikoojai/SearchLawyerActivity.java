/*
 * Shows a pull-to-refresh list of lawyers fetched as JSON from a web search service, first by the
 * caller's coordinates and later by a typed keyword. onCreate reads the session extras, checks
 * connectivity, builds seven parallel string lists, wires the views and starts a point search.
 * Search and SearchFirst each run an AsyncTask that downloads the response, appends one entry per
 * result to every list and binds a fresh LawyerAdapter, which reads the lists by row position. Row
 * images load through ImageLoader into tempBitmapArray, which has to stay as long as the lists.
 * Most navigation buttons open other screens and pass the login extras along.
 */
package com.zallefen.tanaikoojai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;
import com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchLawyerActivity extends Activity {
	/**
	 * Last parsed response. Both search tasks write it in onPostExecute, so it holds whichever
	 * response arrived most recently.
	 */
	private JSONObject json;
	private String access_token;
	/**
	 * "no" means a request shows the progress bar. "yes" means the list's refresh header is the
	 * indicator and each task has to finish with onRefreshComplete. Only the literals "yes" and
	 * "no" are ever stored, which is what lets the == checks below match.
	 */
	private String pull_refresh = "no";
	private ProgressBar progressBar;
	/**
	 * Kept as the raw intent strings and appended to the request URLs unchanged.
	 */
	private String latitute,longitude;
	private ImageButton btnMap,btnCall,btnConsult,btnHotNews,btnSetting,btnSearch;
	private EditText txtSearch;
	/**
	 * Parallel lists: index i in each describes the same lawyer, so every add and clear is done on
	 * all seven together; getCount uses dataIds.size().
	 */
	public ArrayList<String> dataIds,dataFixPoint,dataImages,dataNames,dataDetails,dataRates,dataDistances;
	private PullToRefreshListView lstLawyer;
	/**
	 * Only the empty-keyword toast is kept here, so that a repeated press replaces it and onPause
	 * can cancel it.
	 */
	private Toast toastA = null;
	private String is_facebook_login;
	private String can_post;
	private DecimalFormat df;
	
	/**
	 * Per-row image cache, null where no image has loaded yet. It stays null until a search
	 * returns at least one result.
	 */
	private ArrayList<Bitmap> tempBitmapArray;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search_lawyer);
        
        // For API levels above 9 this relaxes the main-thread policy, so network or disk calls on
        // the main thread are not rejected.
        if (Build.VERSION.SDK_INT > 9) {
		    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		}
        
        access_token = getIntent().getStringExtra("access_token");
        latitute = getIntent().getStringExtra("latitute");
        longitude = getIntent().getStringExtra("longitude");
        is_facebook_login = getIntent().getStringExtra("is_facebook_login");
        can_post = getIntent().getStringExtra("can_post");
        
        // The result is not checked: the setup and the first search below run even with no
        // connection.
        checkInternetConnection();
        // Order matters: the lists must exist before the listeners or the search use them, and
        // set_listener assigns progressBar and df, which SearchFirst and the adapter read.
        set_array();
        set_listener();
        SearchFirst(latitute, longitude);
	}
	
	/**
	 * Returns false when there is no active network, or when the active one is unavailable or not
	 * connected.
	 */
	private boolean checkInternetConnection() {
		boolean connected = true;
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);				
		if (conMgr.getActiveNetworkInfo() == null || 
			!conMgr.getActiveNetworkInfo().isAvailable() || 
			!conMgr.getActiveNetworkInfo().isConnected()) {
			Toast toast = Toast.makeText(this, "เชื่อมต่ออินเตอร์เน็ตไม่ได้", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent intentWireless = new Intent(Intent.ACTION_MAIN);
			// Targets the Wi-Fi settings screen by explicit component. If that component is
			// absent, the exception is printed and the toast and delayed finish still happen.
			intentWireless.setClassName("com.android.settings","com.android.settings.wifi.WifiSettings");  
			try { startActivity(intentWireless); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
			// Close this screen a few seconds after opening the Wi-Fi settings
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(5000);
						finish();
					} catch (InterruptedException e) {	e.printStackTrace();}
				}
			}).start();
			connected = false;
		}
		return connected;
	}
	
	protected void onPause() {
		// Cancels a pending empty-keyword toast so it does not stay on screen over the next
		// activity.
		if(toastA!=null) toastA.cancel();
		super.onPause();
	}
	
	private void set_array() {
		dataIds = new ArrayList<String>();
		dataFixPoint = new ArrayList<String>();
		dataImages = new ArrayList<String>();
		dataNames = new ArrayList<String>();
		dataDetails = new ArrayList<String>();
		dataRates = new ArrayList<String>();
		dataDistances = new ArrayList<String>();
	}
	
	private void set_listener() {
		// Two fixed decimals with grouping, e.g. 1234.5 becomes "1,234.50" and 3.14159 becomes
		// "3.14".
		df = new DecimalFormat("###,##0.00");
		
		btnMap = (ImageButton) findViewById(R.id.SearchLawyerMap);
		btnCall = (ImageButton) findViewById(R.id.SearchLawyerCall);
		btnConsult = (ImageButton) findViewById(R.id.SearchLawyerConsult);
		btnHotNews = (ImageButton) findViewById(R.id.SearchLawyerHotNews);
		btnSetting = (ImageButton) findViewById(R.id.SearchLawyerSetting);
		
		btnSearch = (ImageButton) findViewById(R.id.SearchLawyerSearchButton);
		lstLawyer = (PullToRefreshListView) findViewById(R.id.SearchLawyerList);
		txtSearch = (EditText) findViewById(R.id.SearchLawyerSearchText);
		progressBar = (ProgressBar) findViewById(R.id.SearchLawyerProgress);
		
		txtSearch.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				// Only the ENTER key-down is consumed (returns true). Other keys and the ENTER
				// key-up return false, so the EditText handles them as usual.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					if(txtSearch.getText().toString().equals("")) {
						if(toastA!=null)toastA.cancel();
						toastA = Toast.makeText(SearchLawyerActivity.this, "กรุณาใส่คำที่ต้องการค้นหา", Toast.LENGTH_LONG);
						toastA.show();
					} else {
						// The tasks append rather than replace, so the lists are emptied first.
						// The empty adapter blanks the list while the request runs.
						dataIds.clear(); dataFixPoint.clear(); dataImages.clear(); dataNames.clear(); dataDetails.clear();
						dataRates.clear(); dataDistances.clear();
						
						if(tempBitmapArray!=null) tempBitmapArray.clear();
						lstLawyer.setAdapter(new LawyerAdapter());
						
						Search(txtSearch.getText().toString(), latitute, longitude);
					}
					result = true;
				}
				return result;
		}});
		
		btnMap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SearchLawyerActivity.this, MainActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login); intent.putExtra("can_post", can_post);
				intent.putExtra("access_token", access_token);
				startActivity(intent);
		}});
		btnCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL places the call directly rather than opening the dialer.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:0200000000"));
				startActivity(callIntent);
		}});
		btnConsult.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SearchLawyerActivity.this, FaqActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("access_token", access_token); intent.putExtra("can_post", can_post);
				startActivity(intent);
		}});
		btnHotNews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SearchLawyerActivity.this, ArticleActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("access_token", access_token); intent.putExtra("can_post", can_post);
				startActivity(intent);
		}});
		
		btnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SearchLawyerActivity.this, SettingActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("access_token", access_token); intent.putExtra("can_post", can_post);
				startActivity(intent);
		}});
		
		lstLawyer.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView nameView = (TextView) view.findViewById(R.id.ItemSearchLawyerName);
				TextView detailView = (TextView) view.findViewById(R.id.ItemSearchLawyerDetail);
				TextView rateView = (TextView) view.findViewById(R.id.ItemSearchLawyerRate);
				TextView distanceView = (TextView) view.findViewById(R.id.ItemSearchLawyerDistance);
				Intent intent = new Intent(SearchLawyerActivity.this, ProfileActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				// position is offset by one for the pull-to-refresh header row
				intent.putExtra("access_token", access_token); intent.putExtra("pid", dataIds.get(position-1)); 
				intent.putExtra("latitude", latitute); intent.putExtra("longitude", longitude);
				intent.putExtra("can_post", can_post);
				startActivity(intent);
		}});
		
		lstLawyer.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh clears the current results and repeats the coordinate search,
				// not the last keyword search.
				dataIds.clear(); dataFixPoint.clear(); dataImages.clear(); dataNames.clear(); dataDetails.clear();
				dataRates.clear(); dataDistances.clear();
				if(tempBitmapArray!=null) tempBitmapArray.clear();
				lstLawyer.setAdapter(new LawyerAdapter());
				pull_refresh = "yes";
				SearchFirst(latitute, longitude);
		}});
		
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same check and reset as the ENTER handler on the search field.
				if(txtSearch.getText().toString().equals("")) {
					if(toastA!=null)toastA.cancel();
					toastA = Toast.makeText(SearchLawyerActivity.this, "กรุณาใส่คำที่ต้องการค้นหา", Toast.LENGTH_LONG);
					toastA.show();
				} else {
					dataIds.clear(); dataFixPoint.clear(); dataImages.clear(); dataNames.clear(); dataDetails.clear();
					dataRates.clear(); dataDistances.clear();
					
					if(tempBitmapArray!=null) tempBitmapArray.clear();
					lstLawyer.setAdapter(new LawyerAdapter());
					
					Search(txtSearch.getText().toString(),latitute,longitude);
				}
		}});
	}
	
	/**
	 * Keyword search near the given coordinates. On zero results or a JSON error it falls back to
	 * SearchFirst, so the list is refilled with nearby lawyers.
	 */
	private void Search(String keyword, String lat, String lon) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(pull_refresh=="no")
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected String doInBackground(String... params) {
				String keyword = params[0]; String latitute = params[1]; String longitude = params[2]; 
				HttpClient httpClient = new DefaultHttpClient();                                             
				// Only the keyword is URL-encoded; the coordinates go in as given. st=kw selects
				// keyword mode, while SearchFirst sends st=point.
				HttpGet httpGet = new HttpGet("http://www.legal-directory.example/services/search?kw="+Uri.encode(keyword)+"&lat="+latitute+"&long="+longitude+"&st=kw");         
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet); InputStream inputStream = httpResponse.getEntity().getContent();  
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);  
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);    StringBuilder stringBuilder = new StringBuilder();          
					String bufferedStrChunk = null; 
					// readLine drops the line breaks, so the body is joined into one line; JSON
					// parsing does not depend on them.
					while((bufferedStrChunk = bufferedReader.readLine()) != null){  stringBuilder.append(bufferedStrChunk);  }               
					return stringBuilder.toString();        
				} catch (ClientProtocolException cpe) { System.out.println("Exception generates caz of httpResponse :" + cpe); cpe.printStackTrace(); } 
				  catch (IOException ioe) { System.out.println("Second exception generates caz of httpResponse :" + ioe); ioe.printStackTrace();  }             
				  finally { httpClient.getConnectionManager().shutdown(); }
				// Reached after either exception, once finally has shut down the connection
				// manager. onPostExecute treats the null as a connection failure.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Any failure to build the object, including a null body from a failed request,
				// shows the connection toast and stops the indicator.
				try { json = new JSONObject(result); } 
				catch (Exception e) { System.out.println("Catch ArticleActivity json :"+e.toString());
					Toast.makeText(SearchLawyerActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
					if(pull_refresh=="yes") lstLawyer.onRefreshComplete(); else progressBar.setVisibility(View.GONE);
					return;
				}
				
				try {
					// num_result is compared as text: "0" means no results. A missing field throws
					// a JSONException and goes to the catch below.
					if(!json.getString("num_result").equals("0")) {
						// getString gives the JSON text of result_list whether it holds a nested
						// array or a string of JSON, and the text is parsed here.
						JSONArray jArray = new JSONArray(json.getString("result_list"));
						
						// One null slot per row is needed because getView reads
						// tempBitmapArray.get(position) for every row, which throws on a list
						// shorter than the row count.
						tempBitmapArray = new ArrayList<Bitmap>(jArray.length());
						
						for(int i=0; i<jArray.length(); i++) {
							JSONObject json_data = jArray.getJSONObject(i);
							dataIds.add(json_data.getString("pid")); 
							dataFixPoint.add(json_data.getString("feature"));
							dataImages.add(json_data.getString("profile_img"));
							dataNames.add(json_data.getString("title"));
							dataDetails.add(json_data.getString("description"));
							dataRates.add(json_data.getString("rate"));
							dataDistances.add(json_data.getString("distance"));							
							
							tempBitmapArray.add(null);
							
						}
						// A new adapter is set instead of notifying the old one, so the list
						// rebinds against the filled lists and the new tempBitmapArray.
						lstLawyer.setAdapter(new LawyerAdapter());
						if(pull_refresh=="yes")	lstLawyer.onRefreshComplete();
						else progressBar.setVisibility(View.GONE);
					}
					else {
						Toast.makeText(SearchLawyerActivity.this, "ไม่พบทนายที่ท่านค้นหา", Toast.LENGTH_LONG).show();
						// The progress bar is hidden before the fallback, and SearchFirst's
						// onPreExecute shows it again while pull_refresh is "no".
						progressBar.setVisibility(View.GONE);
						SearchFirst(latitute, longitude);
					}
				} catch (JSONException e) {
					// A malformed or incomplete result, such as a row without "distance", is
					// handled like an empty result: toast, then the coordinate search.
					Toast.makeText(SearchLawyerActivity.this, "ไม่พบทนายที่ท่านค้นหา", Toast.LENGTH_LONG).show();
					progressBar.setVisibility(View.GONE);
					SearchFirst(latitute, longitude);
					System.out.println("Catch ArticleActivity json :"+e.toString());
				} catch (Exception e) {
					Toast.makeText(SearchLawyerActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
					System.out.println("Catch ArticleActivity :"+e.toString());
					if(pull_refresh=="yes") lstLawyer.onRefreshComplete(); else progressBar.setVisibility(View.GONE);
				}
			}
		}
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(keyword,lat,lon);
	}
	
	/**
	 * Coordinate search, also used as the fallback for Search. Unlike Search, an empty result only
	 * shows a toast and JSON errors are only logged.
	 */
	private void SearchFirst(String lat, String lon) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(pull_refresh=="no")
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected String doInBackground(String... params) {
				String latitute = params[0]; String longitude = params[1]; 
				HttpClient httpClient = new DefaultHttpClient();                                             
				// Without kw, and with st=point, the service is asked for lawyers near the
				// coordinates.
				HttpGet httpGet = new HttpGet("http://www.legal-directory.example/services/search?lat="+latitute+"&long="+longitude+"&st=point");         
				try {
					HttpResponse httpResponse = httpClient.execute(httpGet); InputStream inputStream = httpResponse.getEntity().getContent();  
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);  
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);    StringBuilder stringBuilder = new StringBuilder();          
					String bufferedStrChunk = null; 
					while((bufferedStrChunk = bufferedReader.readLine()) != null){  stringBuilder.append(bufferedStrChunk);  }               
					return stringBuilder.toString();        
				} catch (ClientProtocolException cpe) { System.out.println("Exception generates caz of httpResponse :" + cpe); cpe.printStackTrace(); } 
				  catch (IOException ioe) { System.out.println("Second exception generates caz of httpResponse :" + ioe); ioe.printStackTrace();  }             
				  finally { httpClient.getConnectionManager().shutdown(); }
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try { json = new JSONObject(result); } 
				catch (Exception e) { System.out.println("Catch ArticleActivity json :"+e.toString());
					Toast.makeText(SearchLawyerActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
					if(pull_refresh=="yes") lstLawyer.onRefreshComplete(); else progressBar.setVisibility(View.GONE);
					return;
				}
				
				try {
					if(!json.getString("num_result").equals("0")) {
						// Same row parsing as in Search, so each of the seven lists and
						// tempBitmapArray grow by one per result.
						JSONArray jArray = new JSONArray(json.getString("result_list"));
						
						tempBitmapArray = new ArrayList<Bitmap>(jArray.length());
						
						for(int i=0; i<jArray.length(); i++) {
							JSONObject json_data = jArray.getJSONObject(i);
							dataIds.add(json_data.getString("pid"));
							dataImages.add(json_data.getString("profile_img"));
							dataNames.add(json_data.getString("title"));
							dataDetails.add(json_data.getString("description"));
							dataRates.add(json_data.getString("rate"));
							dataDistances.add(json_data.getString("distance"));
							dataFixPoint.add(json_data.getString("feature"));
							
							tempBitmapArray.add(null);
							
						}
						lstLawyer.setAdapter(new LawyerAdapter());
					} else Toast.makeText(SearchLawyerActivity.this, "ไม่พบทนายที่ท่านค้นหา", Toast.LENGTH_LONG).show();
				} catch (JSONException e) {
					System.out.println("Catch ArticleActivity json :"+e.toString());
				} catch (Exception e) {
					System.out.println("Catch ArticleActivity :"+e.toString());
				}
				// Every path that parsed the response ends here, so the indicator is always
				// stopped, whether rows were added or not.
				if(pull_refresh=="yes")	lstLawyer.onRefreshComplete();
				else progressBar.setVisibility(View.GONE);
			}
		}
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(lat,lon);
	}
	
	/**
	 * Reads the activity's parallel lists by row position, so it must be replaced or rebound after
	 * those lists change.
	 */
	private class LawyerAdapter extends BaseAdapter {
		/**
		 * Holds whichever row was bound last; it is only valid inside the current getView call.
		 */
		private Holder holder;
		@Override
		public int getCount() { return dataIds.size(); }
		@Override
		public Object getItem(int arg0) { return null; }
		@Override
		public long getItemId(int arg0) { return 0; }
		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// A null view means a new row: inflate it and cache its child views in a Holder tag. A
			// recycled row reuses its tag.
			if(view == null) {
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_search_lawyer, null);
				holder = new Holder();
				holder.lawyerName = (TextView) view.findViewById(R.id.ItemSearchLawyerName);
				holder.lawyerDetail = (TextView) view.findViewById(R.id.ItemSearchLawyerDetail);
				holder.lawyerRate = (TextView) view.findViewById(R.id.ItemSearchLawyerRate);
				holder.lawyerDistance = (TextView) view.findViewById(R.id.ItemSearchLawyerDistance);
				holder.lawyerRating = (RatingBar) view.findViewById(R.id.ItemSearchLawyerRatingBar);
				holder.lawyerImage = (ImageView) view.findViewById(R.id.ItemSearchLawyerProfileImage);				
				holder.layout = (LinearLayout) view.findViewById(R.id.ItemSearchLawyerLayout);
				view.setTag(holder);
			}
			else { holder = (Holder) view.getTag(); }
			
			try {
				holder.lawyerName.setText(dataNames.get(position));	holder.lawyerDetail.setText(dataDetails.get(position));
				holder.lawyerRate.setText(dataRates.get(position));
				// Distance is parsed as a double and shown in km, e.g. "2.5" becomes "2.50". A
				// non-numeric value throws and jumps to the catch at the end, so the image and
				// colors keep the recycled row's previous values.
				holder.lawyerDistance.setText("ระยะห่าง "+df.format(Double.parseDouble(dataDistances.get(position)))+" กม.");	
				
				// The rate text also drives the star bar, so it has to parse as a float.
				holder.lawyerRating.setRating(Float.parseFloat(dataRates.get(position)));
				// A recycled view gets its position and URL reset here, so a loader still running
				// for the row it showed before leaves this row's image alone.
				holder.position = position;
				holder.imageURL = dataImages.get(position);
				// A cached bitmap is shown at once. Otherwise a download starts on every bind,
				// even if one for this row is still in flight.
				if(tempBitmapArray.get(position) != null) {
					try { holder.lawyerImage.setImageBitmap(tempBitmapArray.get(position)); } 
					catch (Exception e) {
						new ImageLoader().execute(holder);
					}
				} else {
					new ImageLoader().execute(holder);
				}
				
				// Featured lawyers are highlighted
				if(dataFixPoint.get(position).equals("true")) {
					// Featured rows use an orange background with white names; other rows use
					// white with orange names. Both branches set the colors, so a recycled row
					// never keeps the other style.
					holder.layout.setBackgroundColor(Color.rgb(255,153,51));
					holder.lawyerName.setTextColor(Color.WHITE);
				} else {
					holder.layout.setBackgroundColor(Color.rgb(255,255,255));
					holder.lawyerName.setTextColor(Color.rgb(255,128,0));
				}
			} catch (Exception e) { System.out.println("Catch SearchLawyerActivity :"+e.toString()); }
			
			return view;
		}
		/**
		 * Child views of one row plus the position and image URL the row currently shows, which
		 * ImageLoader compares against.
		 */
		private class Holder {
			public TextView lawyerName, lawyerDetail, lawyerRate, lawyerDistance;
			public RatingBar lawyerRating;
			public ImageView lawyerImage;
			public LinearLayout layout;
			public String imageURL;
			public int position;
		}
		/**
		 * Downloads one row image off the main thread. Back on the main thread it stores it in
		 * tempBitmapArray at the row's position, and shows it, while they still hold that row.
		 */
		private class ImageLoader extends AsyncTask<Holder, Void, Holder> {
			/**
			 * Position and URL captured when the download starts, so they still describe that
			 * request if the holder is later reused for another row.
			 */
			private int position;
			private String imageURL;
			private Bitmap bitmap;
			@Override
			protected Holder doInBackground(Holder... holder) {
				Holder viewHolder = holder[0];
				position = viewHolder.position; imageURL = viewHolder.imageURL;
				try {
					URL url = new URL(imageURL);
					InputStream inputStream = url.openStream();
					// decodeStream returns null for data it cannot decode, and that null shows the
					// blank profile picture, as a failed download does.
					bitmap = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					
				} catch (IOException e) { 
					Log.e("error", "Downloading Image Failed"+e.toString());
					bitmap = null;
				}
				
				return viewHolder;
			}
			@Override
			protected void onPostExecute(Holder result) {
				// Caches the bitmap, even a null one, only if the slot exists and still holds the
				// same image URL. A refresh that shrinks or reorders the lists before the download
				// ends will therefore not get the stale image, e.g. position 5 with only 3 rows.
				if(position < tempBitmapArray.size() && imageURL.equals(dataImages.get(position))) tempBitmapArray.set(position, bitmap);
				// The holder now shows another row, so the image is cached but not displayed.
				if(result.position != position) return;
				if(bitmap == null) result.lawyerImage.setImageResource(R.drawable.blank_profile);
				else 					  result.lawyerImage.setImageBitmap(bitmap);
			}
		}
	}
}
