package com.soldelin.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches a thumbnail off the main thread and sets it on the row's ImageView. A failed fetch
 * leaves the thumbnail empty.
 */
public class DownLoadImageTask extends AsyncTask<String, Void, Bitmap> {
	private final ImageView imageView;

	public DownLoadImageTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try (InputStream in = new URL(urls[0]).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			imageView.setImageBitmap(result);
		}
	}
}
