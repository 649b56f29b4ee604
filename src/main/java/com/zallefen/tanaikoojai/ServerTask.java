package com.zallefen.tanaikoojai;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * One call to the app's server for the account and e-mail screens: the request runs in the
 * background, and done() gets the answer on the main thread, or null when the server could not
 * be reached or did not answer with JSON.
 */
abstract class ServerTask extends AsyncTask<HttpUriRequest, Void, String> {

	static final String SERVICES = "https://www.app-host.example/services/";

	static HttpGet get(String path) {
		return new HttpGet(SERVICES + path);
	}

	/** A multipart POST of UTF-8 text parts, given as name, value, name, value, ... */
	static HttpPost post(String path, String... parts) {
		HttpPost httpPost = new HttpPost(SERVICES + path);
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		for (int i = 0; i < parts.length; i += 2) {
			try {
				entity.addPart(parts[i], new StringBody(parts[i + 1], Charset.forName("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		httpPost.setEntity(entity);
		return httpPost;
	}

	/** Shows the image at url, or blank_profile when it can't be loaded. */
	static void showImage(ImageView view, String url) {
		ImageTask.show(view, url, R.drawable.blank_profile, new HashMap<String, Bitmap>());
	}

	@Override
	protected String doInBackground(HttpUriRequest... params) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(params[0]);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
			StringBuilder stringBuilder = new StringBuilder();
			String bufferedStrChunk = null;
			while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
				stringBuilder.append(bufferedStrChunk);
			}
			return stringBuilder.toString();
		} catch (Exception e) {
			System.out.println("Catch ServerTask :" + e.toString());
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		JSONObject json = null;
		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			System.out.println("Catch ServerTask json :" + e.toString());
		}
		done(json);
	}

	protected abstract void done(JSONObject json);
}
