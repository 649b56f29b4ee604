/*
 * Home screen that relays the session. onCreate copies access_token, is_facebook_login and
 * can_post from the intent into fields, requests runtime permissions on API 23 and above, and
 * wires the buttons. Consult, news and settings open their screens through startWithSession, which
 * copies the three values onto the intent. The list button first needs a last known location and
 * passes it on as strings. Back finishes the screen, and call dials a fixed number.
 */
package com.zallefen.tanaikoojai;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

/**
 * The launcher: the lawyer finder's home. ListNameButton lists the lawyers near the device's last
 * known position. Like every screen, it hands access_token, is_facebook_login and can_post on.
 */
public class MainActivity extends Activity {
	private ImageButton btnBack, btnCall, btnConsult, btnHotNews, btnSetting;
	private Button btnListName;
	/**
	 * Any of these may be null, for example after sign-out, which starts this screen with no
	 * extras.
	 */
	private String access_token, is_facebook_login, can_post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_map);

		access_token = getIntent().getStringExtra("access_token");
		is_facebook_login = getIntent().getStringExtra("is_facebook_login");
		can_post = getIntent().getStringExtra("can_post");

		// the screens call, locate and take photos; from API 23 the user grants that at run time
		if (Build.VERSION.SDK_INT >= 23) {
			// Request code 0 is not checked anywhere here. A denied location permission is handled
			// later, when lastKnownLocation catches the SecurityException.
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.CALL_PHONE, Manifest.permission.CAMERA }, 0);
		}
		set_listener();
	}

	private void set_listener() {
		btnBack = (ImageButton) findViewById(R.id.BackButton);
		btnCall = (ImageButton) findViewById(R.id.CallButton);
		btnConsult = (ImageButton) findViewById(R.id.ConsultButton);
		btnHotNews = (ImageButton) findViewById(R.id.HotNewsButton);
		btnSetting = (ImageButton) findViewById(R.id.SettingButton);
		btnListName = (Button) findViewById(R.id.ListNameButton);

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer first, which
				// is why CALL_PHONE is in the request above.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:0200000000"));
				startActivity(callIntent);
			}
		});

		btnConsult.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startWithSession(new Intent(MainActivity.this, FaqActivity.class));
			}
		});

		btnHotNews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startWithSession(new Intent(MainActivity.this, ArticleActivity.class));
			}
		});

		btnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startWithSession(new Intent(MainActivity.this, SettingActivity.class));
			}
		});

		btnListName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null location shows a toast and opens no screen.
				Location location = lastKnownLocation();
				if (location == null) {
					Toast.makeText(MainActivity.this, "ไม่พบตำแหน่งของคุณ", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(MainActivity.this, SearchLawyerActivity.class);
					// Both coordinates go as String extras; String.valueOf turns 13.75 into
					// "13.75".
					intent.putExtra("latitute", String.valueOf(location.getLatitude()));
					intent.putExtra("longitude", String.valueOf(location.getLongitude()));
					startWithSession(intent);
				}
			}
		});
	}

	/** The last GPS fix, else the network's, or null when there is none or no permission. */
	private Location lastKnownLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// Only cached fixes are read, and no new fix is requested, so this is null until some
			// provider has had a fix.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Copies the values even when they are null, so the next screen sees exactly the session this
	 * one received.
	 */
	private void startWithSession(Intent intent) {
		intent.putExtra("is_facebook_login", is_facebook_login);
		intent.putExtra("can_post", can_post);
		intent.putExtra("access_token", access_token);
		startActivity(intent);
	}
}
