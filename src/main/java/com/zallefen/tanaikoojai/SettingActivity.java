/*
 * Shows a settings screen with a bar of four image buttons and a list of menu rows, most of which
 * open other screens or outside apps. The caller's access_token, is_facebook_login and can_post
 * extras are read once in onCreate and passed on with most outgoing intents, so sign-in state
 * travels from screen to screen. Tapping the row whose text matches the first label opens a
 * context menu. Its choices send the user to login, logout, register or profile screens, depending
 * on whether a token is present and whether it came from Facebook. A connectivity check runs
 * first; when the device is offline, the screen closes after five seconds.
 */
package com.zallefen.tanaikoojai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SettingActivity extends Activity {
	private ListView lstMenu;
	private ArrayList<String> dataMenu;
	private ImageButton btnCall,btnConsult,btnSearchLawyer,btnHotNews;
	/**
	 * Sign-in token from the launching intent. It is null when the extra is absent, and the
	 * context-menu handler treats that as signed out.
	 */
	private String access_token;
	/**
	 * String flag compared against "true" to choose FacebookLoginActivity over LogoutActivity or
	 * EditPersonalActivity.
	 */
	private String is_facebook_login;
	/**
	 * Only forwarded to other screens; nothing in this class reads its value.
	 */
	private String can_post;
	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);
        access_token=getIntent().getStringExtra("access_token");
        is_facebook_login=getIntent().getStringExtra("is_facebook_login");
        can_post=getIntent().getStringExtra("can_post");
       
         // From API 10 on, permits all operations on the main thread, network access included.
         if (Build.VERSION.SDK_INT > 9) {
			      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			   StrictMode.setThreadPolicy(policy);
			  }
         // Runs before the views are wired. When offline it only schedules finish(), so the list
         // below is still built and shown until the screen closes.
         checkInternetConnection();
         set_listener();
         set_dataArray();
         // set_listener assigns lstMenu, so it must run before setAdapter. set_dataArray fills
         // dataMenu, which the adapter's getCount and getView read.
         lstMenu.setAdapter(new SettingAdapter());
        
	}
	/**
	 * The device counts as offline when there is no active network, or that network is not
	 * available or not connected. Returns false in that case and true otherwise.
	 */
	private boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr.getActiveNetworkInfo() == null||!conMgr.getActiveNetworkInfo().isAvailable()||!conMgr.getActiveNetworkInfo().isConnected()) {
			Toast toast=Toast.makeText(this,"เชื่อมต่ออินเตอร์เน็ตไม่ได้", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent intent = new Intent(Intent.ACTION_MAIN);
		    // Targets the Wi-Fi settings screen by explicit package and class. Where that class is
		    // missing, the ActivityNotFoundException is caught and printed, and the screen still
		    // closes below.
		    intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
		    try { startActivity(intent); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
			// Close this screen a few seconds after opening the Wi-Fi settings
			Thread thread = new Thread(new Runnable() {
				   public void run() {
				    try {
				     // Waits 5000 ms, then calls finish() from this background thread rather than
				     // the UI thread.
				     Thread.sleep(5000);
				     finish();
				    } catch (InterruptedException e) {
				     e.printStackTrace();
				    }
				   }
				  });
				  thread.start();
			return false;
			}
		return true;

	}

	/**
	 * Binds the four bar buttons and the list. It registers the list for a context menu so that
	 * openContextMenu can show the account choices over it.
	 */
	private void set_listener() {
		btnCall=(ImageButton) findViewById(R.id.SettingCall);
		btnConsult=(ImageButton) findViewById(R.id.SettingConsult);
		btnSearchLawyer=(ImageButton) findViewById(R.id.SettingSearchLawyer);
		btnHotNews=(ImageButton) findViewById(R.id.SettingHotNews);
		lstMenu=(ListView) findViewById(R.id.SettingListMenu);
		registerForContextMenu(lstMenu);
		btnCall.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials the fixed number directly instead of opening the dialer, and
				// it needs the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				 callIntent.setData(Uri.parse("tel:0123456789"));
				 startActivity(callIntent);
			}
			
		});
		// This button and the next two differ only in their target screen; each forwards the same
		// three sign-in extras.
		btnConsult.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,FaqActivity.class);
				 intent.putExtra("is_facebook_login", is_facebook_login);
				 intent.putExtra("access_token", access_token);
				 intent.putExtra("can_post", can_post);
				 startActivity(intent);
				
			}
			
		});
		btnSearchLawyer.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,MainActivity.class);
				 intent.putExtra("is_facebook_login", is_facebook_login);
				 intent.putExtra("access_token", access_token);
				 intent.putExtra("can_post", can_post);
				 startActivity(intent);
				 
			}
			
		});
		btnHotNews.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,ArticleActivity.class);
				 intent.putExtra("is_facebook_login", is_facebook_login);
				 intent.putExtra("access_token", access_token);
				 intent.putExtra("can_post", can_post);
				 startActivity(intent);
				
			}
			
		});
		 lstMenu.setOnItemClickListener(new OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Picks the action from the tapped row's displayed text, not its position, so
					// these branches must match the labels in set_dataArray. The version row
					// matches no branch.
					TextView menu_name=(TextView)view.findViewById(R.id.ItemSettingTextMenu);
					 if(menu_name.getText().toString()=="ลงชื่อเข้าใช้"){
						 openContextMenu(view);
					 }else if(menu_name.getText().toString()=="Facebook ทนายคู่ใจ"){
						 // The three web rows all open WebViewActivity and differ only in the url
						 // extra.
						 Intent intent = new Intent(SettingActivity.this,WebViewActivity.class);
						 intent.putExtra("access_token", access_token);
						 intent.putExtra("can_post", can_post);
						 intent.putExtra("is_facebook_login", is_facebook_login);
						 intent.putExtra("url", "https://www.facebook.com/pages/examplepage/000000000000000?fref=ts");
						 startActivity(intent);

					 }else if(menu_name.getText().toString()=="ติดต่อทนายคู่ใจ"){
						 // Builds a mail intent with a fixed recipient and subject and an empty
						 // body. The chooser lists apps that handle message/rfc822 and lets the
						 // user pick one.
						 Intent email = new Intent(Intent.ACTION_SEND);
						    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mail.example"});
						    email.putExtra(Intent.EXTRA_SUBJECT, "ติดต่อทนาย");
						    email.putExtra(Intent.EXTRA_TEXT, "");
						    email.setType("message/rfc822");
						    startActivity(Intent.createChooser(email, "Choose an Email client :"));
					 }else if(menu_name.getText().toString()=="ข้อตกลงในการใช้งาน"){
						 Intent intent = new Intent(SettingActivity.this,WebViewActivity.class);
						 intent.putExtra("access_token", access_token);
						 intent.putExtra("can_post", can_post);
						 intent.putExtra("is_facebook_login", is_facebook_login);
						 intent.putExtra("url", "http://www.app.example/img/agree.html");						 
						 startActivity(intent);
					 }else if(menu_name.getText().toString()=="เยี่ยมชมเว็บไซต์ทนายคู่ใจ"){
						 Intent intent = new Intent(SettingActivity.this,WebViewActivity.class);
						 intent.putExtra("access_token", access_token);
						 intent.putExtra("can_post", can_post);
						 intent.putExtra("is_facebook_login", is_facebook_login);
						 intent.putExtra("url", "http://app.example/");
						 startActivity(intent);
					 }
					
				}
				
			});
	}
	/**
	 * Every item gets the same id, the list's view id, so onContextItemSelected can tell them
	 * apart only by title.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		 
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "ลงชื่อเข้าใช้");
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "เชื่อมต่อด้วย facebook");
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "สมัครสมาชิก");
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "แก้ไขข้อมูลส่วนตัว");
		menu.add(Menu.NONE, v.getId(), Menu.NONE, "ลงชื่อออกจากระบบ");

	}

	/**
	 * Compares the selected title with the five labels added in onCreateContextMenu. With no
	 * access_token the user is treated as signed out; with one, is_facebook_login equal to "true"
	 * leads to FacebookLoginActivity. Returns false for any other title, so default handling
	 * continues.
	 */
	public boolean onContextItemSelected(MenuItem item) {
	  
	 
	 // The first and last choices route the same way and, unlike the others, do not forward
	 // can_post.
	 if(item.getTitle()=="ลงชื่อเข้าใช้"){
		 if(access_token!=null){
			 	if(is_facebook_login.equals("true")){
			 		Intent logout = new Intent(SettingActivity.this,FacebookLoginActivity.class);
					 logout.putExtra("is_facebook_login", is_facebook_login);
					 logout.putExtra("access_token", access_token);
					 startActivity(logout);
			 	}else{
				 Intent logout = new Intent(SettingActivity.this,LogoutActivity.class);
				 logout.putExtra("is_facebook_login", is_facebook_login);
				 logout.putExtra("access_token", access_token);
				 startActivity(logout);

			 	}
			}else{
				 Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
				 intent.putExtra("is_facebook_login", is_facebook_login);
				 intent.putExtra("access_token", access_token);
				 startActivity(intent);
			 }
		
		 return true;
	 }else if(item.getTitle()=="เชื่อมต่อด้วย facebook"){
		 if(access_token!=null){
		 	if(is_facebook_login.equals("true")){
		 		Intent logout = new Intent(SettingActivity.this,FacebookLoginActivity.class);
				 logout.putExtra("is_facebook_login", is_facebook_login);
				 logout.putExtra("access_token", access_token);
				 logout.putExtra("can_post", can_post);
				 startActivity(logout);
		 	}else{
			 Intent logout = new Intent(SettingActivity.this,LogoutActivity.class);
			 logout.putExtra("is_facebook_login", is_facebook_login);
			 logout.putExtra("access_token", access_token);
			 logout.putExtra("can_post", can_post);
			 startActivity(logout);

		 	}
		 }else{
			 // When signed out, this choice starts the Facebook sign-in instead of LoginActivity.
			 Intent intent = new Intent(SettingActivity.this,FacebookLoginActivity.class);
			 intent.putExtra("is_facebook_login", is_facebook_login);
			 intent.putExtra("access_token", access_token);
			 intent.putExtra("can_post", can_post);
			 startActivity(intent);
		 }
		 return true;
		 }else if(item.getTitle()=="สมัครสมาชิก"){
				// Registration opens whatever the sign-in state.
				Intent intent = new Intent(SettingActivity.this,RegisterActivity.class);
				 intent.putExtra("is_facebook_login", is_facebook_login);
				 intent.putExtra("access_token", access_token);
				 intent.putExtra("can_post", can_post);
				 startActivity(intent);
					return true;
			}else if(item.getTitle()=="แก้ไขข้อมูลส่วนตัว"){
				// Editing needs a token; without one, only a toast is shown.
				if(access_token==null){
					Toast.makeText(SettingActivity.this, "คุณยังไม่ได้ลงชื่อเข้าใช้งาน", Toast.LENGTH_LONG).show();
				}else{
					if(is_facebook_login.equals("true")){
				 		Intent logout = new Intent(SettingActivity.this,FacebookLoginActivity.class);
						 logout.putExtra("is_facebook_login", is_facebook_login);
						 logout.putExtra("access_token", access_token);
						 logout.putExtra("can_post", can_post);
						 startActivity(logout);
				 	}else{
						Intent intent = new Intent(SettingActivity.this,EditPersonalActivity.class);
						 intent.putExtra("is_facebook_login", is_facebook_login);
						 intent.putExtra("access_token", access_token);
						 intent.putExtra("can_post", can_post);
						 startActivity(intent);
				 	}
				 }
				 return true;
			}else if(item.getTitle()=="ลงชื่อออกจากระบบ"){
				 if(access_token!=null){
					 	if(is_facebook_login.equals("true")){
					 		Intent logout = new Intent(SettingActivity.this,FacebookLoginActivity.class);
							 logout.putExtra("is_facebook_login", is_facebook_login);
							 logout.putExtra("access_token", access_token);
							 startActivity(logout);
					 	}else{
						 Intent logout = new Intent(SettingActivity.this,LogoutActivity.class);
						 logout.putExtra("is_facebook_login", is_facebook_login);
						 logout.putExtra("access_token", access_token);
						 startActivity(logout);

					 	}
					}else{
						 Intent intent = new Intent(SettingActivity.this,LoginActivity.class);
						 intent.putExtra("is_facebook_login", is_facebook_login);
						 intent.putExtra("access_token", access_token);
						 startActivity(intent);
					 }
					
					 return true;
				}else{
				 return false;
			 }
		 }
	/**
	 * Row labels in display order. The click listener matches on this exact text, so any label
	 * changed here must also change in the click branches.
	 */
	private void set_dataArray() {
		dataMenu = new ArrayList<String>();
		dataMenu.add("ลงชื่อเข้าใช้");
		dataMenu.add("Facebook ทนายคู่ใจ");
		dataMenu.add("ติดต่อทนายคู่ใจ");
		dataMenu.add("เยี่ยมชมเว็บไซต์ทนายคู่ใจ");
		dataMenu.add("ข้อตกลงในการใช้งาน");
		// The run of spaces is part of the displayed text, and no click branch handles this row.
		dataMenu.add("เวอร์ชั่น                          1.4");
	}

	/**
	 * Feeds dataMenu to the list, one row per label, through getCount and getView.
	 */
	private class SettingAdapter extends BaseAdapter {
		private Holder holder;
		@Override
		public int getCount() {
			return dataMenu.size();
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
			// A null view means a new row: it is inflated once and its TextView is cached in the
			// tag. Recycled rows reuse the cached TextView and only get new text.
			if (view == null) {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.item_setting, null);
				holder = new Holder();
				holder.menu = (TextView) view.findViewById(R.id.ItemSettingTextMenu);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.menu.setText(dataMenu.get(position));
			return view;
		}

		private class Holder {
			public TextView menu;
		}
	}

}
