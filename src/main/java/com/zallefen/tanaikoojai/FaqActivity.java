/*
 * Shows a pull-to-refresh list of topics fetched as JSON from a web service, filtered by the
 * numeric "type" extra of the launching intent. onCreate checks connectivity, creates nine
 * parallel string lists, wires the buttons and list listeners, and then starts the load, so the
 * lists exist before any listener or load touches them. An AsyncTask fetches the response off the
 * UI thread, and onPostExecute appends one entry per result item to every list at the same index
 * before rebuilding FaqAdapter, which reads those lists by row position. The access_token,
 * is_facebook_login and can_post extras are passed on unchanged to each screen this activity
 * opens, including new copies of itself when a category is picked.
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
import android.os.Bundle;
import android.os.StrictMode;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.markupartist.android.widget.PullToRefreshListView;
import com.markupartist.android.widget.PullToRefreshListView.OnRefreshListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class FaqActivity extends Activity {
	private ImageButton btnCategory;
	private ImageButton btnCreateTopic;
	private ImageButton btnCall;
	private ImageButton btnSearchLawyer;
	private ImageButton btnHotNews;
	private ImageButton btnSetting;
	private PullToRefreshListView lstFaq;
	
	private JSONObject json;
	/**
	 * Nine parallel lists with one entry per topic, where index i in each list belongs to the same
	 * topic. Every add and clear must touch all nine together, or FaqAdapter would read mismatched
	 * rows or run past the end of a shorter list.
	 */
	private ArrayList<String> dataIds;
	private ArrayList<String> dataTitles;
	private ArrayList<String> dataDetails;
	private ArrayList<String> dataAuthorNames;
	private ArrayList<String> dataHeartNums;
	private ArrayList<String> dataEyeNums;
	private ArrayList<String> dataCommentNums;
	private ArrayList<String> dataHasMedias;
	private ArrayList<String> dataFixPoint;
	
	/*For facebook login*/
	private String access_token;
	private String is_facebook_login;
	private String can_post;
	/*----------------*/
	
	/*for topic type ที่ต้องการหาคำปรึกษาเท่านั้น*/
	private String type_content;
	/*------------*/
	
	private ProgressBar progressBar;
	/**
	 * Chooses which indicator a load uses: the progress bar while this is "no", or the list
	 * header's refresh indicator once a pull refresh has set it to "yes".
	 */
	private String pull_refresh = "no";
	/**
	 * Holds the last login-reminder toast so that a repeated tap or onResume can cancel it before
	 * it times out.
	 */
	private Toast toastA = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// features requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_faq);
		
		// Any of these extras may be null when the caller did not set them. A null access_token
		// blocks the new-topic button, and a null type loads type "0".
		access_token = getIntent().getStringExtra("access_token");
		type_content = getIntent().getStringExtra("type");
		is_facebook_login = getIntent().getStringExtra("is_facebook_login");
		can_post = getIntent().getStringExtra("can_post");
		
		//this is if android version > 9 please check android document for more detail
		if (android.os.Build.VERSION.SDK_INT > 9) {
	      // Replaces the thread policy with one that permits every operation, so StrictMode no
	      // longer flags disk or network work done on this thread.
	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	      StrictMode.setThreadPolicy(policy);
		}
		
		//check for internet connection
		this.checkInternetConnection();
		
    	//set array for list item
    	this.set_dataArray();
    	
    	//set layout list item event
    	this.set_listener();
    	
    	//get data from web service
    	this.check_load();		
	}
	
	/**
	 * Returns true when the active network is both available and connected. Otherwise it shows a
	 * toast, tries to open the system Wi-Fi settings screen, starts a thread that finishes this
	 * activity 5000 ms later, and returns false. onCreate ignores the result, so the list load
	 * still starts either way.
	 */
	private boolean checkInternetConnection() {
        boolean connected = true;
        
        // Check for network connections
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // getActiveNetworkInfo returns null when there is no active network, so the null test
        // comes first and the later calls are never made on null.
        if ( conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected() ) {
        	//do nth
        }
        
        else {
        	//goto wifi connection page
        	Toast toast = Toast.makeText(this, "เชื่อมต่ออินเตอร์เน็ตไม่ได้", Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.CENTER, 0, 0);
 	        toast.show();
 	        
 	        Intent intent = new Intent(Intent.ACTION_MAIN);
 	        // Names the settings app's Wi-Fi screen by explicit class. If the device has no such
 	        // activity, the ActivityNotFoundException is caught and only printed.
 	        intent.setClassName("com.android.settings", "com.android.settings.wifi.WifiSettings");
 	        try { startActivity(intent); } catch (ActivityNotFoundException e) { e.printStackTrace(); }
 	        
 	        //close this screen in 5 sec
 	        Thread thread = new Thread(new Runnable() {
 	        	@Override
 	        	public void run() {
 	        		try {
 	        	          // The sleep runs on its own thread so the UI thread is not blocked. An
 	        	          // interrupt skips finish and leaves the screen open.
 	        	          Thread.sleep(5000);
 	        	          finish();
 	        	         } catch (InterruptedException e) {
 	        	          e.printStackTrace();
 	        	         }
 	        	}
 	        });
 	        thread.start();
        	
        	connected = false;
        }
          
        return connected;
    }
	
	@Override
	protected void onResume() {
		System.out.println("Faq onPause");
		// Cancels a login-reminder toast that is still showing when the user returns to this
		// activity.
		if(toastA != null) {
			System.out.println("In If");
			toastA.cancel();
		}
		
		super.onResume();
	}
	
	/**
	 * A missing "type" extra loads type "0", the same type the "all categories" menu entry sends.
	 * The first argument is always "0" in both calls below.
	 */
	private void check_load() {
		//for set list item
  		if (type_content == null) {
  			getConsult_list("0", "0");
  		}
  		
  		else {
  			getConsult_list("0", type_content);
  		}
	}
	
	private void set_listener() {
		// The view lookups only work after setContentView in onCreate, since findViewById searches
		// the inflated layout.
		btnCategory= (ImageButton) findViewById(R.id.FaqCategory);
		btnCreateTopic = (ImageButton) findViewById(R.id.FaqNewTopic);
		btnCall = (ImageButton) findViewById(R.id.FaqCall);
		btnSearchLawyer = (ImageButton) findViewById(R.id.FaqSearchLawyer);
		btnHotNews = (ImageButton) findViewById(R.id.FaqHotNews);
		btnSetting = (ImageButton) findViewById(R.id.FaqSetting);
		lstFaq = (PullToRefreshListView) findViewById(R.id.FaqList);
		progressBar = (ProgressBar) findViewById(R.id.FaqProgress);
		
		//register buttons for popup menu
    	registerForContextMenu(btnCategory);
		
		// A tap opens the same context menu a long press would. This works only because the button
		// was registered for a context menu just above.
		btnCategory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//popup menu
				openContextMenu(v);
			}
		});
		
		btnCreateTopic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// A null token counts as not logged in. The previous toast is cancelled first, so
				// repeated taps replace it instead of queueing one after another.
				if (access_token == null) {
					if(toastA != null) { toastA.cancel(); }
					toastA = Toast.makeText(FaqActivity.this, "กรุณาลงชื่อเข้าใช้ก่อน", Toast.LENGTH_LONG); 
 	 				toastA.show();
				}
				
				else {
					//go to create topic page
					Intent intent = new Intent(FaqActivity.this, FaqNewTopicActivity.class);
					intent.putExtra("is_facebook_login", is_facebook_login);
					intent.putExtra("can_post", can_post);
					intent.putExtra("access_token", access_token);
					startActivity(intent);
				}
			}
		});
		
		btnCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL starts the call directly rather than showing the dialer, which
				// requires the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:0812345678"));
				startActivity(callIntent);
			}
		});
		
		btnSearchLawyer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//go to consult page
				Intent intent = new Intent(FaqActivity.this, MainActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("can_post", can_post);
				intent.putExtra("access_token", access_token);
				startActivity(intent);
			}
		});
		
		btnHotNews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//go to article page
				Intent intent = new Intent(FaqActivity.this, ArticleActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("can_post", can_post);
				intent.putExtra("access_token", access_token);
				startActivity(intent);
			}
		});
		
		btnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//go to setting page
				Intent intent = new Intent(FaqActivity.this, SettingActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("can_post", can_post);
				intent.putExtra("access_token", access_token);
				startActivity(intent);
			}
		});
		
		lstFaq.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//go to faq item detail screen
				Intent intent = new Intent(FaqActivity.this, FaqContentActivity.class);
				intent.putExtra("is_facebook_login", is_facebook_login);
				intent.putExtra("can_post", can_post);
				intent.putExtra("faq_id", dataIds.get(position - 1));	//because  listview has header -> item start from 1 = id - 1
				intent.putExtra("access_token", access_token);
				startActivity(intent);
			}
		});
		
		lstFaq.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Empties all nine lists and sets an empty adapter before reloading. The list then
				// shows no stale rows, and the new results are appended starting from index 0.
				dataIds.clear();
				dataTitles.clear();
				dataDetails.clear();
				dataAuthorNames.clear();
				dataHasMedias.clear();
				dataHeartNums.clear();
				dataEyeNums.clear();
				dataCommentNums.clear();
				dataFixPoint.clear();
				lstFaq.setAdapter(new FaqAdapter());
				
				// Setting this to "yes" makes onPreExecute leave the progress bar hidden and makes
				// onPostExecute call onRefreshComplete. No code in this activity sets it back to "no", so
				// every later load in this activity counts as a pull refresh.
				pull_refresh = "yes";
				check_load();
			}
		});
	}
	
	//for popupmenu -------------------------------------------------------------
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Every item gets group 0, the clicked view's id as its item id, and order 0.
        // onContextItemSelected can therefore tell the items apart only by their titles.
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
	    // Matches the selected title against the same literals added in onCreateContextMenu. The
	    // twelve entries map in order to types "1" through "12", and the final entry maps to "0";
	    // for example, the second entry added becomes type "2".
	    if (item.getTitle() == "กฏหมายชาวบ้าน") {
	    	startIntentWithType("1");
	    	
	    } else if (item.getTitle() == "กฏหมายครอบครัว") {
        	startIntentWithType("2");
            
        } else if (item.getTitle() == "กฏหมายแรงงาน") {
        	startIntentWithType("3");
            
        } else if (item.getTitle() == "กฏหมายทรัพย์สินทางปัญญา") {
        	startIntentWithType("4");

        } else if (item.getTitle() == "กฏหมายอาญา") {
        	startIntentWithType("5");

        } else if (item.getTitle() == "กฏหมายมรดก และที่ดิน") {
        	startIntentWithType("6");

        } else if (item.getTitle() == "กฏหมายคุ้มครองผู้บริโภค") {
        	startIntentWithType("7");

        } else if (item.getTitle() == "กฏหมายล้มละลาย") {
        	startIntentWithType("8");

        } else if (item.getTitle() == "กฏหมายยาเสพติด และอาวุธปืน") {
        	startIntentWithType("9");

        } else if (item.getTitle() == "กฏหมายปกครอง") {
        	startIntentWithType("10");
        	
        } else if (item.getTitle() == "กฏหมายธุรกิจ") {
        	startIntentWithType("11");

        } else if (item.getTitle() == "กฏหมายคอมพิวเตอร์ และอินเตอร์เน็ต") {
        	startIntentWithType("12");

        } else if (item.getTitle() == "ทุกหมวดหมู่") {
        	startIntentWithType("0");
        	
        } else {
            // Any title not in the list returns false, leaving the menu item to the default
            // handling.
            return false;
        }

        return true;
    }
  	
  	/**
  	 * Opens a new FaqActivity instead of reloading this one, so each category pick stacks another
  	 * instance that carries the login extras and the chosen type.
  	 */
  	private void startIntentWithType(String type) {
  		Intent intent = new Intent(FaqActivity.this, FaqActivity.class);
  		intent.putExtra("is_facebook_login", is_facebook_login);
		intent.putExtra("can_post", can_post);
  		intent.putExtra("access_token", access_token);
  		intent.putExtra("type", type);
  		startActivity(intent);
  	}
