package com.zallefen.tanaikoojai;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Downloads one image in the background and shows it, or the fallback drawable (0 for none) when
 * it can't be loaded. Each answer, a failure too, is kept in the screen's map, so a row that is
 * bound again shows it at once. A view that was handed another url in the meantime is left alone.
 */
class ImageTask extends AsyncTask<String, Void, Bitmap> {

	private final ImageView view;
	private final int fallback;
	private final Map<String, Bitmap> images;
	private String url;

	private ImageTask(ImageView view, int fallback, Map<String, Bitmap> images) {
		this.view = view;
		this.fallback = fallback;
		this.images = images;
	}

	static void show(ImageView view, String url, int fallback, Map<String, Bitmap> images) {
		view.setTag(url);
		if (images.containsKey(url)) {
			set(view, images.get(url), fallback);
		} else {
			new ImageTask(view, fallback, images).execute(url);
		}
	}

	private static void set(ImageView view, Bitmap bitmap, int fallback) {
		if (bitmap != null) view.setImageBitmap(bitmap);
		else if (fallback != 0) view.setImageResource(fallback);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		url = params[0];
		try {
			InputStream inputStream = new URL(url).openConnection().getInputStream();
			try {
				return BitmapFactory.decodeStream(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (Exception e) {
			System.out.println("Catch ImageTask :" + e.toString());
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		images.put(url, bitmap);
		if (url.equals(view.getTag())) set(view, bitmap, fallback);
	}
}
