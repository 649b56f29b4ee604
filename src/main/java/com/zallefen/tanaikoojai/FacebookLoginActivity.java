/*
 * Switches between two modes, chosen once in onCreate from the intent. With an access_token and
 * is_facebook_login equal to "true", it shows the user from user_info, and the button closes the
 * Facebook session. Otherwise the button opens a Facebook session, and login exchanges that
 * session's token at facebook_login for the server's own token. Both paths end in openMain.
 * Signing in passes the new token, "true" and can_post; signing out passes three nulls.
 */
package com.zallefen.tanaikoojai;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;

import org.json.JSONObject;

/**
 * Signs in with Facebook: the Facebook session's token is exchanged for the app server's
 * access_token. Signed in with Facebook already, the button signs out instead.
 */
public class FacebookLoginActivity extends Activity {
	private Button auth_btn;
	private TextView welcome_txt;
	private ImageView profile_img;
	private String access_token, is_facebook_login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_facebook_login);

		access_token = getIntent().getStringExtra("access_token");
		is_facebook_login = getIntent().getStringExtra("is_facebook_login");

		// allow network calls on the main thread
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		auth_btn = (Button) findViewById(R.id.authButton);
		welcome_txt = (TextView) findViewById(R.id.FacebookLoginWelcome);
		profile_img = (ImageView) findViewById(R.id.FacebookLoginImage);

		// Both conditions must hold, so a token from a password sign-in (is_facebook_login not
		// "true") still gets the sign-in branch. The constant-first equals copes with a missing
		// extra.
		if (access_token != null && "true".equals(is_facebook_login)) {
			auth_btn.setText("ลงชื่อออกจากระบบ facebook");
			new ServerTask() {
				@Override
				protected void done(JSONObject json) {
					if (json != null && json.has("username")) {
						welcome_txt.setText("ยินดีต้อนรับ " + json.optString("name"));
						// Goes through ImageTask with a new empty map, so nothing is cached
						// between screens; blank_profile is shown if the picture can't be loaded.
						ServerTask.showImage(profile_img, json.optString("profile_img"));
					}
				}
			}.execute(ServerTask.get("user_info?access_token=" + access_token));
			auth_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no active session, the close is skipped and the user is signed out of
					// the app all the same.
					Session session = Session.getActiveSession();
					if (session != null) {
						session.closeAndClearTokenInformation();
					}
					// Three nulls start MainActivity without any session extras.
					openMain(null, null, null);
				}
			});
		} else {
			auth_btn.setText("ลงชื่อเข้าใช้ด้วย facebook");
			auth_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The second argument lets the Facebook SDK show its own sign-in UI. Only
					// callbacks that report an opened session go on to the server exchange.
					Session.openActiveSession(FacebookLoginActivity.this, true, new Session.StatusCallback() {
						@Override
						public void call(Session session, SessionState state, Exception exception) {
							if (session.isOpened()) {
								login(session.getAccessToken());
							}
						}
					});
				}
			});
		}
	}

	private void login(String fb_token) {
		new ServerTask() {
			@Override
			protected void done(JSONObject json) {
				// Success is judged only by an access_token key in the reply; anything else,
				// including null, shows the failure toast and starts nothing.
				if (json != null && json.has("access_token")) {
					Toast.makeText(FacebookLoginActivity.this, "ลงชื่อเข้าใช้สำเร็จ", Toast.LENGTH_LONG).show();
					// can_post is passed on as the server's string, and optString gives an empty
					// string when the key is missing.
					openMain(json.optString("access_token"), "true", json.optString("can_post"));
				} else {
					Toast.makeText(FacebookLoginActivity.this, "ลงชื่อเข้าใช้ไม่สำเร็จ", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(ServerTask.get("facebook_login?fb_token=" + Uri.encode(fb_token)));
	}

	/** Opens MainActivity in a new task, so no screen with the old session stays behind. */
	private void openMain(String token, String facebookLogin, String canPost) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("access_token", token);
		intent.putExtra("is_facebook_login", facebookLogin);
		intent.putExtra("can_post", canPost);
		startActivity(intent);
	}
}
