/*
 * Shows one consult topic with its comment thread in a pull-to-refresh list, and lets a signed-in
 * user like the topic, vote on comments, reply and share the topic to Facebook. Each resume or
 * pull clears the comment lists and calls getArticleDetail. With an access token, that step runs
 * CheckIsLike; every successful path then ends in getCommentDetail, which fills the parallel
 * comment lists and installs a fresh FaqContentAdapter. The topic is held in the data* string
 * fields and the comments in index-aligned lists that the adapter reads by position, while
 * pull_refresh tells the final step whether to hide the progress bar or end the pull gesture.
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
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener;

import java.io.BufferedReader;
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

@SuppressLint("NewApi")
public class FaqContentActivity extends Activity{

	/**
	 * Holds the last parsed response. The topic, like-status and comment tasks all assign it, so
	 * it is only meaningful inside the onPostExecute that just parsed it.
	 */
	private JSONObject json;
	/**
	 * Shared map handed to every ImageTask.show call made by the adapter.
	 */
	private HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
	/**
	 * Topic values copied as raw strings from the topic JSON. dataDate is epoch seconds,
	 * dataIsLike and dataHasVideo are compared against "true", dataMedia against "0", and
	 * dataTimes is always set to an empty string.
	 */
	private String dataIds,dataTitles,dataDetails,dataPid,dataAuthorNames,dataProfileImage,dataEmail,dataFacebook,dataPhone,dataDate,dataTimes,dataLikes,dataView,dataHasVideo,dataMedia,dataIsLike;
	/**
	 * Per-comment vote state, indexed like the comment lists and rebuilt by each non-empty comment
	 * response. "yes" allows either vote, "down" allows only a down-vote and "up" allows only an
	 * up-vote.
	 */
	private String[] dataPressVote;
	/**
	 * Parallel lists with one entry per comment in server order. getView reads entry position-1
	 * from each, so they must all grow and be cleared together; dataCommentTime only ever receives
	 * empty strings.
	 */
	private ArrayList<String> dataCommentIds,dataCommentDetails,dataCommentPid,dataAuthorCommentNames,dataProfileCommentImage,dataCommentEmail,dataCommentFacebook,dataCommentPhone,dataCommentScore,dataCommentDate,dataCommentTime;
	/**
	 * Intent extras. A null access_token means signed out, which blocks replying, liking and
	 * voting and skips the like-status request; the other three are only forwarded to launched
	 * activities.
	 */
	private String access_token,faq_id,is_facebook_login,can_post;
	private ImageButton btnBack,btnAnswer;
	/**
	 * Cleared when a like request starts and set again when it finishes or fails, so taps in
	 * between only show a wait toast.
	 */
	private Boolean can_press_like = true;
	private PullToRefreshListView lstFaqContent;
	/**
	 * While "no", a load shows and hides progressBar. After the first pull it is "yes" and loads
	 * end with onRefreshComplete instead; nothing in this class sets it back to "no".
	 */
	private String pull_refresh = "no";
	private ProgressBar progressBar;
	/**
	 * Blocking spinner shown by the heart and vote handlers and dismissed by the request task they
	 * start.
	 */
	private ProgressDialog dialogVote;
	/**
	 * Kept so the sign-in prompt can be cancelled before a new one is shown and when the activity
	 * pauses.
	 */
	private Toast toastA = null;
	
	/**
	 * Reads the four extras, checks connectivity, binds views and listeners, then allocates the
	 * comment lists. Loading itself starts in onResume, which the framework calls after this
	 * returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_faq_content);
		access_token = getIntent().getStringExtra("access_token");			
		faq_id = getIntent().getStringExtra("faq_id");
		is_facebook_login = getIntent().getStringExtra("is_facebook_login");
		can_post = getIntent().getStringExtra("can_post");
		// Only on API levels above 9; permitAll lifts every thread-policy check for the main
		// thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
            android.os.StrictMode.ThreadPolicy policy = 
            new android.os.StrictMode.ThreadPolicy.Builder().permitAll().build();
            android.os.StrictMode.setThreadPolicy(policy);
		}
		checkInternetConnection();
		set_listener();
		// Must run here, because onResume clears these lists on every resume, including the first.
		new_dataArray();
		
	}
	/**
	 * Clears every comment list first because getCommentDetail only appends, so without this each
	 * return to the screen would duplicate the thread. It then refetches the topic and its
	 * comments.
	 */
	@Override
	protected void onResume() {
		dataCommentIds.clear();
		dataCommentDetails.clear();
		dataCommentPid.clear();
		dataAuthorCommentNames.clear();
		dataProfileCommentImage.clear();
		dataCommentEmail.clear();
		dataCommentFacebook.clear();
		dataCommentPhone.clear();
		dataCommentScore.clear();
		dataCommentDate.clear();
		dataCommentTime.clear();
		getArticleDetail(faq_id);
		super.onResume();
	}
	/**
	 * Returns whether an active network exists and is available and connected. When not, it shows
	 * a centered long toast and tries to open the system Wi-Fi settings screen, ignoring the case
	 * where none exists. It then finishes the activity after five seconds from a background
	 * thread; the onResume load still starts in the meantime.
	 */
	private boolean checkInternetConnection() {
		boolean connected;
		
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() == null || !conMgr.getActiveNetworkInfo().isAvailable()
                || !conMgr.getActiveNetworkInfo().isConnected()) {
        	Toast toast = Toast.makeText(FaqContentActivity.this, 
				 "เชื่อมต่ออินเตอร์เน็ตไม่ได้", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent i = new Intent(Intent.ACTION_MAIN);   
			i.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
			try { startActivity(i); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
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
        }else{
        	connected = true;
        }
		
	    return connected;
	}
	@Override
	protected void onPause() {
		if (toastA != null){
			toastA.cancel();
		}
		super.onPause();
	}
	/**
	 * Allocates the eleven comment lists that onResume, onRefresh and getCommentDetail later clear
	 * and fill.
	 */
	private void new_dataArray(){
		dataCommentIds = new ArrayList<String>();
		dataCommentDetails = new ArrayList<String>();
		dataCommentPid = new ArrayList<String>();
		dataAuthorCommentNames = new ArrayList<String>();
		dataProfileCommentImage = new ArrayList<String>();
		dataCommentEmail = new ArrayList<String>();
		dataCommentFacebook = new ArrayList<String>();
		dataCommentPhone = new ArrayList<String>();
		dataCommentScore = new ArrayList<String>();
		dataCommentDate = new ArrayList<String>();
		dataCommentTime = new ArrayList<String>();
	}
	/**
	 * Fetches one topic by id on a background thread and parses it on the main thread. Any failure
	 * toasts, ends the loading indicator and stops. Success hands off to CheckIsLike or straight
	 * to getCommentDetail, which ends the indicator later.
	 */
	private void getArticleDetail(String tid){
		class HttpGetAsyncTask extends AsyncTask<String, Void, String>{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Only a non-pull load shows the bar; a pull load is ended through
				// onRefreshComplete instead.
				if (pull_refresh == "no") {
					progressBar.setVisibility(View.VISIBLE);
				}
				
			}
			@Override
			protected String doInBackground(String... params) {
				String tid = params[0];
				// A new client is created per request, and its connection manager is shut down in
				// finally whether the read succeeds or not.
				HttpClient httpClient = new DefaultHttpClient();
				// The topic id is appended to the query string as given, without encoding.
				HttpGet httpGet = new HttpGet("http://www.service-host.example/services/consult_view_topic?tid="+tid);
				try {
		            HttpResponse response = httpClient.execute(httpGet);
	                HttpEntity entity = response.getEntity();
	                InputStream inputStream = entity.getContent();
	                // json is UTF-8 by default
	                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	                StringBuilder sb = new StringBuilder();
	                String bufferStr = null;
	                while ((bufferStr = reader.readLine()) != null) {
	                    sb.append(bufferStr);
	                }
	                return sb.toString();
	            } catch (ClientProtocolException cpe) {
	                System.out.println("Exception generates caz of httpResponse :" + cpe);
	                cpe.printStackTrace();
	            } catch (IOException ioe) {
	                System.out.println("Second exception generates caz of httpResponse :" + ioe);
	                ioe.printStackTrace();
	            } finally {
	                httpClient.getConnectionManager().shutdown();
	            }
	            // Reached only after a caught protocol or I/O error. The null result makes the
	            // JSONObject constructor in onPostExecute throw, which routes to the failure
	            // branch.
	            return null;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try{
					// A null or non-JSON body lands in this catch, which toasts, ends whichever
					// loading indicator this load uses, and returns before any field is touched.
					json = new JSONObject(result);
				}catch(Exception e){
					System.out.println("Catch FaqContent json :"+e.toString());				
    				Toast.makeText(FaqContentActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
    				if (pull_refresh == "yes") lstFaqContent.onRefreshComplete(); else progressBar.setVisibility(View.GONE);
    				return;
				}
				try {
					// A missing key throws partway through, leaving earlier fields updated and
					// later ones holding values from the previous load.
					dataIds = json.getString("topic_id");
					dataTitles = json.getString("subject");
					dataDetails = json.getString("html_body");
					dataPid = json.getString("pid");
					dataAuthorNames = json.getString("name");
					dataProfileImage = json.getString("profile_img");
					dataEmail = json.getString("email");
					dataFacebook = json.getString("facebook");
					dataPhone = json.getString("phone_no");
					dataDate = json.getString("date");
					dataTimes = "";
					dataLikes = json.getString("likes");
					dataIsLike = json.getString("is_like");
					dataView = json.getString("views");
					dataHasVideo = json.getString("has_video");
					dataMedia = json.getString("media");
					System.out.println("dataHasVideo :"+dataHasVideo+" dataMedia :"+dataMedia);
					//Check Login
					if (access_token == null) {
						// Signed-out users skip the like lookup and keep is_like from this
						// response; "0" is passed as the last parameter of the comment request.
						getCommentDetail(json.getString("topic_id"),"0");
					}else{
						CheckIsLike(access_token,dataIds);
					}
				} catch (JSONException e) {
					System.out.println("Catch FaqContent json :"+e.toString());				
    				Toast.makeText(FaqContentActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
    				if (pull_refresh == "yes") lstFaqContent.onRefreshComplete(); else progressBar.setVisibility(View.GONE);
				} catch (Exception e) {
					System.out.println("Catch FaqContent :"+e.toString());				
    				Toast.makeText(FaqContentActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
    				if (pull_refresh == "yes") lstFaqContent.onRefreshComplete(); else progressBar.setVisibility(View.GONE);
				}
			}		
		};
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(tid);
	}
	/**
	 * Binds the two buttons, the list and the progress bar and attaches their handlers. It must
	 * run before any load, since the tasks use progressBar and lstFaqContent.
	 */
	private void set_listener(){
		btnBack = (ImageButton) findViewById(R.id.FaqContentBack);
		btnAnswer = (ImageButton) findViewById(R.id.FaqContentAnswer);
		lstFaqContent = (PullToRefreshListView) findViewById(R.id.FaqContentList);
		progressBar = (ProgressBar) findViewById(R.id.FaqContentProgress);
		// Back opens the topic list activity with the same three extras rather than finishing this
		// one.
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FaqContentActivity.this,FaqActivity.class);
				i.putExtra("is_facebook_login", is_facebook_login);
				i.putExtra("can_post", can_post);
				i.putExtra("access_token", access_token);
				startActivity(i);
			}
		});
		btnAnswer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Replying needs a token; the reply screen receives faq_id under the key "tid".
				if (access_token != null) {
					Intent i = new Intent(FaqContentActivity.this,FaqContentReply.class);
					i.putExtra("is_facebook_login", is_facebook_login);
					i.putExtra("can_post", can_post);
					i.putExtra("access_token", access_token);
					i.putExtra("tid", faq_id);
					startActivity(i);
				}else{
					// Cancelling the previous toast stops repeated taps from queueing prompts.
					if (toastA != null){
						toastA.cancel();
	                }
	                toastA = Toast.makeText(FaqContentActivity.this, "กรุณาลงชื่อเข้าใช้ก่อน", Toast.LENGTH_LONG);
	                toastA.show();  
				}
			}
		});
		lstFaqContent.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// A pull clears the thread and installs an adapter whose count is 1, so only the
				// header row remains. It then switches the completion path via pull_refresh and
				// reloads.
				dataCommentIds.clear();
				dataCommentDetails.clear();
				dataCommentPid.clear();
				dataAuthorCommentNames.clear();
				dataProfileCommentImage.clear();
				dataCommentEmail.clear();
				dataCommentFacebook.clear();
				dataCommentPhone.clear();
				dataCommentScore.clear();
				dataCommentDate.clear();
				dataCommentTime.clear();
				lstFaqContent.setAdapter(new FaqContentAdapter());
				pull_refresh = "yes";
				getArticleDetail(faq_id);
			}
		});
	}
	/**
	 * Loads the comments for a topic; last is "0" in every call here. It runs after the topic
	 * fields are set, because the adapter it installs reads them. It always finishes by setting a
	 * new adapter and ending the loading indicator, even after a failure.
	 */
	private void getCommentDetail(String tid,String last){
		class HttpGetAsyncTask extends AsyncTask<String, Void, String>{

			@Override
			protected String doInBackground(String... params) {
				String tid = params[0];
				String last = params[1];
				HttpClient httpClient = new DefaultHttpClient();
				// Both values go into the query string unencoded.
				HttpGet httpGet = new HttpGet("http://www.service-host.example/services/load_consult_comment?tid="+tid+"&last="+last);
				try {
		            HttpResponse response = httpClient.execute(httpGet);
	                HttpEntity entity = response.getEntity();
	                InputStream inputStream = entity.getContent();
	                // json is UTF-8 by default
	                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	                StringBuilder sb = new StringBuilder();
	                String bufferStr = null;
	                while ((bufferStr = reader.readLine()) != null) {
	                    sb.append(bufferStr);
	                }
	                return sb.toString();
	            } catch (ClientProtocolException cpe) {
	                System.out.println("Exception generates caz of httpResponse :" + cpe);
	                cpe.printStackTrace();
	            } catch (IOException ioe) {
	                System.out.println("in get comment detail Second exception generates caz of httpResponse :" + ioe.getMessage());
	                ioe.printStackTrace();
	            } finally {
	                httpClient.getConnectionManager().shutdown();
	            }
	            return null;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try{
					json = new JSONObject(result);
				}catch(Exception e){
					System.out.println("Catch FaqContent json :"+e.toString());				
    				Toast.makeText(FaqContentActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
				}
				try {
					// num_result is compared as a string; "0" means no comments and produces a
					// toast plus a header-only adapter.
					if (!json.getString("num_result").equals("0")) {
						// result_list is read as a string and reparsed, which accepts either a
						// JSON array value or a string that contains one.
						JSONArray json_result = new JSONArray(json.getString("result_list"));
						// Sized to this response, so its indices line up with the lists only when
						// they were empty beforehand, which onResume and onRefresh ensure.
						dataPressVote = new String[json_result.length()];
						for (int i = 0; i < json_result.length(); i++) {
							JSONObject json_comment = json_result.getJSONObject(i);
							dataCommentIds.add(json_comment.getString("comment_id"));
							dataCommentDetails.add(json_comment.getString("comment_body"));
							dataCommentPid.add(json_comment.getString("pid"));
							dataAuthorCommentNames.add(json_comment.getString("name"));
							dataProfileCommentImage.add(json_comment.getString("profile_img"));
							dataCommentEmail.add(json_comment.getString("email"));
							dataCommentFacebook.add(json_comment.getString("facebook"));
							dataCommentPhone.add(json_comment.getString("phone_no"));
							dataCommentScore.add(json_comment.getString("score"));
							dataCommentDate.add(json_comment.getString("date"));
							dataCommentTime.add("");
							// Every comment starts in the "yes" state, which allows one vote in
							// either direction.
							dataPressVote[i] = "yes";
						}
					}else{
						Toast.makeText(FaqContentActivity.this, "no comment", Toast.LENGTH_LONG).show();
						lstFaqContent.setAdapter(new FaqContentAdapter());
					}
				} catch (JSONException e) {
					System.out.println(e.getMessage());				
    				Toast.makeText(FaqContentActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					System.out.println("Exception in get Comment"+e.toString());	
					Toast.makeText(FaqContentActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
				}
				// Runs after success and after every caught failure, so the list and the loading
				// indicator are always refreshed.
				lstFaqContent.setAdapter(new FaqContentAdapter());
				if (pull_refresh == "yes") {
					lstFaqContent.onRefreshComplete();
				}else {
					progressBar.setVisibility(View.GONE);
				}
			}		
		};
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(tid,last);
	}
	/**
	 * Sends one comment vote, with score "1" for up and "-1" for down. The reply body is not
	 * examined, and the spinner shown by the vote handler is dismissed when the task ends.
	 */
	private void voteContent(String access_token,String cmt_no,String score){
		class HttpGetAsyncTask extends AsyncTask<String, Void, String>{

			@Override
			protected String doInBackground(String... params) {
				String access_token = params[0];
				String cmt_no = params[1];
				String score = params[2];
				HttpClient httpClient = new DefaultHttpClient();
				// The access token travels in the query string; the printed line leaves it out.
				HttpGet httpGet = new HttpGet("https://www.service-host.example/services/vote_consult_comment?access_token="+access_token+"&cmt_no="+cmt_no+"&score="+score);
				System.out.println("http://www.service-host.example/services/vote_consult_comment?cmt_no="+cmt_no+"&score="+score);
				try {
		            HttpResponse response = httpClient.execute(httpGet);
	                HttpEntity entity = response.getEntity();
	                InputStream inputStream = entity.getContent();
	                // json is UTF-8 by default
	                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	                StringBuilder sb = new StringBuilder();
	                String bufferStr = null;
	                while ((bufferStr = reader.readLine()) != null) {
	                    sb.append(bufferStr);
	                }
	                return sb.toString();
	            } catch (ClientProtocolException cpe) {
	                System.out.println("Exception generates caz of httpResponse :" + cpe);
	                cpe.printStackTrace();
	                dialogVote.dismiss();
	            } catch (IOException ioe) {
	                System.out.println("Second exception generates caz of httpResponse :" + ioe);
	                ioe.printStackTrace();
	                dialogVote.dismiss();
	            } finally {
	                httpClient.getConnectionManager().shutdown();
	            }
	            return null;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Runs after success and after the caught errors too, because both paths return to
				// onPostExecute.
				dialogVote.dismiss();
			}		
		};
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(access_token,cmt_no,score);
	}
	/**
	 * Toggles the topic like through like_topic. Both the like and unlike taps send this same
	 * request, and the reply is only printed. Completion re-enables the heart and dismisses the
	 * spinner.
	 */
	private void LikeConsult(String access_token,String tid){
		class HttpGetAsyncTask extends AsyncTask<String, Void, String>{

			@Override
			protected String doInBackground(String... params) {
				String access_token = params[0];
				String tid = params[1];
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet("https://www.service-host.example/services/like_topic?access_token="+access_token+"&tid="+tid);
				System.out.println("http://www.service-host.example/services/like_topic?tid="+tid);
				try {
		            HttpResponse response = httpClient.execute(httpGet);
	                HttpEntity entity = response.getEntity();
	                InputStream inputStream = entity.getContent();
	                // json is UTF-8 by default
	                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	                StringBuilder sb = new StringBuilder();
	                String bufferStr = null;
	                while ((bufferStr = reader.readLine()) != null) {
	                    sb.append(bufferStr);
	                }
	                return sb.toString();
	            } catch (ClientProtocolException cpe) {
	                System.out.println("Exception generates caz of httpResponse :" + cpe);
	                cpe.printStackTrace();
	                can_press_like = true;
	                dialogVote.dismiss();
	            } catch (IOException ioe) {
	                System.out.println("Second exception generates caz of httpResponse :" + ioe);
	                ioe.printStackTrace();
	                can_press_like = true;
	                dialogVote.dismiss();
	            } finally {
	                httpClient.getConnectionManager().shutdown();
	            }
	            return null;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				System.out.println(result);
				can_press_like = true;
				dialogVote.dismiss();
			}		
		};
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(access_token,tid);
	}
	/**
	 * Asks is_like_topic whether this token's user likes the topic and overwrites dataIsLike when
	 * the reply has is_like. It then always loads comments for dataIds, so a failure here never
	 * stops the thread from appearing.
	 */
	private void CheckIsLike(String access_token,String tid){
		class HttpGetAsyncTask extends AsyncTask<String, Void, String>{

			@Override
			protected String doInBackground(String... params) {
				String access_token = params[0];
				String tid = params[1];
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet("https://www.service-host.example/services/is_like_topic?access_token="+access_token+"&tid="+tid);
				try {
		            HttpResponse response = httpClient.execute(httpGet);
	                HttpEntity entity = response.getEntity();
	                InputStream inputStream = entity.getContent();
	                // json is UTF-8 by default
	                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	                StringBuilder sb = new StringBuilder();
	                String bufferStr = null;
	                while ((bufferStr = reader.readLine()) != null) {
	                    sb.append(bufferStr);
	                }
	                return sb.toString();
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
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try{
					json = new JSONObject(result);
				}catch(Exception e){
					System.out.println("Catch FaqContent json :"+e.toString());				
					// Setting json to null makes the next getString throw a NullPointerException,
					// which the generic catch absorbs, so dataIsLike keeps its topic value.
					json = null;
				}
				try {
					dataIsLike = json.getString("is_like");
				} catch (JSONException e) {
					System.out.println("Catch FaqContent json :"+e.toString());				
				} catch (Exception e) {
					System.out.println("Catch FaqContent :"+e.toString());				
				}
				// without a like status the heart stays as the topic gave it
				getCommentDetail(dataIds,"0");
			}		
		};
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		httpGetAsyncTask.execute(access_token,tid);
	}
	/**
	 * Renders row 0 as the topic header and every later row as one comment, reading the activity's
	 * fields and lists directly. It holds no data of its own, so a new instance is set after each
	 * load to show fresh values.
	 */
	private class FaqContentAdapter extends BaseAdapter{
		/**
		 * Refers only to the holder of the view currently being bound. Click handlers capture
		 * final locals instead, because this field changes on the next getView.
		 */
		private Holder holder;
		@Override
		public int getCount() {
			// One header row plus one row per comment, so a topic with no comments still has a
			// count of 1.
			return dataCommentIds.size() + 1;
		}
		@Override
		public int getItemViewType(int position) {
			int itemType;
			if (position == 0) {
				itemType = 0;
			}else{
				itemType = 1;
			}
			return itemType;
		}
		@Override
		public int getViewTypeCount() {
			// Two view types make ListView recycle header and comment views separately, so a
			// recycled view always matches its row's layout.
			return 2;
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			int type = getItemViewType(position);
			if(view == null){
				holder = new Holder();
				if (type == 0) {
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_article_content, null); 
					holder.title = (TextView) view.findViewById(R.id.ItemArticleContentTitle);
					holder.detail = (TextView) view.findViewById(R.id.ItemArticleContentDetail);
					holder.authorName = (TextView) view.findViewById(R.id.ItemArticleContentAuthorName);
					holder.profileImage = (ImageView) view.findViewById(R.id.ItemArticleContentProfileImage);
					holder.date = (TextView) view.findViewById(R.id.ItemArticleContentDate);
					holder.time = (TextView) view.findViewById(R.id.ItemArticleContentTime);
					holder.like = (TextView) view.findViewById(R.id.ItemArticleContentHeartNumber);
					holder.media = (ImageView) view.findViewById(R.id.ItemArticleContentMedia);
					holder.facebookImage = (ImageButton) view.findViewById(R.id.ItemArticleContentFacebook);
					holder.heartImage = (ImageButton) view.findViewById(R.id.ItemArticleContentHeart);
				}else{
					view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_faq_content_comment, null); 
					holder.commentDetail = (TextView) view.findViewById(R.id.ItemFaqContentCommentDetails);
					holder.authorCommentName = (TextView) view.findViewById(R.id.ItemFaqContentCommentName);
					holder.commentProfileImage = (ImageView) view.findViewById(R.id.ItemFaqContentCommentProfileImage);
					holder.commentScore = (TextView) view.findViewById(R.id.ItemFaqContentCommentVoteText);
					holder.commentDate = (TextView) view.findViewById(R.id.ItemFaqContentCommentDate);
					holder.commentTime = (TextView) view.findViewById(R.id.ItemFaqContentCommentTime);
					holder.commentVoteUp = (ImageButton) view.findViewById(R.id.ItemFaqContentCommentVoteUp);
					holder.commentVoteDown = (ImageButton) view.findViewById(R.id.ItemFaqContentCommentVoteDown);
				}
				// The stored type is what the binding branch below tests, so a recycled view is
				// filled using the widgets it was built with.
				holder.type = type;
				view.setTag(holder);
			}else{
				holder = (Holder) view.getTag();
			}
			if (holder.type == 0) {
				holder.id = dataIds;
				holder.title.setText(dataTitles);
				holder.detail.setText(dataDetails);
				holder.pid = dataPid;
				holder.authorName.setText(dataAuthorNames);
				try{
					ImageTask.show(holder.profileImage, dataProfileImage, 0, images);
				}catch(Exception e){
					System.out.println("FaqContent Adapter holder Content :"+e.toString());	
				}
				holder.email = dataEmail;
				holder.facebook = dataFacebook;
				holder.phone = dataPhone;
				// dataDate is in epoch seconds, so multiplying by 1000 gives milliseconds. For 0
				// under an English locale the formatter yields "01/Jan/1970 07:00:00 GMT+07:00",
				// giving day [01, Jan, 1970] and time [07, 00, 00], shown as "01 Jan 1970" and
				// 07:00.
				String[] dateTime = usingDateFormatterWithTimeZone(Long.parseLong(dataDate)*1000).split(" ");
				String[] day = dateTime[0].split("/");
				String[] time = dateTime[1].split(":");
				holder.date.setText(day[0]+" "+day[1]+" "+day[2]);
				holder.time.setText("เวลา "+time[0]+":"+time[1]+" น.");
				holder.like.setText(dataLikes);
				System.out.println(dataLikes);
				holder.isLike = dataIsLike;
				holder.view = dataView;
				holder.hasVideo = dataHasVideo;
				// "0" means there is no media and hides the image. Otherwise the has_video flag
				// chooses between a video thumbnail and loading dataMedia itself as an image.
				if (dataMedia.equals("0")) {
					holder.media.setVisibility(View.GONE);
					ImageView.resolveSize(0, 0);
				}else if(dataHasVideo.equals("true")){
					String[] check = dataMedia.split("/");
					if (check[2].equals("www.youtube.com") || check[2].equals("m.youtube.com")) {
						String[] temp = dataMedia.split("=");
						try{
							System.out.println(temp[1]);
							ImageTask.show(holder.media, "http://img.youtube.com/vi/"+temp[1]+"/0.jpg", R.drawable.youtube_error, images);
						}catch(Exception e){
							// Used when the id cannot be extracted or the thumbnail call throws.
							holder.media.setImageResource(R.drawable.youtube_error);
							System.out.println("FaqContentActivity Adapter holder Content :"+e.toString());	
						}
						// Tapping opens the full media value in WebViewActivity together with the
						// usual three extras.
						holder.media.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(FaqContentActivity.this,WebViewActivity.class);
								i.putExtra("access_token", access_token);
								i.putExtra("can_post", can_post);
								i.putExtra("is_facebook_login", is_facebook_login);
								i.putExtra("url", dataMedia);
								startActivity(i);
							}
						});
					}else{
						// Video links on other hosts pass dataMedia straight to ImageTask.show,
						// and a tap opens them the same way.
						try{
							ImageTask.show(holder.media, dataMedia, 0, images);
						}catch(Exception e){
							holder.media.setVisibility(View.VISIBLE);
							ImageView.resolveSize(0, 0);
							System.out.println("FaqContentActivity Adapter holder Content :"+e.toString());	
						}
						holder.media.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent i = new Intent(FaqContentActivity.this,WebViewActivity.class);
								i.putExtra("access_token", access_token);
								i.putExtra("can_post", can_post);
								i.putExtra("is_facebook_login", is_facebook_login);
								i.putExtra("url", dataMedia);
								startActivity(i);
							}
						});
					}
				}else{
					// Media that is neither "0" nor flagged as video is hidden as well.
					holder.media.setVisibility(View.GONE);
					ImageView.resolveSize(0, 0);
				}
				
				holder.facebookImage.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try{
							// The second argument allows a login screen. The callback shares only
							// once the session is open, and onActivityResult forwards the login
							// result so this callback can fire.
							Session.openActiveSession(FaqContentActivity.this, true, new Session.StatusCallback() {
								@Override
								public void call(Session session, SessionState state, Exception exception) {
									if (session.isOpened()) {
										share();
									}
								}
							});
						}catch(Exception e){
							System.out.println("Catch FaqContentActivity facebook share: "+e.toString());
							Toast.makeText(FaqContentActivity.this, "กรุณาลงชื่อเข้าใช้ด้วย facebook", Toast.LENGTH_LONG).show();
						}
					}
				});
				// Only the liked icon is applied here; the unliked icon is not reapplied when a
				// view is rebound.
				if (dataIsLike.equals("true")) {
					holder.heartImage.setBackgroundResource(R.drawable.article_content_heart_activate_icon);
				}
				// Captured as final so the click handler edits this row's counter even after
				// holder has been reassigned.
				final TextView txtNumLike = (TextView)view.findViewById(R.id.ItemArticleContentHeartNumber);
				holder.heartImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (access_token == null) {
							Toast.makeText(FaqContentActivity.this, "คุณยังไม่ได้ลงชื่อเข้าใช้", Toast.LENGTH_LONG).show();
						}else{
							// The flag blocks a second toggle until LikeConsult finishes, and the
							// screen changes immediately rather than waiting for the reply. For a
							// liked topic showing 12, a tap sends the request, sets dataIsLike to
							// "false", swaps in the plain heart and shows 11.
							if (can_press_like) {
								can_press_like = false;
								dialogVote = ProgressDialog.show(FaqContentActivity.this, "", "Please wait...", true);
								try{
									if (dataIsLike.equals("true")) {
										LikeConsult(access_token,dataIds);
										dataIsLike = "false";
										// v is the heart button itself, and View.findViewById
										// checks the view's own id first, so this returns that
										// same button.
										ImageView heartImage = (ImageView)v.findViewById(R.id.ItemArticleContentHeart);
										heartImage.setBackgroundResource(R.drawable.article_content_heart_icon);
										// A non-numeric count throws into the catch after the
										// request has already been sent.
										int n = Integer.parseInt(txtNumLike.getText().toString());
										txtNumLike.setText(String.valueOf(n - 1));
									}else{
										LikeConsult(access_token,dataIds);
										dataIsLike = "true";
										ImageView heartImage = (ImageView)v.findViewById(R.id.ItemArticleContentHeart);
										heartImage.setBackgroundResource(R.drawable.article_content_heart_activate_icon);
										int n = Integer.parseInt(txtNumLike.getText().toString());
										txtNumLike.setText(String.valueOf(n + 1));
									}
								}catch(Exception e){
									System.out.println("Catch In FaqContent haeartImageButton :"+e.toString());	
								}
							}else {
								Toast.makeText(FaqContentActivity.this, "กรุณารอสักครู่", Toast.LENGTH_LONG).show();
							}
						}
					}
				});
				
			}else{
				holder.commentId = dataCommentIds.get(position-1);
				holder.commentDetail.setText(dataCommentDetails.get(position-1));
				holder.authorCommentName.setText(dataAuthorCommentNames.get(position-1));
				ImageTask.show(holder.commentProfileImage, dataProfileCommentImage.get(position-1), 0, images);
				holder.commentEmail = dataCommentEmail.get(position-1);
				holder.commentFacebook = dataCommentFacebook.get(position-1);
				holder.commentPhone = dataCommentPhone.get(position-1);
				holder.commentScore.setText(dataCommentScore.get(position-1));
				String[] dateTime = usingDateFormatterWithTimeZone(Long.parseLong(dataCommentDate.get(position-1))*1000).split(" ");
				String[] day = dateTime[0].split("/");
				String[] time = dateTime[1].split(":");
				holder.commentDate.setText(day[0]+" "+day[1]+" "+day[2]);
				holder.commentTime.setText("เวลา "+time[0]+":"+time[1]+" น.");
				final TextView txtVote = (TextView)view.findViewById(R.id.ItemFaqContentCommentVoteText);
				// Comment index for this row, captured for the two vote handlers.
				final int row = position - 1;
				holder.commentVoteUp.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (access_token == null) {
							Toast.makeText(FaqContentActivity.this, "คุณยังไม่ได้ลงชื่อเข้าใช้", Toast.LENGTH_LONG).show();
						} else {
							try {
								// The loop only acts when i equals row, so in effect it checks
								// that row is still within the current list size.
								for (int i = 0; i < dataCommentIds.size(); i++) {
									if (i == row) {
										// An up-vote is allowed from "yes" or "up". Trace with a
										// score of 5: an up-vote from "yes" sets "down" and shows
										// 6, a second up-vote only toasts, and a down-vote then
										// sets "up" and shows 5.
										if (dataPressVote[i].equals("yes") || dataPressVote[i].equals("up")) {
											dataPressVote[i] = "down"; 
											dialogVote = ProgressDialog.show(FaqContentActivity.this, "", "Please wait...", true);
											voteContent(access_token,dataCommentIds.get(i),"1");
											int n = Integer.parseInt(txtVote.getText().toString());
											// Only the displayed text changes. dataCommentScore is
											// not updated, so a rebind shows the server value
											// until the next load.
											txtVote.setText(String.valueOf(n + 1));
											return;
										}else{
											Toast.makeText(FaqContentActivity.this, "คุณเพิ่มคะแนนไปแล้ว", Toast.LENGTH_LONG).show();
										}
									}
								}
							} catch (Exception e) {
								System.out.println("catch FaqContent voteUp :"+e.toString());	
							}
						}
					}
				});
				holder.commentVoteDown.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (access_token == null) {
							Toast.makeText(FaqContentActivity.this, "คุณยังไม่ได้ลงชื่อเข้าใช้", Toast.LENGTH_LONG).show();
						} else {
							try {
								for (int i = 0; i < dataCommentIds.size(); i++) {
									if (i == row) {
										// Mirror of the up-vote: allowed from "yes" or "down", it
										// sets "up", sends "-1" and subtracts one from the
										// displayed score.
										if (dataPressVote[i].equals("yes") || dataPressVote[i].equals("down")) {
											dataPressVote[i] = "up";
											dialogVote = ProgressDialog.show(FaqContentActivity.this, "", "Please wait...", true);
											voteContent(access_token,dataCommentIds.get(i),"-1");
											int n = Integer.parseInt(txtVote.getText().toString());
											txtVote.setText(String.valueOf(n - 1));
											return;
										}else{
											Toast.makeText(FaqContentActivity.this, "คุณลดคะแนนแล้ว", Toast.LENGTH_LONG).show();
										}
									}
								}
							} catch (Exception e) {
								System.out.println("catch FaqContent voteDown :"+e.toString());	
							}
						}
					}
				});
			}
			return view;
		}
		
		/**
		 * Caches a row's widgets for the layout recorded in type. Header rows fill the
		 * content-part widgets and comment rows fill the comment-part widgets, while the string
		 * fields copy data values for the row.
		 */
		private class Holder{
			//********** Content Part **********
			public int type;
			public TextView title,detail,authorName,date,like,time;
			public ImageView profileImage,media;
			public String id,pid;
			public ImageButton facebookImage,heartImage;
			//******************************************
			
			//**********comment part ******************
			public TextView commentDetail,authorCommentName,commentScore,commentDate,commentTime;
			public ImageView commentProfileImage;
			public String commentId,commentEmail,commentFacebook,commentPhone;
			public ImageButton commentVoteUp,commentVoteDown;
			//*****************************************
			
			public String email;
			public String facebook;
			public String phone;
			public String isLike;
			public String view;
			public String hasVideo;
		}
	}
	// Maps a two-digit month number to its abbreviated Thai month name
	private String convertMonth(String month){
		// Input other than "01" through "12" returns null, and that includes single-digit months
		// such as "1".
		String monthConvert;
		if (month.equals("01")) {
			monthConvert = "ม.ค.";
		}else if (month.equals("02")) {
			monthConvert = "ก.พ.";
		}else if (month.equals("03")) {
			monthConvert = "มี.ค.";
		}else if (month.equals("04")) {
			monthConvert = "เม.ย.";
		}else if (month.equals("05")) {
			monthConvert = "พ.ค.";
		}else if (month.equals("06")) {
			monthConvert = "มิ.ย.";
		}else if (month.equals("07")) {
			monthConvert = "ก.ค.";
		}else if (month.equals("08")) {
			monthConvert = "ส.ค.";
		}else if (month.equals("09")) {
			monthConvert = "ก.ย.";
		}else if (month.equals("10")) {
			monthConvert = "ต.ค.";
		}else if (month.equals("11")) {
			monthConvert = "พ.ย.";
		}else if (month.equals("12")) {
			monthConvert = "ธ.ค.";
		}else{
			monthConvert = null;
		}
		return monthConvert;
	}
	/**
	 * Formats epoch milliseconds as "dd/MMM/yyyy HH:mm:ss z" in GMT+7, since setCalendar makes the
	 * formatter use that calendar's zone, and the month text follows the default locale. Callers
	 * split the result on spaces, slashes and colons, so the pattern and those splits must change
	 * together.
	 */
	@SuppressLint("SimpleDateFormat")
    private String usingDateFormatterWithTimeZone(long input) {
      Date date = new Date(input);
      Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT+7"));        
      SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss z");   
      sdf.setCalendar(cal);
      cal.setTime(date);        
      return sdf.format(date);
    }
	/**
	 * Opens a Facebook feed dialog whose only parameter is a link to this topic's page, built from
	 * dataIds, using the active session that the share button opened.
	 */
	private void share(){
		String url = "http://www.service-host.example/consult/view/"+dataIds;
		Bundle params = new Bundle();
        params.putString("link", url);
		WebDialog feedDialog = 
		        new WebDialog.FeedDialogBuilder(FaqContentActivity.this,
		            Session.getActiveSession(),
		            params)
		        .build();
		    feedDialog.show();
	}
	/**
	 * On the positive button it moves the whole task to the background rather than finishing; any
	 * other button does nothing.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    switch (which){
		    case DialogInterface.BUTTON_POSITIVE:
		    	moveTaskToBack(true);
		        break;
		    }
		}
	};
	/**
	 * Passes activity results on to the active Facebook session, so a login started by the share
	 * button can complete and reach its status callback.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
	    if (session != null) {
	        session.onActivityResult(this, requestCode, resultCode, data);
	    }
	}

}
