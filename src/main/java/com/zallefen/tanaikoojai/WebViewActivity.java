/*
 * Shows one web page inside the app, taking the address from the url extra. setWebView wires a
 * back button that closes the screen, then enables JavaScript and wide-viewport overview mode. It
 * loads the address here, passes YouTube addresses to an outside viewer through ACTION_VIEW, or
 * shows a toast when the address is missing or its host can't be found.
 */
package com.zallefen.tanaikoojai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Toast;

public class WebViewActivity extends Activity {
	private WebView myWeb;
	private String access_token,is_facebook_login,url,yt,can_post;
	private ImageButton back;
	@SuppressLint("NewApi") protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view);
		  if (Build.VERSION.SDK_INT > 9) {
			      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			   StrictMode.setThreadPolicy(policy);
			  }
          is_facebook_login=getIntent().getStringExtra("is_facebook_login");
          access_token=getIntent().getStringExtra("access_token");
          url=getIntent().getStringExtra("url");
          can_post=getIntent().getStringExtra("can_post");
          yt=getIntent().getStringExtra("is_youtube");
          setWebView();
	}
	
	private void setWebView() {
		myWeb=(WebView) findViewById(R.id.WebViewWebView);
		back=(ImageButton)findViewById(R.id.WebViewBack);
		back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				yt=null;
				finish();
				
			}
			
		});
		myWeb.getSettings().setJavaScriptEnabled(true);
		myWeb.getSettings().setLoadWithOverviewMode(true);
		myWeb.getSettings().setUseWideViewPort(true);
		// With a null or empty url, nothing is loaded and only the toast appears.
		if(url==null||url.equals("")){
			Toast toast=Toast.makeText(this, "ไม่สามารถเปิดเว็บไซต์ได้", 2);
			toast.show();
		}else{
			// YouTube links go to an external viewer, everything else loads here
			String[] check=url.split("/");
			try{
				if(check[2].equals("www.youtube.com")||check[2].equals("m.youtube.com")){
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}else{
					myWeb.loadUrl(url);
					Toast toast=Toast.makeText(this, "double tab for zoom in/zoom out", Toast.LENGTH_LONG);
					toast.show();
				}
				
			}catch(Exception e){
				Toast toast=Toast.makeText(this, "ไม่สามารถเปิดเว็บไซต์ได้", 2);
				toast.show();
			}
			
		}
	
		
	}

}
