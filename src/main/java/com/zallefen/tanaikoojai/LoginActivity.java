/*
 * Login screen that also acts as a menu to other screens, passing the session along. When the
 * launching intent already holds an access token, it starts LogoutActivity. When it holds both a
 * username and a password, it logs in at once without a tap. A background task posts the
 * credentials as a URL-encoded form and returns the response body. onPostExecute treats a JSON
 * reply with a "result" key as failure; otherwise it stores access_token and can_post in fields,
 * marks the session as not a Facebook login and opens MainActivity. The menu buttons forward the
 * three session fields held at the moment of the tap, so after a successful login they carry the
 * new token.
 */
package com.zallefen.tanaikoojai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private ImageButton Call, Consult, SearchLawyer, HotNews, back;
	private Button login_btn;
	private EditText username_txt, password_txt;
	
	/**
	 * access_token, is_facebook_login and can_post start from the intent and are overwritten after
	 * a successful login; username and password hold only the intent's values for the automatic
	 * login.
	 */
	private String username, password, access_token, is_facebook_login, can_post;
	private JSONObject json;
	/**
	 * Shared by the automatic login and the button login; each new login replaces the reference.
	 */
	private ProgressDialog dialog;
	
	@SuppressLint("NewApi")
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.activity_login);
	    
	    // check already log in
		Intent myIntent = getIntent(); // gets the previously created intent
		access_token = myIntent.getStringExtra("access_token");
		is_facebook_login = myIntent.getStringExtra("is_facebook_login");
		can_post = myIntent.getStringExtra("can_post");
		
		// Starting LogoutActivity does not finish this one, so the rest of onCreate still runs and
		// may also start an automatic login.
		if(access_token != null) {
			Toast.makeText(LoginActivity.this, "คุณลงชื่อเข้าใช้อยู่แล้ว", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(LoginActivity.this, LogoutActivity.class);
			intent.putExtra("is_facebook_login", is_facebook_login);
			intent.putExtra("can_post", can_post);
			intent.putExtra("access_token", access_token);
			startActivity(intent);
		}
		
		username = myIntent.getStringExtra("username");
		password = myIntent.getStringExtra("password");
		
		// The returned boolean is ignored; when offline the activity closes itself after its
		// delay.
		checkInternetConnection();
		set_listener();
		
	   // allow network calls on the main thread
       if (Build.VERSION.SDK_INT > 9) {
           StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
           StrictMode.setThreadPolicy(policy);
       }
       
		// Automatic login needs both extras; the dialog is shown first so the task's onPostExecute
		// can dismiss it.
		if(username != null && password != null){
			dialog = ProgressDialog.show(this, "", "Logging in. Please wait...", true);
			connectWithHttpPost(username, password);
		}
		
	}
	
	private boolean checkInternetConnection() {
		// Check for internet connection
		ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() == null || !conMgr.getActiveNetworkInfo().isAvailable() || !conMgr.getActiveNetworkInfo().isConnected()) {
			Toast toast = Toast.makeText(this, "เชื่อมต่ออินเตอร์เน็ตไม่ได้", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent networkSettings = new Intent(Intent.ACTION_MAIN);
			networkSettings.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
			try { startActivity(networkSettings); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
			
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
	
	private void set_listener(){
		
		username_txt = (EditText)findViewById(R.id.LoginUsername);
		password_txt = (EditText)findViewById(R.id.LoginPassword);
		login_btn = (Button)findViewById(R.id.LoginLoginButton);
		
		Call = (ImageButton)findViewById(R.id.LoginCall);
		Consult = (ImageButton)findViewById(R.id.LoginConsult);
		SearchLawyer = (ImageButton)findViewById(R.id.LoginSearchLawyer);
		HotNews = (ImageButton)findViewById(R.id.LoginHotNews);
		back = (ImageButton)findViewById(R.id.LoginBack);
		
		username_txt.setText("");
		password_txt.setText("");
		
		login_btn.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				String username = username_txt.getText().toString();
				String password = password_txt.getText().toString();
				// No field is checked locally, so empty credentials are still sent and the
				// server's reply decides the outcome.
				dialog = ProgressDialog.show(LoginActivity.this, "", "Logging in. Please wait...", true);	
		        connectWithHttpPost(username,password);
			}
		});
		
		// This button only logs to standard output.
		Call.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  
				System.out.println("Call");
			}  
        });  
		
		Consult.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  
				Intent intent = new Intent(LoginActivity.this, FaqActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("can_post", can_post);
				intent.putExtra("access_token", access_token);
				startActivity(intent);				
			}  
        });  
		
		SearchLawyer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("can_post", can_post);
				intent.putExtra("access_token", access_token);
				startActivity(intent);				
			}  
        });  
		
		HotNews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  
				Intent intent = new Intent(LoginActivity.this, ArticleActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("can_post", can_post);
				intent.putExtra("access_token", access_token);
				startActivity(intent);								
			}  
        });  
			
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
	    });
		
	}
	
	/**
	 * The positive button moves the whole task to the background; the negative button does
	 * nothing.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	        	moveTaskToBack(true);
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	            break;
	        }
	    }
	};
	
	
	
	private void connectWithHttpPost(String givenUsername, String givenPassword) {
		
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {			// String, void http get,String

			@Override
			protected String doInBackground(String... params) {
				// Parameters arrive in the order execute() passes them: username first, then
				// password.
				String paramUsername = params[0];
				String paramPassword = params[1];
				System.out.println("paramUsername is :" + paramUsername);
            	HttpClient httpClient = new DefaultHttpClient();
				try
				{
					HttpPost httpPost = new HttpPost("https://www.app-host.example/services/login");
					// Credentials go as form fields "user" and "pass", encoded in UTF-8.
					httpPost.setEntity(new UrlEncodedFormEntity(Arrays.<NameValuePair>asList(
							new BasicNameValuePair("user", paramUsername), new BasicNameValuePair("pass", paramPassword)), "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					System.out.println("httpResponse");
					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					while((bufferedStrChunk = bufferedReader.readLine()) != null)
					{
						stringBuilder.append(bufferedStrChunk);
					}
					System.out.println("Returning value of doInBackground");
					// Returning from inside try still runs the finally block, so the connection
					// manager is shut down on success too.
					return stringBuilder.toString();
				} 
				catch (ClientProtocolException cpe) 
				{
					System.out.println("Exception generates caz of httpResponse :" + cpe);
					cpe.printStackTrace();
					dialog.dismiss();
				}
				catch (IOException ioe) 
				{
					System.out.println("Second exception generates caz of httpResponse :" + ioe);
					ioe.printStackTrace();
					dialog.dismiss();
				}
				finally
				{
					httpClient.getConnectionManager().shutdown();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
                try {
                	// A null or non-JSON response fails here; the failure toast is shown and the
                	// early return skips the rest.
                	json = new JSONObject(result);
                } catch(Exception e){
                	dialog.dismiss();
                	Toast.makeText(LoginActivity.this, "ลงชื่อเข้าใช้ไม่สำเร็จ", Toast.LENGTH_LONG).show();
                    System.out.println("Catch LoginActivity :" + e.toString());
                    return;
                }
                try {
                	
                	// The key's presence alone means failure, whatever its value; the credential
                	// fields are cleared for a retry.
                	if(json.has("result")) {

            			Toast.makeText(LoginActivity.this, "ลงชื่อเข้าใช้ไม่สำเร็จ", Toast.LENGTH_LONG).show();
            			username_txt.setText("");
            			password_txt.setText("");  
            			
                	} else {                			
                        // A reply missing access_token or can_post makes getString throw, which
                        // ends in the JSONException branch with nothing started.
                        access_token = json.getString("access_token");
                        can_post = json.getString("can_post");
                        
                        
                        // Logins through this form are always recorded as non-Facebook.
                        is_facebook_login = "false";
                        
            			Toast.makeText(LoginActivity.this, "ลงชื่อเข้าใช้สำเร็จ", Toast.LENGTH_LONG).show();

        				Intent intent = new Intent(LoginActivity.this, MainActivity.class);  
        				intent.putExtra("is_facebook_login", is_facebook_login);
        				intent.putExtra("can_post", can_post);
        				intent.putExtra("access_token", access_token);
        				startActivity(intent); 
        				
                	}
                } catch(JSONException e) {
            		System.out.println("Catch LoginActivity json :" + e.toString());
        			Toast.makeText(LoginActivity.this, "ลงชื่อเข้าใช้ไม่สำเร็จ", Toast.LENGTH_LONG).show();
        			dialog.dismiss();
                } catch (Exception e) {
                	System.out.println("Catch LoginActivity :" + e.toString());
        			Toast.makeText(LoginActivity.this, "ลงชื่อเข้าใช้ไม่สำเร็จ", Toast.LENGTH_LONG).show();
        			dialog.dismiss();
    			}
  
                // Reached on every path except the early return above, so the dialog is closed
                // after both success and failure.
                dialog.dismiss();
			}
        }
        
        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        httpGetAsyncTask.execute(givenUsername, givenPassword);
	}
	
}
