/*
 * Lets the user draw a signature and writes it into a record value handed over as a shared user
 * object. onCreate fetches that value, sets the theme and toolbar, then places a DrawingPadView in
 * the container; Clear empties the pad, Done turns the strokes into a bitmap with getDrawing(null)
 * and stores it, and Cancel goes through onBackPressed. The pad keeps every stroke as a Path in
 * memory and repaints all of them on each invalidate, so what is shown and what is saved come from
 * the same list and the same paint.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing pad for a signature field (request 14 of the form). The field's record value is the
 * "SIGNATURERECVALUE" user object; Done puts the drawing into it as a bitmap on white
 * (setFileValue, setFileName, setFileUploaded) and returns RESULT_OK. Clear empties the pad.
 */
public class SignatureFieldActivity extends ZCActionBarActivity {

	private DrawingPadView drawingPad;
	private ZCRecordValue recordValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this helper returns true, setup stops here, before any user object or view is
		// touched.
		if (MobileUtil.startAppFromSplashIfAppKilled(this)) {
			return;
		}
		recordValue = (ZCRecordValue) MobileUtil.getUserObject("SIGNATURERECVALUE");
		// Without a record value there is nothing to write into, so the activity closes as
		// cancelled.
		if (recordValue == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		ZCApplication zcApp = ZOHOCreator.getCurrentApplication();
		// Falls back to theme 1 when no application is current.
		MobileUtil.setTheme(zcApp != null ? zcApp.getThemeColor() : 1, this);
		setContentView(R.layout.activity_signature_field);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolBar);
		mToolbar.setTitle("");
		setSupportActionBar(mToolbar);
		MobileUtil.setTitleBarFromTheme(this, mToolbar, 2, "");
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		((ProximaNovaTextView) findViewById(R.id.actionBarTitle)).setText(recordValue.getField().getDisplayName());
		drawingPad = new DrawingPadView(this);
		((FrameLayout) findViewById(R.id.signaturePadContainer)).addView(drawingPad,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		findViewById(R.id.signatureClear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawingPad.clear();
			}
		});
		RelativeLayout doneLayout = (RelativeLayout) mToolbar.findViewById(R.id.doneActionLayout);
		RelativeLayout cancelLayout = (RelativeLayout) mToolbar.findViewById(R.id.backCancelActionLayout);
		doneLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isEmpty counts strokes, so a single tap already counts as a signature; with none
				// since start or the last Clear, a toast is shown and the activity stays open.
				if (drawingPad.isEmpty()) {
					Toast.makeText(SignatureFieldActivity.this, R.string.signature_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				// A null background gives a bitmap the size of the pad, filled white before the
				// strokes are drawn.
				recordValue.setFileValue(drawingPad.getDrawing(null));
				// The current time in milliseconds makes each saved signature get a new file name.
				recordValue.setFileName("signature_" + System.currentTimeMillis() + ".png");
				recordValue.setFileUploaded(true);
				setResult(RESULT_OK);
				finish();
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel takes the same path as the back key, so no value is written.
				onBackPressed();
			}
		});
	}

	/**
	 * A view the finger draws strokes on. getDrawing gives the strokes as a bitmap, over a given
	 * background (stretched to the pad) or over white.
	 */
	public static class DrawingPadView extends View {

		/**
		 * Strokes in drawing order; each touch gesture adds one Path, and both onDraw and
		 * getDrawing paint all of them with the one shared paint.
		 */
		private final List<Path> strokes = new ArrayList<Path>();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * The path that MOVE and UP events extend; clear sets it to null, so moves after a Clear
		 * are ignored until a new DOWN.
		 */
		private Path currentStroke;

		public DrawingPadView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			// A 4dp line converted to pixels, e.g. 12 pixels on a screen of density 3.
			paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
		}

		/**
		 * Since every stroke shares this paint, the new colour applies to past strokes too at the
		 * next draw.
		 */
		public void setStrokeColor(int color) {
			paint.setColor(color);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The path is added on DOWN, before any move, so a plain tap is kept as a stroke.
				currentStroke = new Path();
				currentStroke.moveTo(x, y);
				strokes.add(currentStroke);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (currentStroke != null) {
					currentStroke.lineTo(x, y);
				}
				break;
			default:
				// Other actions, such as a cancel, return false and leave the strokes and the view
				// unchanged.
				return false;
			}
			invalidate();
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			for (int i = 0; i < strokes.size(); i++) {
				canvas.drawPath(strokes.get(i), paint);
			}
		}

		public boolean isEmpty() {
			return strokes.isEmpty();
		}

		public void clear() {
			strokes.clear();
			currentStroke = null;
			invalidate();
		}

		public Bitmap getDrawing(Bitmap background) {
			// Clamped to 1 so a pad not yet laid out still gives a valid bitmap and the scale
			// below never divides by zero.
			int width = Math.max(1, getWidth());
			int height = Math.max(1, getHeight());
			Bitmap drawing;
			if (background != null) {
				// The copy is mutable so a Canvas can draw on it.
				drawing = background.copy(Bitmap.Config.ARGB_8888, true);
			} else {
				drawing = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				drawing.eraseColor(Color.WHITE);
			}
			Canvas canvas = new Canvas(drawing);
			// Maps pad coordinates onto the bitmap: a 300x600 background on a 600x1200 pad scales
			// by 0.5 both ways; the white bitmap scales by 1.
			canvas.scale((float) drawing.getWidth() / width, (float) drawing.getHeight() / height);
			for (int i = 0; i < strokes.size(); i++) {
				canvas.drawPath(strokes.get(i), paint);
			}
			return drawing;
		}
	}
}
