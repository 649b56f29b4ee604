/*
 * Builds the screen for writing a new article, checks its inputs and posts them to a web service
 * as a multipart form. onCreate reads the login extras, checks connectivity and wires the views.
 * The context menus then fill in the category number and the image path, with the path coming from
 * either the gallery or the camera. The send button runs the checks in order and, when they all
 * pass, shows a progress dialog and starts a background task. That task scales and attaches the
 * image, sends the text parts and, back on the UI thread, reads the JSON reply to decide between a
 * success or a failure toast.
 */
package com.zallefen.tanaikoojai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ArticleNewTopicActivity extends Activity {

	private ImageButton btnBack;
	private ImageButton btnSend;
	private Button selectType;
	private Button selectImage;
	private EditText txtUrlVideo;
	private EditText txtTitle;
	private EditText txtDetail;

	/**
	 * Empty until a picture is picked or taken; the upload task reads it and skips the image part
	 * when it is empty or equals the upload button's prompt string.
	 */
	private String picturePath = "";
	/**
	 * Request code for the gallery pick, kept apart from REQUEST_CAMERA (2) so onActivityResult
	 * can tell the two results apart.
	 */
	private static int RESULT_LOAD_IMAGE = 1;

	private String access_token;
	private String is_facebook_login;
	private String can_post;
	/**
	 * Category number "1" to "12", set only from the category context menu and sent as the "type"
	 * part.
	 */
	private String type_num;

	private JSONObject json;
	private ProgressDialog dialog;
	/**
	 * Holds the one validation toast, so each new message cancels the previous one instead of
	 * queueing behind it.
	 */
	private Toast toastA = null;
	private MultipartEntity entity;

	/**
	 * Target file of the camera capture, set in take_photo and read back in onActivityResult once
	 * the photo is saved.
	 */
	private Uri uri;
	public static final int REQUEST_CAMERA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the camera's file, kept while this screen was rebuilt behind the camera
		if (savedInstanceState != null) uri = savedInstanceState.getParcelable("uri");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_article_new_topic);
		
		// These extras are passed on unchanged to ArticleActivity after a successful post, and
		// access_token is also sent with the upload.
		access_token = getIntent().getStringExtra("access_token");
		is_facebook_login = getIntent().getStringExtra("is_facebook_login");
		can_post = getIntent().getStringExtra("can_post");

		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// check internet access or not
		checkInternetConnection();

		// set variable and listener
		set_listener();

	}

	/**
	 * ตรวจสอบอินเตอร์เน็ต
	 */
	private boolean checkInternetConnection() {

		// get Connectivity Manager object to check connection
		ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections
		if (conMgr.getActiveNetworkInfo() == null || !conMgr.getActiveNetworkInfo().isAvailable() || !conMgr.getActiveNetworkInfo().isConnected()) {
			// Offline branch: show a toast, try to open the Wi-Fi settings screen, then close this
			// screen.
			Toast toast = Toast.makeText(this, "เชื่อมต่ออินเตอร์เน็ตไม่ได้", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
			// If that settings activity is not present, the exception is only printed and the
			// screen still closes.
			try { startActivity(intent); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
			// The delay lets the user read the toast first; if the sleep is interrupted, finish()
			// is skipped and the screen stays open.
			new Thread(new Runnable() {
				@Override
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
		} else {
			return true;
		}
	}

	@Override
	protected void onPause() {
		// Cancelled here so a validation message does not stay on screen after the user leaves.
		if (toastA != null) {
			toastA.cancel();
		}
		super.onPause();
	}

	/**
	 * Binds the views, clears their text and registers both selection buttons for context menus,
	 * which openContextMenu needs in order to show a menu on a plain tap.
	 */
	private void set_listener() {

		btnBack = (ImageButton) findViewById(R.id.ArticleNewTopicBack);
		btnSend = (ImageButton) findViewById(R.id.ArticleNewTopicSend);
		selectImage = (Button) findViewById(R.id.ArticleNewTopicUploadButton);
		txtUrlVideo = (EditText) findViewById(R.id.ArticleNewTopicVideoText);
		selectType = (Button) findViewById(R.id.ArticleNewTopicCategory);
		txtTitle = (EditText) findViewById(R.id.ArticleNewTopicTitle);
		txtDetail = (EditText) findViewById(R.id.ArticleNewTopicDetail);

		// clear old default from xml
		txtUrlVideo.setText("");
		txtTitle.setText("");
		txtDetail.setText("");

		registerForContextMenu(selectType);
		registerForContextMenu(selectImage);

		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order and only the first failure is shown; the category counts
				// as unchosen while the button still shows its fixed prompt string.
				if (selectType.getText().toString().equals("กดเลือกหมวดหมู่ก่อนเขียนบทความ") || selectType.length() == 0) {
					if (toastA != null) {
						toastA.cancel();
					}

					toastA = Toast.makeText(ArticleNewTopicActivity.this, "กรุณาเลือกหมวดหมู่บทความ", Toast.LENGTH_LONG);
					toastA.show();
				} else if (txtTitle.length() == 0) {
					if (toastA != null) {
						toastA.cancel();
					}

					toastA = Toast.makeText(ArticleNewTopicActivity.this, "กรุณาใส่หัวข้อบทความ", Toast.LENGTH_LONG);
					toastA.show();
				} else if (txtDetail.length() == 0) {
					if (toastA != null) {
						toastA.cancel();
					}

					toastA = Toast.makeText(ArticleNewTopicActivity.this, "กรุณาใส่รายละเอียดบทความ", Toast.LENGTH_LONG);
					toastA.show();
				} else if (txtUrlVideo.getText().length() != 0 && selectImage.getText().toString().compareTo("เลือกรูปสำหรับอัพโหลด") != 0) {
					if (toastA != null) {
						toastA.cancel();
					}

					toastA = Toast.makeText(ArticleNewTopicActivity.this, "เลือกรูปภาพ หรือ วิดิโอ อย่างใดอย่างหนึ่ง เท่านั้น", Toast.LENGTH_LONG);
					toastA.show();
				} else {
					// Reached only after the category, title and detail are present and at most
					// one of image or video is given.
					send_topic();
				}
			}
		});

		selectImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openContextMenu(v);
			}
		});

		selectType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openContextMenu(v);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Gallery result: the returned content Uri is queried for its MediaStore DATA column to
		// get a file path that BitmapFactory can later decode.
		if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			// Reads the first row only, since the pick returns a single image.
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			cursor.close();
			selectImage.setText(picturePath);
		} else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
			picturePath = uri.getPath();
			selectImage.setText(picturePath);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Paired with the restore in onCreate, so the camera's file is still known when the result
		// arrives.
		outState.putParcelable("uri", uri);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Every item takes the view's id as its item id, so onContextItemSelected tells the items
		// apart by title alone.
		if (v == selectType) {
			menu.add(0, v.getId(), 0, "กฏหมายชาวบ้าน");
			menu.add(0, v.getId(), 0, "กฏหมายครอบครัว");
			menu.add(0, v.getId(), 0, "กฏหมายแรงงาน");
			menu.add(0, v.getId(), 0, "กฏหมายทรัพย์สินทางปัญญา");
			menu.add(0, v.getId(), 0, "กฏหมายอาญา");
			menu.add(0, v.getId(), 0, "กฏหมายมรดก และที่ดิน");
			menu.add(0, v.getId(), 0, "กฏหมายคุ้มครองผู้บริโภค");
			menu.add(0, v.getId(), 0, "กฏหมายล้มละลาย");
			menu.add(0, v.getId(), 0, "กฏหมายยาเสพติด และอาวุธปืน");
			menu.add(0, v.getId(), 0, "กฏหมายปกครอง");
			menu.add(0, v.getId(), 0, "กฏหมายธุรกิจ");
			menu.add(0, v.getId(), 0, "กฏหมายคอมพิวเตอร์ และอินเตอร์เน็ต");
		} else if (v == selectImage) {
			menu.add(0, v.getId(), 0, "เลือกรูปที่มีอยู่แล้ว");
			menu.add(0, v.getId(), 0, "ถ่ายรูปใหม่");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Category titles map to numbers in menu order, 1 to 12; the last two titles start a
		// gallery pick or the camera.
		if (item.getTitle() == "กฏหมายชาวบ้าน") {
			selectType.setText("กฏหมายชาวบ้าน");
			type_num = "1";
			return true;
		} else if (item.getTitle() == "กฏหมายครอบครัว") {
			selectType.setText("กฏหมายครอบครัว");
			type_num = "2";
			return true;
		} else if (item.getTitle() == "กฏหมายแรงงาน") {
			selectType.setText("กฏหมายแรงงาน");
			type_num = "3";
			return true;
		} else if (item.getTitle() == "กฏหมายทรัพย์สินทางปัญญา") {
			selectType.setText("กฏหมายทรัพย์สินทางปัญญา");
			type_num = "4";
			return true;
		} else if (item.getTitle() == "กฏหมายอาญา") {
			selectType.setText("กฏหมายอาญา");
			type_num = "5";
			return true;
		} else if (item.getTitle() == "กฏหมายมรดก และที่ดิน") {
			selectType.setText("กฏหมายมรดก และที่ดิน");
			type_num = "6";
			return true;
		} else if (item.getTitle() == "กฏหมายคุ้มครองผู้บริโภค") {
			selectType.setText("กฏหมายคุ้มครองผู้บริโภค");
			type_num = "7";
			return true;
		} else if (item.getTitle() == "กฏหมายล้มละลาย") {
			selectType.setText("กฏหมายล้มละลาย");
			type_num = "8";
			return true;
		} else if (item.getTitle() == "กฏหมายยาเสพติด และอาวุธปืน") {
			selectType.setText("กฏหมายยาเสพติด และอาวุธปืน");
			type_num = "9";
			return true;
		} else if (item.getTitle() == "กฏหมายปกครอง") {
			selectType.setText("กฏหมายปกครอง");
			type_num = "10";
			return true;
		} else if (item.getTitle() == "กฏหมายธุรกิจ") {
			selectType.setText("กฏหมายธุรกิจ");
			type_num = "11";
			return true;
		} else if (item.getTitle() == "กฏหมายคอมพิวเตอร์ และอินเตอร์เน็ต") {
			selectType.setText("กฏหมายคอมพิวเตอร์ และอินเตอร์เน็ต");
			type_num = "12";
			return true;
		} else if (item.getTitle() == "เลือกรูปที่มีอยู่แล้ว") {
			// The chosen image returns to onActivityResult under RESULT_LOAD_IMAGE.
			Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, RESULT_LOAD_IMAGE);
			return true;
		} else if (item.getTitle() == "ถ่ายรูปใหม่") {
			take_photo();
			return true;
		} else {
			// False lets other handlers deal with items not listed here.
			return false;
		}
	}

	private void take_photo() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is IMG_ plus the current time to the second, and the file is placed in the
		// root of external storage.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "IMG_" + timeStamp + ".jpg";
		File f = new File(Environment.getExternalStorageDirectory(), imageFileName);
		// Kept in a field because the path is read back from it, not from the camera's result
		// intent.
		uri = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void send_topic() {
		// The dialog is indeterminate, and onPostExecute dismisses it on each of its paths.
		dialog = ProgressDialog.show(ArticleNewTopicActivity.this, "", "Uploading. Please wait...", true);
		uploadData(access_token);
	}

	/**
	 * Sends the form on a background thread in doInBackground, then handles the reply on the UI
	 * thread in onPostExecute.
	 */
	private void uploadData(final String access_token) {

		/**
		 * Async Task
		 */
		class HttpGetAsyncTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... params) {
				String access_token = params[0];
				// Stays null if any step throws, and onPostExecute then treats the reply as a
				// failure.
				String outPut = null;

				HttpClient httpClient = new DefaultHttpClient();
				try {
					// a fresh entity for each send, so a retry carries each part once
					entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

					/* add picture */
					if (!picturePath.equals("") && !picturePath.equals("เลือกรูปสำหรับอัพโหลด")) {
						Bitmap bitmapOrg = BitmapFactory.decodeFile(picturePath);
						System.out.println("picturePath :" + picturePath);
						System.out.println("bitmapOrg :" + bitmapOrg);

						ByteArrayOutputStream bao = new ByteArrayOutputStream();

						// Held as doubles so that 400 / width is not integer division, which would
						// give 0 for any width above 400.
						double width = bitmapOrg.getWidth();
						double height = bitmapOrg.getHeight();

						// Scales to a fixed width of 400 and keeps the aspect ratio: a 1600x1200
						// image gives 400 / 1600 = 0.25, times 1200 = 300, so it becomes 400x300;
						// smaller images are scaled up.
						int newheight = (int) ((400 / width) * height);
						bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, 400, newheight, true);

						// Compressed as JPEG at quality 95 and attached as the "upload" part with
						// the file name image.jpg.
						bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 95, bao);
						byte[] data = bao.toByteArray();
						entity.addPart("upload", new ByteArrayBody(data, "image/jpeg", "image.jpg"));
						System.out.println("uploading image now ——–" + data);
					} else {
						System.out.println("ArticleNewTopicActivity not edit picture");
					}
					/* end add picture */

					Charset chars = Charset.forName("UTF-8");

					// The token travels in the query string and not as a form part.
					HttpPost httpPost = new HttpPost("https://www.app-service.example/services/new_article?access_token=" + access_token);

					// Title, detail and type are encoded as UTF-8 so that non-ASCII text arrives
					// intact.
					entity.addPart("sbj", new StringBody(txtTitle.getText().toString(), chars));
					entity.addPart("msg", new StringBody(txtDetail.getText().toString(), chars));
					entity.addPart("type", new StringBody(type_num, chars));
					// The video URL part is added only when its field is non-empty.
					if (txtUrlVideo.length() != 0) {
						entity.addPart("has_yt", new StringBody(txtUrlVideo.getText().toString()));
					}

					httpPost.setEntity(entity);

					// Making HTTP Request
					HttpResponse httpResponse = httpClient.execute(httpPost);

					// read the response body
					InputStream inputStream = httpResponse.getEntity().getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					StringBuilder stringBuilder = new StringBuilder();
					String bufferedStrChunk = null;
					// Lines are joined without separators, which the JSON parse in onPostExecute
					// does not need.
					while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
						stringBuilder.append(bufferedStrChunk);
					}
					outPut = stringBuilder.toString();
				} catch (Exception e) {
					System.out.println("Catch ArticleNewTopicActivity :" + e.toString());
				} finally {
					// Runs on success and on failure, releasing the connections of this one-off
					// client.
					httpClient.getConnectionManager().shutdown();
				}
				return outPut;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				System.out.println("ArticleNewTopicActivity result:" + result);
				try {
					// A null reply also throws here and ends in the failure toast.
					json = new JSONObject(result);
				} catch (Exception e) {
					System.out.println("ArticleNewTopicActivity json :" + e.toString());
					Toast.makeText(ArticleNewTopicActivity.this, "สร้างบทความไม่สำเร็จ", Toast.LENGTH_LONG).show();
					dialog.dismiss();
					return;
				}
				try {
					// Success means the "result" field equals "OK"; the screen then opens
					// ArticleActivity with the same three extras and does not call finish itself.
					if (json.getString("result").equals("OK")) {
						dialog.dismiss();
						Toast.makeText(ArticleNewTopicActivity.this, "สร้างบทความเรียบร้อย", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(ArticleNewTopicActivity.this, ArticleActivity.class);
						intent.putExtra("is_facebook_login", is_facebook_login);
						intent.putExtra("can_post", can_post);
						intent.putExtra("access_token", access_token);
						startActivity(intent);
					} else {
						// Any other result value shows the failure toast, and the dialog is closed
						// by the dismiss at the end.
						Toast.makeText(ArticleNewTopicActivity.this, "สร้างบทความไม่สำเร็จ", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					System.out.println("Catch ArticleNewTopicActivity" + e.toString());
					Toast.makeText(ArticleNewTopicActivity.this, "สร้างบทความไม่สำเร็จ", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				} catch (Exception e) {
					System.out.println("Catch ArticleNewTopicActivity" + e.toString());
					Toast.makeText(ArticleNewTopicActivity.this, "สร้างบทความไม่สำเร็จ", Toast.LENGTH_LONG).show();
					dialog.dismiss();
				}
				// Covers the OK and non-OK paths; the catch branches dismiss the dialog on their
				// own before falling through here.
				dialog.dismiss();
			}

		}

		/* create object and execute */
		HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
		// Returns at once; the outcome arrives later through onPostExecute.
		httpGetAsyncTask.execute(access_token);
	}
}
