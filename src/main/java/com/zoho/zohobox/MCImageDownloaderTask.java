/*
 * Downloads one image in the background for an ImageView and shows it when done. The caller builds
 * the task with the view and its context, optionally calls the setters (image type, progress
 * layout, record value, field layout), then executes it with the image string. The constructor
 * fixes the app owner, app link name and component name used to build file URLs. doInBackground
 * turns the string into a URL, adds an Authorization header for non-external URLs, decodes the
 * bitmap and stores it in the host screen's memory cache. onPostExecute shows the bitmap only if
 * the view is still bound to this task; on failure for a file-upload field it adds a file link to
 * the field layout.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCException;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MCImageDownloaderTask extends
		AsyncTask<String, Void, Bitmap> {
	/**
	 * Held weakly so a pending download does not keep a discarded view alive; onPostExecute skips
	 * all view work once get() returns null.
	 */
	private final WeakReference<ImageView> imageViewReference;
	/**
	 * Keeps the string exactly as passed in, before doInBackground may rewrite params[0]; getData
	 * returns it.
	 */
	private String urlString = "";
	private Context context = null;
	/**
	 * 0 builds relative paths with getFileUploadURL and any other value uses
	 * getFileUploadURLForPrevAnnotate; 1 also shows and hides the progress layout around the
	 * download.
	 */
	private int imageType = 0;
	private RelativeLayout rel = null;
	private ZCRecordValue recordValue;
	private ZCField field;
	private LinearLayout fieldLayout;
	/**
	 * Empty until the constructor fills them from the current view or the summary fragment's view.
	 */
	String appOwner = "";
	String appLinkName = "";
	String compName = "";

	/**
	 * The current view's values are read first, and a SummaryFragment found in fragment_place then
	 * overwrites them, so the fragment's view wins when both exist.
	 */
	public MCImageDownloaderTask(ImageView imageView, Context context) {
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.context = context;
		if(ZOHOCreator.getCurrentView() != null){
			this.appOwner = ZOHOCreator.getCurrentView().getAppOwner();
			this.appLinkName = ZOHOCreator.getCurrentView().getAppLinkName();
			this.compName = ZOHOCreator.getCurrentView().getComponentLinkName();
		}
		Fragment frag = null;
		// Here the fragment is taken whatever its type; the instanceof check below filters it.
		if(context instanceof RecordsSummaryActivity){
			frag = ((RecordsSummaryActivity)context).getSupportFragmentManager().findFragmentById(R.id.fragment_place);			
		}else if (context instanceof ComponentsInBottomBarActivity){
			if(((ComponentsInBottomBarActivity)context).getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof SummaryFragment){
				frag = ((ComponentsInBottomBarActivity)context).getSupportFragmentManager().findFragmentById(R.id.fragment_place);			
			}
		}
		if(frag != null){
			if(frag instanceof SummaryFragment){
				if(((SummaryFragment)frag).getZCView() != null){
					this.appOwner = ((SummaryFragment)frag).getZCView().getAppOwner();
					this.appLinkName = ((SummaryFragment)frag).getZCView().getAppLinkName();
					this.compName = ((SummaryFragment)frag).getZCView().getComponentLinkName();					
				}
			}
		}

	}

	@Override
	protected void onPreExecute() {
		// Shows the progress layout only for image type 1 with a layout set; onPostExecute hides
		// it again.
		if (imageType == 1) {
			if (rel != null) {
				rel.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap returnedBitmap = null;
		urlString = params[0];

		// A null string skips every branch and the task returns null.
		if (params[0] != null) {
			if (params[0].startsWith("/appbuilder")) {
				// The id is the text after the first "=", so "/appbuilder?img=abc" gives "abc".
				String[] imageName = params[0].split("=");
				String imageId = imageName[1];

				params[0] = "https://mcreator.zoho.com/zohocreator/edit/design/section/images/imageset/"+imageName[1];

			} else {

				URL myFileUrl = null;
				boolean isExternalUrl = false;
				if ((!params[0].startsWith("/") && params[0].contains("/")) || (field == null) || (field.getType() == FieldType.FILE_UPLOAD)) {
					// For file uploads the URL comes from the record's display value, not from
					// params[0], and only when the extension is in the supported image formats.
					if (field != null && field.getType() == FieldType.FILE_UPLOAD) {
						try {
							// The extension is the token after the last dot, so "a.b.png" gives
							// "png". A name with no dot gives none, and then no URL is built.
							String[] tokens = params[0].split("\\.");
							String fileExtention = null;
							if (tokens.length > 1) {
								fileExtention = tokens[tokens.length - 1];
							}
							if (fileExtention != null && MobileUtil.supportedImageFormats.contains(fileExtention)) {
								myFileUrl = new URL(ZOHOCreator.getFileUploadURL(recordValue.getDisplayValue(), appOwner, appLinkName, compName, true));

							}

						} catch (MalformedURLException exception) {
							exception.printStackTrace();
						}

					}else if(params[0].startsWith("http") && !params[0].contains("appcreator.zoho.com")) {
						try {
							myFileUrl = new URL(params[0]);
							isExternalUrl = true;
						} catch (MalformedURLException exception) {
							exception.printStackTrace();
						}
					}
				} else {
					// Only the last path segment is sent to the URL builder, so "/a/b/c.png" gives
					// "c.png".
					String[] tokens = params[0].split("/");
					String fileName = tokens[tokens.length - 1];
					try {
						if (imageType == 0) {
							myFileUrl = new URL(ZOHOCreator.getFileUploadURL(tokens[tokens.length - 1], appOwner, appLinkName, compName, true));
						} else {
							myFileUrl = new URL(ZOHOCreator.getFileUploadURLForPrevAnnotate(tokens[tokens.length - 1], appOwner, appLinkName, compName, true));
						}

					} catch (MalformedURLException exception) {
						exception.printStackTrace();
					}
				}
				// With no URL built, no connection is opened and the method falls through to
				// downloadBitmap.
				if (myFileUrl != null) {
					HttpURLConnection conn = null;
					InputStream is = null;

					try {

						conn = (HttpURLConnection) myFileUrl.openConnection();
						// The auth token goes only to non-external URLs, and only when a portal
						// value and a Zoho user are both present.
						if (!isExternalUrl && ZOHOCreator.getPortalValue() != null && ZOHOCreator.getZohoUser(true) != null) {
							conn.setRequestProperty("Authorization", ZOHOCreator.getZohoUser(true).getAuthToken());
						}

						is = conn.getInputStream();

						InputStream in = is;

						// decodeStream returns null when the bytes are not a decodable image; that
						// null is still cached and returned below.
						returnedBitmap = BitmapFactory.decodeStream(in);

						// The cache key is params[0], still the caller's string here. The cache
						// used depends on the host: the fragment in fragment_place for bottom-bar,
						// record-list and summary screens, or RecordsActivity itself when
						// isZohoBoxApp is true.
						if(context instanceof ComponentsInBottomBarActivity){
							Fragment frag = ((ComponentsInBottomBarActivity)context).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
							if(frag instanceof ViewFragment){
								((ViewFragment)frag).addBitmapToMemoryCache(params[0], returnedBitmap);

							}else if(frag instanceof MapViewFragment){
								((MapViewFragment)frag).addBitmapToMemoryCache(params[0], returnedBitmap);

							}else if(frag instanceof SummaryFragment){
								((SummaryFragment)frag).addBitmapToMemoryCache(params[0], returnedBitmap);

							}
						}else if(context instanceof MCRecordListActivity){
							if((((MCRecordListActivity)context).getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof ViewFragment)){

								((ViewFragment)(((MCRecordListActivity)context).getSupportFragmentManager().findFragmentById(R.id.fragment_place))).addBitmapToMemoryCache(params[0], returnedBitmap);
							}
						}else if((context instanceof RecordsActivity) && MobileUtil.isZohoBoxApp(context)){
							((RecordsActivity)context).addBitmapToMemoryCache(params[0], returnedBitmap);
						}else if(context instanceof RecordsSummaryActivity){
							Fragment frag = ((RecordsSummaryActivity)context).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
							if(frag instanceof SummaryFragment){
								((SummaryFragment)frag).addBitmapToMemoryCache(params[0], returnedBitmap);
							}
						}
						// Success returns here and skips the fallback; the finally block still
						// closes the stream and connection.
						return returnedBitmap;
					} catch (IOException exception) {
						// I/O and ZCException failures drop out to the fallback below, while a
						// ClassCastException returns null at once without it.
						exception.printStackTrace();
					} catch (ClassCastException cce) {
						return null;
					} catch (ZCException e) {
						e.printStackTrace();
					} finally {
						// The stream is closed before the connection is disconnected; a close
						// failure is ignored so disconnect still runs.
						if (is != null) {
							try {
								is.close();
							} catch (IOException ignored) {
							}
						}
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
			}
			// Fall back when no URL could be built or the download failed
			returnedBitmap = downloadBitmap(params[0]);
		}
		return returnedBitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task takes the same path as a failed download.
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewReference != null) {

			ImageView imageView = imageViewReference.get();
			if (imageView != null) {
				if (bitmap != null) {
					final ImageView img = imageViewReference.get();
					final MCImageDownloaderTask bitmapWorkerTask =
							getBitmapWorkerTask(img);

					// The view's AsyncDrawable names the task it belongs to; if a newer task took
					// over the view, or the view holds no AsyncDrawable, this result is dropped
					// and not shown.
					if (this == bitmapWorkerTask) {
						img.setImageBitmap(bitmap);

						// The preview click listener is only added when the view carries no
						// custom-layout tag.
						Object linkTagh = img.getTag(com.zoho.zohobox.R.id.imgview_customlayout_tag);
						if (linkTagh == null) {
							img.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Tapping opens a preview only on summary screens, that is, a
									// RecordsSummaryActivity or a bottom-bar screen showing a
									// SummaryFragment.
									if(context instanceof RecordsSummaryActivity || (context instanceof ComponentsInBottomBarActivity && ((ComponentsInBottomBarActivity)context).getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof SummaryFragment)){
										String previewImageUrl = "";
										// The preview URL follows the same split as
										// doInBackground: file uploads use getFileUploadURL, a
										// full path is used as it is, and anything else sends its
										// last segment to getFileUploadURLForSummary.
										if (((recordValue).getField().getType()).equals(FieldType.FILE_UPLOAD)) {
											previewImageUrl = ZOHOCreator.getFileUploadURL((recordValue).getDisplayValue(), appOwner, appLinkName,compName, true);
										} else if (!(recordValue).getDisplayValue().startsWith("/") && (recordValue).getDisplayValue().contains("/")) {
											previewImageUrl = (recordValue).getDisplayValue();
										} else {
											String [] tokens = (recordValue).getDisplayValue().split("/");
											previewImageUrl = ZOHOCreator.getFileUploadURLForSummary(tokens[tokens.length - 1], appOwner, appLinkName, compName, 2);
										}

										// An empty or null URL starts no preview.
										if(previewImageUrl != null && previewImageUrl.length() > 0) {
											Intent intent = new Intent(context, SummaryImagePreviewActivity.class);
											intent.putExtra("PREVIEW_IMAGE_URL", previewImageUrl);
											context.startActivity(intent);
										}
									}

								}
							});
						}
					}

				} else {
					// The fallback link needs a record value, a non-empty raw value, a file-upload
					// field and a field layout to add it to.
					if (recordValue != null) {
						String val = recordValue.getValue();
						if (val != null && !val.equals("") && field.getType().equals(FieldType.FILE_UPLOAD)) {
							if (fieldLayout != null) {
								TextView imageNtLoaded = new TextView(context);
								imageNtLoaded.setTextColor(Color.rgb(204, 204, 204));
								String fileName = recordValue.getDisplayValue();
								// Drops everything up to the first underscore, so "123_report.pdf"
								// shows as "report.pdf".
								if (fileName.contains("_")) {
									fileName = fileName.substring(fileName.indexOf("_") + 1);
								}
								// The name is HTML-encoded so characters like "<" or "&" show as
								// text instead of breaking the anchor markup.
								String strFile = "<a href='" + ZOHOCreator.getFileUploadURL((recordValue).getDisplayValue(), appOwner, appLinkName, compName, false) + "'>" + TextUtils.htmlEncode(fileName) + "</a>";
								imageNtLoaded.setMovementMethod(LinkMovementMethod.getInstance());
								imageNtLoaded.setLinksClickable(true);
								imageNtLoaded.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
								imageNtLoaded.setText(Html.fromHtml(strFile));
								LinearLayout.LayoutParams labelTxtViewParams = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								// Margins are raw pixels, 30 on the left and right.
								labelTxtViewParams.setMargins(30, 0, 30, 0);
								imageNtLoaded.setGravity(Gravity.CENTER_VERTICAL);

								fieldLayout.addView(imageNtLoaded, labelTxtViewParams);
							}
						}
					}
				}
			}

		}
		// The progress layout is hidden whatever the outcome, even when the view was already gone.
		if (imageType == 1) {

			if (rel != null) {
				rel.setVisibility(View.GONE);
			}
		}

	}

	Bitmap downloadBitmap(String url) {

		return null;

	}

	String getData() {
		return urlString;

	}

	/**
	 * Returns the task recorded in the view's AsyncDrawable, or null when the view is null or
	 * holds another drawable.
	 */
	private static MCImageDownloaderTask getBitmapWorkerTask(ImageView
															 imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof
					MCRecordListAdapter.AsyncDrawable) {
				final MCRecordListAdapter.AsyncDrawable asyncDrawable =
						(MCRecordListAdapter.AsyncDrawable)drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	void setImageType(int type) {
		this.imageType = type;
	}

	public void setProgressLayout(RelativeLayout relativeLayout) {
		this.rel = relativeLayout;
	}

	/**
	 * Also caches the record's field, which doInBackground and onPostExecute test for the
	 * file-upload type; the argument must not be null.
	 */
	public void setRecordValue(ZCRecordValue fieldValue) {
		recordValue = fieldValue;
		field = recordValue.getField();

	}

	/**
	 * The layout that receives the fallback file link when the image cannot be shown.
	 */
	public void setVideoFieldLayout(LinearLayout linearLayout) {
		this.fieldLayout = linearLayout;
	}

}
