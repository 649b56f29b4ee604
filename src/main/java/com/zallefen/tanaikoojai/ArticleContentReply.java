/*
 * Lets a signed-in user post a comment on an article. onCreate reads the token and article id from
 * the launching Intent, checks connectivity and wires the back and send buttons. Send rejects
 * empty text, otherwise starts a background multipart POST and shows a progress dialog.
 * onPostExecute parses the JSON reply, dismisses that dialog, and on a result of "OK" closes the
 * screen; every other outcome shows a failure toast and keeps the screen open. The fields json,
 * entity and dialog are shared between the UI thread and the background task.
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

/**
 * Screen backed by R.layout.activity_answer; its state lives in the fields below and is filled in
 * onCreate before any listener can fire.
 */
@SuppressLint("NewApi")
public class ArticleContentReply extends Activity {
	// Activity Object
    private ImageButton back;
	private ImageButton send;
	private EditText txtDetail;
	// Global Toast Object
    private Toast toastA = null;
    // Global Object
    private MultipartEntity entity;
    private ProgressDialog dialog;
    /**
     * Holds the parsed server reply; assigned only in onPostExecute.
     */
    private JSONObject json;
    // Variable
    private String access_token;
	/**
	 * Article id from the launching Intent, sent as the "aid" form part of the POST.
	 */
	private String aid;
	private String is_facebook_login;
	private String can_post;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the title bar in the activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_answer);
		
		access_token = getIntent().getStringExtra("access_token");
		aid = getIntent().getStringExtra("aid");
		is_facebook_login = getIntent().getStringExtra("is_facebook_login");
		can_post = getIntent().getStringExtra("can_post");
		
        // On API levels above 9 this installs a thread policy that permits all operations, so
        // StrictMode does not flag disk or network calls on this thread.
        if (Build.VERSION.SDK_INT > 9) {
        	  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	  StrictMode.setThreadPolicy(policy);
        	}
		
        // The returned flag is ignored, so listeners are wired even when offline; in that case the
        // activity finishes itself about five seconds later.
        checkInternetConnection();
		set_listener();
	}
	
	/**
	 * Returns false when there is no active network, or it is not available or not connected. In
	 * that case it shows a toast, tries to open the Wi-Fi settings screen and schedules finish();
	 * otherwise it returns true.
	 */
	private boolean checkInternetConnection() {
		// check internet
        final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( conMgr.getActiveNetworkInfo() == null || !conMgr.getActiveNetworkInfo().isAvailable() || !conMgr.getActiveNetworkInfo().isConnected()) {
       	 // Set notify
           Toast toast = Toast.makeText(this, "เชื่อมต่ออินเตอร์เน็ตไม่ได้", Toast.LENGTH_LONG);
           toast.setGravity(Gravity.CENTER, 0, 0);
           toast.show();
        	// bring to wireless settings page
	      	final Intent intent = new Intent(Intent.ACTION_MAIN);
	      	intent.setClassName("com.android.settings","com.android.settings.wifi.WifiSettings");
	      	// Devices without that settings activity throw ActivityNotFoundException, which is
	      	// printed so the method can still return.
	      	try { ArticleContentReply.this.startActivity(intent); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
	      	// Close this activity
	      	new Thread(new Runnable(){
		  			public void run(){
		  			      try {
		  			    	  Thread.sleep(5000);
		  			    	  ArticleContentReply.this.finish();
		  			      } catch (InterruptedException e) {
		  			    	  e.printStackTrace();
		  			      }
		  			}
		  	}).start();
	      	// Set Result
			return false;
        }
        
        return true;
	}
	
	@Override
    protected void onPause() {
		// Cancels a pending validation toast so it does not stay on screen after the user leaves.
		if(toastA != null)
			toastA.cancel();
    	
    	super.onPause();
    }
	
	/**
	 * Must run after setContentView, because findViewById looks up views in the inflated layout;
	 * the text field starts empty.
	 */
	private void set_listener() {
		
		// Initial Activity Object
		back = (ImageButton) findViewById(R.id.AnswerBack);
		send = (ImageButton) findViewById(R.id.AnswerAnswer);
		txtDetail = (EditText)findViewById(R.id.AnswerDetail);
		txtDetail.setText("");
		
		// Set Listener
		back.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					ArticleContentReply.this.finish();
				}
			});
		
		send.setOnClickListener(
			new View.OnClickListener() {
				public void onClick(View v) {
					// Empty input only shows a toast. Any earlier toast is cancelled first, so
					// repeated taps replace the message instead of queueing copies.
					if(txtDetail.length() == 0) {
						if(toastA != null)
							toastA.cancel();
						
						toastA = Toast.makeText(ArticleContentReply.this, "กรุณาใส่ความเห็น", Toast.LENGTH_LONG);
						toastA.show();
					} else {
						send_comment();
					}
				}
			});
	}
 
	/**
	 * The dialog is stored in a field because the task's onPostExecute dismisses it on every
	 * outcome.
	 */
	private void send_comment() {
		// Upload some data
		uploadData(access_token, txtDetail.getText().toString());
		dialog = ProgressDialog.show(ArticleContentReply.this, "", "Posting. Please wait...", true);
	}
	 
	private void uploadData(String access_token, String msg) {
		// doInBackground expects params[0] as the access token and params[1] as the comment text,
		// in the order passed to execute.
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
		    protected String doInBackground(String... params) {
		    	String access_token = params[0];
		    	String outPut = null;
		    	HttpClient httpClient = new DefaultHttpClient();
		    	try {
		            Charset chars = Charset.forName("UTF-8");
		            // The token is URL-encoded into the query string; aid and msg travel in the
		            // multipart body.
		            HttpPost httpPost = new HttpPost("https://www.api.example/services/new_article_comment?access_token="+Uri.encode(access_token));
		            // Create Entity
		            entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		            entity.addPart("aid", new StringBody(aid));
					// The message part names UTF-8 explicitly so non-ASCII comment text keeps its
					// characters.
					entity.addPart("msg", new StringBody(params[1], chars));
					// Add entity
		            httpPost.setEntity(entity);
		            // Send Request
		            HttpResponse httpResponse = httpClient.execute(httpPost);
		            InputStream inputStream = httpResponse.getEntity().getContent();
		            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		            StringBuilder stringBuilder = new StringBuilder();
		            String bufferedStrChunk = null;
		            // readLine strips line breaks, so a reply spread over lines such as
		            // {"result":"OK"} is joined into one string; JSON parsing still works on it.
		            while((bufferedStrChunk = bufferedReader.readLine()) != null){
		                stringBuilder.append(bufferedStrChunk);
		            }
		            // Output
		            outPut = stringBuilder.toString();
		    	} catch (Exception e) {
		    		System.out.println("Catch ArticleContentReply :" + e.toString());
		    	} finally {
		    		// Runs on both success and failure, releasing the client's connections.
		    		httpClient.getConnectionManager().shutdown();
		    	}
		        return outPut;   
		    }
		 
		    /**
		     * Runs on the UI thread, so it can show toasts, dismiss the dialog and finish the
		     * activity.
		     */
		    protected void onPostExecute(String result) {
		       super.onPostExecute(result);
		       System.out.println("ArticleContentReply :" + result);
		       
		       // Set Json
		       try {
		    	   // A null or non-JSON reply throws here and is reported as a failed post.
		    	   json = new JSONObject(result);
		       }catch (Exception e) {
		    	   System.out.println("ArticleNewTopicActivity json :" + e.toString());
		    	   Toast.makeText(ArticleContentReply.this, "แสดงความเห็นไม่สำเร็จ", Toast.LENGTH_LONG).show();
				   dialog.dismiss();
				   return;
		       }
		       // Read Data from JSON
				try {
					// Success requires the exact string "OK". A missing "result" key throws
					// JSONException and takes the failure path.
					if(json.getString("result").equals("OK")) {
						dialog.dismiss();
						Toast.makeText(ArticleContentReply.this, "แสดงความเห็นเรียบร้อย", Toast.LENGTH_LONG).show();
						ArticleContentReply.this.finish();
					} else {
						Toast.makeText(ArticleContentReply.this, "แสดงความเห็นไม่สำเร็จ", Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				} catch (JSONException e) {
					System.out.println("Catch ArticleContentReply" + e.toString());
					Toast.makeText(ArticleContentReply.this, "แสดงความเห็นไม่สำเร็จ", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				} catch (Exception e) {
					System.out.println("Catch ArticleContentReply" + e.toString());
					Toast.makeText(ArticleContentReply.this, "แสดงความเห็นไม่สำเร็จ", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
				dialog.dismiss();
		    }
		}
		
		// The token and message are handed to doInBackground as params[0] and params[1].
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
	    // Parameter 
		httpGetAsyncTask.execute(access_token, msg);
	}
}
