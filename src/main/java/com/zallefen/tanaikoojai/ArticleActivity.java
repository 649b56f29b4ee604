/*
 * Shows a pull-to-refresh list of articles that it fetches as JSON from a web service, filtered by
 * a category type or by a pid taken from the launching intent. onCreate reads the extras, checks
 * connectivity, creates nine parallel string lists, wires the buttons and the list, and then
 * check_load picks which fetch to run. Each fetch runs an AsyncTask: its background step reads the
 * whole HTTP body, and its onPostExecute appends one entry per article to every list at the same
 * index and sets a new ArticleAdapter over those lists. The pull_refresh flag decides whether a
 * finished load stops the header spinner or hides the progress bar.
 */
package com.zallefen.tanaikoojai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The resource-color lint check is silenced for the whole activity, including its adapter.
 */
@SuppressLint("ResourceAsColor")
public class ArticleActivity extends Activity {
	private ImageButton btnCategory;
	private ImageButton btnCreate;
	private ImageButton btnCall;
	private ImageButton btnConsult;
	private ImageButton btnSearchLawyer;
	private ImageButton btnSetting;
	private ProgressBar progressBar;
	private PullToRefreshListView lstArticle;
	
	/**
	 * Read once in onCreate from the intent extras. A null access_token makes the create button
	 * treat the user as signed out. access_token, can_post and is_facebook_login are passed on as
	 * they are to each screen this one opens.
	 */
	private String access_token;
	/**
	 * Category code sent as the type query parameter; when both this and pid are null, check_load
	 * sends "0" instead.
	 */
	private String type_content;
	private String is_facebook_login;
	private String can_post;
	/**
	 * When present, pid takes priority over type_content in check_load and is sent as the pid
	 * query parameter.
	 */
	private String pid;
	
	/**
	 * Set to "yes" by the refresh listener, which makes onPreExecute skip the progress bar and
	 * makes onPostExecute end the header refresh instead. Nothing in this class sets it back to
	 * "no", so every later load here behaves as a refresh.
	 */
	private String pull_refresh = "no";
	
	/**
	 * Nine parallel lists hold one entry per article at the same index. They are filled together
	 * in onPostExecute and cleared together on refresh, and ArticleAdapter reads each of them by
	 * row position, so they must stay the same length.
	 */
	private ArrayList<String> dataIds;
	private ArrayList<String> dataTitles;
	private ArrayList<String> dataDetails;
	private ArrayList<String> dataHasMedias;
	private ArrayList<String> dataFixPoint;
	private ArrayList<String> dataAuthorNames;
	private ArrayList<String> dataHeartNums;
	private ArrayList<String> dataEyeNums;
	private ArrayList<String> dataCommentNums;
	
	/**
	 * Last parsed response, shared by both fetch tasks and replaced on every load.
	 */
	private JSONObject json;
	