//-------------------------------------------------------------------------------------------------------
  	
  	//get topic item from webservice
  	private void getConsult_list(String last, String type) {
  		class HttpGetAsyncTask extends AsyncTask<String, Integer, String> {
    		@Override
    	    protected void onPreExecute() {
    	        super.onPreExecute();
    	        // Shows the progress bar only for a load that pull refresh did not start, because
    	        // a pull refresh already shows its own header indicator.
    	        if (pull_refresh == "no") {
    	        	progressBar.setVisibility(View.VISIBLE);
    	        }
    	    }
    		
    	    @Override
    	    protected String doInBackground(String... params) {
    	    	String last = params[0];
    	    	String type = params[1];
    	    	
    	    	HttpClient httpClient = new DefaultHttpClient();
    	    	// Both values are URL-encoded as UTF-8 before they are placed in the query string.
    	    	HttpGet httpGet = new HttpGet("http://www.legal-helper.example/services/consult_list?last=" + encodeQueryValue(last) + "&type=" + encodeQueryValue(type));
                StringBuilder stringBuilder = new StringBuilder();
                
                try {
                    HttpResponse httpResponse = httpClient.execute(httpGet);
                    
                    // Reads the body line by line with the platform default charset. readLine
                    // drops the line breaks, and the JSON parse does not need them.
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    
                    String bufferedStrChunk = null;
                    while((bufferedStrChunk = bufferedReader.readLine()) != null){
                        stringBuilder.append(bufferedStrChunk);
                    }
                    return stringBuilder.toString();
                    
                } catch (ClientProtocolException cpe) {
                    System.out.println("Exception generates caz of httpResponse :" + cpe);
                    cpe.printStackTrace();
                    
                } catch (IOException e) {
                    System.out.println("Second exception generates caz of httpResponse :" + e);
                    e.printStackTrace();
                } finally {
                    // The finally block runs on every path, including the early return of the
                    // body, so each call's client is shut down.
                    httpClient.getConnectionManager().shutdown();
                }
                
                // This line is reached only after one of the caught exceptions, and null tells
                // onPostExecute that the request failed.
                return null;
        	}
    	    
    	    @Override
    	    protected void onPostExecute(String result) {
    	        super.onPostExecute(result);
    	        
    	        // If the request failed, result is null and the parse throws. The toast is shown
    	        // here and the load ends.
    	        try {
		        	// json is a field that each completed load overwrites.
		        	json = new JSONObject(result); 
		        } catch (Exception e) {
					System.out.println("Catch FaqActivity json :" + e.toString());
		        	Toast.makeText(FaqActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
		        	if (pull_refresh == "yes") lstFaq.onRefreshComplete(); else progressBar.setVisibility(View.GONE);
		        	return;
		        }
    	        
    	        //convert json data
        		// Getting JSON Array
	            try {
	            	// When the count is "0", only a toast appears and the adapter is left as it was.
	            	if (json.getString("num_result").equals("0")) {
	            		Toast.makeText(FaqActivity.this, "no article", Toast.LENGTH_LONG).show();
	            		
	            	} else {
			            // result_list is read as a string and then parsed again as an array. Each
			            // item must carry all nine keys, otherwise getString throws a
			            // JSONException, the toast below appears, and the adapter is not rebuilt.
			            JSONArray list = new JSONArray(json.getString("result_list"));
			            String id = "";
			            String title = "";
			            String detail = "";
			            String authorName = "";
			            String hasMedia = "";
			            String heartNum = "";
			            String eyeNum = "";
			            String commentNum = "";
			            String fixPoint = "";
			            // Appends to all nine lists in the same order for each item, which keeps
			            // their indexes aligned.
			            for(int i = 0; i < list.length(); i++) {
			                JSONObject listItem = list.getJSONObject(i);
			                id = listItem.getString("topic_id");
			                title = listItem.getString("topic_title");
			                detail = listItem.getString("topic_description");
			                authorName = listItem.getString("topic_composter");
			                hasMedia = listItem.getString("has_video");
			                heartNum = listItem.getString("likes");
			                eyeNum = listItem.getString("views");
			                commentNum = listItem.getString("comments");
			                fixPoint = listItem.getString("feature");
			                
			                dataIds.add(id);
			                dataTitles.add(title);
			                dataDetails.add(detail);
			                dataAuthorNames.add(authorName);
			                dataHasMedias.add(hasMedia);
			                dataHeartNums.add(heartNum);
			                dataEyeNums.add(eyeNum);
			                dataCommentNums.add(commentNum);
			                dataFixPoint.add(fixPoint);
			            }
			            
			            //set list item
			            lstFaq.setAdapter(new FaqAdapter());
	            	}
	            } catch (JSONException e) {
	            	System.out.println("Catch FaqActivity json :" + e.toString());
	            	Toast.makeText(FaqActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
	            	
	            } catch (Exception e) {
	            	System.out.println("Catch FaqActivity :" + e.toString());
	            	Toast.makeText(FaqActivity.this, "ต่อ server ไม่ได้", Toast.LENGTH_LONG).show();
	            }
	            // Runs after success, after an empty result and after a parse failure alike, so
	            // the indicator that this load started is ended.
	            if(pull_refresh == "yes") {
	            	lstFaq.onRefreshComplete();
	            	
	            } else {
	            	progressBar.setVisibility(View.GONE);
	            }
    	    }
  		}
  		
        HttpGetAsyncTask httpGetAsyncTask = new HttpGetAsyncTask();
        httpGetAsyncTask.execute(last, type);  		
  	}
  	
  	/**
  	 * Turns the checked exception into an unchecked one. Every Java platform must support UTF-8,
  	 * so the catch is not expected to run.
  	 */
  	private static String encodeQueryValue(String value) {
  		try {
  			return URLEncoder.encode(value, "UTF-8");
  		} catch (UnsupportedEncodingException e) {
  			throw new IllegalStateException(e);
  		}
  	}
  	
  	private void set_dataArray() {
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
  	 * Builds each row straight from the activity's parallel lists by position. A new instance is
  	 * set after every load or refresh so the list redraws from the current contents.
  	 */
  	private class FaqAdapter extends BaseAdapter {
  		private Holder holder;
  		
  		@Override
		public int getCount() {
			// Uses dataTitles for the row count, which holds as long as all nine lists keep the
			// same length.
			return dataTitles.size();
		}
  		
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses a recycled row and the Holder stored in its tag, and inflates a new row only
			// when none is passed in.
			if (view == null) {
				view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_article, null);
				holder = new Holder();
				holder.title = (TextView) view.findViewById(R.id.ItemArticleTitle);
				holder.authorName = (TextView) view.findViewById(R.id.ItemArticleAuthorName);
				holder.detail = (TextView) view.findViewById(R.id.ItemArticleDetail);
				holder.hasMedia = (ImageView) view.findViewById(R.id.ItemArticleMedia);
				holder.heartNum = (TextView) view.findViewById(R.id.ItemArticleHeartNumber);
				holder.eyeNum = (TextView) view.findViewById(R.id.ItemArticleEyeNumber);
				holder.commentNum = (TextView) view.findViewById(R.id.ItemArticleCommentNumber);
				holder.layout = (LinearLayout) view.findViewById(R.id.ItemArticleLayout);
	 
				view.setTag(holder);
				
			} else {
				holder = (Holder) view.getTag();
			}
				
			holder.id = dataIds.get(position);
			holder.title.setText(dataTitles.get(position));
			holder.detail.setText(dataDetails.get(position));
			holder.authorName.setText(dataAuthorNames.get(position));
			
			//check for there is media or not
			if(dataHasMedias.get(position).equals("false")) {
				holder.hasMedia.setVisibility(View.INVISIBLE);
			} else {
				holder.hasMedia.setVisibility(View.VISIBLE);
			}
			
			holder.heartNum.setText(dataHeartNums.get(position));
			holder.eyeNum.setText(dataEyeNums.get(position));
			holder.commentNum.setText(dataCommentNums.get(position));
			
			// Only the exact string "true" highlights the row. Both branches set the background
			// and text colors, because a recycled view may still carry another row's colors.
			if(dataFixPoint.get(position).equals("true")) {
				holder.layout.setBackgroundColor(Color.rgb(255, 153, 51));
				holder.authorName.setTextColor(Color.WHITE);
			} else {
				holder.layout.setBackgroundColor(Color.rgb(255, 255, 255));
				holder.authorName.setTextColor(Color.rgb(255, 128, 0));
			}
			
			return view;
		}
  		
		private class Holder {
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
  	
 	/*Moves the task to the background when the dialog's positive button is pressed*/
     DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
             // BUTTON_NEGATIVE, and any other button value, leaves the activity as it is.
             switch (which){
             case DialogInterface.BUTTON_POSITIVE:
                 // Sends the whole task to the background without finishing this activity, so it
                 // is still there when the user comes back.
                 moveTaskToBack(true);
                 break;
 
             case DialogInterface.BUTTON_NEGATIVE:
                 //Do nothing
                 break;
             }
         }
     };
}
