/*
 * Handles sign-up. onCreate keeps is_facebook_login and can_post from the intent so it can pass
 * them on. The register button requires all four fields to be non-empty. register then posts user,
 * pass, name and email to the register service, without a token. When the result is "OK", it opens
 * LoginActivity with the typed username and password plus the two relayed extras, and finishes
 * itself. Any other reply leaves the form as it is.
 */
package com.zallefen.tanaikoojai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Creates an account on the server, then signs in with it through LoginActivity, which reads the
 * "username" and "password" extras and signs in by itself.
 */
public class RegisterActivity extends Activity {
	private ImageButton back;
	private EditText username_txt, password_txt, fullname_txt, email_txt;
	private Button register_btn;
	private ProgressDialog dialog;
	/**
	 * There is no access_token field, because registering needs no session; only these two values
	 * are relayed.
	 */
	private String is_facebook_login, can_post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);

		is_facebook_login = getIntent().getStringExtra("is_facebook_login");
		can_post = getIntent().getStringExtra("can_post");

		set_listener();
	}

	private void set_listener() {
		back = (ImageButton) findViewById(R.id.RegisterBack);
		username_txt = (EditText) findViewById(R.id.RegisterUsername);
		password_txt = (EditText) findViewById(R.id.RegisterPassword);
		fullname_txt = (EditText) findViewById(R.id.RegisterFullname);
		email_txt = (EditText) findViewById(R.id.RegisterEmail);
		register_btn = (Button) findViewById(R.id.RegisterRegisterButton);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		register_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (username_txt.length() == 0 || password_txt.length() == 0 || fullname_txt.length() == 0 || email_txt.length() == 0) {
					Toast.makeText(RegisterActivity.this, "กรุณากรอกข้อมูลให้ครบ", Toast.LENGTH_LONG).show();
				} else {
					register(username_txt.getText().toString(), password_txt.getText().toString());
				}
			}
		});
	}

	/**
	 * The parameters are final because the anonymous done() reads them after the reply arrives, in
	 * order to hand them to LoginActivity.
	 */
	private void register(final String username, final String password) {
		dialog = ProgressDialog.show(this, "", "Registering. Please wait...", true);
		new ServerTask() {
			@Override
			protected void done(JSONObject json) {
				dialog.dismiss();
				// A duplicate username, or any other refusal that lacks result "OK", keeps the
				// user on the form.
				if (json != null && json.optString("result").equals("OK")) {
					Toast.makeText(RegisterActivity.this, "สมัครสมาชิกเรียบร้อย", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
					intent.putExtra("is_facebook_login", is_facebook_login);
					intent.putExtra("can_post", can_post);
					intent.putExtra("username", username);
					intent.putExtra("password", password);
					startActivity(intent);
					// Finishing means Back from the login step does not return to the filled-in
					// form.
					finish();
				} else {
					Toast.makeText(RegisterActivity.this, "สมัครสมาชิกไม่สำเร็จ", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(ServerTask.post("register", "user", username, "pass", password,
				"name", fullname_txt.getText().toString(), "email", email_txt.getText().toString()));
	}
}