	/**
	 * The last toast shown by the create button, kept so that a newer message or onResume can
	 * cancel it while it is still showing.
	 */
	private Toast toastA = null;
	
	
	
	
	/**
	 * The order matters. The extras must be read before check_load uses pid and type_content,
	 * set_dataArray must create the lists before the refresh listener or a finished load touches
	 * them, and set_listener must find the views before a fetch task shows the progress bar.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_article);
		
		access_token = getIntent().getStringExtra("access_token");
		type_content = getIntent().getStringExtra("type");
		is_facebook_login = getIntent().getStringExtra("is_facebook_login");
		can_post = getIntent().getStringExtra("can_post");
		pid = getIntent().getStringExtra("pid");

		// Above API level 9, the thread policy is replaced with one that permits everything, which
		// lifts StrictMode checks such as network access on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// The returned flag is not used, so loading still starts when offline; in that case the
		// timer thread started inside closes the screen later.
		checkInternetConnection();
		set_dataArray();
		set_listener();
		check_load();
	}
	
	
	/**
	 * Returns false when there is no active network, or the network is not available or not
	 * connected. In that case it also shows a centered long toast, tries to open the Wi-Fi
	 * settings, and schedules the activity to finish.
	 */
	private boolean checkInternetConnection() {
		
		boolean connected = true;
		
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		if ( conMgr.getActiveNetworkInfo() == null 
				|| !conMgr.getActiveNetworkInfo().isAvailable() 
				|| !conMgr.getActiveNetworkInfo().isConnected() ) {
			
			Toast toast = Toast.makeText(ArticleActivity.this, "เชื่อมต่ออินเตอร์เน็ตไม่ได้", Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.CENTER, 0, 0);
        	toast.show();
			
			// The Wi-Fi settings screen is targeted by explicit package and class name. Where that
			// activity does not exist, startActivity throws ActivityNotFoundException, which is
			// caught and only printed.
			Intent intent = new Intent(Intent.ACTION_MAIN);
		    intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
		    try { startActivity(intent); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
		    
		    // close this screen a few seconds after opening the Wi-Fi settings
		    new Thread(new Runnable() {                  
		        public void run() {             
		            // finish() is called from this background thread after the 5000 ms sleep; an
		            // interrupt skips the finish and only prints the trace.
		            try {Thread.sleep(5000);ArticleActivity.this.finish();} catch (InterruptedException e) {
		                e.printStackTrace();
		            }
		        }
		    }).start();
			
			connected = false;
		} 
		
		return connected;
	}
	
	
	/**
	 * Always requests the first page, with last "0". A pid wins over a category type; with
	 * neither, type "0" is sent, the same code the all-categories menu entry uses. For example,
	 * with pid "7" and type "3" set, this calls getArticlePid("0", "7").
	 */
	private void check_load(){
		if(pid != null){
			getArticlePid("0", pid);
			
		}else if(type_content != null){
			getArticle("0", type_content);
			
		}else{
			getArticle("0", "0");
			
		}
	
	}
	
	@Override
    protected void onResume() {
        // Cancels any toast left over from the create button when the screen comes back, for
        // example after returning from another activity.
        if(toastA != null) toastA.cancel();
		super.onResume();
    }
	
	
	/**
	 * Binds the views to fields and attaches every listener. It must run after setContentView,
	 * since each findViewById here relies on the activity_article layout.
	 */
	private void set_listener(){
		btnCategory = (ImageButton) findViewById(R.id.ArticleCategory);
		btnCreate = (ImageButton) findViewById(R.id.ArticleCreate);
		btnCall = (ImageButton) findViewById(R.id.ArticleCall);
		btnConsult = (ImageButton) findViewById(R.id.ArticleConsult);
		btnSearchLawyer = (ImageButton) findViewById(R.id.ArticleSearchLawyer);
		btnSetting = (ImageButton) findViewById(R.id.ArticleSetting);
		
		progressBar = (ProgressBar)findViewById(R.id.ArticleProgress);
		
		lstArticle = (PullToRefreshListView)findViewById(R.id.ArticleList);
		
		// Registering the button lets both a long press and the openContextMenu call below show
		// the category menu built in onCreateContextMenu.
		registerForContextMenu(btnCategory);
		
		btnCategory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openContextMenu ( v );
			}
		});
		
		btnCreate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A null token shows a sign-in prompt. With a token, only a can_post value equal
				// to "true" opens the new-topic screen, and any other value shows a no-permission
				// toast. Each message first cancels the previous one so that toasts do not queue
				// up.
				if ( access_token == null )
				{
					if(toastA != null) toastA.cancel();
					toastA = Toast.makeText(ArticleActivity.this,
							"กรุณาลงชื่อเข้าใช้ก่อน", Toast.LENGTH_LONG);
					toastA.show();
				}
				else
				{
					if( can_post.equals("true") )
					{
						Intent intent = new Intent(ArticleActivity.this, ArticleNewTopicActivity.class);
						intent.putExtra("is_facebook_login", is_facebook_login);
						intent.putExtra("can_post", can_post);
						intent.putExtra("access_token", access_token);
						startActivity(intent);
					}
					else
					{
						if(toastA != null) toastA.cancel();
						toastA = Toast.makeText(ArticleActivity.this,
								"คุณไม่ได้รับสิทธิ์", Toast.LENGTH_LONG);
						toastA.show();
					}
				}
			}
		});
		
		btnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call straight away instead of opening the dialer; the
				// platform requires the CALL_PHONE permission for this.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
    	        callIntent.setData(Uri.parse("tel:0900000000"));
    	        startActivity(callIntent);
			}
		});
		
		btnConsult.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Like the search-lawyer and setting buttons, this forwards the three login extras
				// so the next screen sees the same session state.
				Intent intent = new Intent(ArticleActivity.this, FaqActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("can_post", can_post);
				intent.putExtra("access_token", access_token);
				startActivity(intent);
			}
		});
		
		btnSearchLawyer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArticleActivity.this, MainActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("can_post", can_post);
				intent.putExtra("access_token", access_token);
				startActivity(intent);
			}
		});
		
		btnSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArticleActivity.this, SettingActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("can_post", can_post);
				intent.putExtra("access_token", access_token);
				startActivity(intent);
				
			}
		});
		
		
		lstArticle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(ArticleActivity.this, ArticleContentActivity.class);
					// position is shifted by one because of the pull-to-refresh header
					intent.putExtra("article_id", dataIds.get(position-1));
					intent.putExtra("is_facebook_login", is_facebook_login);
					intent.putExtra("can_post", can_post);
					intent.putExtra("access_token", access_token);
					startActivity(intent);
				}
		});
		
		
		lstArticle.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				
				// All nine lists are cleared together to keep them index-aligned. An adapter over
				// the now-empty lists is set so that no stale rows show while check_load fetches
				// the first page again.
				dataIds.clear();
				dataTitles.clear();
				dataDetails.clear();
				dataAuthorNames.clear();
				dataHasMedias.clear();
				dataHeartNums.clear();
				dataEyeNums.clear();
				dataCommentNums.clear();
				dataFixPoint.clear();
				lstArticle.setAdapter(new ArticleAdapter());
				// Set before check_load so that the new task's onPreExecute skips the progress bar
				// and its onPostExecute calls onRefreshComplete.
				pull_refresh = "yes";
				
				check_load();
			}
		});
		
	}
	
	
	/**
	 * Every item gets the category button's id, so onContextItemSelected can only tell the items
	 * apart by their titles.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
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
        menu.add(0, v.getId(), 0, "ทุกหมวดหมู่");
    }
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        // Titles map to category codes in menu order: 1 for the first item through 12 for the
        // twelfth, and "0" for the last. For example, the fifth item opens a new ArticleActivity
        // with type "5". A title that matches none of them returns false, leaving the event
        // unconsumed.
        if(item.getTitle()=="กฏหมายชาวบ้าน") { 
        	startIntentWithType("1");
        }
        else if(item.getTitle()=="กฏหมายครอบครัว") { 
        	startIntentWithType("2");
        }
        else if(item.getTitle()=="กฏหมายแรงงาน") { 
        	startIntentWithType("3");
        }
        else if(item.getTitle()=="กฏหมายทรัพย์สินทางปัญญา") { 
        	startIntentWithType("4");
        }
        else if(item.getTitle()=="กฏหมายอาญา") { 
        	startIntentWithType("5");
        }
        else if(item.getTitle()=="กฏหมายมรดก และที่ดิน") { 
        	startIntentWithType("6");
        }
        else if(item.getTitle()=="กฏหมายคุ้มครองผู้บริโภค") { 
        	startIntentWithType("7");
        }
        else if(item.getTitle()=="กฏหมายล้มละลาย") { 
        	startIntentWithType("8");
        }
        else if(item.getTitle()=="กฏหมายยาเสพติด และอาวุธปืน") { 
        	startIntentWithType("9");
        }
        else if(item.getTitle()=="กฏหมายปกครอง") { 
        	startIntentWithType("10");
        }
        else if(item.getTitle()=="กฏหมายธุรกิจ") { 
        	startIntentWithType("11");
        }
        else if(item.getTitle()=="กฏหมายคอมพิวเตอร์ และอินเตอร์เน็ต") { 
        	startIntentWithType("12");
        }
        else if(item.getTitle()=="ทุกหมวดหมู่") { 
        	startIntentWithType("0");
        } 
        else {
            return false;
        }
        return true;
    }
	
	/**
	 * Opens a new ArticleActivity instead of reloading this one. pid is not forwarded, so
	 * check_load in the new screen loads by type.
	 */
	private void startIntentWithType(String type){
    	Intent intent = new Intent(ArticleActivity.this,
    			ArticleActivity.class);
    	intent.putExtra("is_facebook_login", is_facebook_login);
    	intent.putExtra("access_token", access_token);
    	intent.putExtra("can_post", can_post);
    	intent.putExtra("type", type);
		startActivity(intent);
    }
	
	/**
	 * Fetches a page of articles for a category type, putting last and type directly into the
	 * query string. The background step returns the body as one string, or null after a protocol
	 * or I/O error. onPostExecute appends the results, and every path through it ends the loading
	 * indicator.
	 */
	private void getArticle(String last, String type){
		class HttpGetAsyncTask extends AsyncTask<String, Integer, String>{
			protected void onPreExecute() {
				super.onPreExecute();
				// Only loads not started by a refresh show the progress bar, since a
				// pull-to-refresh already shows progress in the list header.
				if(pull_refresh == "no") progressBar.setVisibility(ProgressBar.VISIBLE);
			}
			@Override
			protected String doInBackground(String... params) {
				String last = params[0];
				String type = params[1];
				
			    // A new client is made for each request, and the finally block shuts its
			    // connection manager down whether the read succeeded or failed.
			    HttpClient httpClient = new DefaultHttpClient();
			    HttpGet httpGet = new HttpGet("http://www.app-host.example/services/article_list" + "?last=" + last + "&type=" + type);
			    try {
			    	// Execute GET Request for getting Response
			        HttpResponse httpResponse = httpClient.execute(httpGet);
			        // Read the content stream
			        InputStream inputStream = httpResponse.getEntity().getContent();
			     // convert content stream to a String
			        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			        StringBuilder stringBuilder = new StringBuilder();
			        String bufferedStrChunk = null;
			        // readLine drops line breaks, so a multi-line body is joined into one line;
			        // the JSON parse does not depend on them.
			        while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
			            stringBuilder.append(bufferedStrChunk);
			        }
			        return stringBuilder.toString();
			    } catch (ClientProtocolException cpe) {
			        System.out.println("Exception generates caz of httpResponse :" + cpe);
			        cpe.printStackTrace();
			    } catch (IOException ioe) {
			        System.out.println("Second exception generates caz of httpResponse :" + ioe);
			        ioe.printStackTrace();
			    } finally {
			    	httpClient.getConnectionManager().shutdown();
			    }
				
				// Reached only after a caught exception, and tells onPostExecute that the request
				// failed.
				return null;
			}
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A failed request leaves result null, which makes the constructor throw, as does
				// a body that is not JSON. The toast is shown and the load ends there.
				try {
		       		json = new JSONObject(result);
		    	} catch( Exception e) {
		    		System.out.println("Catch ArticleActivity json :" +e.toString());
		    		Toast.makeText(ArticleActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
		    		if(pull_refresh == "yes") lstArticle.onRefreshComplete(); else progressBar.setVisibility(ProgressBar.GONE);
		    		return;
		    	}
				
				try {
					// num_result is compared as text. With "0", a "no article" toast is shown and
					// the lists and adapter stay as they were. Otherwise result_list is read as
					// text and parsed again as an array. For example, three elements grow each
					// list by three, and getCount rises by three.
					if( !json.getString("num_result").equals("0") )
					{
						JSONArray json_arr_res = new JSONArray(json.getString("result_list"));
						// Each element must carry all nine keys; a missing one throws a
						// JSONException that stops the loop and shows the error toast.
						for ( int i=0; i<json_arr_res.length(); i++ ) {
		    				JSONObject e = json_arr_res.getJSONObject(i);
		    				
		    				dataIds.add( e.getString("article_id") );
		    				dataTitles.add( e.getString("article_title") );
		    				dataDetails.add( e.getString("article_description") );
		    				dataAuthorNames.add( e.getString("article_composter") );
		    				dataHasMedias.add( e.getString("has_video") );
		    				dataHeartNums.add( e.getString("likes") );
		    				dataEyeNums.add( e.getString("views") );
		    				dataCommentNums.add( e.getString("comments") );
		    				dataFixPoint.add( e.getString("feature") );
		    			}
						// A new adapter is set instead of notifying the old one; it reads the
						// shared lists directly.
						lstArticle.setAdapter(new ArticleAdapter());
					}
					else{
						Toast.makeText(ArticleActivity.this, "no article", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					System.out.println("Catch ArticleActivity json :" + e.toString());
					Toast.makeText(ArticleActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					System.out.println("Catch ArticleActivity :" + e.toString());
					Toast.makeText(ArticleActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
				}
				if(pull_refresh == "yes"){
					lstArticle.onRefreshComplete();
				}else{
					progressBar.setVisibility(ProgressBar.GONE);
				}
			}
				
		}
			
			HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
			httpGetAsyncTask.execute(last, type);
	
	}
	
	
	/**
	 * Uses the same request and parsing as getArticle but filters by pid. When the result count is
	 * zero, it shows a not-found toast and chains into getArticle("0", "0"), leaving the loading
	 * indicator to that second task. Its own error paths end the indicator themselves.
	 */
	private void getArticlePid(String last, String pid){
		class HttpGetAsyncTask extends AsyncTask<String, Integer, String>{
			protected void onPreExecute() {
				super.onPreExecute();
				if(pull_refresh == "no") progressBar.setVisibility(ProgressBar.VISIBLE);
			}
			@Override
			protected String doInBackground(String... params) {
				String last = params[0];
				String pid = params[1];
			    HttpClient httpClient = new DefaultHttpClient();
			    HttpGet httpGet = new HttpGet("http://www.app-host.example/services/article_list" + "?last=" + last + "&pid=" + pid);
			    try {
			    	// Execute GET Request for getting Response
			        HttpResponse httpResponse = httpClient.execute(httpGet);
			        // Read the content stream
			        InputStream inputStream = httpResponse.getEntity().getContent();
			     // convert content stream to a String
			        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			        StringBuilder stringBuilder = new StringBuilder();
			        String bufferedStrChunk = null;
			        while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
			            stringBuilder.append(bufferedStrChunk);
			        }
			        return stringBuilder.toString();
			    } catch (ClientProtocolException cpe) {
			        System.out.println("Exception generates caz of httpResponse :" + cpe);
			        cpe.printStackTrace();
			    } catch (IOException ioe) {
			        System.out.println("Second exception generates caz of httpResponse :" + ioe);
			        ioe.printStackTrace();
			    } finally {
			    	httpClient.getConnectionManager().shutdown();
			    }
				
				return null;
			}
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
		       		json = new JSONObject(result);
		    	} catch( Exception e) {
		    		System.out.println("Catch ArticleActivity json :" +e.toString());
		    		Toast.makeText(ArticleActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
		    		if(pull_refresh == "yes") lstArticle.onRefreshComplete(); else progressBar.setVisibility(ProgressBar.GONE);
		    		return;
		    	}
				
				try {
					System.out.println("num result" + json.getString("num_result"));
					if( !json.getString("num_result").equals("0") )
					{
						JSONArray json_arr_res = new JSONArray(json.getString("result_list"));
						for ( int i=0; i<json_arr_res.length(); i++ ) {
		    				JSONObject e = json_arr_res.getJSONObject(i);
		    				
		    				dataIds.add( e.getString("article_id") );
		    				dataTitles.add( e.getString("article_title") );
		    				dataDetails.add( e.getString("article_description") );
		    				dataAuthorNames.add( e.getString("article_composter") );
		    				dataHasMedias.add( e.getString("has_video") );
		    				dataHeartNums.add( e.getString("likes") );
		    				dataEyeNums.add( e.getString("views") );
		    				dataCommentNums.add( e.getString("comments") );
		    				dataFixPoint.add( e.getString("feature") );
		    			}
						lstArticle.setAdapter(new ArticleAdapter());
						
						if(pull_refresh == "yes"){
							lstArticle.onRefreshComplete();
						}else{
							progressBar.setVisibility(ProgressBar.GONE);
						}
					}
					else{
						Toast toast = Toast.makeText(ArticleActivity.this, "ไม่มีบทความของทนายที่ท่านค้นหา", Toast.LENGTH_LONG);
				    	toast.show();
				    	
				    	// nothing found for this lawyer, fall back to all articles
				    	getArticle("0", "0");
					}
				} catch (JSONException e) {
					System.out.println("Catch ArticleActivity json :" + e.toString());
					Toast.makeText(ArticleActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
					if(pull_refresh == "yes") lstArticle.onRefreshComplete(); else progressBar.setVisibility(ProgressBar.GONE);
				} catch (Exception e) {
					System.out.println("Catch ArticleActivity :" + e.toString());
					Toast.makeText(ArticleActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
					if(pull_refresh == "yes") lstArticle.onRefreshComplete(); else progressBar.setVisibility(ProgressBar.GONE);
				}
			}
				
		}
			
			HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
			httpGetAsyncTask.execute(last, pid);
	
	}
	
	/**
	 * Creates the nine lists empty. This must run before any load completes or any refresh
	 * happens, because both use the lists without null checks.
	 */
	private void set_dataArray(){
		dataIds = new ArrayList<String>();
		dataTitles = new ArrayList<String>();
		dataDetails = new ArrayList<String>();
		dataAuthorNames = new ArrayList<String>();
		dataHeartNums = new ArrayList<String>();
		dataEyeNums = new ArrayList<String>();
		dataCommentNums = new ArrayList<String>();
		dataHasMedias = new ArrayList<String>();
		dataFixPoint = new ArrayList<String>();
	}
	
	
	/**
	 * The row count comes from dataTitles alone, so every other list must hold at least as many
	 * entries or getView throws. getItem and getItemId return placeholders; the click listener
	 * reads dataIds by position instead.
	 */
	private class ArticleAdapter extends BaseAdapter{
		/**
		 * A single holder field is shared across getView calls and is reassigned at the start of
		 * each call before it is used.
		 */
		private Holder holder;
		@Override
	       public int getCount() {
				return dataTitles.size();
	       }

		   @Override public Object getItem(int position) {return null;}
		   
		   @Override public long getItemId(int position) {return 0;}
	       
	     @Override
	       public View getView(int position, View v, ViewGroup parent) {
	            // A recycled row already carries its Holder in its tag, so the findViewById
	            // lookups run only once per inflated row.
	            if (v == null) {
	                // inflate the article row layout
	            	v = LayoutInflater.from(ArticleActivity.this.getApplicationContext()).inflate(R.layout.item_article, null);
	                // well set up the ViewHolder
	            	holder = new Holder();
	            	holder.title = (TextView)v.findViewById(R.id.ItemArticleTitle);
	            	holder.authorName = (TextView)v.findViewById(R.id.ItemArticleAuthorName);
	            	holder.detail = (TextView)v.findViewById(R.id.ItemArticleDetail);
	            	holder.hasMedia = (ImageView)v.findViewById(R.id.ItemArticleMedia);
	            	holder.heartNum = (TextView)v.findViewById(R.id.ItemArticleHeartNumber);
	            	holder.eyeNum = (TextView)v.findViewById(R.id.ItemArticleEyeNumber);
	            	holder.commentNum = (TextView)v.findViewById(R.id.ItemArticleCommentNumber);
	            	holder.layout = (LinearLayout)v.findViewById(R.id.ItemArticleLayout);
	                
	                // store the holder with the view
	               v.setTag(holder);
	            } else {
	               // retrieve the holder
	            	holder = (Holder) v.getTag();
	            }
	            
	            // fill the row with the article data
	            holder.id = dataIds.get(position);
	            holder.title.setText( dataTitles.get(position) );
	            holder.detail.setText( dataDetails.get(position) );
	            holder.authorName.setText( dataAuthorNames.get(position) );
	            // has_video is compared as text: exactly "false" hides the media icon but keeps
	            // its space, and any other value shows it.
	            if( dataHasMedias.get(position).equals("false") ) holder.hasMedia.setVisibility(ImageView.INVISIBLE);
	            else holder.hasMedia.setVisibility(ImageView.VISIBLE);
	            holder.heartNum.setText( dataHeartNums.get(position) );
	            holder.eyeNum.setText( dataEyeNums.get(position) );
	            holder.commentNum.setText( dataCommentNums.get(position) );
	            
	            // featured articles are highlighted
	            if( dataFixPoint.get(position).equals("true") ){
	            	// Both branches set the background and the author color, because a recycled
	            	// row may still carry the other state. A feature value of "true" gives an
	            	// orange row with white author text; anything else gives a white row with
	            	// orange author text.
	            	holder.layout.setBackgroundColor(Color.rgb(255,153,51));
	            	holder.authorName.setTextColor(Color.WHITE);
	            }else{
	            	holder.layout.setBackgroundColor(Color.rgb(255,255,255));
	            	holder.authorName.setTextColor(Color.rgb(255,128,0));
	            }

	            return v;
	       }
	     
	     /**
	      * Caches one row's child views so that getView can fill the row without looking them up
	      * again.
	      */
	     private class Holder{
		    public String id;
		    public TextView title;
		    public TextView authorName;
		    public TextView detail;
		    public ImageView hasMedia;
		    public TextView heartNum;
		    public TextView eyeNum;
		    public TextView commentNum;
		    public LinearLayout layout;
	     }
	
	}
	
	
	/**
	 * A positive answer sends the whole task to the background with moveTaskToBack(true) instead
	 * of finishing the activity. A negative answer or any other button value leaves everything
	 * unchanged.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	        	ArticleActivity.this.moveTaskToBack(true); 
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	            break;
	        }
	    }
	};
	
	
}
