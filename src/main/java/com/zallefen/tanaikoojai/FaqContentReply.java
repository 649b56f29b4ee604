/*
 * Posts a user's reply to a discussion topic and closes the screen once the server accepts it. The
 * launching intent supplies the access token, the topic id (tid) and two session flags. onCreate
 * checks connectivity and wires the back and send buttons. Send rejects empty text; otherwise it
 * starts a background task that sends tid and the message as a multipart POST and reads the
 * response body. The task's onPostExecute parses that body as JSON, and a "result" of "OK"
 * finishes the activity; every other outcome shows a failure toast and leaves the text in place.
 */
package com.zallefen.tanaikoojai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FaqContentReply extends Activity{

	private ImageButton back, send;
	private MultipartEntity entity;
	private EditText txtDetail;
	private Toast toastA = null;
	
	/**
	 * Session values copied from the launching intent; any of them is null when the caller did not
	 * put that extra.
	 */
	private String access_token, tid, is_facebook_login, can_post;
	private JSONObject json;
	private ProgressDialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	 
		setContentView(R.layout.activity_answer);
		
		Intent myIntent = getIntent(); // gets the previously created intent
		access_token = myIntent.getStringExtra("access_token");
		tid = myIntent.getStringExtra("tid");
		is_facebook_login = myIntent.getStringExtra("is_facebook_login");
		can_post = myIntent.getStringExtra("can_post");
		
	   // allow network calls on the main thread
       if (Build.VERSION.SDK_INT > 9) {
           // permitAll lifts every StrictMode thread check for the main thread, including network
           // access on it.
           StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
           StrictMode.setThreadPolicy(policy);
       }

       // The boolean result is ignored, so the listeners are wired even when the device is offline
       // and the activity is about to close.
       checkInternetConnection();
       set_listener();
	}
	

	private boolean checkInternetConnection() {
		// Check for internet connection
		ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The null test comes first so the two later calls never run on a missing NetworkInfo.
		if (conMgr.getActiveNetworkInfo() == null || !conMgr.getActiveNetworkInfo().isAvailable() || !conMgr.getActiveNetworkInfo().isConnected()) {
			Toast toast = Toast.makeText(this, "เชื่อมต่ออินเตอร์เน็ตไม่ได้", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent networkSettings = new Intent(Intent.ACTION_MAIN);
			networkSettings.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
			try { startActivity(networkSettings); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
			
			// Waits 5000 ms on a separate thread before closing, so the toast and the Wi-Fi
			// settings screen appear first; an interrupt skips finish() and the activity stays
			// open.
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
			
			return false;
		} else
			return true;
	}


	@Override
	protected void onPause() {
		// Cancels any pending "enter a comment" toast so it does not linger over the next screen.
		if (toastA != null)
			toastA.cancel();
		super.onPause();
	}

	
	private void set_listener(){
		
		
		back = (ImageButton)findViewById(R.id.AnswerBack);
		send = (ImageButton)findViewById(R.id.AnswerAnswer);
		txtDetail = (EditText)findViewById(R.id.AnswerDetail);
		
		txtDetail.setText("");
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
	    });
		
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A message with zero characters never reaches the server; one made only of spaces
				// still counts as non-empty and is sent.
				if (txtDetail.length() == 0) {
					// Cancels the previous toast so repeated taps replace the warning instead of
					// queuing more copies.
					if (toastA != null)
						toastA.cancel();
					toastA = Toast.makeText(FaqContentReply.this, "กรุณาใส่ความเห็น", Toast.LENGTH_LONG);
					toastA.show();
				} else {
					send_comment();			
				}
			}
	    });
		
	}

	
	
	private void send_comment(){
		// The task starts before the dialog is assigned, but onPostExecute runs on this same main
		// thread after the click handler returns, so dialog is already set when it is read.
		uploadData(access_token, txtDetail.getText().toString());
		dialog = ProgressDialog.show(this, "", "Posting. Please wait...", true);	
	}
	
	
	
	private void uploadData(String access_token, String msg) {
		
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {			// String, void http get,String

			@Override
			protected String doInBackground(String... params) {
				String outPut = null;	
				String access_token = params[0];
  
                HttpClient httpClient = new DefaultHttpClient();
                try {

                	Charset chars = Charset.forName("UTF-8");
                	
                	// Only the token goes in the query string, percent-encoded by Uri.encode; tid
                	// and the message travel in the request body.
                	HttpPost httpPost = new HttpPost("https://www.app-host.example/services/new_topic_comment?access_token="+Uri.encode(access_token));
    				
    				// A fresh entity is built on every send and stored in the field, replacing the
    				// one from any earlier attempt.
    				entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    				entity.addPart("tid", new StringBody(tid));
    				// The message is encoded explicitly as UTF-8 so non-ASCII text survives; tid
    				// uses StringBody's default charset.
    				entity.addPart("msg", new StringBody(params[1], chars));					
    				
                	httpPost.setEntity(entity);
    				HttpResponse httpResponse = httpClient.execute(httpPost);
    				
    				InputStream inputStream = httpResponse.getEntity().getContent();
            		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            		BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            		StringBuilder stringBuilder = new StringBuilder();
            		
            		String bufferedStrChunk = null;
            		
            		// readLine drops line breaks, so a multi-line JSON body is joined into one
            		// string, which JSONObject still parses.
            		while((bufferedStrChunk = bufferedReader.readLine()) != null){
            			stringBuilder.append(bufferedStrChunk);
            		}
            		
            		outPut =  stringBuilder.toString();
                	
                } catch (Exception e){ 
                	// Any failure leaves outPut null, and onPostExecute then reports it through
                	// its first catch.
                	System.out.println("Catch FaqContentReply :" + e.toString());
                } finally {
                	httpClient.getConnectionManager().shutdown();
                }
				return outPut;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				System.out.println("FaqContentReply :" + result);
				
                try {
                	// A null or non-JSON result fails here, and the early return skips the status
                	// check.
                	json = new JSONObject(result);
                 } catch(Exception e){
           			System.out.println("FaqNewTopicActivity json :" + e.toString());
        			Toast.makeText(FaqContentReply.this, "แสดงความเห็นไม่สำเร็จ", Toast.LENGTH_LONG).show();
        			dialog.dismiss();
        			return;
                }
                try {
                	
                	// Only the exact string "OK" counts as success; a missing "result" key throws
                	// and is reported as a failure.
                	if(json.getString("result").equals("OK")){
                		dialog.dismiss();
                		Toast.makeText(FaqContentReply.this, "แสดงความเห็นเรียบร้อย", Toast.LENGTH_LONG).show();
                		finish();
                	} else {
                		Toast.makeText(FaqContentReply.this, "แสดงความเห็นไม่สำเร็จ", Toast.LENGTH_LONG).show();
                		dialog.dismiss();
                	}
                } catch(JSONException e) {
           			System.out.println("Catch FaqContentReply" + e.toString());
        			Toast.makeText(FaqContentReply.this, "แสดงความเห็นไม่สำเร็จ", Toast.LENGTH_LONG).show();
        			dialog.dismiss();
                } catch (Exception e){
           			System.out.println("Catch FaqContentReply" + e.toString());
        			Toast.makeText(FaqContentReply.this, "แสดงความเห็นไม่สำเร็จ", Toast.LENGTH_LONG).show();
        			dialog.dismiss();
                }
                dialog.dismiss();
  			}
        }
        
        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        httpGetAsyncTask.execute(access_token, msg);
	}
	
	
}
