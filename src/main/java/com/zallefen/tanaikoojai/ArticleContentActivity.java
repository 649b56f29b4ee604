/*
 * Shows one article and its comments in a pull-to-refresh list, and lets the user like the
 * article, share it to Facebook or open the reply screen. Each time the screen resumes it fetches
 * the article JSON. If there is no access token it then fetches the comments. If there is a token
 * it first asks for the like status and then fetches the comments. All requests run as AsyncTasks
 * whose results land in shared fields: `json`, the article strings and ten parallel comment lists.
 * The final comment load rebuilds the adapter and ends either the progress bar or the
 * pull-to-refresh animation.
 */
package com.zallefen.tanaikoojai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.markupartist.android.widget.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") public class ArticleContentActivity extends Activity {
	/**
	 * Values read from the launching intent's extras; `access_token` being null is what marks the
	 * user as signed out, and all four are forwarded as extras to every screen this one starts.
	 */
	private String access_token, article_id, is_facebook_login, can_post;
	private ImageButton btnBack, btnAnswer;
	private PullToRefreshListView lstAnswer;
	/**
	 * Parallel lists: index i of each list describes the same comment, so every list must grow and
	 * be cleared together or the adapter will read mismatched or missing entries.
	 */
	private ArrayList<String> dataCommentIds, dataCommentDetails, dataAuthorCommentNames, dataProfileCommentImage, 
							  dataCommentEmail, dataCommentFacebook, dataCommentPhone, dataCommentScore, 
							  dataCommentDate, dataCommentTime;
	/**
	 * Shared by the article, like-status and comment tasks, each of which overwrites it with its
	 * own parsed response before reading from it.
	 */
	private JSONObject json;
	/**
	 * Handed to every ImageTask.show call made by the adapter, for both the article and comment
	 * rows.
	 */
	private HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
	/**
	 * Article fields copied from the view_article response; they stay null until the first article
	 * load succeeds, and the adapter's first row reads them directly.
	 */
	private String dataIds, dataTitles, dataDetails, dataAuthorNames,
				   dataProfileImage, dataEmail, dataFacebook, dataPhone,
				   dataDate, dataHasVideo, dataLikes, dataIsLike, dataView, dataMedia;
	/**
	 * Guards the heart button: it is set false when a like request starts and true again when that
	 * request's task finishes, so repeated taps in between only show a wait toast.
	 */
	private Boolean can_press_like = true;
	private ProgressDialog dialogLike;
	private ProgressBar progressBar;
	/**
	 * Switches to "yes" on a pull gesture; loads then end by calling onRefreshComplete on the list
	 * instead of hiding the progress bar.
	 */
	private String pull_refresh = "no";
	/**
	 * The one toast kept by reference so a new message cancels the previous one instead of
	 * queueing behind it, and so onPause can cancel it.
	 */
	private Toast toastA = null;
	/**
	 * Reads the intent extras, then checks connectivity, wires the views and allocates the comment
	 * lists. set_dataArray must run here because onResume, which always follows onCreate, clears
	 * those lists and starts the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_article_content);
		
		this.access_token = getIntent().getStringExtra("access_token");
		this.article_id = getIntent().getStringExtra("article_id");
		this.is_facebook_login = getIntent().getStringExtra("is_facebook_login");
		this.can_post = getIntent().getStringExtra("can_post");
		
		// StrictMode exists only from API level 9; on newer levels the main thread policy is
		// replaced by one that permits everything, so no main-thread disk or network access is
		// flagged.
		if (android.os.Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		}
		
		this.checkInternetConnection();
		this.set_listener();
		this.set_dataArray();
	}
	
	/**
	 * Cancels any pending toast so it does not linger over the next screen.
	 */
	protected void onPause()
	{
		if(toastA != null){
			toastA.cancel();
		}
		super.onPause();
	}
	
	/**
	 * Clears every comment list and reloads the article, so each return to this screen, for
	 * example from the reply screen, shows fresh data instead of adding duplicates.
	 */
	@Override
	protected void onResume() {
		this.dataCommentIds.clear();
		this.dataCommentDetails.clear();
		this.dataAuthorCommentNames.clear();
		this.dataProfileCommentImage.clear();
		this.dataCommentEmail.clear();
		this.dataCommentFacebook.clear();
		this.dataCommentPhone.clear();
		this.dataCommentScore.clear();
		this.dataCommentDate.clear();
		this.dataCommentTime.clear();
		this.getArticleDetail(this.article_id);
		
		super.onResume();
	}
	
	/**
	 * Returns true only when an active network exists and is both available and connected.
	 * Otherwise it shows a toast, tries to open the Wi-Fi settings screen and schedules this
	 * activity to close.
	 */
	private boolean checkInternetConnection()
	{
		boolean connected;
		final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) 
		{
		    connected = true;
		} 
		else { 
			Toast toast = Toast.makeText(ArticleContentActivity.this, "เชื่อมต่ออินเตอร์เน็ตไม่ได้", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
			// If that settings activity is not found, the exception is only printed; the delayed
			// close below still runs.
			try { startActivity(intent); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
			// close this screen a few seconds after opening the Wi-Fi settings
			new Thread(new Runnable() {

			    public void run() {

			        try {

			            Thread.sleep(5000);
			            
			            finish();

			        } catch (InterruptedException e) {
			            e.printStackTrace();
			        }
			    }            
			}).start();
		    connected = false;
		}
		return connected;
	}
	/**
	 * Binds the views and attaches the back, answer and pull-to-refresh handlers; it must run
	 * before any load, since the load tasks use progressBar and lstAnswer.
	 */
	private void set_listener()
	{
		this.btnBack = (ImageButton)findViewById(R.id.ArticleContentBack);
		this.btnAnswer = (ImageButton)findViewById(R.id.ArticleContentAnswer);
		this.progressBar = (ProgressBar)findViewById(R.id.ArticleContentProgress);
		this.lstAnswer = (PullToRefreshListView)findViewById(R.id.ArticleContentList);
		
		// Back starts a new ArticleActivity with the session extras rather than finishing this
		// one.
		this.btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArticleContentActivity.this, ArticleActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("can_post", can_post);
				intent.putExtra("access_token", access_token);
				startActivity(intent);
			}
		});
		this.btnAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Replying needs a token. The article id passed on is dataIds from the server
				// response, so it is null until the article has loaded.
				if(access_token != null){
					Intent intent = new Intent(ArticleContentActivity.this, ArticleContentReply.class);
					intent.putExtra("is_facebook_login", is_facebook_login);
					intent.putExtra("access_token", access_token);
					intent.putExtra("can_post", can_post);
					intent.putExtra("aid", dataIds);
					startActivity(intent);
				}
				else{
					if(toastA != null){
						toastA.cancel();
					}
					toastA = Toast.makeText(ArticleContentActivity.this, "กรุณาลงชื่อเข้าใช้ก่อน", Toast.LENGTH_LONG);
					toastA.show();
				}
			}
		});
		// A pull clears the comments and sets an empty-comment adapter, so only the article row
		// remains until getCommentDetail fills the lists again.
		this.lstAnswer.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				dataCommentIds.clear();
				dataCommentDetails.clear();
				dataAuthorCommentNames.clear();
				dataProfileCommentImage.clear();
				dataCommentEmail.clear();
				dataCommentFacebook.clear();
				dataCommentPhone.clear();
				dataCommentScore.clear();
				dataCommentDate.clear();
				dataCommentTime.clear();
				lstAnswer.setAdapter(new AnswerAdapter());
				pull_refresh = "yes";
				getArticleDetail(article_id);
			}
		});
	}
	/**
	 * Fetches the article by id and fills the article fields, then chains the next request: the
	 * comment load when signed out, or the like-status check when signed in.
	 */
	private void getArticleDetail(String aid) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

			/**
			 * On a pull refresh the list's own animation marks loading, so the progress bar is
			 * only shown for a normal load.
			 */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(pull_refresh == "no"){
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			/**
			 * Downloads the response body line by line and joins the lines without separators. It
			 * returns null on a protocol or I/O error, and the connection manager is shut down in
			 * every case.
			 */
			@Override
			protected String doInBackground(String... params) {
				String aid = params[0];
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet("http://www.app-service.example/services/view_article?aid=" + aid);
				InputStream inputStream = null;
				try {
					HttpResponse httpResponse = httpClient.execute(httpget);
					HttpEntity httpEntity = httpResponse.getEntity();
					inputStream = httpEntity.getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					return stringBuilder.toString();
				} catch (ClientProtocolException cpe) {
					System.out.println("Exception generates caz of httpResponse :" + cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out.println("Second exception generates caz of httpResponse :" + ioe);
					ioe.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}

			/**
			 * Runs on the UI thread. A null or non-JSON result makes the JSONObject constructor
			 * throw, so it shows the server error toast and ends the loading indicator.
			 */
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					json = new JSONObject(result);
				}
				catch(Exception jsone){
					Toast.makeText(ArticleContentActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
					if(pull_refresh == "yes") lstAnswer.onRefreshComplete(); else progressBar.setVisibility(View.GONE);
					return;
				}
				
				
				try {
					// Every key is read with getString, so one missing key throws JSONException,
					// skips the chained request and ends the loading indicator with the same error
					// toast.
					dataIds = json.getString("article_id");
					dataTitles = json.getString("subject");
					dataDetails = json.getString("html_body");
					dataAuthorNames = json.getString("name");
					dataProfileImage = json.getString("profile_img");
					dataEmail = json.getString("email");
					dataFacebook = json.getString("facebook");
					dataPhone = json.getString("phone_no");
					dataDate = json.getString("date");
					dataHasVideo = json.getString("has_video");
					dataLikes = json.getString("likes");
					dataIsLike = json.getString("is_like");
					dataView = json.getString("views");
					dataMedia = json.getString("media");
					
					// Only this branch or CheckIsLike leads on to getCommentDetail, so the comment
					// load always runs last and ends the loading indicator.
					if(access_token == null){
						getCommentDetail(json.getString("article_id"), "0");
					}
					else{
						CheckIsLike(access_token, dataIds);
					}
				} catch (JSONException e) {
					System.out.println("Catch ArticleContentActivity" + e.toString());
					Toast.makeText(ArticleContentActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
					if(pull_refresh == "yes") lstAnswer.onRefreshComplete(); else progressBar.setVisibility(View.GONE);
				} catch (Exception e) {
					System.out.println("Catch ArticleContentActivity" + e.toString());
					Toast.makeText(ArticleContentActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
					if(pull_refresh == "yes") lstAnswer.onRefreshComplete(); else progressBar.setVisibility(View.GONE);
				}
			}
		}
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(aid);
	}
	/**
	 * Allocates the ten parallel comment lists as empty.
	 */
	private void set_dataArray()
	{
		this.dataCommentIds = new ArrayList<String>();
		this.dataCommentDetails = new ArrayList<String>();
		this.dataAuthorCommentNames = new ArrayList<String>();
		this.dataProfileCommentImage = new ArrayList<String>();
		this.dataCommentEmail = new ArrayList<String>();
		this.dataCommentFacebook = new ArrayList<String>();
		this.dataCommentPhone = new ArrayList<String>();
		this.dataCommentScore = new ArrayList<String>();
		this.dataCommentDate = new ArrayList<String>();
		this.dataCommentTime = new ArrayList<String>();
	}
	/**
	 * Loads comments for an article, passing last_id as the `last` query parameter; every shown
	 * call passes "0".
	 */
	private void getCommentDetail(String aid, String last_id) {
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {
				String aid = params[0];
				String last = params[1];
				HttpClient httpClient = new DefaultHttpClient();
				// Query values are appended to the URL without encoding.
				HttpGet httpget = new HttpGet("http://www.app-service.example/services/load_article_comment?aid=" + aid + "&last=" + last);
				InputStream inputStream = null;

				try {
					HttpResponse httpResponse = httpClient.execute(httpget);
					HttpEntity httpEntity = httpResponse.getEntity();

					inputStream = httpEntity.getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

					StringBuilder stringBuilder = new StringBuilder();

					String bufferedStrChunk = null;

					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}

					return stringBuilder.toString();

				} catch (ClientProtocolException cpe) {
					System.out.println("Exception generates caz of httpResponse :"+ cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out.println("in get comment detail Second exception generates caz of httpResponse :" + ioe.getMessage());
					ioe.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}

			/**
			 * Appends each comment to the parallel lists, then always sets a new adapter and ends
			 * the loading indicator, whether parsing succeeded or not.
			 */
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				try {
					// If parsing fails, `json` keeps whatever object an earlier task stored, and
					// the read below runs against that object.
					json = new JSONObject(result);
					System.out.println("result getCommentDetail = " + result);
				} catch(Exception jsone){
					System.out.println("Catch ArticleContentActivity json :" + jsone.toString());
					Toast.makeText(ArticleContentActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
				}
				
				try {
					// num_result is compared as a string, so "0" means no comments and only shows
					// the toast; any other value parses result_list.
					if(!json.getString("num_result").equals("0")){
						// result_list is read as a string and then parsed again as a JSON array.
						JSONArray jArr = new JSONArray(json.getString("result_list"));
						for(int i=0;i<jArr.length();i++){
							JSONObject obj = jArr.getJSONObject(i);
							dataCommentIds.add(obj.getString("comment_id"));
							dataCommentDetails.add(obj.getString("comment_body"));
							dataAuthorCommentNames.add(obj.getString("name"));
							dataProfileCommentImage.add(obj.getString("profile_img"));
							dataCommentEmail.add(obj.getString("email"));
							dataCommentFacebook.add(obj.getString("facebook"));
							dataCommentPhone.add(obj.getString("phone_no"));
							dataCommentScore.add(obj.getString("score"));
							dataCommentDate.add(obj.getString("date"));
							// No time value comes with a comment, so an empty string is added to
							// keep dataCommentTime the same length as the other lists.
							dataCommentTime.add("");
						}
					}
					else{
						if(toastA != null){
							toastA.cancel();
						}
						toastA = Toast.makeText(ArticleContentActivity.this, "no comment", Toast.LENGTH_LONG);
						toastA.show();
					}
				
				} 
				catch (JSONException e) {
					System.out.println(e.getMessage());
					if(toastA != null){
						toastA.cancel();
					}
					toastA = Toast.makeText(ArticleContentActivity.this, "no comment", Toast.LENGTH_LONG);
					toastA.show();
				} catch (Exception e){
					System.out.println("Exception in get Comment" + e.toString());
					if(toastA != null){
						toastA.cancel();
					}
					toastA = Toast.makeText(ArticleContentActivity.this, "no comment", Toast.LENGTH_LONG);
					toastA.show();
				}
				// A new adapter is set instead of notifying the old one, so the list rebuilds from
				// the current contents of the lists.
				lstAnswer.setAdapter(new AnswerAdapter());
				if(pull_refresh == "yes"){
					lstAnswer.onRefreshComplete();
				}
				else{
					progressBar.setVisibility(View.GONE);
				}
			}
		}
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(aid, last_id);
	}
	
	/**
	 * Row 0 shows the article from the article fields, and row i for i ≥ 1 shows comment i-1 from
	 * the parallel lists.
	 */
	private class AnswerAdapter extends BaseAdapter {
		private Holder holder;
		/**
		 * With 3 comments loaded this returns 4: the article row plus 3 comment rows.
		 */
		@Override
		public int getCount() {
			// the first row is the article itself, the rest are comments
			return dataCommentIds.size()+1;
		}
		/**
		 * Two view types keep recycled article and comment rows apart, so a convertView handed
		 * back always has the layout and Holder fields of its own type.
		 */
		@Override
		public int getItemViewType(int position) {
			return (position == 0) ? 0 : 1;
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Inflates and tags a Holder only when convertView is null; otherwise it reuses the tagged
		 * Holder and binds data for the row's type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (convertView == null) {
				holder = new Holder();
				if (type == 0) {
					LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
					convertView = inflater.inflate(R.layout.item_article_content, null);
					holder.title = (TextView) convertView.findViewById(R.id.ItemArticleContentTitle);
					holder.detail = (TextView) convertView.findViewById(R.id.ItemArticleContentDetail);
					holder.authorName = (TextView) convertView.findViewById(R.id.ItemArticleContentAuthorName);
					holder.profileImage = (ImageView) convertView.findViewById(R.id.ItemArticleContentProfileImage);
					holder.date = (TextView) convertView.findViewById(R.id.ItemArticleContentDate);
					holder.time = (TextView) convertView.findViewById(R.id.ItemArticleContentTime);
					holder.media = (ImageView) convertView.findViewById(R.id.ItemArticleContentMedia);
					holder.like = (TextView) convertView.findViewById(R.id.ItemArticleContentHeartNumber);
					holder.facebookImage = (ImageButton) convertView.findViewById(R.id.ItemArticleContentFacebook);
					holder.heartImage = (ImageButton) convertView.findViewById(R.id.ItemArticleContentHeart);
				}
				else{
					LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
					convertView = inflater.inflate(R.layout.item_article_content_comment, null);
					holder.commentDetail = (TextView) convertView.findViewById(R.id.ItemArticleContentCommentDetail);
					holder.authorCommentName = (TextView) convertView.findViewById(R.id.ItemArticleContentCommentAuthorName);
					holder.commentProfileImage = (ImageView) convertView.findViewById(R.id.ItemArticleContentCommentProfileImage);
					holder.commentDate = (TextView) convertView.findViewById(R.id.ItemArticleContentCommentDate);
					holder.commentTime = (TextView) convertView.findViewById(R.id.ItemArticleContentCommentTime);
				}
				holder.type = type;
				convertView.setTag(holder);
			} 
			else {
				holder = (Holder) convertView.getTag();
			}

			// Uses the Holder's stored type, which matches the position's type because the list
			// recycles views per view type.
			if (holder.type == 0) {
				holder.id = dataIds;
				holder.title.setText(dataTitles);
				holder.detail.setText(dataDetails);
				holder.authorName.setText(dataAuthorNames);
				try{
					ImageTask.show(holder.profileImage, dataProfileImage, 0, images);
				}
				catch(Exception em){
					System.out.println("ArticleContentActivity Adapter holder Content :" + em.toString());
				}
				holder.email = dataEmail;
				holder.facebook = dataFacebook;
				holder.phone = dataPhone;
				
				// The server date is in seconds and is multiplied by 1000 for milliseconds. The
				// formatted text splits on spaces into date, time and zone; the zone part is
				// dropped and only hours and minutes are shown.
				String[] datetime = usingDateFormatterWithTimeZone(Long.parseLong(dataDate)*1000).split(" ");
				String[] date = datetime[0].split("/");
				String[] time = datetime[1].split(":");
				holder.date.setText(date[0] + " " + date[1] + " " + date[2]);
				holder.time.setText("เวลา " + time[0]+":"+time[1] + " น.");
				holder.like.setText(dataLikes);

				holder.view = dataView;
				// A media value of "0" hides the media view; otherwise the image is only shown
				// when has_video is exactly "true".
				if(dataMedia.equals("0")){
					holder.media.setVisibility(View.GONE);
					holder.media.resolveSize(0, 0);
				}
				else{
					if(dataHasVideo.equals("true")){
						String[] check = dataMedia.split("/");
						if(check[2].equals("www.youtube.com") || check[2].equals("m.youtube.com")){
							// Splitting the same URL on "=" gives temp[1] = "abc", which becomes
							// the video id in the thumbnail URL; a URL with no "=" fails and falls
							// to the error image below.
							String[] temp = dataMedia.split("=");
							try{
								System.out.println(temp[1]);
								ImageTask.show(holder.media, "http://img.youtube.com/vi/"+ temp[1] +"/0.jpg", R.drawable.youtube_error, images);
							}
							catch(Exception em){
								holder.media.setImageResource(R.drawable.youtube_error);
								System.out.println("ArticleContentActivity Adapter holder Content :" + em.toString());
							}
							// Tapping the thumbnail opens the full media URL in WebViewActivity,
							// not the thumbnail URL.
							holder.media.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ArticleContentActivity.this, WebViewActivity.class);
									intent.putExtra("access_token", access_token);
									intent.putExtra("is_facebook_login", is_facebook_login);
									intent.putExtra("can_post", can_post);
									intent.putExtra("url", dataMedia);
									startActivity(intent);
								}
							});
						}
						else {
							try{
								ImageTask.show(holder.media, dataMedia, 0, images);
							}
							catch(Exception em){
								holder.media.setVisibility(View.VISIBLE);
								holder.media.resolveSize(0, 0);
								System.out.println("ArticleContentActivity Adapter holder Content :" + em.toString());
							}
							holder.media.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(ArticleContentActivity.this, WebViewActivity.class);
									intent.putExtra("access_token", access_token);
									intent.putExtra("can_post", can_post);
									intent.putExtra("is_facebook_login", is_facebook_login);
									intent.putExtra("url", dataMedia);
									startActivity(intent);
								}
							});
						}
					}
					else{
						holder.media.setVisibility(View.GONE);
						holder.media.resolveSize(0, 0);
					}
				}
				
				// Opens or reuses a Facebook session, allowing the login UI; share runs only once
				// the callback reports the session open, and onActivityResult forwards the login
				// result back to the session.
				holder.facebookImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							Session.openActiveSession(ArticleContentActivity.this, true, new Session.StatusCallback() {
							    @Override
							    public void call(Session session, SessionState state, Exception exception) {
							        if (session.isOpened()) {
							            share();
							        }
							    }
							});
						}
						catch(Exception e){
							System.out.println("Catch ArticleContentActivity share facebook :" + e.toString());
						}
					}
				});
				
				// Only the liked icon is ever set here; the default heart comes from the layout.
				if(dataIsLike.equals("true")){
					System.out.println("dataIsLike Article is true");
					holder.heartImage.setBackgroundResource(R.drawable.article_content_heart_activate_icon);
				}
				// This is the same view as holder.like. The click handler reads and writes its
				// current text, so the count changes locally without a new request for the total.
				TextView tv = (TextView) convertView.findViewById(R.id.ItemArticleContentHeartNumber);
				holder.heartImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(access_token == null){
							Toast.makeText(ArticleContentActivity.this, "คุณยังไม่ได้ลงชื่อเข้าใช้", Toast.LENGTH_LONG).show();
						}
						else if(can_press_like){
							// The guard drops before the request is sent and is raised again in
							// LikeArticle's onPostExecute, which also dismisses this dialog.
							can_press_like = false;
							dialogLike = ProgressDialog.show(ArticleContentActivity.this, "", "Please wait...", true);
							try{
								// Both branches send the same like_article request. Only the local
								// state differs: a liked article becomes unliked and the count
								// drops by one, for example "12" to "11", and an unliked one goes
								// the other way.
								if(dataIsLike.equals("true")){
									LikeArticle(access_token, dataIds);
									dataIsLike = "false";
									ImageView imgNew = (ImageView) v.findViewById(R.id.ItemArticleContentHeart);
									imgNew.setBackgroundResource(R.drawable.article_content_heart_icon);
									// A count text that is not an integer throws here, and the
									// catch below only prints it.
									int n = Integer.parseInt(tv.getText().toString());
									tv.setText(String.valueOf(n-1));
								}
								else{
									LikeArticle(access_token, dataIds);
									dataIsLike = "true";
									ImageView imgNew = (ImageView) v.findViewById(R.id.ItemArticleContentHeart);
									imgNew.setBackgroundResource(R.drawable.article_content_heart_activate_icon);
									int n = Integer.parseInt(tv.getText().toString());
									tv.setText(String.valueOf(n+1));
								}
							}
							catch(Exception e){
								System.out.println("Catch In ArticleContent haeartImageButton :" + e.toString());
							}
						}
						else
						{
							Toast.makeText(ArticleContentActivity.this, "กรุณารอสักครู่", Toast.LENGTH_LONG).show();
						}
					}
				});
			} 
			else {
				// Shifts past the article row: position 3 reads comment index 2.
				position -= 1;
				holder.commentId = dataCommentIds.get(position);
				holder.commentDetail.setText(dataCommentDetails.get(position));
				holder.authorCommentName.setText(dataAuthorCommentNames.get(position));
				ImageTask.show(holder.commentProfileImage, dataProfileCommentImage.get(position), 0, images);
				holder.commentEmail = dataCommentEmail.get(position);
				holder.commentFacebook = dataCommentFacebook.get(position);
				holder.commentPhone = dataCommentPhone.get(position);
				holder.commentScore = dataCommentScore.get(position);
				
				// Same seconds-to-display conversion as the article row, applied to this comment's
				// date.
				String[] datetime = usingDateFormatterWithTimeZone(Long.parseLong(dataCommentDate.get(position))*1000).split(" ");
				String[] date = datetime[0].split("/");
				String[] time = datetime[1].split(":");
				holder.commentDate.setText(date[0] + " " + date[1] + " " + date[2]);
				holder.commentTime.setText("เวลา " + time[0]+":"+time[1] + " น.");
			}
			return convertView;
		}
		
		/**
		 * Caches a row's views and values; for each row, only the view fields of its own layout
		 * type are non-null.
		 */
		private class Holder {
			public String id, 
						  commentId, commentEmail, commentFacebook, commentPhone, commentScore, 
						  email, facebook, phone, 
						  hasVideo, view;
			public TextView title, detail, like, 
							authorName, date, time,
							commentDetail, authorCommentName, commentDate, commentTime;
					
			public ImageView profileImage, media, commentProfileImage;
			public ImageButton facebookImage, heartImage;
			/**
			 * Layout type recorded when the row is inflated, read back when the view is recycled.
			 */
			public int type;
		}
	}
	/**
	 * Formats an epoch-millisecond value as "dd/MMM/yyyy HH:mm:ss z" in GMT+7. For input 0 the
	 * time part is "07:00:00", and the month text follows the device locale.
	 */
	@SuppressLint("SimpleDateFormat") private String usingDateFormatterWithTimeZone(long input) { 
		  Date date = new Date(input); 
		  Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+7")); 
		  SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss z"); 
		  sdf.setCalendar(cal); 
		  cal.setTime(date); 
		  return sdf.format(date); 
	}
	
	/**
	 * Sends the like request for the article with the user's token. When the task finishes, even
	 * with a null result, it re-enables the heart button and dismisses the wait dialog.
	 */
	private void LikeArticle(String access_token, String aid){
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {
				String access_token = params[0];
				String aid = params[1];
				HttpClient httpClient = new DefaultHttpClient();
				// The request goes to the https address and carries the access token as a query
				// parameter.
				HttpGet httpget = new HttpGet("https://www.app-service.example/services/like_article?access_token=" + access_token + "&aid=" + aid);
				System.out.println("http://www.app-service.example/services/like_article?aid=" + aid);
				InputStream inputStream = null;

				try {
					HttpResponse httpResponse = httpClient.execute(httpget);
					HttpEntity httpEntity = httpResponse.getEntity();

					inputStream = httpEntity.getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();

					String bufferedStrChunk = null;

					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}

					return stringBuilder.toString();

				} catch (ClientProtocolException cpe) {
					System.out.println("Exception generates caz of httpResponse :"+ cpe);
					cpe.printStackTrace();
					can_press_like = true;
					dialogLike.dismiss();
				} catch (IOException ioe) {
					System.out.println("Second exception generates caz of httpResponse :" + ioe);
					ioe.printStackTrace();
					can_press_like = true;
					dialogLike.dismiss();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}

			/**
			 * Runs after both success and failure, since doInBackground returns null on errors.
			 * The response is only printed; the like state shown is whatever the click handler
			 * already set.
			 */
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				System.out.println(result);
				can_press_like = true;
				dialogLike.dismiss();
			}
		}
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(access_token, aid);
	}

	/**
	 * Decodes the image twice: the first pass only reads its bounds, and the second decodes it
	 * using the sample size derived from them. It returns null when the URI cannot be opened.
	 */
	private Bitmap tempImage(Uri imgUri, int width, int height )
	{
		Bitmap bitmapImage = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(getContentResolver().openInputStream(imgUri), null, options);
			options.inSampleSize = calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			bitmapImage = BitmapFactory.decodeStream(getContentResolver().openInputStream(imgUri), null , options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmapImage;
	}
	/**
	 * Returns a downsampling factor for BitmapFactory, or 1 when the image already fits within the
	 * requested size.
	 */
	protected int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
	
	    // Landscape images divide by height and others by width. For example, 1600x1200 into
	    // 400x400 gives round(1200/400) = 3, and 1000x2000 into 500x500 gives round(1000/500) = 2.
	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	        }
	    }
	    return inSampleSize;
	}
	/**
	 * Asks the server whether the signed-in user likes the article and stores the answer in
	 * dataIsLike, then always starts the comment load so the list is drawn in both cases.
	 */
	private void CheckIsLike(String access_token, String aid){
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {
				String access_token = params[0];
				String aid = params[1];
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet("https://www.app-service.example/services/is_like_article?access_token=" + access_token + "&aid=" + aid);
				InputStream inputStream = null;
				try {
					HttpResponse httpResponse = httpClient.execute(httpget);
					HttpEntity httpEntity = httpResponse.getEntity();
	
					inputStream = httpEntity.getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	
					StringBuilder stringBuilder = new StringBuilder();
	
					String bufferedStrChunk = null;
	
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
	
					return stringBuilder.toString();
	
				} catch (ClientProtocolException cpe) {
					System.out.println("Exception generates caz of httpResponse :"+ cpe);
					cpe.printStackTrace();
				} catch (IOException ioe) {
					System.out.println("Second exception generates caz of httpResponse :" + ioe);
					ioe.printStackTrace();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}
	
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A null or invalid response sets json to null, so the getString below throws a
				// NullPointerException, which the general catch only prints.
				try{
					json = new JSONObject(result);
				}
				catch(Exception jsone){
					System.out.println("Catch FaqContent json :" + jsone.toString());
					json = null;
				}
				try{
					dataIsLike = json.getString("is_like");
				}
				catch(JSONException e){
					System.out.println("Catch FaqContent json :" + e.toString());
				}
				catch(Exception e){
					System.out.println("Catch FaqContent :" + e.toString());
				}
				// without a like status the heart stays as the article gave it
				getCommentDetail(dataIds, "0");
			}
		}
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(access_token, aid);
	}
	/**
	 * On the positive button the whole task moves to the background without finishing this
	 * activity; any other button does nothing.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	        	moveTaskToBack(true);
	            break;
	        }
	    } 
	};
	
	/**
	 * Opens a Facebook feed dialog for a link built from the article id on the active session; it
	 * is only called once that session is open.
	 */
	private void share() {    
	 	String link = "http://www.app-service.example/issue/view/"+dataIds;
	 	Bundle params = new Bundle();
	 	params.putString("link", link);
	    WebDialog feedDialog = new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params).build();
	    feedDialog.show();
	}
	/**
	 * Passes activity results to the active Facebook session so the login started by
	 * openActiveSession can finish and reach its status callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}
	}

}
