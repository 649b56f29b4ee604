/*
 * Shows a form for writing a new topic (a category, a title, a detail text, and either one image
 * or a video URL) and posts it as a multipart request to a web service. onCreate reads the access
 * token and login flags from the launching intent, checks connectivity and wires the buttons in
 * set_listener. The category and image buttons open context menus whose choices set type_num or
 * launch the gallery or camera, and onActivityResult stores the chosen file path in picturePath
 * and on the image button. The send button validates the form, then send_topic runs an AsyncTask
 * that uploads in the background and, in onPostExecute, parses the JSON reply and opens
 * FaqActivity on success.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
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
public class FaqNewTopicActivity extends Activity{
	private ImageButton btnBack;
	private ImageButton btnSend;
	private Button selectImage;
	private EditText txtUrlVideo;
	private EditText txtTitle;
	private EditText txtDetail;
	private Button selectType;
	/**
	 * Category number sent as the "type" part; set only in onContextItemSelected, from "1" to "12"
	 * in menu order.
	 */
	private String type_num;
	
    /**
     * Request code for the gallery pick, matched in onActivityResult against REQUEST_CAMERA to
     * tell the two results apart.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    public static final int REQUEST_CAMERA = 2;
    
    /**
     * Local path of the image to upload; while it is empty, uploadData adds no image part.
     */
    private String picturePath = "";
    /**
     * File Uri the camera is told to write into, read back in onActivityResult.
     */
    private Uri uri;
    /**
     * Last validation toast, kept so that a new message or onPause can cancel the one still
     * showing.
     */
    private Toast toastA = null;
    /**
     * Built anew on each upload in doInBackground.
     */
    private MultipartEntity entity;
	private String is_facebook_login;
	private String can_post;
	private String access_token;
	private JSONObject json;
	
    /**
     * Shown by send_topic and dismissed in onPostExecute.
     */
    private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) uri = savedInstanceState.getParcelable("uri");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_faq_new_topic);
		
		//รับตัวแปรทั้งหมดมา
		access_token = getIntent().getStringExtra("access_token");
		is_facebook_login = getIntent().getStringExtra("is_facebook_login");
		can_post = getIntent().getStringExtra("can_post");

		// allow network calls on the main thread
		if (Build.VERSION.SDK_INT > 9) {
	        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	        StrictMode.setThreadPolicy(policy);
	     }
		
        //เช็คว่ามี internet connection ไหม
     	checkInternetConnection();
     	
		set_listener();
		
	}
	
	/**
	 * Treats the device as offline when there is no active network, or it is not available or not
	 * connected. It then shows a toast, tries to open the Wi-Fi settings screen (catching devices
	 * without it) and closes this activity after five seconds from a background thread. Returns
	 * true only when a connected network is found.
	 */
	private boolean checkInternetConnection(){
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() == null || !conMgr.getActiveNetworkInfo().isAvailable() || !conMgr.getActiveNetworkInfo().isConnected()) {
            Toast toast = Toast.makeText(FaqNewTopicActivity.this, "เชื่อมต่ออินเตอร์เน็ตไม่ได้", Toast.LENGTH_LONG);
           	toast.setGravity(Gravity.CENTER, 0, 0);
           	toast.show();
           	Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
            try { startActivity(intent); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
            
            new Thread(
                    new Runnable() {
                    		public void run() {
	                    	try {
	                            Thread.sleep(5000);
	                    		finish();
	                        } catch (InterruptedException e) {
	                            e.printStackTrace();
	                        }}
                        }).start();
            
            return false;
        }
        return true;
	}
	
	/**
	 * Cancels a pending validation toast so it does not stay on screen after the user leaves.
	 */
	protected void onPause() {
		if (toastA != null){
			toastA.cancel();
		}
		super.onPause();
	}
	
	private void set_listener(){
		btnBack = (ImageButton) findViewById(R.id.FaqNewTopicBack);
		btnSend = (ImageButton) findViewById(R.id.FaqNewTopicSend);
		this.selectImage = (Button) findViewById(R.id.FaqNewTopicUploadImage);
		this.txtUrlVideo = (EditText) findViewById(R.id.FaqNewTopicVideoText);
		this.txtTitle = (EditText) findViewById(R.id.FaqNewTopicTitle);
		this.txtDetail = (EditText) findViewById(R.id.FaqNewTopicDetail);
		this.selectType = (Button) findViewById(R.id.FaqNewTopicSelectCategory);
		
		// Clears the fields so the length checks in the send handler start from empty input.
		txtUrlVideo.setText("");
		txtTitle.setText("");
		txtDetail.setText("");
		
		// Registering lets openContextMenu in the click listeners below show the category or image
		// menu on a plain tap.
		registerForContextMenu(selectType);
		registerForContextMenu(selectImage);
		
		btnBack.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				finish();
			}
		});
		
		btnSend.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				// Checks run in order and stop at the first failure: category, title, detail, then
				// the image-or-video rule. The category button still showing its prompt text means
				// no category was picked, so type_num would still be unset.
				if (selectType.getText().toString().equals("กดเลือกหมวดหมู่ก่อนเขียนบทความ") || selectType.length() == 0){
					if (toastA != null){
						toastA.cancel();
					}
					toastA = Toast.makeText(FaqNewTopicActivity.this, "กรุณาเลือกหมวดหมู่บทความ", Toast.LENGTH_LONG);
					toastA.show();
				}else if (txtTitle.length() == 0){
					if (toastA != null){
						toastA.cancel();
					}
					toastA = Toast.makeText(FaqNewTopicActivity.this, "กรุณาใส่หัวข้อบทความ", Toast.LENGTH_LONG);
					toastA.show();
				}else if (txtDetail.length() == 0){
					if (toastA != null){
						toastA.cancel();
					}
					toastA = Toast.makeText(FaqNewTopicActivity.this, "กรุณาใส่รายละเอียดบทความ", Toast.LENGTH_LONG);
					toastA.show();
				} else if (txtUrlVideo.getText().length() != 0 && selectImage.getText().toString().compareTo("เลือกรูปสำหรับอัพโหลด") !=0){
					if (toastA != null){
						toastA.cancel();
					}
					toastA = Toast.makeText(FaqNewTopicActivity.this, "เลือกรูปภาพ หรือ วิดิโอ อย่างใดอย่างหนึ่ง เท่านั้น", Toast.LENGTH_LONG);
					toastA.show();
				} else {
					send_topic();
		        }
			}
		});
		
		selectImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				FaqNewTopicActivity.this.openContextMenu(v);
			}

		});
		
		selectType.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FaqNewTopicActivity.this.openContextMenu(v);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       
        // The gallery result is a content Uri; querying its MediaStore DATA column gives the file
        // path that BitmapFactory.decodeFile needs later.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
      
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();

            // Showing the path on the button also marks that an image was chosen, which the send
            // checks test.
            selectImage.setText(picturePath);

        }else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK){
        	// This reads the uri set in take_photo, which onSaveInstanceState keeps when this
        	// activity is rebuilt while the camera is in front.
        	picturePath = uri.getPath();
        	selectImage.setText(picturePath);
        }
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the camera Uri under the key that onCreate reads back.
		outState.putParcelable("uri", uri);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Both menus use the view's id as the item id, so onContextItemSelected tells the items
		// apart by title.
		if (v == selectType) {
			menu.add(0, v.getId(), 0, "กฎหมายชาวบ้าน");
			menu.add(0, v.getId(), 0, "กฎหมายครอบครัว");
			menu.add(0, v.getId(), 0, "กฎหมายแรงงาน");
			menu.add(0, v.getId(), 0, "กฎหมายทรัพย์สินทางปัญญา");
			menu.add(0, v.getId(), 0, "กฎหมายอาญา");
			menu.add(0, v.getId(), 0, "กฎหมายมรดก และที่ดิน");
			menu.add(0, v.getId(), 0, "กฎหมายคุ้มครองผู้บริโภค");
			menu.add(0, v.getId(), 0, "กฎหมายล้มละลาย");
			menu.add(0, v.getId(), 0, "กฎหมายยาเสพติด และอาวุธปืน");
			menu.add(0, v.getId(), 0, "กฎหมายปกครอง");
			menu.add(0, v.getId(), 0, "กฎหมายธุรกิจ");
			menu.add(0, v.getId(), 0, "กฎหมายคอมพิวเตอร์ และอินเตอร์เน็ต");
		}else if (v == selectImage) {
			menu.add(0, v.getId(), 0, "เลือกรูปที่มีอยู่แล้ว");
			menu.add(0, v.getId(), 0, "ถ่ายรูปใหม่");
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Titles are compared with ==, which matches only when the title is the same string object
		// passed to menu.add in onCreateContextMenu. Each category maps to a number by position;
		// for example, the fifth item sets type_num to "5".
		if (item.getTitle() =="กฎหมายชาวบ้าน") {
			selectType.setText("กฎหมายชาวบ้าน" );
			type_num = "1";
		}else if (item.getTitle() =="กฎหมายครอบครัว") {
			selectType.setText("กฎหมายครอบครัว");
			type_num = "2";
		}else if (item.getTitle() =="กฎหมายแรงงาน") {
			selectType.setText("กฎหมายแรงงาน");
			type_num = "3";
		}else if (item.getTitle() =="กฎหมายทรัพย์สินทางปัญญา") {
			selectType.setText("กฎหมายทรัพย์สินทางปัญญา");
			type_num = "4";
		}else if (item.getTitle() =="กฎหมายอาญา") {
			selectType.setText("กฎหมายอาญา");
			type_num = "5";
		}else if (item.getTitle() =="กฎหมายมรดก และที่ดิน") {
			selectType.setText("กฎหมายมรดก และที่ดิน");
			type_num = "6";
		}else if (item.getTitle() =="กฎหมายคุ้มครองผู้บริโภค") {
			selectType.setText("กฎหมายคุ้มครองผู้บริโภค");
			type_num = "7";
		}else if (item.getTitle() =="กฎหมายล้มละลาย") {
			selectType.setText("กฎหมายล้มละลาย");
			type_num = "8";
		}else if (item.getTitle() =="กฎหมายยาเสพติด และอาวุธปืน") {
			selectType.setText("กฎหมายยาเสพติด และอาวุธปืน");
			type_num = "9";
		}else if (item.getTitle() =="กฎหมายปกครอง") {
			selectType.setText("กฎหมายปกครอง");
			type_num = "10";
		}else if (item.getTitle() =="กฎหมายธุรกิจ") {
			selectType.setText("กฎหมายธุรกิจ");
			type_num = "11";
		}else if (item.getTitle() =="กฎหมายคอมพิวเตอร์ และอินเตอร์เน็ต") {
			selectType.setText("กฎหมายคอมพิวเตอร์ และอินเตอร์เน็ต");
			type_num = "12";
		}else if (item.getTitle() =="เลือกรูปที่มีอยู่แล้ว") {
			// Opens the image picker; its result comes back to onActivityResult with
			// RESULT_LOAD_IMAGE.
			Intent i = new Intent(Intent.ACTION_PICK,
	                   MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(i, RESULT_LOAD_IMAGE);
		}else if (item.getTitle() =="ถ่ายรูปใหม่") {
			take_photo();
		}else{
			// Titles not listed here are not handled, so false lets the default handling run.
			return false;
		}
		return true;
	}
	
	/**
	 * Names the file IMG_ plus a yyyyMMdd_HHmmss timestamp in the external storage root. The Uri
	 * goes in EXTRA_OUTPUT so the camera writes the full picture there, and onActivityResult takes
	 * its path.
	 */
	private void take_photo(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File f = new File(Environment.getExternalStorageDirectory(),imageFileName);
        uri = Uri.fromFile(f);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
	    startActivityForResult(intent,REQUEST_CAMERA);
	}
	
	/**
	 * The task starts before the dialog is created. This order still works because onPostExecute,
	 * which dismisses the dialog, runs on the main thread only after this method returns.
	 */
	private void send_topic(){
		uploadData(access_token);
		dialog = ProgressDialog.show(FaqNewTopicActivity.this, "", "Uploading. Please wait...", true);		
	}
	
	private void uploadData(String access_token) {
        class HttpGetAsyncTask extends AsyncTask<String, Void, String> {
        	@Override
        	protected String doInBackground(String... params) {
	        	String access_token = params[0];
	        	String outPut = null;
	        	HttpClient httpClient = new DefaultHttpClient();
        		try
	            {
	        		entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	        		// The prompt text counts as no image too, so either value means no image part
	        		// is added.
	        		if (picturePath.equals("") || picturePath.equals("เลือกรูปสำหรับอัพโหลด")){//ไม่ได้เอารูปมาอัพ
	        			System.out.println("FaqNewTopic not edit picture");
	        		}else{//มีรูปมาอัพ
		        		Bitmap bitmapOrg = BitmapFactory.decodeFile(picturePath);
		        		 System.out.println("bitmapOrg :"+bitmapOrg);
		    	         ByteArrayOutputStream bao = new ByteArrayOutputStream();
		    	         // Scales to a fixed width of 400 while keeping the aspect ratio; width is
		    	         // a double, so the division is not integer. Example: a 1600x1200 photo
		    	         // gives (400/1600.0)*1200 = 300, so it is sent at 400x300.
		    	         double width = bitmapOrg.getWidth();
		    	         double height = bitmapOrg.getHeight();
		        		int newwidth = 400;
	
		        		//อันนี้คือยัด resize แล้วค่อยยัด
		        		int newheight= (int)((newwidth/width)*height);
		        		 bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, newwidth, newheight, true);
		        		 // Encodes at JPEG quality 95 into memory and sends the bytes as the
		        		 // "upload" part named image.jpg.
		        		 bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 95, bao);
		    	         byte[] data = bao.toByteArray();
		    	         entity.addPart("upload", new ByteArrayBody(data, "image/jpeg", "image.jpg"));
		    	         System.out.println("uploading image now ——–" + data);
	        		}
	        				
	        		Charset chars = Charset.forName("UTF-8");
	        		// The token travels in the query string, while the text fields go as UTF-8
	        		// multipart parts.
	        		HttpPost httpPost = new HttpPost("https://topics.example/services/new_topic?access_token="+access_token);
	        		entity.addPart("sbj",new StringBody(txtTitle.getText().toString(), chars));
					entity.addPart("msg",new StringBody(txtDetail.getText().toString(), chars));
					entity.addPart("type",new StringBody(type_num, chars));
					
					// The has_yt part is sent only when a video URL was typed.
					if (txtUrlVideo.length() != 0)
						entity.addPart("has_yt",new StringBody(txtUrlVideo.getText().toString()));
					
					
					httpPost.setEntity(entity);
	
					//execute and read String
		            HttpResponse httpResponse = httpClient.execute(httpPost);
	
					InputStream inputStream = httpResponse.getEntity().getContent();
		            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
		            StringBuilder stringBuilder = new StringBuilder();
	
		            String bufferedStrChunk = null;
	
		            // readLine drops line breaks, so a multi-line body is joined without
		            // separators before JSON parsing.
		            while((bufferedStrChunk = bufferedReader.readLine()) != null){
		                stringBuilder.append(bufferedStrChunk);
		            }
	
		            outPut =stringBuilder.toString();
	            } catch (Exception e) {
	            	System.out.println("Catch FaqlActivity :" +e.toString());
	            } finally {
	            	httpClient.getConnectionManager().shutdown();
	            }
	            return outPut;
        	}  
            
            /**
             * Runs on the main thread with the result of doInBackground.
             */
            protected void onPostExecute(String result) {  
                super.onPostExecute(result);  
                
                System.out.println("FaqNewTopicActivity result:" + result);
                
                // If parsing fails, the toast shows here and the post ends as failed.
                try {
					// A null result, left by a failed request, also fails here and takes the catch
					// below.
					json = new JSONObject(result);
				} catch (Exception e) {
					System.out.println("FaqNewTopicActivity json :"+e.toString());
		        	Toast.makeText(FaqNewTopicActivity.this, "สร้างบทความไม่สำเร็จ", Toast.LENGTH_LONG).show();
		        	dialog.dismiss();
		        	return;
				}

	        	try {
	        		// Only a "result" field equal to OK counts as success, and FaqActivity is then
	        		// started with the same token and flags this activity received. A missing
	        		// field throws JSONException and is reported as a failure.
	        		if (json.getString("result").equals("OK")){
	        		    dialog.dismiss();
	        			Toast.makeText(FaqNewTopicActivity.this, "สร้างบทความเรียบร้อย", Toast.LENGTH_LONG).show();
	        			Intent intent = new Intent(FaqNewTopicActivity.this, FaqActivity.class);
	        			intent.putExtra("is_facebook_login", is_facebook_login);
	        			intent.putExtra("can_post", can_post);
	        			intent.putExtra("access_token", access_token);
	        			startActivity(intent);
	        		}else{
	        			Toast.makeText(FaqNewTopicActivity.this, "สร้างบทความไม่สำเร็จ", Toast.LENGTH_LONG).show();
	        		}
	        	} catch (JSONException e) {
		        		System.out.println("Catch FaqNewTopicActivity" + e.toString());
		        		Toast.makeText(FaqNewTopicActivity.this, "สร้างบทความไม่สำเร็จ", Toast.LENGTH_LONG).show();
		        		dialog.dismiss();
		        } catch (Exception e) {
	        		System.out.println("Catch FaqNewTopicActivity" + e.toString());
	        		Toast.makeText(FaqNewTopicActivity.this, "สร้างบทความไม่สำเร็จ", Toast.LENGTH_LONG).show();
	        		dialog.dismiss();
	        	}
		        // Closes the dialog on the non-OK path as well; the other paths have already
		        // dismissed it.
		        dialog.dismiss();
            }  
        }  
        // The token is the task's single parameter, read in doInBackground as params[0].
        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();  
        httpGetAsyncTask.execute(access_token);
    }
}
