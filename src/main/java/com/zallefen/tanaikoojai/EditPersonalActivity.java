/*
 * Loads the signed-in user's profile from the app server and saves edits back. onCreate reads
 * access_token, binds the views in set_listener, then starts a user_info request; set_listener
 * must run first, because that request's done() writes into the views it looks up. The accept
 * button checks the form locally and only then calls save, which posts edit_profile with the same
 * token. The screen closes only when the reply's result is "OK"; on any other reply the form stays
 * open for another try.
 */
package com.zallefen.tanaikoojai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Edits the signed-in user's name and e-mail, and the password when both new password fields
 * are filled in alike.
 */
public class EditPersonalActivity extends Activity {
	private ImageButton back;
	private TextView username_txt;
	private EditText fullname_txt, email_txt, new_pass_txt, new_pass2_txt;
	private Button accept_btn;
	private ProgressDialog dialog;
	/**
	 * Taken from the launching intent and appended as-is to both the user_info and the
	 * edit_profile query strings.
	 */
	private String access_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_personal);

		access_token = getIntent().getStringExtra("access_token");

		// Assigns every view field; the done() callbacks below dereference them, so this has to
		// come before any request is started.
		set_listener();

		// Pre-fills the form. A null reply (server unreachable or not JSON) and a reply without a
		// username key both lead to the toast, and the fields stay empty.
		new ServerTask() {
			@Override
			protected void done(JSONObject json) {
				if (json != null && json.has("username")) {
					username_txt.setText(json.optString("username"));
					fullname_txt.setText(json.optString("name"));
					email_txt.setText(json.optString("email"));
				} else {
					Toast.makeText(EditPersonalActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(ServerTask.get("user_info?access_token=" + access_token));
	}

	private void set_listener() {
		back = (ImageButton) findViewById(R.id.EditPersonalBack);
		username_txt = (TextView) findViewById(R.id.EditPersonalUsername);
		fullname_txt = (EditText) findViewById(R.id.EditPersonalFullname);
		email_txt = (EditText) findViewById(R.id.EditPersonalEmail);
		new_pass_txt = (EditText) findViewById(R.id.EditPersonalNewPass);
		new_pass2_txt = (EditText) findViewById(R.id.EditPersonalNewPass2);
		accept_btn = (Button) findViewById(R.id.EditPersonalAcceptEditButton);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		accept_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String new_pass = new_pass_txt.getText().toString();
				// EditText.length() counts characters, so a value of only spaces passes; the
				// password comparison runs only once name and e-mail are non-empty.
				if (fullname_txt.length() == 0 || email_txt.length() == 0) {
					Toast.makeText(EditPersonalActivity.this, "กรุณากรอกข้อมูลให้ครบ", Toast.LENGTH_LONG).show();
				} else if (!new_pass.equals(new_pass2_txt.getText().toString())) {
					Toast.makeText(EditPersonalActivity.this, "รหัสผ่านใหม่ไม่ตรงกัน", Toast.LENGTH_LONG).show();
				} else {
					save(new_pass);
				}
			}
		});
	}

	/** An empty new password leaves the password as it is. */
	private void save(String new_pass) {
		// The indeterminate dialog covers the form until done() dismisses it, which happens on
		// both outcomes.
		dialog = ProgressDialog.show(this, "", "Saving. Please wait...", true);
		new ServerTask() {
			@Override
			protected void done(JSONObject json) {
				dialog.dismiss();
				// optString returns an empty string for a missing key, so a JSON reply without
				// "result" falls to the failure branch, just like null.
				if (json != null && json.optString("result").equals("OK")) {
					Toast.makeText(EditPersonalActivity.this, "แก้ไขข้อมูลเรียบร้อย", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(EditPersonalActivity.this, "แก้ไขข้อมูลไม่สำเร็จ", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(ServerTask.post("edit_profile?access_token=" + access_token, "name", fullname_txt.getText().toString(),
				"email", email_txt.getText().toString(), "pass", new_pass));
	}
}
