/*
 * Shows who is signed in and signs out. onCreate reads access_token and binds the views in
 * set_listener before the user_info request, so that done() can fill in the name and the picture.
 * A reply without a username leaves the screen blank. The sign-out button starts MainActivity with
 * no extras, so the next screens get null for the token and both flags.
 */
package com.zallefen.tanaikoojai;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * Shows who is signed in; the button signs out by opening MainActivity with no session extras.
 */
public class LogoutActivity extends Activity {
	private ImageButton back;
	private TextView username_txt;
	private ImageView profile_img;
	private Button logout_btn;
	private String access_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logout);

		access_token = getIntent().getStringExtra("access_token");

		// allow network calls on the main thread
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		set_listener();

		new ServerTask() {
			@Override
			protected void done(JSONObject json) {
				if (json != null && json.has("username")) {
					// Formats the name and username as, for example, Somchai (somchai01).
					username_txt.setText(json.optString("name") + " (" + json.optString("username") + ")");
					// blank_profile replaces the picture if it fails to load.
					ServerTask.showImage(profile_img, json.optString("profile_img"));
				}
			}
		}.execute(ServerTask.get("user_info?access_token=" + access_token));
	}

	private void set_listener() {
		back = (ImageButton) findViewById(R.id.LogoutBack);
		username_txt = (TextView) findViewById(R.id.LogoutUsername);
		profile_img = (ImageView) findViewById(R.id.LogoutImageProfile);
		logout_btn = (Button) findViewById(R.id.LogoutLogoutButton);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		logout_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// a new task, so no screen that still holds the token stays behind
				Intent intent = new Intent(LogoutActivity.this, MainActivity.class);
				// CLEAR_TASK takes effect only together with NEW_TASK; combined, they remove every
				// screen beneath the new MainActivity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
	}
}
