/*
 * Shows one image full screen: onCreate starts an ImageDownloadTask on the URL extra, the task
 * fetches and decodes it off the main thread, and onPostExecute hides the progress bar and shows
 * either the bitmap or the error text. A tap on the image closes the activity, and onDestroy
 * cancels a download still running.
 */
package com.zoho.zohobox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZOHOCreator;
import com.zoho.creator.jframework.ZOHOUser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Full-screen preview of an image tapped in a record summary. The image at PREVIEW_IMAGE_URL is
 * downloaded (with the user's token for portal users, as MCImageDownloaderTask does) and shown;
 * a failed download shows a message instead.
 */
public class SummaryImagePreviewActivity extends ZCActionBarActivity {

	private ImageView previewImageView;
	private View progressBar;
	private TextView errorTextView;
	private ImageDownloadTask downloadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_summary_image_preview);
		previewImageView = (ImageView) findViewById(R.id.preview_image);
		progressBar = findViewById(R.id.preview_image_progressbar);
		errorTextView = (TextView) findViewById(R.id.preview_image_error);
		previewImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		downloadTask = new ImageDownloadTask();
		downloadTask.execute(getIntent().getStringExtra("PREVIEW_IMAGE_URL"));
	}

	@Override
	protected void onDestroy() {
		if (downloadTask != null) {
			// A cancelled AsyncTask delivers no onPostExecute, so views of a finished activity are
			// not updated.
			downloadTask.cancel(true);
		}
		super.onDestroy();
	}

	private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			// A missing or empty URL skips the network and returns null, which ends in the error
			// text.
			if (params[0] == null || params[0].length() == 0) {
				return null;
			}
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(params[0]).openConnection();
				// The auth token is sent only when a portal value is set; otherwise the request
				// goes without an Authorization header.
				if (ZOHOCreator.getPortalValue() != null && ZOHOCreator.getPortalValue().length() > 0) {
					ZOHOUser user = ZOHOCreator.getZohoUser(true);
					if (user != null) {
						conn.setRequestProperty("Authorization", user.getAuthToken());
					}
				}
				InputStream in = conn.getInputStream();
				// decodeStream gives null for data that is not an image, which also shows the
				// error text.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ZCException e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					// Runs on success and on either exception.
					conn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			progressBar.setVisibility(View.GONE);
			if (bitmap != null) {
				previewImageView.setImageBitmap(bitmap);
			} else {
				errorTextView.setVisibility(View.VISIBLE);
			}
		}
	}
}
