/*
 * Sends a message through the server's send_email service. onCreate binds the views in
 * set_listener and then fills the To field from the "email" extra; that order matters, because
 * to_txt is still null before set_listener. The send button requires all four fields to be
 * non-empty, and otherwise shows a toast that replaces the previous one. send_email posts to,
 * from, subject and msg with the access_token, and closes the screen only when the result is "OK".
 */
package com.zallefen.tanaikoojai;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Sends an e-mail to a lawyer through the server; the address comes in the "email" extra.
 */
public class EmailActivity extends Activity {
	private ImageButton back, send;
	private EditText to_txt, from_txt, subject_txt, detail_txt;
	private ProgressDialog dialog;
	/**
	 * Keeps the last empty-field toast so that a repeated tap replaces it instead of queueing
	 * another one, and so that onPause can cancel it.
	 */
	private Toast toastA = null;
	private String access_token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_email);

		access_token = getIntent().getStringExtra("access_token");

		set_listener();
		to_txt.setText(getIntent().getStringExtra("email"));
	}

	@Override
	protected void onPause() {
		// Cancels a toast that is still showing, so it does not stay over whatever screen comes
		// next.
		if (toastA != null)
			toastA.cancel();
		super.onPause();
	}

	private void set_listener() {
		back = (ImageButton) findViewById(R.id.EmailBack);
		send = (ImageButton) findViewById(R.id.EmailAnswer);
		to_txt = (EditText) findViewById(R.id.EmailTo);
		from_txt = (EditText) findViewById(R.id.EmailFrom);
		subject_txt = (EditText) findViewById(R.id.EmailSubject);
		detail_txt = (EditText) findViewById(R.id.EmailDetail);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (to_txt.length() == 0 || from_txt.length() == 0 || subject_txt.length() == 0 || detail_txt.length() == 0) {
					// Drops the previous toast before the new one is shown.
					if (toastA != null)
						toastA.cancel();
					toastA = Toast.makeText(EmailActivity.this, "กรุณากรอกข้อมูลให้ครบ", Toast.LENGTH_LONG);
					toastA.show();
				} else {
					send_email();
				}
			}
		});
	}

	private void send_email() {
		// Blocks the form until done() dismisses the dialog, whichever way the request ends.
		dialog = ProgressDialog.show(this, "", "Sending. Please wait...", true);
		new ServerTask() {
			@Override
			protected void done(JSONObject json) {
				dialog.dismiss();
				// A null reply and a reply whose result is not exactly "OK" both count as
				// failures; in that case the screen stays open with the text unchanged.
				if (json != null && json.optString("result").equals("OK")) {
					Toast.makeText(EmailActivity.this, "ส่งอีเมลเรียบร้อย", Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(EmailActivity.this, "ส่งอีเมลไม่สำเร็จ", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(ServerTask.post("send_email?access_token=" + access_token, "to", to_txt.getText().toString(),
				"from", from_txt.getText().toString(), "subject", subject_txt.getText().toString(),
				"msg", detail_txt.getText().toString()));
	}
}
