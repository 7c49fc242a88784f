/*
 * Turns one form field model into its on-screen editor and keeps the two in step. constructLayout
 * reads the field's record value, picks a layout by field type and by formLayoutType, and fills in
 * the stored value. It then wires listeners that either write the user's choice straight back into
 * the record value or hand the record value to another activity through MobileUtil.setUserObject,
 * starting it with a request code for the owning fragment to handle. The inflated view is kept in
 * v and fieldLinearlayout, which setFieldEnabled later searches, so constructLayout has to run
 * first. Audio fields share one MediaPlayer, a Handler and tick counters with SeekBarForPlaying,
 * and BitmapDownloaderTask loads image and signature previews off the main thread while
 * isImageObtained blocks preview taps.
 */
package com.zoho.zohobox;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zoho.creator.jframework.ExternalField;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCApplication;
import com.zoho.creator.jframework.ZCChoice;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZCUserInput;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the on-screen layout for a single form field: it inflates the right view, fills in its
 * labels and values, and wires up its click and change listeners.
 */
public class ZCFieldlLayoutAndroid extends LinearLayout
{
	/**
	 * Feeds the gallery-or-camera choice dialogs of the image and video fields: each string in
	 * values becomes one row of textview_for_adapter, shown in its itemTextView.
	 */
	public class AlertDialogListviewAdapter extends ArrayAdapter<String>
	{
		private List<String> values;
		private Context context;
		private LayoutInflater vi;

		public AlertDialogListviewAdapter(Context context, List<String> values)
		{
			super(context, 0, values);
			this.values = values;
			this.context = context;
			// The inflater is fetched once here from the context's system service and reused for
			// every row that getView has to create.
			vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A ListView passes back a row it scrolled away as convertView; inflating only when
			// none is offered lets rows be reused, and the text is rebound for the new position
			// either way.
			if(convertView == null)
			{
				convertView = vi.inflate(R.layout.textview_for_adapter, null);
			}
			ProximaNovaTextView itemTextView = (ProximaNovaTextView) convertView.findViewById(R.id.itemTextView);
			itemTextView.setText(values.get(position));
			return convertView;
		}
	}

	public static boolean isImageField                                 = false;
	public static boolean gettingChoices                               = true;
	private Context context                                          = null;
	/** Field java object (Model) object */
	private ZCField zcField                                          = null;
	/**
	 * Points at the same fragment object as fragment, seen through ZCFormMethodsInterface; the
	 * date pickers receive it, and the multi-select listener stores the current selections in it
	 * with setTempChoices before a picker opens.
	 */
	private ZCFormMethodsInterface zcFormMethodInterface             = null;
	private ImageView[] tickArray                                    = null;
	/**
	 * Filled at the start of constructLayout from the activity's window manager; its width sizes
	 * the left/right name column, the scanner paddings and the dropdown popups.
	 */
	Display display                                                    = null;
	/**
	 * The field's record value, read at the start of constructLayout. Inline listeners write
	 * selections straight into it, while pickers and other activities receive it through
	 * MobileUtil.setUserObject under keys such as "choiceValue", "CAMERA_FIELD" or "UPLOADFILE".
	 */
	ZCRecordValue recValue                                             = null;
	private float alphaDisable                                         = 0.2f;
	private float alphaEnable                                          = 1f;
	/**
	 * Set to false when an image field is built, and sent as the IS_UPDATE_ENABLED extra when the
	 * image preview opens in a viewer activity.
	 */
	private boolean isUpdateEnabled                                    = true;
	/**
	 * Screen density used for every dp-to-pixel conversion below as (int) (dp * scale + 0.5f),
	 * which rounds to the nearest pixel; at a density of 1.5, 23 dp becomes (int) 35.0 = 35
	 * pixels.
	 */
	private float scale;
	private String mCurrentPhotoPath;
	/**
	 * The plain text value of a non-choice field; choice fields leave it null because their value
	 * lives in the record value's choice lists instead.
	 */
	private String textString;
	private FormFragment fragment                                      = null;
	private ActionBarActivity mActivity                                = null;
	/**
	 * Cleared while a BitmapDownloaderTask is fetching and set again when it finishes, whether or
	 * not a bitmap arrived; image preview taps and the signature picker do nothing while it is
	 * false, so a half-loaded preview is never opened.
	 */
	private boolean isImageObtained                                    = true;
	ObjectAnimator objectAnimatortranslatereverse                      = null;
	/**
	 * Audio playback state shared by the play/pause button, the remove button and the
	 * SeekBarForPlaying runnable. pausePlaying stops the runnable from posting itself again; play
	 * tells the play/pause button which way to toggle and is cleared when playback reaches the
	 * end.
	 */
	boolean pausePlaying                                               = false;
	boolean recordcompleted                                            = false;
	boolean stop                                                       = false;
	boolean pause                                                      = false;
	int recordViewFirstOnclick                                         = 0;
	/**
	 * Runs the seek bar runnable on the main thread; the play button replaces it with a new
	 * Handler each time playback starts, and SeekBarForPlaying posts to whichever Handler this
	 * field holds at that moment.
	 */
	Handler handler                                                    = new Handler();
	private AlphaAnimation alpha                                       = null;
	boolean isFileExist                                                = false;
	/**
	 * Playback position as the runnable counts it: pro grows by 100 milliseconds on every 100 ms
	 * tick, tmp counts ticks from 0 to 9, and increasecount and decreasecount count whole seconds
	 * for the two timer labels.
	 */
	int pro                                                            = 0;
	int increasecount                                                  = 0;
	int decreasecount                                                  = 0;
	boolean play                                                       = false;
	/**
	 * Created lazily, on the first play tap or the first seek bar change; the remove button and
	 * the end-of-track branch of the runnable stop, release and null it, so the next play builds a
	 * fresh player from targetfile.
	 */
	MediaPlayer mPlayer                                                = null;
	int tmp                                                            = 0;
	DisplayMetrics metrics                                             = null;
	/**
	 * Set to true when the scanner input turns manual entry off; the end of constructLayout then
	 * skips setFieldEnabled, so the edit text disabled by the scanner branch is not enabled again
	 * by the field's own disabled flag.
	 */
	private boolean isManualEntryEnabled                               = false;
	SeekBarForPlaying seekBarForPlaying                                = null;
	/**
	 * Kept as a field because the seek bar runnable attaches it to the seek bar again on every
	 * tick, and it creates the player when none exists yet.
	 */
	SeekBar.OnSeekBarChangeListener seekBarOnSeekChangeListener        = null;
	MediaRecorder mMediaRecorder                                       = null;
	/**
	 * Path of the audio file that playback reads; set when a new recording starts, when a stored
	 * file is found on external storage, and after a download completes.
	 */
	String targetfile                                                  = null;
	int[] layoutLocation                                               = new int[2];
	/**
	 * Root of the inflated field layout, added as this view's only child; setFieldEnabled fetches
	 * it back with getChildAt(0), and several branches attach their row-wide tap listener to it.
	 */
	LinearLayout fieldLinearlayout                                     = null;
	int fieldlocation                                                  = 0;
	boolean isFileAdded                                                = false;
	boolean istouchedSeekbar                                           = false;
	/**
	 * The view inflated for the current field type; setFieldEnabled and several listeners look up
	 * child views in it, so it must be set by constructLayout before any of them runs.
	 */
	View v                                                             = null;
	/**
	 * Theme number of the current application and the cursor drawable picked for it; both stay -1
	 * when no application is current, which setThemeForEditText reads as leaving the default
	 * background and cursor.
	 */
	int appTheme                                                       = -1;
	int cursorDrawableId                                               = -1;
	PhoneNumberUtil phoneUtil					 					   = PhoneNumberUtil.getInstance();
	/**
	 * Selects the layout family: 2 and 3 inflate the left/right layouts and 3 also aligns field
	 * names to the right. For choice fields shown as a list, 1 swaps the list in place of the edit
	 * text inside one container, while other values switch to a separate inline layout with its
	 * own name label.
	 */
	int formLayoutType;


	/**
	 * Only stores its collaborators; nothing is inflated until constructLayout runs. The fragment
	 * serves both as FormFragment and as ZCFormMethodsInterface, and its activity is cast to
	 * ActionBarActivity, which throws a ClassCastException for any other host.
	 */
	public ZCFieldlLayoutAndroid(FormFragment fragment,ZCField field,int formLayoutType)
	{
		super(fragment.getContext());
		this.context = fragment.getContext();
		this.fragment = fragment;
		zcFormMethodInterface  = fragment;
		mActivity = (ActionBarActivity)fragment.getActivity();
		zcField = field;
		this.formLayoutType = formLayoutType;
		
	}

	
	/**
	 * Stops the pending seek bar updates and frees the player. Call it when the field is torn down
	 * so audio playback and the 100 ms ticks stop with it.
	 */
	public void cancelAudioPlaying() {
		if(seekBarForPlaying != null) {
			seekBarForPlaying.removeCallBacks();
		}
		if(mPlayer != null) {
			mPlayer.release();
		}
	}
	
	/**
	 * Builds the whole field in one pass. It reads the record value and display metrics, lets a
	 * switch on the field type inflate and fill the matching layout, wire its listeners and add it
	 * as this view's child, then applies the hidden and enabled state and clears the field's
	 * rebuild flag. setFieldEnabled and the listeners depend on v and fieldLinearlayout set here.
	 */
	@SuppressLint("NewApi")
	public void constructLayout()
	{
		LayoutInflater inflater = (LayoutInflater) fragment.getActivity().getLayoutInflater();
		scale = getContext().getResources().getDisplayMetrics().density;			//getting the scale from density pixels to pixels
		WindowManager wm = mActivity.getWindowManager();
		display = wm.getDefaultDisplay();
		recValue = zcField.getRecordValue();
		// Choice fields keep their value in choice lists, so textString is only read from the
		// plain value for the other types and stays null for choices.
		if(!FieldType.isChoiceField(zcField.getType())) {
			textString = recValue.getValue();
		}

		setOrientation(LinearLayout.VERTICAL);
		FieldType fieldType = zcField.getType();

		// The whole field becomes focusable so listeners can call requestFocus() on it; taking
		// focus away from an edit text this way fires that edit text's focus-lost handler, which
		// runs the on-user-input check.
		setClickable(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		alpha = new AlphaAnimation(1F, 0.2F);
		alpha.setDuration(0);
		alpha.setFillAfter(true);
		int padding = (int) (23 * scale + 0.5f);
		int screenWidth = display.getWidth();
		int cardSpacing = 24;
		int paddingLeftRight = 30;
		// Width left for the field in the left/right layouts: the screen width minus 24 dp and 30
		// dp. At 1080 pixels and a density of 2.0 that is 1080 - (48 + 60) = 972 pixels, of which
		// 40 percent, 388 pixels, later goes to the name column.
		int parentLayoutWidthForLeftRightLayout = screenWidth - ((int) (cardSpacing * scale + 0.5f) + (int) (paddingLeftRight * scale + 0.5f));
		int fieldDisplayNameGravity = Gravity.LEFT;
		// Layout type 3 right-aligns every field name built below; all other layout types keep
		// names left-aligned.
		if(formLayoutType == 3) {
			fieldDisplayNameGravity = Gravity.RIGHT;
		}
		
		// Without a current application both the theme and the cursor drawable stay at -1.
		ZCApplication currentApplication = ZOHOCreator.getCurrentApplication();
		if(currentApplication != null) {
			appTheme = currentApplication.getThemeColor();
			cursorDrawableId = getCursorDrawableId(currentApplication.getThemeColor());
		}
		switch(fieldType)
		{
		// All these types share one edit-text layout; the branches below only change the input
		// type, filters and listeners for each type.
		case SINGLE_LINE:
		case EXTERNAL_LINK:
		case EMAIL:
		case NUMBER:
		case DECIMAL:
		case CURRENCY:
		case PERCENTAGE:
		case MULTI_LINE:
		case RICH_TEXT:
		case FORMULA:
		case DATE:
		case DATE_TIME:
		case URL:
		{
			String dispName = zcField.getDisplayName();

			if(zcField.isRequired())
			{
				// The required marker is HTML, so every display name here goes through
				// Html.fromHtml, which also renders any markup inside the name itself.
				dispName = dispName+"<font color=#ea3030> *</font>";
			}
			ProximaNovaTextView fieldDisplayName = null;
			// In the left/right layout the name sits over the left part of the edit text: the name
			// column gets 40 percent of the available width, the edit text's left padding grows by
			// that width so typed text starts after the name, and its minimum height is the
			// wrapped name's height plus 10 dp so a long name is not clipped.
			if(formLayoutType == 3 || formLayoutType == 2) {
				v = inflater.inflate(R.layout.android_singleline_field_layout_left_right,null);
				LinearLayout fieldDispalyNameLayout = (LinearLayout) v.findViewById(R.id.fieldDispalyNameLayout);
				fieldDisplayName = (ProximaNovaTextView)v.findViewById(R.id.fieldDispalyName); 
				int fieldDisplayNameWidth = (int) (parentLayoutWidthForLeftRightLayout * 0.4);

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fieldDispalyNameLayout.getLayoutParams();
				params.width = fieldDisplayNameWidth;
				params.height = FrameLayout.LayoutParams.MATCH_PARENT;
				fieldDispalyNameLayout.setLayoutParams(params);

				android.widget.LinearLayout.LayoutParams lparams = (android.widget.LinearLayout.LayoutParams) fieldDisplayName.getLayoutParams();
				lparams.width = fieldDisplayNameWidth;
				lparams.height = FrameLayout.LayoutParams.MATCH_PARENT;
				fieldDisplayName.setLayoutParams(lparams);

				fieldDisplayName.setText(Html.fromHtml(dispName));

				// Measures the name at most the column width with unbounded height to learn how
				// tall it wraps before the view is laid out; with a measured 60 pixels at a
				// density of 2.0 the minimum height becomes 60 + 20 = 80 pixels.
				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(fieldDisplayNameWidth, View.MeasureSpec.AT_MOST);
				int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				fieldDisplayName.measure(widthMeasureSpec, heightMeasureSpec);
				int height = fieldDisplayName.getMeasuredHeight();
				height = height + (int) (10 * scale + 0.5f);
				ProximaNovaEditText editText = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditText);
				int PR = editText.getPaddingRight();
				int PL = editText.getPaddingLeft();
				int PT = editText.getPaddingTop();
				int PB = editText.getPaddingBottom();
				editText.setPadding(fieldDisplayNameWidth+PL, PT, PR, PB);
				editText.setMinimumHeight(height);
			}
			else {
				v = inflater.inflate(R.layout.android_singleline_field_layout_top_bottom,null);
				fieldDisplayName = (ProximaNovaTextView)v.findViewById(R.id.fieldDispalyName);

				fieldDisplayName.setText(Html.fromHtml(dispName));
			}
			fieldDisplayName.setGravity(fieldDisplayNameGravity);
			fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForSingleLine);

			final ProximaNovaEditText fieldValueEditText = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditText);

			// The theme returns colors without the leading "#", which Color.parseColor needs, so
			// it is prefixed here and everywhere else below.
			fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
			fieldDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());

			fieldValueEditText.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			

			final LinearLayout mandatoryAlertView = (LinearLayout)v.findViewById(R.id.mandatoryAlertView);
			// Each plain text type gets setFieldProperties, which adds the length or number filter
			// and the focus and done handlers, and then its own keyboard type; multi-line, rich
			// text and date fields set up their listeners themselves further down.
			if(zcField.getType()==FieldType.SINGLE_LINE || zcField.getType() == FieldType.EXTERNAL_LINK ||zcField.getType()==FieldType.URL)
			{
				setFieldProperties(fieldValueEditText, mandatoryAlertView);
			}
			
			else if(zcField.getType()==FieldType.EMAIL)
			{
				setFieldProperties(fieldValueEditText, mandatoryAlertView);
				fieldValueEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}

			else if(zcField.getType() ==FieldType.NUMBER)
			{
				setFieldProperties(fieldValueEditText, mandatoryAlertView);
				// Signed integer keyboard: digits and a minus sign only.
				int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
				fieldValueEditText.setInputType(inputType);
			}
			else if(zcField.getType() == FieldType.DECIMAL)
			{
				setFieldProperties(fieldValueEditText, mandatoryAlertView);

				// Decimal and signed: digits, a point and a minus sign, with
				// DecimalDigitsInputFilter from setFieldProperties limiting the digits on each
				// side of the point.
				fieldValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			}
			else if(zcField.getType() == FieldType.CURRENCY || zcField.getType() == FieldType.PERCENTAGE)
			{
				setFieldProperties(fieldValueEditText, mandatoryAlertView);
				fieldValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			}
			else if(zcField.getType() ==FieldType.FORMULA )
			{
				setFieldProperties(fieldValueEditText, mandatoryAlertView);
				// Formula values are computed, so the edit text is read-only here, and the end of
				// constructLayout also disables the whole field for this type.
				fieldValueEditText.setEnabled(false);
			}

			else if(zcField.getType() ==FieldType.MULTI_LINE || zcField.getType() ==FieldType.RICH_TEXT)
			{
				// Multi-line text wraps instead of scrolling sideways and starts at the top; these
				// types skip setFieldProperties, so no length filter applies to them.
				fieldValueEditText.setSingleLine(false);
				int inputType = InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_MULTI_LINE
						| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
				fieldValueEditText.setInputType(inputType);
				fieldValueEditText.setHorizontallyScrolling(false);
				fieldValueEditText.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
				fieldValueEditText.setLineSpacing(1.0f, 1.0f);
				fieldValueEditText.clearFocus();
				fieldValueEditText.setGravity(Gravity.TOP);
				fieldValueEditText.setVerticalScrollBarEnabled(true);

				// Same keyboard handling as the setFieldProperties listener: when focus has moved
				// to something that is not a ProximaNovaEditText, the extra view and the keyboard
				// are hidden and the bottom bar is shown again.
				fieldValueEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{

						// The back-button flag only suppresses the keyboard handling for this one
						// focus change; it is reset right after, so the next change is handled
						// normally.
						if(!fragment.isBackButtonPressed()) {
							Activity a = fragment.getActivity();
							View key = a.getCurrentFocus();
							if(!(key instanceof ProximaNovaEditText)) {
								if(fragment.getExtraView() != null) {
									fragment.getExtraView().setVisibility(View.GONE);
								}
								InputMethodManager imm = (InputMethodManager) fragment.getActivity().getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
								hideKeyboard(mActivity);
								imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							}
						}
						fragment.setBackButtonPressed(false);
						if(fragment.isbuttonClickDone()) {
							fragment.setOnUserInputRunning(true);
						}
						// Losing focus runs the on-user-input check unless the fragment is
						// removing layouts; gaining focus clears a showing mandatory alert and its
						// tint and tells the fragment no user-input check is running.
						if(!hasFocus && !fragment.isRemoveLayoutDone()) {
							fragment.checkAndCallOnUserInput(zcField);
						}else {
							if(mandatoryAlertView.getVisibility() == View.VISIBLE) {
								clearColorFiter(fieldValueEditText);
								mandatoryAlertView.setVisibility(GONE);
							}
							fragment.setOnUserInputRunning(false);
						}
					}
				});
				// Done moves focus to this field layout, which fires the focus-lost path above,
				// and shows the bottom bar again when the host is a ComponentsInBottomBarActivity;
				// returning false leaves the keyboard's own handling in place.
				fieldValueEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
					{
						if(actionId == EditorInfo.IME_ACTION_DONE)
						{
							requestFocus();
							if((mActivity instanceof ComponentsInBottomBarActivity)) {
								((ComponentsInBottomBarActivity)mActivity).makeBottomBarVisibile();
							}
						}
						return false;
					}
				});
				// Rich text is stored as HTML and shown rendered; the plain setText further down
				// skips RICH_TEXT so this rendering is not overwritten by the raw markup.
				if(zcField.getType() ==FieldType.RICH_TEXT && recValue.getValue() != null) {
					Spanned sp = Html.fromHtml(recValue.getValue());
					fieldValueEditText.setText(sp);
				}
			}
			else if(zcField.getType() == FieldType.DATE || zcField.getType() == FieldType.DATE_TIME )
			{
				// Date values come only from the pickers, so the edit text takes no typing, focus
				// or cursor of its own.
				fieldValueEditText.setCursorVisible(false);
				fieldValueEditText.setFocusable(false);
				fieldValueEditText.setClickable(false);
				if(zcField.getType() == FieldType.DATE) {
					fieldValueEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.date_field_icon, 0, 0,0);
				OnClickListener listener = new OnClickListener() {

					@Override
					public void onClick(View v)
					{
						requestFocus();
						if(mandatoryAlertView.getVisibility() == View.VISIBLE) {
							mandatoryAlertView.setVisibility(View.GONE);
							clearColorFiter(fieldValueEditText);
						}
						// Non-empty text seeds the picker with the current date; empty text passes
						// null so the picker chooses its own starting date.
						String dateString = fieldValueEditText.getText().toString();
						if(dateString.length() > 0)
						MobileUtil.createDatePickerDialog(fieldValueEditText,dateString, mActivity,fragment,zcField, zcFormMethodInterface,ZCFieldlLayoutAndroid.this);
						else
							MobileUtil.createDatePickerDialog(fieldValueEditText,null, mActivity,fragment,zcField, zcFormMethodInterface,ZCFieldlLayoutAndroid.this);
					}
				};
				fieldValueEditText.setOnClickListener(listener);
				// Both the row and the edit text open the picker; setOnClickListener makes the
				// edit text clickable again after setClickable(false) above.
				fieldLinearlayout.setOnClickListener(listener);
				}
				else if(zcField.getType() == FieldType.DATE_TIME) {
					fieldValueEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.date_time_field_icon, 0, 0,0);
					OnClickListener listener = new OnClickListener() {

						@Override
						public void onClick(View arg0)
						{
							requestFocus();
							if(mandatoryAlertView.getVisibility() == View.VISIBLE) {
								mandatoryAlertView.setVisibility(View.GONE);
								clearColorFiter(fieldValueEditText);
							}
							String dateString = fieldValueEditText.getText().toString();
							if(dateString.length() > 0)
							MobileUtil.createDateAndTimePickerDialog(fieldValueEditText, dateString,context, fragment, zcField, zcFormMethodInterface,ZCFieldlLayoutAndroid.this);
							else
								MobileUtil.createDateAndTimePickerDialog(fieldValueEditText, null,context, fragment, zcField, zcFormMethodInterface,ZCFieldlLayoutAndroid.this);
						}
					};
					fieldValueEditText.setOnClickListener(listener);
					fieldLinearlayout.setOnClickListener(listener);
				}
				
			}
			
			// Text, multi-line, email, number, decimal, currency, URL and percentage fields may
			// show a scan button and a unit suffix at the right end, but only when the field has
			// user-input settings.
			if(zcField.getType() == FieldType.SINGLE_LINE || zcField.getType() == FieldType.MULTI_LINE || zcField.getType() == FieldType.EMAIL || zcField.getType() == FieldType.DECIMAL || zcField.getType() == FieldType.NUMBER || zcField.getType() == FieldType.CURRENCY ||  zcField.getType() == FieldType.URL || zcField.getType() == FieldType.PERCENTAGE) {
				if(zcField.getZCUserInput() != null) {
					ZCUserInput zcUserInput = zcField.getZCUserInput();
					final LinearLayout numericFieldInfoLayout = (LinearLayout) v.findViewById(R.id.numericFieldInfoLayout);
					final ProximaNovaEditText numericFieldInfoTextView = (ProximaNovaEditText) v.findViewById(R.id.numericFieldInfoTextView);
					numericFieldInfoTextView.setCursorVisible(false);
					numericFieldInfoTextView.setFocusable(false);
					numericFieldInfoTextView.setClickable(false);
					// Widths of the parts overlaid on the right of the edit text; at a density of
					// 2.0 the scan button takes 50, the percent sign 34 and the currency code 80
					// pixels.
					int width = display.getWidth();
					int leftRightMargin = 30;
					int fieldWidth = width - (int) (leftRightMargin * scale + 0.5f);
					int scanButtonWidth = (int) (25 * scale + 0.5);
					int percentageFieldInfoWidhtPlusMargin = (int) ((17) * scale + 0.5f);
					int currencyFieldInfoLayoutWidthPlusMargin = (int) ((40) * scale + 0.5f);
					// A bar code or QR code input shows the scan button, and the right padding
					// grows so typed text stops before the button and any suffix; with an original
					// padding of 16 pixels at a density of 2.0, a percentage field gets 16 + 50 +
					// 34 = 100.
					if(zcUserInput != null && (zcUserInput.isBarCode() || zcUserInput.isQRCode())) {
						LinearLayout scanInputBtn = (LinearLayout) v.findViewById(R.id.scanInputButton);
						scanInputBtn.setVisibility(View.VISIBLE);
						
						if(zcField.getType() == FieldType.PERCENTAGE) {
							numericFieldInfoLayout.setVisibility(View.VISIBLE);
							numericFieldInfoTextView.setText("%");
							int PR = fieldValueEditText.getPaddingRight();
							int PL = fieldValueEditText.getPaddingLeft();
							int PT = fieldValueEditText.getPaddingTop();
							int PB = fieldValueEditText.getPaddingBottom();
							fieldValueEditText.setPadding(PL, PT, PR+scanButtonWidth+percentageFieldInfoWidhtPlusMargin, PB);
						}
						else if(zcField.getType() == FieldType.CURRENCY) {
							numericFieldInfoLayout.setVisibility(View.VISIBLE);
							numericFieldInfoTextView.setText(zcField.getCurrencyType());
							int PR = fieldValueEditText.getPaddingRight();
							int PL = fieldValueEditText.getPaddingLeft();
							int PT = fieldValueEditText.getPaddingTop();
							int PB = fieldValueEditText.getPaddingBottom();
							fieldValueEditText.setPadding(PL, PT, PR+scanButtonWidth+currencyFieldInfoLayoutWidthPlusMargin, PB);
						}
						else {
							int PR = fieldValueEditText.getPaddingRight();
							int PL = fieldValueEditText.getPaddingLeft();
							int PT = fieldValueEditText.getPaddingTop();
							int PB = fieldValueEditText.getPaddingBottom();
							fieldValueEditText.setPadding(PL, PT, PR+scanButtonWidth, PB);
						}
						// With manual entry turned off only the scanner can fill the field, and
						// the flag stops the end of constructLayout from enabling the edit text
						// again.
						if(zcUserInput.isManualEntryDisabled()) {
							isManualEntryEnabled = true;
							fieldValueEditText.setEnabled(false);
						}
						else {
							isManualEntryEnabled = false;
							fieldValueEditText.setEnabled(true);
						}
						
						scanInputBtn.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v)
							{
								// Clears any mandatory alert and its tint, then hands the field,
								// activity and fragment to the scanner launcher in MobileUtil.
								if(mandatoryAlertView.getVisibility() == View.VISIBLE) {
									mandatoryAlertView.setVisibility(View.GONE);
									clearColorFiter(fieldValueEditText);
								}
								MobileUtil.callQRCodeBarCodeScannerActivity(zcField, mActivity, fragment);
							}
						});
					}
					else {
						if(zcField.getType() == FieldType.PERCENTAGE) {
							numericFieldInfoLayout.setVisibility(View.VISIBLE);
							numericFieldInfoTextView.setText("%");
							int PR = fieldValueEditText.getPaddingRight();
							int PL = fieldValueEditText.getPaddingLeft();
							int PT = fieldValueEditText.getPaddingTop();
							int PB = fieldValueEditText.getPaddingBottom();
							fieldValueEditText.setPadding(PL, PT, PR+percentageFieldInfoWidhtPlusMargin, PB);
						}
						else if(zcField.getType() == FieldType.CURRENCY) {
							numericFieldInfoLayout.setVisibility(View.VISIBLE);
							numericFieldInfoTextView.setText(zcField.getCurrencyType());
							int PR = fieldValueEditText.getPaddingRight();
							int PL = fieldValueEditText.getPaddingLeft();
							int PT = fieldValueEditText.getPaddingTop();
							int PB = fieldValueEditText.getPaddingBottom();
							fieldValueEditText.setPadding(PL, PT, PR+currencyFieldInfoLayoutWidthPlusMargin, PB);
						}
					}
				}				
			}

			
			// SUB_FORM never reaches this branch, and RICH_TEXT was filled with rendered HTML
			// above, so only the plain types take textString here; a null textString leaves the
			// layout's default text.
			if(zcField.getType() != FieldType.SUB_FORM && zcField.getType() != FieldType.RICH_TEXT)
			{
				if(textString!=null)
				{
					fieldValueEditText.setText(textString);
				}

			}
			
			// URL fields prefer the separate URL value when it is non-empty, overwriting the plain
			// text set just above.
			if(zcField.getType() ==FieldType.URL )
			{
				if(recValue.getUrlValue()!=null &&!recValue.getUrlValue().equals(""))
				{
					fieldValueEditText.setText(recValue.getUrlValue());
				}

			}
			// Every change copies the current text into the previous record value and, for a
			// condition field with a rule, reruns the form rules.
			fieldValueEditText.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// While rules run, their own text updates are not recorded as previous values.
					if(!fragment.isRulesRunning()) {
						if(FieldType.isMultiChoiceField(zcField.getType())) {
							zcField.getPreviousRecordValue().setChoiceValues(zcField.getRecordValue().getChoiceValues());
						}
						else if(FieldType.isSingleChoiceField(zcField.getType())) {
							zcField.getPreviousRecordValue().setChoiceValue(zcField.getRecordValue().getChoiceValue());
						}
						else if(! (FieldType.isPhotoField(zcField.getType()) || zcField.getType() == FieldType.SIGNATURE )) {
							zcField.getPreviousRecordValue().setValue(fieldValueEditText.getText().toString());
						}
					}
					// isRulesRunning guards against re-entry: if reBuildUI sets text on fields,
					// their watchers see the flag and skip a second rule run. The flag is cleared
					// after the rebuild so the next edit runs the rules again.
					if(zcField.getFieldRule() != null && zcField.isConditionField()) {
						if(!fragment.isRulesRunning()) {
							fragment.setRulesRunning(true);
							fragment.setFieldValues();
							ZOHOCreator.evaluateRuleActions(zcField);
							fragment.reBuildUI();
							fragment.setRulesRunning(false);
						}
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			addView(fieldLinearlayout);
			// External link fields are built like the others but marked hidden, so the visibility
			// check at the end of constructLayout takes them out of the form.
			if(zcField.getType().equals(FieldType.EXTERNAL_LINK)){
				zcField.setHidden(true);
			}
			break;
		}

		case NAME:
		{
			// Name fields have their own pair of layouts, with four parts of which only the ones
			// the field enables are shown.
			if(formLayoutType == 2 || formLayoutType == 3) {
				v = inflater.inflate(R.layout.android_name_field_layout_right_left, null);
			}
			else {
				v = inflater.inflate(R.layout.android_name_field_top_bottom, null);
			}
			fieldLinearlayout= (LinearLayout) v.findViewById(R.id.linearlayoutForNameField);
			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById(R.id.fieldDispalyName);

			String dispName = zcField.getDisplayName();
			if(zcField.isRequired())
			{
				dispName = dispName+"<font color=#ea3030> *</font>";
			}
			fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
			fieldDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());
			fieldDisplayName.setText(Html.fromHtml(dispName));
			fieldDisplayName.setGravity(fieldDisplayNameGravity);

			
			final LinearLayout mandatoryAlertViewPrefix = (LinearLayout)v.findViewById(R.id.mandatoryAlertViewPrefix);
			final LinearLayout mandatoryAlertViewFirstName = (LinearLayout)v.findViewById(R.id.mandatoryAlertViewFirstName);
			final LinearLayout mandatoryAlertViewLastName = (LinearLayout)v.findViewById(R.id.mandatoryAlertViewLastName);
			final LinearLayout mandatoryAlertViewSuffix = (LinearLayout)v.findViewById(R.id.mandatoryAlertViewSuffix);
			
			final ProximaNovaEditText fieldValueEditTextPrefix = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditTextPrefix);
			final ProximaNovaEditText fieldValueEditTextFirstName = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditTextFirstName);
			final ProximaNovaEditText fieldValueEditTextLastName = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditTextLastName);

			final ProximaNovaEditText fieldValueEditTextSuffix = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditTextSuffix);

			LinearLayout linLayoutPrefix = (LinearLayout) v.findViewById(R.id.linLayoutPrefix);
			LinearLayout linLayoutFirstName = (LinearLayout) v.findViewById(R.id.linLayoutFirstName);
			LinearLayout linLayoutLastName = (LinearLayout) v.findViewById(R.id.linLayoutLastName);
			LinearLayout linLayoutSuffix = (LinearLayout) v.findViewById(R.id.linLayoutSuffix);
			
			fieldValueEditTextPrefix.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditTextPrefix.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			
			fieldValueEditTextFirstName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditTextFirstName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			
			fieldValueEditTextLastName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditTextLastName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			
			fieldValueEditTextSuffix.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditTextSuffix.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			
			fieldValueEditTextPrefix.setHint(zcField.getPrefixDisplayName());
			fieldValueEditTextFirstName.setHint(zcField.getFirstNameDisplayName());
			fieldValueEditTextLastName.setHint(zcField.getLastNameDisplayName());
			fieldValueEditTextSuffix.setHint(zcField.getSuffixDisplayName());

			// All four parts start hidden and are shown one by one from the field's flags below.
			linLayoutPrefix.setVisibility(View.GONE);
			linLayoutFirstName.setVisibility(View.GONE);
			linLayoutLastName.setVisibility(View.GONE);
			linLayoutSuffix.setVisibility(View.GONE);

			
			// The prefix is chosen, not typed: a tap stores the record value under "choiceValue"
			// and opens CountrySpinnerActivity with field "name" under request code 40.
			fieldValueEditTextPrefix.setCursorVisible(false);
			fieldValueEditTextPrefix.setFocusable(false);
			fieldValueEditTextPrefix.setClickable(false);

			fieldValueEditTextPrefix.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MobileUtil.setUserObject("choiceValue", recValue);
					Intent intent = new Intent(getContext(),CountrySpinnerActivity.class);
					intent.putExtra("formLayout", ZCTheme.getLayoutType());
					intent.putExtra("field", "name");
					fragment.startActivityForResult(intent,40);
				}
			});

			// Each part gets the length filter and focus handlers, so leaving any of them runs the
			// on-user-input check for the whole name field.
			setFieldProperties(fieldValueEditTextPrefix, mandatoryAlertViewPrefix);
			setFieldProperties(fieldValueEditTextFirstName, mandatoryAlertViewFirstName);
			setFieldProperties(fieldValueEditTextLastName, mandatoryAlertViewLastName);
			setFieldProperties(fieldValueEditTextSuffix, mandatoryAlertViewSuffix);



			if(zcField.isPrefix())
			{
				linLayoutPrefix.setVisibility(View.VISIBLE);

			}
			if(zcField.isFirstName())
			{
				linLayoutFirstName.setVisibility(View.VISIBLE);
				// Adjacent visible parts get a 10 dp gap: the first name moves right when a prefix
				// is shown, and the last name gets a right margin when a suffix is shown.
				if(zcField.isPrefix())
				{
					LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) linLayoutFirstName.getLayoutParams();
					params.setMargins((int) (10 * scale), 0, 0, 0);
					linLayoutFirstName.setLayoutParams(params);
				}
			}
			
			if(zcField.isLastName())
			{
				linLayoutLastName.setVisibility(View.VISIBLE);
			}
			if(zcField.isSuffix())
			{
				if(zcField.isLastName())
				{
					LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) linLayoutLastName.getLayoutParams();
					params.setMargins(0, 0, (int) (10 * scale), 0);
					linLayoutLastName.setLayoutParams(params);
				}
				linLayoutSuffix.setVisibility(View.VISIBLE);
			}

			// Each part shows its own stored value; hidden parts are filled too, so their values
			// stay in the views.
			fieldValueEditTextPrefix.setText(recValue.getPrefixValue());
			fieldValueEditTextFirstName.setText(recValue.getFirstNameValue());
			fieldValueEditTextLastName.setText(recValue.getLastNameValue());
			fieldValueEditTextSuffix.setText(recValue.getSuffixValue());

			addView(fieldLinearlayout);


			break;
		}

		case PHONE_NUMBER:
		{
			// Phone fields have a dial-code box chosen from a list and a number box typed by the
			// user.
			if(formLayoutType == 2 || formLayoutType == 3) {
				v = inflater.inflate(R.layout.android_phone_number_layout_right_left, null);
			}
			else {
				v = inflater.inflate(R.layout.android_phone_number_top_bottom, null);
			}
			fieldLinearlayout= (LinearLayout) v.findViewById(R.id.linearlayoutForPhoneField);
			ProximaNovaTextView fieldDisplayName  = (ProximaNovaTextView) v.findViewById(R.id.fieldDispalyName);

			String dispName = zcField.getDisplayName();
			if(zcField.isRequired())
			{
				dispName = dispName + "<font color=#ea3030> *</font>";
			}
			fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
			fieldDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());
			fieldDisplayName.setText(Html.fromHtml(dispName));
			fieldDisplayName.setGravity(fieldDisplayNameGravity);
			
			final LinearLayout mandatoryAlertView  = (LinearLayout)v.findViewById(R.id.mandatoryAlertView);
			final ProximaNovaTextView mandatoryAlertTextView = (ProximaNovaTextView)v.findViewById(R.id.mandatoryAlertTextView);

			final ProximaNovaEditText fieldValueEditTextDialCode = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditTextDialCode);
			final ProximaNovaEditText fieldValueEditTextPhoneNumber = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditTextPhoneNumber);
			
			fieldValueEditTextDialCode.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditTextDialCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			
			fieldValueEditTextPhoneNumber.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditTextPhoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
								
			fieldValueEditTextPhoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
			// The default country decides the dial code only when no number is stored; a stored
			// number replaces it with the region parsed from the number itself.
			Country country = getDefaultCountryToDisplay();
			
			recValue.setselectedRegionCode(country.getCode());
			String value = recValue.getValue();
			String regionCode;
			String dialCode;
			// The stored value is split into dial code and national number by length: if the
			// parsed region gives dial code 44, "+441234567890" becomes "+44" and "1234567890",
			// and that region becomes the selected one.
			if(value != null && !value.isEmpty()) {
				regionCode = MobileUtil.getRegionCodeFromNumber(value);
				dialCode = "+"+MobileUtil.getDialCodeFormRegion(regionCode);
				MobileUtil.getFlagFromRegionCode(regionCode, context);
				fieldValueEditTextDialCode.setText(dialCode);
				String numder = value.substring(dialCode.length());
				fieldValueEditTextPhoneNumber.setText(numder);
				recValue.setselectedRegionCode(regionCode);
			}
			else {
				dialCode = "+"+country.getDialCode();
				regionCode = country.getCode();
				
				country.getResId(getContext());
				fieldValueEditTextDialCode.setText("+"+country.getDialCode());
			}

			// The hint is a sample number for the chosen region and dial code.
			fieldValueEditTextPhoneNumber.setHint(MobileUtil.getSamplePhoneNumber(regionCode,dialCode));
			
			// The dial code is picked, not typed; a tap opens PhoneNumberSpinnerActivity under
			// request code 41 with the record value in "choiceValue".
			fieldValueEditTextDialCode.setCursorVisible(false);
			fieldValueEditTextDialCode.setFocusable(false);
			fieldValueEditTextDialCode.setClickable(false);

			fieldValueEditTextDialCode.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					MobileUtil.setUserObject("choiceValue", recValue);
					Intent intent = new Intent(getContext(),PhoneNumberSpinnerActivity.class);
					intent.putExtra("formLayout", ZCTheme.getLayoutType());
					fragment.startActivityForResult(intent,41);
				}
			});

			fieldValueEditTextPhoneNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus)
				{
					if(!fragment.isBackButtonPressed()) {
						Activity a = mActivity;
						View key = a.getCurrentFocus();
						if(!(key instanceof ProximaNovaEditText)) {
							if(fragment.getExtraView() != null) {
								fragment.getExtraView().setVisibility(View.GONE);
							}
							InputMethodManager imm = (InputMethodManager) mActivity.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
							hideKeyboard(mActivity);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
					fragment.setBackButtonPressed(false);
					if(fragment.isbuttonClickDone()) {
						fragment.setOnUserInputRunning(true);
					}
					// Validation runs when the number loses focus; an empty number passes, so only
					// a non-empty number that fails MobileUtil.validatePhoneNumber on dial code
					// plus number shows the alert text and tints both boxes.
					if(!hasFocus) {
						String dialCode = fieldValueEditTextDialCode.getText().toString();
						String phoneNumber = fieldValueEditTextPhoneNumber.getText().toString();
						
						// The two boxes are joined before checking: dial code "+44" with number
						// "123" is checked as "+44123".
						if(phoneNumber.length() > 0 && !MobileUtil.validatePhoneNumber(dialCode+phoneNumber)) {
							mandatoryAlertTextView.setText(getResources().getString(R.string.enter_a_valid_phone_number));
							mandatoryAlertView.setVisibility(View.VISIBLE);
							if(fieldValueEditTextDialCode != null) {
								Drawable drawable = fieldValueEditTextDialCode.getBackground();
								drawable.setColorFilter(getResources().getColor(R.color.form_mandatory_fields_alert_color), PorterDuff.Mode.SRC_ATOP);
							}
							if(fieldValueEditTextPhoneNumber != null) {
								Drawable drawable = fieldValueEditTextPhoneNumber.getBackground();
								drawable.setColorFilter(getResources().getColor(R.color.form_mandatory_fields_alert_color), PorterDuff.Mode.SRC_ATOP);
							}
						}
						else {
							mandatoryAlertView.setVisibility(View.GONE);
							clearColorFiter(fieldValueEditTextDialCode);
							clearColorFiter(fieldValueEditTextPhoneNumber);
						}	
					}
				}
			});
			
			fieldValueEditTextPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if(actionId == EditorInfo.IME_ACTION_DONE) {
						if(mActivity instanceof ComponentsInBottomBarActivity) {
							((ComponentsInBottomBarActivity)mActivity).makeBottomBarVisibile();
						}
						requestFocus();
					}
					return false;
				}
			});

			// Any typing clears the error at once; the number is checked again only on focus loss
			// or when the dial code changes.
			fieldValueEditTextPhoneNumber.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					mandatoryAlertView.setVisibility(View.GONE);
					clearColorFiter(fieldValueEditTextDialCode);
					clearColorFiter(fieldValueEditTextPhoneNumber);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			
			
			// A new dial code, such as one set from the picker's result, revalidates the number
			// already typed against it.
			fieldValueEditTextDialCode.addTextChangedListener(new TextWatcher()
			{

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					
					String dialCode = fieldValueEditTextDialCode.getText().toString();
					String phoneNumber = fieldValueEditTextPhoneNumber.getText().toString();
					
					if(phoneNumber.length() > 0 && !MobileUtil.validatePhoneNumber(dialCode+phoneNumber)) {
						mandatoryAlertTextView.setText(getResources().getString(R.string.enter_a_valid_phone_number));
						mandatoryAlertView.setVisibility(View.VISIBLE);
						if(fieldValueEditTextDialCode != null) {
							Drawable drawable = fieldValueEditTextDialCode.getBackground();
							drawable.setColorFilter(getResources().getColor(R.color.form_mandatory_fields_alert_color), PorterDuff.Mode.SRC_ATOP);
						}
						if(fieldValueEditTextPhoneNumber != null) {
							Drawable drawable = fieldValueEditTextPhoneNumber.getBackground();
							drawable.setColorFilter(getResources().getColor(R.color.form_mandatory_fields_alert_color), PorterDuff.Mode.SRC_ATOP);
						}
					}
					else {
						mandatoryAlertView.setVisibility(View.GONE);
						clearColorFiter(fieldValueEditTextDialCode);
						clearColorFiter(fieldValueEditTextPhoneNumber);
					}
				}
			});
			
			fieldValueEditTextPhoneNumber.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// A tap on the right-hand drawable opens the contact picker
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (event.getRawX() >= (fieldValueEditTextPhoneNumber.getRight() - fieldValueEditTextPhoneNumber.getCompoundDrawables()[2].getBounds().width())) {
							// Contact access goes through MobileUtil.checkAppPermission with code
							// 129 first; returning true consumes the tap so the edit text does not
							// also react, and the picked contact returns under request code 42
							// with the record value in "choiceValue".
							if(MobileUtil.checkAppPermission(mActivity, 129, 1)) {
								MobileUtil.setUserObject("choiceValue", recValue);
								Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
								fragment.startActivityForResult(intent,42);
								return true;
							}
						}
					}
					return false;
				}
			});

			addView(fieldLinearlayout);
			break;
		}

		case ADDRESS:
		{
			// Address fields work like name fields: six parts, each shown only when the field
			// enables it.
			if(formLayoutType == 2 || formLayoutType == 3) {
				v = inflater.inflate(R.layout.android_address_field_layout_right_left, null);
			}
			else {
				v = inflater.inflate(R.layout.android_address_field_top_bottom, null);
			}
			fieldLinearlayout= (LinearLayout) v.findViewById(R.id.linearlayoutForAddressField);
			ProximaNovaTextView fieldDisplayName  = (ProximaNovaTextView) v.findViewById(R.id.fieldDispalyName);

			String dispName = zcField.getDisplayName();
			if(zcField.isRequired())
			{
				dispName = dispName+"<font color=#ea3030> *</font>";
			}
			
			fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
			fieldDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());
			
			fieldDisplayName.setText(Html.fromHtml(dispName));
			fieldDisplayName.setGravity(fieldDisplayNameGravity);
			
			final LinearLayout mandatoryAlertViewAddressLine1 = (LinearLayout) v.findViewById(R.id.mandatoryAlertViewAddressLine1);
			final LinearLayout mandatoryAlertViewAddressLine2 = (LinearLayout) v.findViewById(R.id.mandatoryAlertViewAddressLine2);
			final LinearLayout mandatoryAlertViewCity = (LinearLayout) v.findViewById(R.id.mandatoryAlertViewCity);
			final LinearLayout mandatoryAlertViewState = (LinearLayout) v.findViewById(R.id.mandatoryAlertViewState);
			final LinearLayout mandatoryAlertViewPostalCode = (LinearLayout) v.findViewById(R.id.mandatoryAlertViewPostalCode);
			final LinearLayout  mandatoryAlertViewCountry = (LinearLayout) v.findViewById(R.id.mandatoryAlertViewCountry);

			final ProximaNovaEditText fieldValueEditTextAddressLine1 = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditTextAddressLine1);
			final ProximaNovaEditText fieldValueEditTextAddressLine2 = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditTextAddressLine2);
			final ProximaNovaEditText fieldValueEditTextCity = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditTextCity);
			final ProximaNovaEditText fieldValueEditTextState = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditTextState);
			final ProximaNovaEditText fieldValueEditTextPostalCode = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditTextPostalCode);
			final ProximaNovaEditText fieldValueEditTextCountry = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditTextCountry);
			
			// Without the map option all compound drawables of the first line are removed, so no
			// map icon appears and no touch listener is added.
			if(!zcField.isMapEnabled()) {
				fieldValueEditTextAddressLine1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			}
			else {
				// A tap on the map icon opens the place search; its answer fills the address (request 43).
				fieldValueEditTextAddressLine1.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						Drawable mapIcon = fieldValueEditTextAddressLine1.getCompoundDrawablesRelative()[2];
						if (event.getAction() == MotionEvent.ACTION_UP && mapIcon != null && event.getRawX() >= (fieldValueEditTextAddressLine1.getRight() - mapIcon.getBounds().width())) {
							MobileUtil.setUserObject("choiceValue", recValue);
							fragment.startActivityForResult(new Intent(getContext(), AutoCompletePlacesActivity.class), 43);
							return true;
						}
						return false;
					}
				});
			}
			
			fieldValueEditTextAddressLine1.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditTextAddressLine1.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			
			fieldValueEditTextAddressLine2.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditTextAddressLine2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			
			fieldValueEditTextCity.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditTextCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			
			fieldValueEditTextState.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditTextState.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			
			fieldValueEditTextPostalCode.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditTextPostalCode.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			
			fieldValueEditTextCountry.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditTextCountry.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			
			
			fieldValueEditTextAddressLine1.setHint(zcField.getAddressLine1DisplayName());
			fieldValueEditTextAddressLine2.setHint(zcField.getAddressLine2DisplayName());
			fieldValueEditTextCity.setHint(zcField.getDistrictCityDisplayName());
			fieldValueEditTextState.setHint(zcField.getStateProvinceDisplayName());
			fieldValueEditTextPostalCode.setHint(zcField.getPostalCodeDisplayName());
			fieldValueEditTextCountry.setHint(zcField.getCountryDisplayName());


			// Every part starts hidden and is shown from the field's flags below.
			fieldValueEditTextAddressLine1.setVisibility(View.GONE);
			fieldValueEditTextAddressLine2.setVisibility(View.GONE);
			fieldValueEditTextCity.setVisibility(View.GONE);
			fieldValueEditTextState.setVisibility(View.GONE);
			fieldValueEditTextPostalCode.setVisibility(View.GONE);
			fieldValueEditTextCountry.setVisibility(View.GONE);


			setFieldProperties(fieldValueEditTextAddressLine1, mandatoryAlertViewAddressLine1);
			setFieldProperties(fieldValueEditTextAddressLine2, mandatoryAlertViewAddressLine2);
			setFieldProperties(fieldValueEditTextCity, mandatoryAlertViewCity);
			setFieldProperties(fieldValueEditTextState, mandatoryAlertViewState);
			setFieldProperties(fieldValueEditTextPostalCode, mandatoryAlertViewPostalCode);
			setFieldProperties(fieldValueEditTextCountry, mandatoryAlertViewCountry);

			
			if(zcField.isAddressLine1())
			{
				fieldValueEditTextAddressLine1.setVisibility(View.VISIBLE);
			}
			if(zcField.isAddressLine2())
			{
				fieldValueEditTextAddressLine2.setVisibility(View.VISIBLE);
			}
			if(zcField.isDistrictCity())
			{
				fieldValueEditTextCity.setVisibility(View.VISIBLE);
			}
			if(zcField.isStateProvince())
			{
				fieldValueEditTextState.setVisibility(View.VISIBLE);
			}
			if(zcField.isPostalCode())
			{
				fieldValueEditTextPostalCode.setVisibility(View.VISIBLE);
			}
			if(zcField.isCountry())
			{
				fieldValueEditTextCountry.setVisibility(View.VISIBLE);
			}

			fieldValueEditTextAddressLine1.setText(recValue.getAddressLine1Value());
			fieldValueEditTextAddressLine2.setText(recValue.getAddressLine2Value());
			fieldValueEditTextCity.setText(recValue.getDistrictCityValue());
			fieldValueEditTextState.setText(recValue.getStateProvinceValue());
			fieldValueEditTextPostalCode.setText(recValue.getPostalCodeValue());
			fieldValueEditTextCountry.setText(recValue.getCountryValue());


			// The country is picked from CountrySpinnerActivity with field "address" under request
			// code 39, the record value travelling in "choiceValue".
			fieldValueEditTextCountry.setCursorVisible(false);
			fieldValueEditTextCountry.setFocusable(false);
			fieldValueEditTextCountry.setClickable(false);

			fieldValueEditTextCountry.setOnClickListener(new OnClickListener()
			{           
				@Override
				public void onClick(View v)
				{
					MobileUtil.setUserObject("choiceValue", recValue);

					Intent intent = new Intent(getContext(),CountrySpinnerActivity.class);
					intent.putExtra("formLayout", ZCTheme.getLayoutType());
					intent.putExtra("field", "address");
					fragment.startActivityForResult(intent,39);

				}
			});

			addView(fieldLinearlayout);


			break;
		}

		case DECISION_CHECK_BOX:
		{
			if(formLayoutType == 2 || formLayoutType == 3) {
				v = inflater.inflate(R.layout.android_decision_field_layout_right_left,null);
			}
			else {
				v = inflater.inflate(R.layout.android_decision_field_layout_top_bottom,null);
			}
			fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForDecisionField);

			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView)v.findViewById(R.id.fieldDispalyName); 
			String dispName = zcField.getDisplayName();
			if(zcField.isRequired())
			{
				dispName = dispName + "<font color=#ea3030> *</font>";
			}
			fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
			fieldDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());
			fieldDisplayName.setText(Html.fromHtml(dispName));
			fieldDisplayName.setGravity(fieldDisplayNameGravity);
			final LinearLayout mandatoryAlertView = (LinearLayout) v.findViewById(R.id.mandatoryAlertView);
			// API 14 and later get a Switch, older versions a ToggleButton; either is added to
			// fieldValueContainerLayout, where setFieldEnabled reads child 0 back as a
			// CompoundButton.
			if(android.os.Build.VERSION.SDK_INT>=14)     
			{
				final Switch switchButton = new Switch(mActivity);
				// Only the exact string "true" checks the control. The state is set before the
				// listener is attached, so building the field does not run rules or the user-input
				// check.
				if(recValue.getValue().equals("true"))
				{
					switchButton.setChecked(true);
				}
				else
				{
					switchButton.setChecked(false);
				}

				// A tap anywhere on the row flips the control, which runs the checked-change
				// listener below just as a direct tap would.
				fieldLinearlayout.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						requestFocus();
						switchButton.toggle();
					}
				}
						);



				// Each flip clears a showing alert, reruns the form rules behind the
				// isRulesRunning guard and then runs the on-user-input check.
				switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						requestFocus();
						if(mandatoryAlertView.getVisibility() == View.VISIBLE) {
							mandatoryAlertView.setVisibility(View.GONE);
						}
						if(!fragment.isRulesRunning()) {
							fragment.setRulesRunning(true);
							fragment.setFieldValues();
							ZOHOCreator.evaluateRuleActions(zcField);
							fragment.reBuildUI();
							fragment.setRulesRunning(false);
						}
						fragment.checkAndCallOnUserInput(zcField);
					}
				});


				// The Switch is created in code and added to the container, not declared in the
				// layout.
				LinearLayout fieldValueContainerLayout = (LinearLayout)v.findViewById(R.id.fieldValueContainerLayout);				
				fieldValueContainerLayout.addView(switchButton);


			}
			else
			{

				final ToggleButton toggleButton = new ToggleButton(mActivity);
				if(recValue.getValue().equals("true"))
				{
					toggleButton.setChecked(true);
				}
				else
				{
					toggleButton.setChecked(false);
				}

				fieldLinearlayout.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						requestFocus();
						toggleButton.toggle();
					}
				}
						);



				toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						requestFocus();		
						if(mandatoryAlertView.getVisibility() == View.VISIBLE) {
							mandatoryAlertView.setVisibility(View.GONE);
						}
						if(!fragment.isRulesRunning()) {
							fragment.setRulesRunning(true);
							fragment.setFieldValues();
							ZOHOCreator.evaluateRuleActions(zcField);
							fragment.reBuildUI();
							fragment.setRulesRunning(false);
						}
						fragment.checkAndCallOnUserInput(zcField);
					}
				});


				LinearLayout fieldValueContainerLayout = (LinearLayout)v.findViewById(R.id.fieldValueContainerLayout);				
				fieldValueContainerLayout.addView(toggleButton);

			}

			addView(fieldLinearlayout);

			break;
		}
		// Single-choice fields: lookups, external fields and fields whose getSelectchoices() is 2
		// or 3 open a picker or popup from a read-only edit text; the rest list their choices
		// inline.
		case NEW_RADIO:							
		case RADIO:
		case DROPDOWN:
		case NEW_PICKLIST:
		case EXTERNAL_FIELD:
		case USERS:
		{
			String dispName = zcField.getDisplayName();

			if(zcField.isRequired())
			{
				dispName = dispName+"<font color=#ea3030> *</font>";
			}

			ProximaNovaTextView fieldDisplayName;
			// Dp by which the dropdown popup is pulled up over the field: 2 in the top/bottom
			// layouts, 8 in the left/right ones; at a density of 2.0 the popup's y offset becomes
			// -4 or -16 pixels.
			int dropdownPopUpPadding = 2;
			if(formLayoutType == 2 ||formLayoutType == 3) {
				v = inflater.inflate(R.layout.android_choice_field_layout_right_left, null);
				LinearLayout fieldDispalyNameLayout = (LinearLayout) v.findViewById(R.id.fieldDispalyNameLayout);
				fieldDisplayName = (ProximaNovaTextView)v.findViewById(R.id.fieldDispalyName); 
				int fieldDisplayNameWidth = (int) (parentLayoutWidthForLeftRightLayout * 0.4);

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fieldDispalyNameLayout.getLayoutParams();
				params.width = fieldDisplayNameWidth;
				params.height = FrameLayout.LayoutParams.MATCH_PARENT;
				fieldDispalyNameLayout.setLayoutParams(params);

				android.widget.LinearLayout.LayoutParams lparams = (android.widget.LinearLayout.LayoutParams) fieldDisplayName.getLayoutParams();
				lparams.width = fieldDisplayNameWidth;
				lparams.height = FrameLayout.LayoutParams.MATCH_PARENT;
				fieldDisplayName.setLayoutParams(lparams);

				fieldDisplayName.setText(Html.fromHtml(dispName));

				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(fieldDisplayNameWidth, View.MeasureSpec.AT_MOST);
				int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				fieldDisplayName.measure(widthMeasureSpec, heightMeasureSpec);
				int height = fieldDisplayName.getMeasuredHeight();
				height = height + (int) (10 * scale + 0.5f);
				ProximaNovaEditText editText = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditText);
				int PR = editText.getPaddingRight();
				int PL = editText.getPaddingLeft();
				int PT = editText.getPaddingTop();
				int PB = editText.getPaddingBottom();
				editText.setPadding(fieldDisplayNameWidth+PL, PT, PR, PB);
				editText.setMinimumHeight(height);
				dropdownPopUpPadding = 8;
			}
			else {
				v= inflater.inflate(R.layout.android_choice_field_layout_top_bottom,null);
				fieldDisplayName = (ProximaNovaTextView)v.findViewById(R.id.fieldDispalyName); 
				fieldDisplayName.setText(Html.fromHtml(dispName));
			}
			
			fieldDisplayName.setGravity(fieldDisplayNameGravity);
			
			fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
			fieldDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());

			fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForChoiceField);
			
			List<ZCChoice> choices = recValue.getChoices();
			
			final ProximaNovaEditText fieldValueEditText = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditText);
			
			fieldValueEditText.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			
			fieldValueEditText.setCursorVisible(false);
			fieldValueEditText.setFocusable(false);
			fieldValueEditText.setClickable(false);
			// One external field type gets its own trailing icon; every other field shows the
			// dropdown arrow.
			if(zcField.getExternalFieldType() == ExternalField.ZOHO_CRM) {
				fieldValueEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.crm_field_icon, 0);
			}
			else {
				fieldValueEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_field_dropdown_icon, 0);
			}

			final LinearLayout mandatoryAlertView = (LinearLayout)v.findViewById(R.id.mandatoryAlertView);
			final List<ZCChoice> zcchoices = recValue.getChoices();
			final LinearLayout fieldValueContainerLayout = (LinearLayout)v.findViewById(R.id.fieldValueContainerLayout);
			final LinearLayout allowOtherChoiceEdittextContainer = (LinearLayout)v.findViewById(R.id.allowOtherChoiceEdittextContainer);
			final ProximaNovaEditText allowOtherChoiceEdittext = (ProximaNovaEditText)v.findViewById(R.id.allowOtherChoiceEdittext);
			final ExpandableHeightListViewConditions inlineChoiceListView = (ExpandableHeightListViewConditions) v.findViewById(R.id.inlineChoiceListView);
			
			// Copied into a final local so the click listener can read it.
			final int popUpTopPaddingFinal = dropdownPopUpPadding;
			final FrameLayout choiceFieldLayout = (FrameLayout)v.findViewById(R.id.choiceFieldLayout);
			final LinearLayout inLineChoiceLayout = (LinearLayout) v.findViewById(R.id.inLineChoiceLayout);
			OnClickListener listener = null;
			
			// Lookup, external and large choice lists open a picker; the rest are shown inline
			if(zcField.isLookup() || zcField.getSelectchoices()==3 || zcField.getSelectchoices()==2 || fieldType.equals(FieldType.EXTERNAL_FIELD)){
				// Layout type 1 swaps inside one container, hiding the inline list and showing the
				// edit text; the other layouts show the whole choice-field layout and hide the
				// separate inline layout.
				if(formLayoutType == 1) {
					inlineChoiceListView.setVisibility(View.GONE);
					fieldValueEditText.setVisibility(View.VISIBLE);
				}
				else {
					choiceFieldLayout.setVisibility(View.VISIBLE);
					inLineChoiceLayout.setVisibility(View.GONE);
				}
				
				listener = new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						requestFocus();
						
						// Hides the keyboard if any view holds focus, before a picker or popup
						// opens.
						if(mActivity.getCurrentFocus() != null) {
							InputMethodManager inputManager = ( InputMethodManager ) mActivity.getApplication().getSystemService( Context.INPUT_METHOD_SERVICE );
							hideKeyboard(mActivity);
							inputManager.hideSoftInputFromWindow( mActivity.getCurrentFocus().getWindowToken(), 0 );
						}
						
						if(mandatoryAlertView.getVisibility() == View.VISIBLE) {
							mandatoryAlertView.setVisibility(View.GONE);
							clearColorFiter(fieldValueEditText);
						}
						// Every picker started below receives the record value through this shared
						// "choiceValue" slot.
						MobileUtil.setUserObject("choiceValue", recValue);
						
						if(zcField.getExternalFieldType() == ExternalField.SALES_FORCE) {
							String authToken = MobileUtil.getSalesForceAuthtoken();
							if(authToken == null)
							{
								Intent intent = new Intent(getContext(),LookUpSpinnerActivity.class);
								fragment.startActivityForResult(intent,9);
							}
							else
							{
								Intent intent = new Intent(getContext(),SalesForceLogin.class);
								intent.putExtra("ACTIVITY", "single");
								mActivity.startActivity(intent);
							}
						}
						else if(zcField.getExternalFieldType() == ExternalField.ZOHO_CRM) {
							// A module named "users" opens the lookup picker with the ISCRM and
							// ISUSERS extras under request code 17; otherwise a current selection
							// with choices loaded opens DialogActivity under 16 without a
							// transition animation, and no selection opens the lookup picker under
							// 9.
							if(zcField.getModuleType().equalsIgnoreCase("users") ) {
								Intent intent = new Intent(getContext(),LookUpSpinnerActivity.class);
								intent.putExtra("ISCRM", true);
								intent.putExtra("ISUSERS", true);
								intent.putExtra("formLayout", ZCTheme.getLayoutType());
								fragment.startActivityForResult(intent,17);
							}
							else {
								if(recValue.getChoiceValue() != null && recValue.getChoices().size() >0)
								{
									Intent intent = new Intent(getContext(),DialogActivity.class);
									fragment.startActivityForResult(intent,16);
									mActivity.overridePendingTransition(0, 0);

								}	
								else
								{
									Intent intent = new Intent(getContext(),LookUpSpinnerActivity.class);
									intent.putExtra("ISCRM", true);
									intent.putExtra("formLayout", ZCTheme.getLayoutType());
									fragment.startActivityForResult(intent,9);
								}
							}
						}
						else if(zcField.isLookup()) {
							// Lookups open the lookup picker under request code 9, passing on
							// whether the host activity was started as a feedback form.
							MobileUtil.setUserObject("choiceValue", recValue);
							Intent intent = new Intent(getContext(),LookUpSpinnerActivity.class);
							intent.putExtra("ISFEEDBACK", mActivity.getIntent().getBooleanExtra("IS_FEEDBACK_FORM", false));
							intent.putExtra("formLayout", ZCTheme.getLayoutType());
							fragment.startActivityForResult(intent,9);
						}
						else {
							
							// getSelectchoices() of 3 uses the full-screen picker under request
							// code 13; what remains here, 2, drops a popup list under the field.
							if(zcField.getSelectchoices()==3)
							{
								MobileUtil.setUserObject("choiceValue", recValue);
								Intent intent = new Intent(getContext(),LookUpSpinnerActivity.class);
								intent.putExtra("formLayout", ZCTheme.getLayoutType());
								intent.putExtra("ISFEEDBACK", mActivity.getIntent().getBooleanExtra("IS_FEEDBACK_FORM", false));
								fragment.startActivityForResult(intent,13);
							} else {
								// A new popup is built on every tap; being focusable and
								// outside-touchable, it closes when the user taps elsewhere.
								final PopupWindow choicePopUpWindow = new PopupWindow(getContext());
								choicePopUpWindow.setFocusable(true);
								View contentView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.action_more_popup, null);
								final ListView choiceListView = (ListView)contentView.findViewById(R.id.action_more_popup_window);
								ProximaNovaTextView titleView = (ProximaNovaTextView)contentView.findViewById(R.id.action_more_titleView);
								titleView.setVisibility(View.GONE);
								// The adapter marks the current choice; when that choice is the
								// allow-other key, the other-value box is shown with the stored
								// text.
								if(recValue.getChoiceValue() == null)
								{
									ChoiceListViewAdapterSingleSelect adapter = new ChoiceListViewAdapterSingleSelect(mActivity, zcchoices, null, false,formLayoutType);
									choiceListView.setAdapter(adapter);
								}
								else
								{
									ChoiceListViewAdapterSingleSelect adapter = new ChoiceListViewAdapterSingleSelect(mActivity, zcchoices, recValue.getChoiceValue(), false,formLayoutType);	
									choiceListView.setAdapter(adapter);
									if(recValue.getChoiceValue().getKey().equals(ZCRecordValue.allowOtherChoiceKey)) {
										allowOtherChoiceEdittext.setText(recValue.getOtherChoiceValue());
										allowOtherChoiceEdittextContainer.setVisibility(View.VISIBLE);
									}
									else {											
										allowOtherChoiceEdittextContainer.setVisibility(View.GONE);
									}
								}
								// toogleSelect returns the tapped choice, or null when the tap
								// cleared the current one. Picking the allow-other choice empties
								// and focuses the other-value box; picking any other choice hides
								// it and clears the stored other value; clearing empties the field
								// and the record value.
								choiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
										ChoiceListViewAdapterSingleSelect adapter1 = (ChoiceListViewAdapterSingleSelect)choiceListView.getAdapter();

										ZCChoice selectedChoice = adapter1.toogleSelect(position);
										adapter1.notifyDataSetChanged();
										if(selectedChoice != null) {
											if(selectedChoice.getKey().equals(ZCRecordValue.allowOtherChoiceKey)) {
												allowOtherChoiceEdittext.setText("");
												allowOtherChoiceEdittextContainer.setVisibility(View.VISIBLE);

												fieldValueEditText.setText(selectedChoice.getValue());
												allowOtherChoiceEdittextContainer.clearFocus();
												allowOtherChoiceEdittext.requestFocus();
												recValue.setChoiceValue(selectedChoice);
											}
											else {
												allowOtherChoiceEdittextContainer.setVisibility(View.GONE);
												recValue.setChoiceValue(selectedChoice);
												recValue.setOtherChoiceValue(null);
												fieldValueEditText.setText(selectedChoice.getValue());
											}
										}
										else {
											allowOtherChoiceEdittextContainer.setVisibility(View.GONE);
											fieldValueEditText.setText("");
											recValue.setChoiceValue(null);
											recValue.setOtherChoiceValue(null);
										}
										// The popup closes after one pick, then the on-user-input
										// check runs.
										choicePopUpWindow.dismiss();
										fragment.checkAndCallOnUserInput(zcField);
									}
								});
								
								// Focusing the other-value box brings up the keyboard for it.
								allowOtherChoiceEdittext.setOnFocusChangeListener(new OnFocusChangeListener() {
									
									@Override
									public void onFocusChange(View v, boolean hasFocus)
									{
										if(hasFocus) {
											InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.showSoftInput(allowOtherChoiceEdittext, InputMethodManager.SHOW_IMPLICIT);
										}
									}
								});
								
								choicePopUpWindow.setOutsideTouchable(true);
								choicePopUpWindow.setFocusable(true);
								choicePopUpWindow.setContentView(contentView);
								LinearLayout contentViewLayout = (LinearLayout)contentView.findViewById(R.id.parentLinearLayout);
								// The plain background is replaced on older versions by a drawable
								// that draws its own shadow; from API 21 the content gets a
								// shadowless background and the window an elevation of 15.
								choicePopUpWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e5e5e5")));
								if(android.os.Build.VERSION.SDK_INT >= 21) {
									contentViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_without_shadow));
									choicePopUpWindow.setElevation(15);
								}
								else {
									choicePopUpWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_shadow_drawable));
								}
								int width = display.getWidth();
								int rightLeftFieldMargin = 30;
								// The popup spans the screen minus the card margins and 30 dp;
								// with card margins of 12 each at a density of 2.0 on a 1080-pixel
								// screen that is 1080 - 108.5, cast down to 971 pixels.
								choicePopUpWindow.setWidth((int) (width - ((ZCTheme.getFormCardLeftMargin()+ ZCTheme.getFormCardRightMargin()+rightLeftFieldMargin) * scale + 0.5f)));
								choicePopUpWindow.setHeight(LayoutParams.WRAP_CONTENT);
								// Anchored under the value container and shifted up by the popup
								// padding computed earlier.
								choicePopUpWindow.showAsDropDown(fieldValueContainerLayout,0, -(int) (popUpTopPaddingFinal * scale + 0.5f));
							}
						}
					}
				};
				fieldValueContainerLayout.setOnClickListener(listener);
				fieldValueEditText.setOnClickListener(listener);
			} else {
				// Inline branch: the choices are listed in the form itself and one tap selects.
				if(formLayoutType == 1) {
					inlineChoiceListView.setVisibility(View.VISIBLE);
					fieldValueEditText.setVisibility(View.GONE);
				}
				else {
					choiceFieldLayout.setVisibility(View.GONE);
					inLineChoiceLayout.setVisibility(View.VISIBLE);	
					
					
					// The separate inline layout carries its own name label, so it is filled and
					// styled like the main one.
					String dispNameInline = zcField.getDisplayName();

					if(zcField.isRequired())
					{
						dispNameInline += "<font color=#ea3030> *</font>";
					}
					ProximaNovaTextView fieldDispalyNameInline = (ProximaNovaTextView) v.findViewById(R.id.fieldDispalyNameInline);
					fieldDispalyNameInline.setText(Html.fromHtml(dispNameInline));

					fieldDispalyNameInline.setGravity(fieldDisplayNameGravity);
					
					fieldDispalyNameInline.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
					fieldDispalyNameInline.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());
				}
				inlineChoiceListView.setExpanded(true);
				
				
				if(recValue.getChoiceValue() == null)
				{
					final ChoiceListViewAdapterSingleSelect adapter = new ChoiceListViewAdapterSingleSelect(mActivity, zcchoices, null, true,formLayoutType);
					inlineChoiceListView.setAdapter(adapter);
				}
				else
				{
					final ChoiceListViewAdapterSingleSelect adapter = new ChoiceListViewAdapterSingleSelect(mActivity, zcchoices, recValue.getChoiceValue(), true,formLayoutType);							
					inlineChoiceListView.setAdapter(adapter);
					if(recValue.getChoiceValue().getKey().equals(ZCRecordValue.allowOtherChoiceKey)) {
						allowOtherChoiceEdittext.setText(recValue.getOtherChoiceValue());
						allowOtherChoiceEdittextContainer.setVisibility(View.VISIBLE);
					}
					else {
						allowOtherChoiceEdittextContainer.setVisibility(View.GONE);
					}
				}
				// Same selection rules as the popup list, without a popup to close.
				inlineChoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
						ChoiceListViewAdapterSingleSelect adapter1 = (ChoiceListViewAdapterSingleSelect)inlineChoiceListView.getAdapter();

						ZCChoice selectedChoice = adapter1.toogleSelect(position);
						adapter1.notifyDataSetChanged();
						if(selectedChoice != null) {
							if(selectedChoice.getKey().equals(ZCRecordValue.allowOtherChoiceKey)) {
								allowOtherChoiceEdittext.setText("");
								allowOtherChoiceEdittextContainer.setVisibility(View.VISIBLE);

								fieldValueEditText.setText(selectedChoice.getValue());
								allowOtherChoiceEdittextContainer.clearFocus();
								allowOtherChoiceEdittext.requestFocus();
								recValue.setChoiceValue(selectedChoice);
							}
							else {
								allowOtherChoiceEdittextContainer.setVisibility(View.GONE);
								recValue.setChoiceValue(selectedChoice);
								recValue.setOtherChoiceValue(null);
								fieldValueEditText.setText(selectedChoice.getValue());
							}
						}
						else {
							allowOtherChoiceEdittextContainer.setVisibility(View.GONE);
							fieldValueEditText.setText("");
							recValue.setChoiceValue(null);
							recValue.setOtherChoiceValue(null);
						}
						fragment.checkAndCallOnUserInput(zcField);
					}
				});
				
				allowOtherChoiceEdittext.setOnFocusChangeListener(new OnFocusChangeListener() {
					
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						if(hasFocus) {
							InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(allowOtherChoiceEdittext, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});
			}
			
			
			// Every edit of the other-value box is written into the record value at once, in both
			// the popup and inline setups.
			allowOtherChoiceEdittext.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					recValue.setOtherChoiceValue(s.toString());
				}
			});

			// Sets the shown text for plain choice fields: the allow-other choice shows its label
			// and the other text, and any other choice is shown only when its key is among the
			// current choices, so a stored choice no longer offered stays blank. Lookups and
			// external fields show the stored value without this check.
			if(recValue.getChoiceValue() != null  && !zcField.isLookup() &&!zcField.getType().equals(FieldType.EXTERNAL_FIELD))
			{
				if(recValue.getChoiceValue().getKey().equals(ZCRecordValue.allowOtherChoiceKey)) {
					fieldValueEditText.setText(recValue.getChoiceValue().getValue());
					fieldValueEditText.setTag(recValue.getChoiceValue().getKey());
					allowOtherChoiceEdittextContainer.setVisibility(View.VISIBLE);
					allowOtherChoiceEdittext.setText(recValue.getOtherChoiceValue());
				}
				else {
					String key = recValue.getChoiceValue().getKey();
					String value = recValue.getChoiceValue().getValue();
					ZCChoice choice;
					if(!zcField.isLookup()) {
						for(int j=0;j<choices.size();j++)
						{
							choice = choices.get(j);
							if(choice!=null)
							{
								if(choice.getKey().equals(key))
								{
									fieldValueEditText.setText(value);
									fieldValueEditText.setTag(key);
									break;
								}
							}

						}
					}
					else {
						fieldValueEditText.setText(value);						
					}
				}
			}
			else if(recValue.getChoiceValue() != null) {
				fieldValueEditText.setText(recValue.getChoiceValue().getValue());
			}

			addView(fieldLinearlayout);

			break;
		}

		// Multi-choice fields follow the same picker-or-inline split as single choice, with
		// several selections kept in the record value's choice list.
		case MULTISELECT:
		case CHECKBOXES:
		{
			String dispName = zcField.getDisplayName();

			if(zcField.isRequired())
			{
				dispName = dispName+"<font color=#ea3030> *</font>";
			}
			ProximaNovaTextView fieldDisplayName;
			int dropdownPadding = 2;
			if(formLayoutType == 2 || formLayoutType == 3) {
				v = inflater.inflate(R.layout.android_choice_field_layout_right_left, null);
				LinearLayout fieldDispalyNameLayout = (LinearLayout) v.findViewById(R.id.fieldDispalyNameLayout);
				fieldDisplayName = (ProximaNovaTextView)v.findViewById(R.id.fieldDispalyName); 
				int fieldDisplayNameWidth = (int) (parentLayoutWidthForLeftRightLayout * 0.4);

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fieldDispalyNameLayout.getLayoutParams();
				params.width = fieldDisplayNameWidth;
				params.height = FrameLayout.LayoutParams.MATCH_PARENT;
				fieldDispalyNameLayout.setLayoutParams(params);

				android.widget.LinearLayout.LayoutParams lparams = (android.widget.LinearLayout.LayoutParams) fieldDisplayName.getLayoutParams();
				lparams.width = fieldDisplayNameWidth;
				lparams.height = FrameLayout.LayoutParams.MATCH_PARENT;
				fieldDisplayName.setLayoutParams(lparams);

				fieldDisplayName.setText(Html.fromHtml(dispName));

				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(fieldDisplayNameWidth, View.MeasureSpec.AT_MOST);
				int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				fieldDisplayName.measure(widthMeasureSpec, heightMeasureSpec);
				int height = fieldDisplayName.getMeasuredHeight();
				height = height + (int) (10 * scale + 0.5f);
				ProximaNovaEditText editText = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditText);
				int PR = editText.getPaddingRight();
				int PL = editText.getPaddingLeft();
				int PT = editText.getPaddingTop();
				int PB = editText.getPaddingBottom();
				editText.setPadding(fieldDisplayNameWidth+PL, PT, PR, PB);
				editText.setMinimumHeight(height);
				dropdownPadding = 8;
			}
			else {
				v= inflater.inflate(R.layout.android_choice_field_layout_top_bottom,null);
				fieldDisplayName = (ProximaNovaTextView)v.findViewById(R.id.fieldDispalyName); 
				fieldDisplayName.setText(Html.fromHtml(dispName));
			}
			
			fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForChoiceField);
			fieldDisplayName.setGravity(fieldDisplayNameGravity);
			
			fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
			fieldDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());

			final List<ZCChoice> zcchoices = recValue.getChoices();
			zcchoices.size();
			final ProximaNovaEditText fieldValueEditText = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditText);
			
			fieldValueEditText.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			
			fieldValueEditText.setCursorVisible(false);
			fieldValueEditText.setFocusable(false);
			fieldValueEditText.setClickable(false);

			fieldValueEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_field_dropdown_icon, 0);

			// Selections are joined with ", " for display: ["Red", "Blue"] shows as "Red, Blue",
			// and no selection leaves the layout's default text.
			List<ZCChoice> recZCChoices = recValue.getChoiceValues();
			if(recZCChoices.size() == 1)
			{
				fieldValueEditText.setText(recZCChoices.get(0).getValue());
			}
			else if(recZCChoices.size() > 1)
			{
				String valueToSet = "";
				for(int index = 0;index<recZCChoices.size();index++)
				{
					if(index== 0)
						valueToSet = recZCChoices.get(index).getValue();
					else
						valueToSet += ", " + recZCChoices.get(index).getValue();
				}
				fieldValueEditText.setText(valueToSet);
			}
			
			final LinearLayout mandatoryAlertView = (LinearLayout)v.findViewById(R.id.mandatoryAlertView);
			final LinearLayout fieldValueContainerLayout = (LinearLayout)v.findViewById(R.id.fieldValueContainerLayout);
			final ExpandableHeightListViewConditions inlineChoiceListView = (ExpandableHeightListViewConditions) v.findViewById(R.id.inlineChoiceListView);
			final int popUpTopPaddingFinal = dropdownPadding;
			final FrameLayout choiceFieldLayout = (FrameLayout)v.findViewById(R.id.choiceFieldLayout);
			final LinearLayout inLineChoiceLayout = (LinearLayout) v.findViewById(R.id.inLineChoiceLayout);
			// Here the inline list is hidden before the picker is wired, whatever the layout type.
			if(zcField.isLookup() || zcField.getSelectchoices() == 3 || zcField.getSelectchoices() ==2 || fieldType.equals(FieldType.EXTERNAL_FIELD))
			{
				inlineChoiceListView.setVisibility(View.GONE);
				fieldValueEditText.setVisibility(View.VISIBLE);
				
				OnClickListener	listener = new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						requestFocus();
						if(mandatoryAlertView.getVisibility() == View.VISIBLE) {
							mandatoryAlertView.setVisibility(View.GONE);
							clearColorFiter(fieldValueEditText);
						}
						MobileUtil.setUserObject("choiceValue", recValue);

						// The current selections are handed to the fragment before any picker
						// opens.
						zcFormMethodInterface.setTempChoices(recValue.getChoiceValues());
						if(zcField.getExternalFieldType() == ExternalField.SALES_FORCE) {
							String authToken = MobileUtil.getSalesForceAuthtoken();
							if(authToken == null)
							{
								if(recValue.getChoiceValues().size() == 0 || (recValue.getChoiceValues().size()==1 && recValue.getChoiceValues().get(0).getValue().equals("")) )
								{
									Intent intent = new Intent(getContext(),MultiSelectActivity.class);
									intent.putExtra("TITLE", zcField.getDisplayName());
									intent.putExtra("ISSALESFORCE", true);
									fragment.startActivityForResult(intent,1);
								}
								else  
								{
									Intent intent = new Intent(getContext(),MultiSelectedActivity.class);
									intent.putExtra("TITLE", zcField.getDisplayName());
									intent.putExtra("ISSALESFORCE", true);
									fragment.startActivityForResult(intent,2);
								}
							}
							else
							{
								Intent intent = new Intent(getContext(),SalesForceLogin.class);
								intent.putExtra("ACTIVITY", "multi");
								mActivity.startActivity(intent);
							}
						}
						else {
							// getSelectchoices() of 3 and lookups use full-screen pickers: with
							// nothing selected, or only one selection whose value is "",
							// MultiSelectActivity opens under request code 1; otherwise
							// MultiSelectedActivity opens under 2.
							if(zcField.getSelectchoices() == 3 || zcField.isLookup()) {
								if(recValue.getChoiceValues().size() == 0 || (recValue.getChoiceValues().size()==1 && recValue.getChoiceValues().get(0).getValue().equals("")) )
								{
									Intent intent = new Intent(getContext(),MultiSelectActivity.class);
									intent.putExtra("TITLE", zcField.getDisplayName());
									intent.putExtra("formLayout", ZCTheme.getLayoutType());
									fragment.startActivityForResult(intent,1);
								}
								else  
								{
									Intent intent = new Intent(getContext(),MultiSelectedActivity.class);
									intent.putExtra("TITLE", zcField.getDisplayName());
									intent.putExtra("formLayout", ZCTheme.getLayoutType());

									fragment.startActivityForResult(intent,2);
								}
							}else {
								PopupWindow choicePopUpWindow = new PopupWindow(getContext());
								choicePopUpWindow.setFocusable(true);
								View contentView = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.action_more_popup, null);
								final ListView choiceListView = (ListView)contentView.findViewById(R.id.action_more_popup_window);
								ProximaNovaTextView titleView = (ProximaNovaTextView)contentView.findViewById(R.id.action_more_titleView);
								titleView.setVisibility(View.GONE);
								// The adapter starts with nothing marked when the record holds no
								// selections.
								if(recValue.getChoiceValues().size() == 0)
								{
									ChoiceListViewAdapterMultiselect adapter = new ChoiceListViewAdapterMultiselect(mActivity, zcchoices, null, false,formLayoutType);
									choiceListView.setAdapter(adapter);
								}
								else
								{
									ChoiceListViewAdapterMultiselect adapter = new ChoiceListViewAdapterMultiselect(mActivity, zcchoices, recValue.getChoiceValues(), false,formLayoutType);	
									choiceListView.setAdapter(adapter);
								}

								// Each tap flips one choice; the popup stays open for more taps,
								// and after every tap the shown text and the record value are
								// rebuilt from the adapter's full selection in choice-list order.
								choiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
										ChoiceListViewAdapterMultiselect adapter1 = (ChoiceListViewAdapterMultiselect)choiceListView.getAdapter();

										adapter1.toogleSelect(position);
										adapter1.notifyDataSetChanged();

										List<ZCChoice> selectedChoices = adapter1.getselectedChoices();
										if(selectedChoices.size() != 0)
										{
											String valueToSet = "";
											for(int i = 0;i< selectedChoices.size();i++)
											{
												if(i== 0)
													valueToSet = selectedChoices.get(i).getValue();
												else
													valueToSet += ", " + selectedChoices.get(i).getValue();
											}
											fieldValueEditText.setText(valueToSet);
										}
										else
										{
											fieldValueEditText.setText("");
										}
										recValue.setChoiceValues(selectedChoices);
										fragment.checkAndCallOnUserInput(zcField);
									}
								});
								choicePopUpWindow.setOutsideTouchable(true);
								choicePopUpWindow.setFocusable(true);
								choicePopUpWindow.setContentView(contentView);
								LinearLayout contentViewLayout = (LinearLayout)contentView.findViewById(R.id.parentLinearLayout);
								choicePopUpWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#e5e5e5")));
								
								if(android.os.Build.VERSION.SDK_INT >= 21) {
									contentViewLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_without_shadow));
									choicePopUpWindow.setElevation(15);
								}
								else {
									choicePopUpWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_window_shadow_drawable));
								}
								int width = display.getWidth();
								int rightLeftFieldMargin = 30;
								choicePopUpWindow.setWidth((int) (width - ((ZCTheme.getFormCardLeftMargin()+ ZCTheme.getFormCardRightMargin()+ rightLeftFieldMargin) * scale + 0.5f)));
								choicePopUpWindow.setHeight(LayoutParams.WRAP_CONTENT);
								choicePopUpWindow.showAsDropDown(fieldValueContainerLayout,0, -(int) (popUpTopPaddingFinal * scale + 0.5f));
							}
						}
					}
				};

				fieldValueContainerLayout.setOnClickListener(listener);
				fieldValueEditText.setOnClickListener(listener);
			}
			else
			{
				// Inline multi-choice list; each tap flips one entry and rewrites the shown text
				// and the record value.
				fieldValueEditText.setVisibility(View.GONE);
				inlineChoiceListView.setVisibility(View.VISIBLE);
				
				if(formLayoutType == 1) {
					fieldValueEditText.setVisibility(View.GONE);
					inlineChoiceListView.setVisibility(View.VISIBLE);
				}
				else {
					choiceFieldLayout.setVisibility(View.GONE);
					inLineChoiceLayout.setVisibility(View.VISIBLE);	
					
					String dispNameInline = zcField.getDisplayName();

					if(zcField.isRequired())
					{
						dispNameInline += "<font color=#ea3030> *</font>";
					}
					ProximaNovaTextView fieldDispalyNameInline = (ProximaNovaTextView) v.findViewById(R.id.fieldDispalyNameInline);
					fieldDispalyNameInline.setText(Html.fromHtml(dispNameInline));

					fieldDispalyNameInline.setGravity(fieldDisplayNameGravity);
					
					fieldDispalyNameInline.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
					fieldDispalyNameInline.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());
				}
				inlineChoiceListView.setExpanded(true);
				
				if(recValue.getChoiceValues().size() == 0)
				{
					final ChoiceListViewAdapterMultiselect adapter = new ChoiceListViewAdapterMultiselect(mActivity, zcchoices, null, true,formLayoutType);
					inlineChoiceListView.setAdapter(adapter);
				}				
				else
				{
					final ChoiceListViewAdapterMultiselect adapter = new ChoiceListViewAdapterMultiselect(mActivity, zcchoices, recValue.getChoiceValues(), true,formLayoutType);							
					inlineChoiceListView.setAdapter(adapter);
				}	
				inlineChoiceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
						ChoiceListViewAdapterMultiselect adapter1 = (ChoiceListViewAdapterMultiselect)inlineChoiceListView.getAdapter();

						adapter1.toogleSelect(position);
						adapter1.notifyDataSetChanged();

						List<ZCChoice> selectedChoices = adapter1.getselectedChoices();
						if(selectedChoices.size() != 0)
						{
							String valueToSet = "";
							for(int i = 0;i< selectedChoices.size();i++)
							{
								if(i== 0)
									valueToSet = selectedChoices.get(i).getValue();
								else
									valueToSet += ", " + selectedChoices.get(i).getValue();
							}
							fieldValueEditText.setText(valueToSet);
						}
						else
						{
							fieldValueEditText.setText("");
						}
						recValue.setChoiceValues(selectedChoices);
						fragment.checkAndCallOnUserInput(zcField);
					}
				});
			}

			addView(fieldLinearlayout);
			break;
		}
		// Image fields: a tap offers gallery or camera, and a preview replaces the placeholder
		// once an image is present.
		case IMAGE:
		{
			zcField.getImageType();
			final ZCUserInput zcUserInput = zcField.getZCUserInput();
			if(formLayoutType == 2 ||formLayoutType == 3) {
				v = inflater.inflate(R.layout.android_image_field_layout_right_left, null);
			}
			else {
				v = inflater.inflate(R.layout.android_image_field_layout_top_bottom, null);
			}
			fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForMediaField);
			final LinearLayout mandatoryAlertView2 = (LinearLayout) v.findViewById(R.id.mandatoryAlertView);
			final RelativeLayout fieldValueBeforeSelectLayout = (RelativeLayout) v.findViewById(R.id.fieldValueBeforeSelect);
			final LinearLayout previewLayoutAfterSelect = (LinearLayout) v.findViewById(R.id.previewLayoutAfterSelect);
			final LinearLayout removeButtonLayout = (LinearLayout) v.findViewById(R.id.removeButtonLayout);
			String dispName = zcField.getDisplayName();

			if(zcField.isRequired())
			{
				dispName = dispName+"<font color=#ea3030> *</font>";
			}
			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById((R.id.fieldDispalyName));
			 fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
			 fieldDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());
			fieldDisplayName.setText(Html.fromHtml(dispName));
			fieldDisplayName.setGravity(fieldDisplayNameGravity);
			OnClickListener listener = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Annotation type 1 is turned into 3 whenever a new image is about to be
					// chosen; the remove button does the same.
					if(zcField.isAnnotate() && zcField.getAnnotationType() == 1) {
						zcField.setAnnotationType(3);
					}
					requestFocus();
					if(mandatoryAlertView2.getVisibility() == View.VISIBLE) {
						mandatoryAlertView2.setVisibility(View.GONE);

					}
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((Activity)mActivity);
					LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View alertDialogView = layoutInflater.inflate(R.layout.alert_dialog_listview, null);
					alertDialogBuilder.setView(alertDialogView);
					ListView alertDialogListview = (ListView) alertDialogView.findViewById(R.id.alertDialogListview);
					List<String> values = new ArrayList<String>();
					values.add(getResources().getString(R.string.upload_from_gallery));
					values.add(getResources().getString(R.string.take_a_picture));
					AlertDialogListviewAdapter adapter = new AlertDialogListviewAdapter(mActivity, values);
					alertDialogListview.setAdapter(adapter);
					alertDialogBuilder.setNegativeButton(getResources().getString(R.string.Cancel),null);
					alertDialogBuilder.create();
					final AlertDialog alertDialog = alertDialogBuilder.show();

					alertDialogListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
							// Gallery: once MobileUtil.checkAppPermission with code 126 and mode 2
							// passes, the record value is stored as "CAMERA_FIELD" and the system
							// image picker opens under request code 6.
							if(position == 0) {
								if(MobileUtil.checkAppPermission(mActivity, 126, 2)) {
									MobileUtil.setUserObject("CAMERA_FIELD", recValue);
									Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
									fragment.startActivityForResult(i,6);
								}
							}
							else if(position == 1) {
									// Camera: the record value is stored under "CAMERA_FIELD" and
									// under the field name, the camera options from the field's
									// user-input settings go along as extras, and the intent goes
									// to MobileUtil.checkCameraPermission with request code 24.
									MobileUtil.setUserObject("CAMERA_FIELD", recValue);
									MobileUtil.setUserObject(zcField.getFieldName(), recValue);
									Intent intent = new Intent(mActivity, CameraActivity.class);
									intent.putExtra("FIELD_ID", zcField.getFieldName());
									if(zcUserInput != null) {
										intent.putExtra("DEFAULT_CAMERA", zcUserInput.getDefaultCamera());
										intent.putExtra("COMPONENT_DISP_NAME", zcField.getDisplayName());
										intent.putExtra("IS_CAMEAR_SWITCHING_ALLOWED", zcUserInput.isCameraSwitchAllowed());
										intent.putExtra("IS_IMG_FROM_GALLERY_ALLOWED", zcUserInput.isImageFromGalleryAllowed());
										intent.putExtra("IS_SELF_TIMER_ENABLED", zcUserInput.isTimerEnabled());
									}
									MobileUtil.checkCameraPermission(mActivity, intent, 24, 1);
							}
							// The dialog closes after either choice, also when the permission
							// check fails.
							alertDialog.dismiss();
						}
					});

				}
			};
			// Left/right layouts make the whole field row the tap target; the others only the
			// placeholder area.
			if(formLayoutType == 2 ||formLayoutType == 3) {
				LinearLayout fieldLayout = (LinearLayout) v.findViewById(R.id.fieldLayout);
				fieldLayout.setOnClickListener(listener);
			}
			else {
				fieldValueBeforeSelectLayout.setOnClickListener(listener);
			}
			// Clears the image from the record value and shows the placeholder again. The file at
			// the old path is deleted before the path is set to null, so that order must stay.
			removeButtonLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					recValue.setFileUploaded(true);
					recValue.setFileName(null);
					recValue.setFileValue(null);
					recValue.setFileValueId("");
					recValue.setValue(null);
					recValue.setAnnotateJson("", "");
					MobileUtil.deleteFileFromPath(recValue.getFilePath());
					recValue.setFilePath(null);
					if(zcField.isAnnotate() && zcField.getAnnotationType() == 1) {
						zcField.setAnnotationType(3);
					}
					previewLayoutAfterSelect.setVisibility(View.GONE);
					fieldValueBeforeSelectLayout.setVisibility(View.VISIBLE);
				}
			});
			final ImageView previewImageView1 = (ImageView)v.findViewById(R.id.previewImageView);
			isUpdateEnabled = false;
			RelativeLayout previewImageLayout = (RelativeLayout)v.findViewById(R.id.previewImageLayout);
			// Works only when no download is running. Annotated images with an annotation type
			// other than 1 open the annotate activity with the original bitmap and the shown one;
			// everything else opens the viewer with the shown bitmap, read from the preview
			// layout's tag, under request code 12 on the activity.
			previewImageLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isImageObtained) {
						Intent i = new Intent(mActivity, ImageViewerForFileUploadActivity.class);
						Bitmap bmp1 = (Bitmap)previewLayoutAfterSelect.getTag();
						MobileUtil.setUserObject("FORMACTIVITY", mActivity);
						MobileUtil.setUserObject("CAMERA_FIELD", recValue);
						if(recValue.getFileValue() != null && recValue.getField().isAnnotate()  && recValue.getField().getAnnotationType() != 1) {
							MobileUtil.setUserObject("BITMAPIMAGE", (Bitmap)recValue.getFileValue());
							MobileUtil.setUserObject("ANNOTATED_IMAGE", bmp1);
							i = new Intent(mActivity,ImageAnnotateActivity.class);
							i.putExtra("ISANNOTATE", true);
						}
						else {
							MobileUtil.setUserObject("BITMAPIMAGE", bmp1);
						}
						
						i.putExtra("ZCFIELD_DISPLAY_NAME", zcField.getDisplayName());
						i.putExtra("IS_CANCEL_REQUIRED",false);
						i.putExtra("IS_UPDATE_ENABLED",isUpdateEnabled);
						mActivity.startActivityForResult(i,12);
					}
				}
			});
			String displayValue = recValue.getDisplayValue();
			
			
			// The preview comes from the first source available: a bitmap already in the record, a
			// stored name or path to download, or the field's preset image when the network is up.
			if(recValue.getFileValue() != null) {

				Bitmap bitMap = null;
				// The file value may hold something other than a Bitmap; the cast failure is
				// caught and the placeholder stays.
				try{
					bitMap = (Bitmap)recValue.getFileValue();
				}catch(Exception e) {
					e.printStackTrace();
				}
				if(bitMap != null) {
					// The tag holds the shown bitmap for the preview tap, which passes it to the
					// viewer.
					previewLayoutAfterSelect.setTag(bitMap);
					fieldValueBeforeSelectLayout.setVisibility(View.GONE);
					previewLayoutAfterSelect.setVisibility(View.VISIBLE);
					previewImageView1.setImageBitmap(bitMap);
				}
			}
			else if( (displayValue != null) && (displayValue.length() != 0 ) ) {
				final ProgressBar progressBarImageViewAfterImageUpload = (ProgressBar)v.findViewById(R.id.progressBarImageViewAfterImageUpload);

				fieldValueBeforeSelectLayout.setVisibility(View.GONE);
				previewLayoutAfterSelect.setVisibility(View.VISIBLE);
				// The task shows the progress bar and blocks preview taps until it ends.
				BitmapDownloaderTask task =  (BitmapDownloaderTask) new BitmapDownloaderTask(recValue,zcField,v,progressBarImageViewAfterImageUpload,previewImageView1,displayValue).execute();
			}

			else if(zcField.isPresetImage() && MobileUtil.isNetworkAvailable(mActivity)) {
				final ProgressBar progressBarImageViewAfterImageUpload = (ProgressBar)v.findViewById(R.id.progressBarImageViewAfterImageUpload);

				fieldValueBeforeSelectLayout.setVisibility(View.GONE);
				previewLayoutAfterSelect.setVisibility(View.VISIBLE);
				BitmapDownloaderTask task =  (BitmapDownloaderTask) new BitmapDownloaderTask(recValue,zcField,v,progressBarImageViewAfterImageUpload,previewImageView1,displayValue).execute();
			}

			// A picture captured when the form loaded, kept under "ON_LOAD_CAPTURED_IMAGE_" plus
			// the field name, replaces any preview chosen above and is put into the record value.
			if(zcUserInput != null && zcUserInput.isShowOnLoad()) {
				Bitmap bitmap = (Bitmap) MobileUtil.getUserObject("ON_LOAD_CAPTURED_IMAGE_"+zcField.getFieldName());
				if(bitmap != null) {
					recValue.setFileUploaded(true);
					recValue.setFileValue(bitmap);
					previewLayoutAfterSelect.setTag(bitmap);
					fieldValueBeforeSelectLayout.setVisibility(View.GONE);
					previewLayoutAfterSelect.setVisibility(View.VISIBLE);
					previewImageView1.setImageBitmap(bitmap);
				}
			}
			
			addView(fieldLinearlayout);

			break;
		}

		// Video fields reuse the image layout with video icons; a stored video gets a thumbnail
		// and opens in an external player.
		case VIDEO:
		{
			if(formLayoutType == 2 || formLayoutType == 3) {
				v = inflater.inflate(R.layout.android_image_field_layout_right_left, null);
			}
			else {
				v = inflater.inflate(R.layout.android_image_field_layout_top_bottom, null);
			}
			fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForMediaField);
			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById((R.id.fieldDispalyName));
			 fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
			 fieldDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());
			String dispName = zcField.getDisplayName();

				if(zcField.isRequired())
				{
					dispName = dispName+"<font color=#ea3030> *</font>";
				}
				fieldDisplayName.setText(Html.fromHtml(dispName));
			
			fieldDisplayName.setGravity(fieldDisplayNameGravity);
			
			
			final ImageView mediaTypeImageViewBig = (ImageView) v.findViewById(R.id.mediaTypeImageViewBig);
			final ImageView mediaTypeImageViewSmall = (ImageView) v.findViewById(R.id.mediaTypeImageViewSmall);
			mediaTypeImageViewBig.setImageResource(R.drawable.ic_video_large_right_left);
			mediaTypeImageViewSmall.setImageResource(R.drawable.ic_video_small_right_left);
			final LinearLayout mandatoryAlertView3 = (LinearLayout) v.findViewById(R.id.mandatoryAlertView);
			final RelativeLayout fieldValueBeforeSelectLayout1 = (RelativeLayout) v.findViewById(R.id.fieldValueBeforeSelect);
			final LinearLayout previewLayoutAfterSelect1 = (LinearLayout) v.findViewById(R.id.previewLayoutAfterSelect);
			final LinearLayout removeButtonLayout1 = (LinearLayout) v.findViewById(R.id.removeButtonLayout);
			OnClickListener listenerVideo = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					requestFocus();
					if(mandatoryAlertView3.getVisibility() == View.VISIBLE) {
						mandatoryAlertView3.setVisibility(View.GONE);

					}
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder((Activity)mActivity);
					LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View alertDialogView = layoutInflater.inflate(R.layout.alert_dialog_listview, null);
					alertDialogBuilder.setView(alertDialogView);
					ListView alertDialogListview = (ListView) alertDialogView.findViewById(R.id.alertDialogListview);
					List<String> values = new ArrayList<String>();
					values.add(getResources().getString(R.string.upload_from_gallery));
					values.add(getResources().getString(R.string.record_a_video));
					AlertDialogListviewAdapter adapter = new AlertDialogListviewAdapter(mActivity, values);
					alertDialogListview.setAdapter(adapter);
					alertDialogBuilder.setNegativeButton(getResources().getString(R.string.Cancel),null);
					alertDialogBuilder.create();
					final AlertDialog alertDialog = alertDialogBuilder.show();
					alertDialogListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
							// Gallery: any video through ACTION_GET_CONTENT under request code 31,
							// the record value travelling as "VIDEO_FIELD_RECORD_VALUE_OBJ".
							if(position == 0) {
								if(MobileUtil.checkAppPermission(mActivity, 126, 2)) {
									MobileUtil.setUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ",recValue);
									Intent i = new Intent(Intent.ACTION_GET_CONTENT);
									i.setType("video/*");
									fragment.startActivityForResult(i,31);
								}
							}
							else if(position == 1) {
								// Recording is offered only when no file is attached and no video
								// is being compressed; the field's duration goes in
								// EXTRA_DURATION_LIMIT, and when no app can take the intent
								// nothing happens. Otherwise the intent goes to
								// MobileUtil.checkCameraPermission with request code 30.
								if(recValue.getFilePath() == null && !fragment.isVideoCompressionRunning()) {
									Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
									takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT,zcField.getDuration());
									if (takeVideoIntent.resolveActivity(mActivity.getPackageManager()) != null) {
										MobileUtil.setUserObject("VIDEO_FIELD_RECORD_VALUE_OBJ",recValue);
										MobileUtil.checkCameraPermission(mActivity, takeVideoIntent, 30, 1);
									}
								}
							}
							alertDialog.dismiss();

						}

					});

				}
			};

			if(formLayoutType == 2 || formLayoutType == 3) {
				LinearLayout fieldLayout = (LinearLayout) v.findViewById(R.id.fieldLayout);
				fieldLayout.setOnClickListener(listenerVideo);
			}
			else {
				fieldValueBeforeSelectLayout1.setOnClickListener(listenerVideo);
			}
			// Removing the video hides the preview, deletes the local file, clears the record
			// value and stops every queued compression whose field link name is this field's name.
			removeButtonLayout1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					previewLayoutAfterSelect1.setVisibility(View.GONE);
					fieldValueBeforeSelectLayout1.setVisibility(View.VISIBLE);
					MobileUtil.deleteFileFromPath(recValue.getFilePath());
					recValue.setFileName(null);
					recValue.setFileUploaded(true);
					recValue.setFilePath(null);
					recValue.setFileValue(null);
					recValue.setValue(null);
					
					for(int i = 0; i < fragment.getVideoQueue().size(); i++) {
						if(fragment.getVideoQueue().get(i).getFieldLinkName().equals(recValue.getField().getFieldName())) {
							fragment.getVideoQueue().get(i).stopCompression();
						}
					}
				}
			});

			final ImageView previewImageView3 = (ImageView)v.findViewById(R.id.previewImageView);
			
			// A value containing "/storage/" is a local path used as is; any other value is a file
			// name looked up in the video download folder on external storage and downloaded when
			// missing.
			String videoDisplayName = recValue.getValue();
			if(videoDisplayName != null && videoDisplayName.length() != 0 ) {
				final String ImageName = recValue.getDisplayValue();
				final ProgressBar progressBarImageViewAfterImageUpload = (ProgressBar)v.findViewById(R.id.progressBarImageViewAfterImageUpload);
				final View imageDisabledView = v.findViewById(R.id.imageDisabledView);
				previewLayoutAfterSelect1.setVisibility(View.VISIBLE);
				fieldValueBeforeSelectLayout1.setVisibility(View.GONE);
				final View parentView = v;
				
				if(videoDisplayName.contains("/storage/")) {
					final File videoFile = new File(videoDisplayName);
					if(videoFile.exists()) {
						// A thumbnail that cannot be made leaves the image empty, but the play
						// icon and the tap to play still appear.
						Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoFile.getPath(),MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
						if(thumbnail != null) {
							setBitmapVideoFieldNew(thumbnail,previewLayoutAfterSelect1,fieldValueBeforeSelectLayout1,previewImageView3);
						}
						ImageView playIconImageView = ((ImageView)parentView.findViewById(R.id.playIconImageView));
						playIconImageView.setVisibility(View.VISIBLE);
						previewImageView3.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(videoFile), "video/*");
								fragment.startActivity(intent);
							}
						});
					}
				}
				else {

					// The same folder and file name are used as the download destination below, so
					// a video downloaded once is found here on the next build.
					final File videoFile = new File(Environment.getExternalStorageDirectory(),MobileUtil.getVideoFieldDownloadLocation(fragment.getActivity()) +ImageName);
					isFileExist = videoFile.exists();
					if(isFileExist) {
						Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoFile.getPath(),MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
						if(thumbnail != null) {
							setBitmapVideoFieldNew(thumbnail,previewLayoutAfterSelect1,fieldValueBeforeSelectLayout1,previewImageView3);
						}
						ImageView playIconImageView = ((ImageView)parentView.findViewById(R.id.playIconImageView));
						playIconImageView.setVisibility(View.VISIBLE);
						previewImageView3.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(videoFile), "video/*");
								fragment.startActivity(intent);
							}
						});
					}

					else {
						// While downloading, the preview is dimmed and shows a progress bar.
						imageDisabledView.setVisibility(View.VISIBLE);
						progressBarImageViewAfterImageUpload.setVisibility(View.VISIBLE);

						final DownloadManager downloadManager;
						downloadManager = (DownloadManager)fragment.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
						// The download address is built from the file name and the owner,
						// application and component of the current view.
						String url = ZOHOCreator.getFileUploadURL(ImageName, ZOHOCreator.getCurrentView().getAppOwner(), 
																  ZOHOCreator.getCurrentView().getAppLinkName(), 
																  ZOHOCreator.getCurrentView().getComponentLinkName(), true);
						Uri downloadUri = Uri.parse(url);
						DownloadManager.Request request = new DownloadManager.Request(downloadUri);

						request.setTitle(ImageName);
						request.setDescription(getResources().getString(R.string.video_file_download));
						request.allowScanningByMediaScanner();
						request.setDestinationInExternalPublicDir(MobileUtil.getVideoFieldDownloadLocation(fragment.getActivity()), ImageName);

						final long downloadReferenceId = downloadManager.enqueue(request);
						// Polls the download once a second until it completes
						new Thread(new Runnable() {

							@Override
							public void run() {
								DownloadManager.Query q = new DownloadManager.Query();
								q.setFilterById(downloadReferenceId);
								// Polling stops when the fragment loses its activity, even if the
								// download has not finished.
								while(fragment.getActivity() != null)
								{
									Cursor cursor   = downloadManager.query(q);
									cursor.moveToFirst();
									cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
									int dl_progress = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

									// On success the view work is posted to the main thread,
									// because this polling thread cannot touch views; the loop
									// then closes the cursor and stops.
									if(dl_progress == DownloadManager.STATUS_SUCCESSFUL){
										fragment.getActivity().runOnUiThread(new Runnable(){

											@Override
											public void run() {
												isFileExist = true;
												Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoFile.getPath(),MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
												if(thumbnail != null) {
													setBitmapVideoFieldNew(thumbnail,previewLayoutAfterSelect1,fieldValueBeforeSelectLayout1,previewImageView3);
												}
												imageDisabledView.setVisibility(View.GONE);
												progressBarImageViewAfterImageUpload.setVisibility(View.GONE);
												ImageView playIconImageView = ((ImageView)parentView.findViewById(R.id.playIconImageView));
												playIconImageView.setVisibility(View.VISIBLE);
												previewImageView3.setOnClickListener(new OnClickListener() {

													@Override
													public void onClick(View v) {
														Intent intent = new Intent(Intent.ACTION_VIEW);
														intent.setDataAndType(Uri.fromFile(videoFile), "video/*");
														fragment.startActivity(intent);
													}
												});
											}

										});
										cursor.close();
										break;
									}
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (cursor != null) {
										cursor.close();
									}
								}
							}
						}
								).start();
					}
				}

			}
			addView(fieldLinearlayout);
			break;
		}

		// Audio fields: an empty field opens a recorder, and a field with a file shows a player
		// with a seek bar and two timers.
		case AUDIO:
		{
			if(formLayoutType == 2 || formLayoutType == 3) {
				v = inflater.inflate(R.layout.android_audio_field_layout_right_left, null);
			}
			else {
				v = inflater.inflate(R.layout.android_audio_field_layout_top_bottom, null);
			}
			fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForAudioField);
			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById((R.id.fieldDispalyName));
			 fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
			 fieldDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());
			String dispName = zcField.getDisplayName();

				if(zcField.isRequired())
				{
					dispName = dispName+"<font color=#ea3030> *</font>";
				}
				fieldDisplayName.setText(Html.fromHtml(dispName));
			
			fieldDisplayName.setGravity(fieldDisplayNameGravity);
			

			// The field's duration times 1000, formatted below as milliseconds: 90 gives 90000,
			// shown as "1:30".
			final int duration = zcField.getDuration() *1000;
			final LinearLayout mandatoryAlertView4 = (LinearLayout) v.findViewById(R.id.mandatoryAlertView);
			final LinearLayout playBackLayout = (LinearLayout) v.findViewById(R.id.playBackLayout);
			
			final RelativeLayout fieldValueBeforeSelect = (RelativeLayout) v.findViewById(R.id.fieldValueBeforeSelect);
			
			// Recording starts only while no file is attached. A new target path is built from the
			// download folder and the current time with ".mp4"; the field and this layout are
			// stored under keys ending in the field name, and the recorder is started without a
			// request code.
			final OnClickListener listenerAudio = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(recValue.getFilePath() == null) {
						requestFocus();
						if(mandatoryAlertView4.getVisibility() == View.VISIBLE) {
							mandatoryAlertView4.setVisibility(View.GONE);
						}
						Intent intent = new Intent(getContext(), AudioRecordActivity.class);
						intent.putExtra("RECORD_DURATION", duration);
						intent.putExtra("AUDIO_TITLE", zcField.getFieldName());
						intent.putExtra("AUDIO_FIELD_ID", zcField.getFieldName());
						// For example a time of 1700000000000 gives a file named
						// "1700000000000.mp4" inside the audio download folder.
						targetfile = Environment.getExternalStorageDirectory()+MobileUtil.getAudioFileDownloadLocation(mActivity)+ System.currentTimeMillis() + ".mp4";
						intent.putExtra("AUDIO_TARGET_FILE", targetfile);
						MobileUtil.setUserObject("AUDIO_FIELD_OBJECT"+zcField.getFieldName(), zcField);
						MobileUtil.setUserObject("AUDIO_FIELD_LAYOUT"+zcField.getFieldName(), ZCFieldlLayoutAndroid.this);
						mActivity.startActivity(intent);
					}
				}
			};
			if(formLayoutType == 2 || formLayoutType == 3) {
				LinearLayout fieldLayout = (LinearLayout) v.findViewById(R.id.fieldLayout);
				fieldLayout.setOnClickListener(listenerAudio);
			}
			else {
				fieldValueBeforeSelect.setOnClickListener(listenerAudio);
			}
			final SeekBar playBackSeekBar = (SeekBar)v.findViewById(R.id.playBackSeekBar);

			final ProximaNovaTextView increasingTimer = (ProximaNovaTextView)v.findViewById(R.id.increasingTimer);
			final ProximaNovaTextView decreasingTimer = (ProximaNovaTextView)v.findViewById(R.id.decreasingTimer);
			final ImageView playOrPauseImageView = (ImageView)v.findViewById(R.id.playOrPauseImageView);
			seekBarForPlaying = new SeekBarForPlaying(increasingTimer, decreasingTimer, playBackSeekBar, playOrPauseImageView);

			// Any progress change, from the user or from the runnable, creates the player if
			// needed and sets the seek bar maximum to its duration. Progress is cut to whole
			// seconds: at 65432 ms on a 90000 ms track the labels read "1:05" and "0:25".
			seekBarOnSeekChangeListener = new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					if (mPlayer == null) {
						mPlayer = MediaPlayer.create(fragment.getContext(), Uri.fromFile(new File(targetfile)));
					}
					if(mPlayer != null) {
						if(seekBar.getMax() != mPlayer.getDuration())
							playBackSeekBar.setMax(mPlayer.getDuration());

						int sss = progress;
						if(progress != 0)
							sss = progress/1000;
						// "%01d:%02d" prints minutes, then the seconds left after whole minutes
						// padded to two digits: 125000 ms is 2 minutes and 125 - 120 = 5 seconds,
						// "2:05".
						increasingTimer.setText(String.format(
								"%01d:%02d",
								TimeUnit.MILLISECONDS.toMinutes(sss*1000),
								TimeUnit.MILLISECONDS.toSeconds(sss*1000) -
								TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(sss*1000))));

						decreasingTimer.setText(String.format(
								"%01d:%02d",
								TimeUnit.MILLISECONDS.toMinutes(mPlayer.getDuration()-(sss*1000)),
								TimeUnit.MILLISECONDS.toSeconds(mPlayer.getDuration()-(sss*1000)) -
								TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mPlayer.getDuration()-(sss*1000)))));
					}

				}
			};
			playBackSeekBar.setOnSeekBarChangeListener(seekBarOnSeekChangeListener);

			// Before anything plays, the remaining-time label shows the field's maximum duration.
			decreasingTimer.setText(String.format(
					"%01d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(duration),
					TimeUnit.MILLISECONDS.toSeconds(duration) -
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))));

			final LinearLayout playOrPauseButtonLayout = (LinearLayout)v.findViewById(R.id.playOrPauseButtonLayout);
			// Works only when the target file exists. The first play creates the player, zeroes
			// the counters and sets the seek bar maximum; each play makes a new Handler and
			// restarts the runnable, while pause stops the player and, through pausePlaying,
			// further ticks.
			playOrPauseButtonLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					File f = new File(targetfile);
					if(f.exists()) {
						istouchedSeekbar = false;
						if(!play) {
							play=true;
							if (mPlayer == null) {
								increasecount = 0;
								decreasecount = 0;
								pro = 0;
								// The seek bar maximum is the track length in milliseconds, the
								// same unit as pro.
								mPlayer = MediaPlayer.create(fragment.getContext(), Uri.fromFile(new File(targetfile)));
								playBackSeekBar.setMax(mPlayer.getDuration());
							}
							handler = new Handler();
							pausePlaying = false;
							mPlayer.start();
							if(seekBarForPlaying != null) {
								seekBarForPlaying.removeCallBacksAndStart();
							}
							playOrPauseImageView.setImageResource(R.drawable.audio_pause_icon);
						}
						else {
							if (mPlayer != null) {

								play=false;
								pausePlaying = true;
								mPlayer.pause();
								playOrPauseImageView.setImageResource(R.drawable.audio_play_icon);

							}
						}
					}
				}
			});
			final LinearLayout removeButtonLayout2 = (LinearLayout)v.findViewById(R.id.removeButtonLayout);
			// Deletes the file, clears the record value, resets the playback state and seek bar,
			// stops and frees the player, and swaps the player back for the record area.
			removeButtonLayout2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MobileUtil.deleteFileFromPath(recValue.getFilePath());
					recValue.setFileUploaded(true);
					recValue.setFilePath(null);
					recValue.setValue(null);

					recordcompleted = false;
					play = false;
					isFileAdded = false;
					pausePlaying = true;
					pro = 0;

					stop = true;
					playBackSeekBar.setProgress(0);
					if (mPlayer != null) {
						mPlayer.stop();
						mPlayer.release();
						mPlayer=null;
					}
					fieldValueBeforeSelect.setVisibility(View.VISIBLE);
					playBackLayout.setVisibility(View.GONE);

					playOrPauseImageView.setImageResource(R.drawable.audio_play_icon);
				}
			});
			
			// A stored value either names a file in the audio download folder or, when it contains
			// "/storage/", is itself the path.
			final String audioName = recValue.getValue();
			if(audioName != null && audioName.length() >0) {
				
				File fe = new File(Environment.getExternalStorageDirectory(),MobileUtil.getAudioFileDownloadLocation(fragment.getActivity()) + audioName);
				String url1 = Environment.getExternalStorageDirectory()+MobileUtil.getAudioFileDownloadLocation(fragment.getActivity()) + audioName;
				if(audioName.contains("/storage/")) {
					url1 = audioName;
					fe = new File(audioName);
				}
				if(fe.exists()) {
					targetfile = url1;
					// This player only reads the duration for the timer and is released at once;
					// mPlayer stays null so the first play builds its own.
					MediaPlayer mp = MediaPlayer.create(fragment.getActivity(),Uri.parse(url1));
					recordcompleted = true;

					fieldValueBeforeSelect.setVisibility(View.GONE);
					playBackLayout.setVisibility(View.VISIBLE);
					stop = true;
					mPlayer = null;
					playBackSeekBar.setProgress(0);
					pro = 0;
					tmp = 0;

					if(mp != null) {
						decreasingTimer.setText(String.format(
								"%01d:%02d",
								TimeUnit.MILLISECONDS.toMinutes(mp.getDuration()),
								TimeUnit.MILLISECONDS.toSeconds(mp.getDuration()) -
								TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mp.getDuration()))));
						mp.release();
					}

				}
				else
				{
										
					// File not on the device: it is downloaded while the player is dimmed, its
					// controls made unclickable and a loader shown; the timer reads "0:00" until
					// the duration is known.
					String urls = ZOHOCreator.getFileUploadURL(recValue.getValue(),ZOHOCreator.getCurrentView().getAppOwner(),ZOHOCreator.getCurrentView().getAppLinkName(),ZOHOCreator.getCurrentView().getComponentLinkName(),true);
					decreasingTimer.setText(String.format(
							"%01d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(0),
							(0)));
					
					fieldValueBeforeSelect.setVisibility(View.GONE);
					playBackLayout.setVisibility(View.VISIBLE);
					final LinearLayout plabackLayoutContainer = (LinearLayout) v.findViewById(R.id.plabackLayoutContainer);
					
					AlphaAnimation animation = new AlphaAnimation(1F, 0.2F);
					animation.setDuration(0);
					animation.setFillAfter(true);
					plabackLayoutContainer.setAnimation(animation);
					playOrPauseButtonLayout.setClickable(false);
					playBackSeekBar.setClickable(false);
					plabackLayoutContainer.setClickable(false);
					
					final ProgressBar loaderforAudio = (ProgressBar)v.findViewById(R.id.loaderForAudio);
					loaderforAudio.setVisibility(View.VISIBLE);
					// An empty listener takes taps on the container while it loads.
					plabackLayoutContainer.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
					final DownloadManager downloadManager;
					downloadManager = (DownloadManager)fragment.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
					Uri downloadUri = Uri.parse(urls);
					DownloadManager.Request request = new DownloadManager.Request(downloadUri);

					request.setTitle(recValue.getDisplayValue());
					request.setDescription("Audio file download");
					// The audio download runs without a system notification.
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
					request.allowScanningByMediaScanner();
					request.setDestinationInExternalPublicDir(MobileUtil.getAudioFileDownloadLocation(fragment.getActivity()), recValue.getValue());

					final long downloadReferenceId = downloadManager.enqueue(request);
					
					// Polls the download once a second until it completes
					new Thread(new Runnable() {
	
						@Override
						public void run() {
							DownloadManager.Query q = new DownloadManager.Query();
							q.setFilterById(downloadReferenceId);
							while(fragment.getActivity() != null)
							{
								Cursor cursor   = downloadManager.query(q);
								cursor.moveToFirst();
								cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
								int dl_progress = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
	
								if(dl_progress == DownloadManager.STATUS_SUCCESSFUL){
									// On success the controls are enabled again, targetfile points
									// at the downloaded file and its duration fills the
									// remaining-time label.
									fragment.getActivity().runOnUiThread(new Runnable(){
	
										@Override
										public void run() {
											plabackLayoutContainer.clearAnimation();
											playOrPauseButtonLayout.setClickable(true);
											playBackSeekBar.setClickable(true);
											plabackLayoutContainer.setClickable(true);
											loaderforAudio.setVisibility(View.GONE);
											targetfile = Environment.getExternalStorageDirectory()+MobileUtil.getAudioFileDownloadLocation(fragment.getActivity())+ recValue.getValue();
											MediaPlayer mp = MediaPlayer.create(fragment.getActivity(), Uri.fromFile(new File(Environment.getExternalStorageDirectory()+MobileUtil.getAudioFileDownloadLocation(fragment.getActivity()) + recValue.getValue())));
											recordcompleted = true;
											stop = true;
											// Nulling the player makes the first play create one
											// for the new target file.
											mPlayer = null;
											playBackSeekBar.setProgress(0);
											pro = 0;
											tmp = 0;
	
											if(mp != null){
												decreasingTimer.setText(String.format(
														"%01d:%02d",
														TimeUnit.MILLISECONDS.toMinutes(mp.getDuration()),
														(TimeUnit.MILLISECONDS.toSeconds(mp.getDuration())
																- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(mp.getDuration())))));
												mp.release();
	
											}
										}
	
										});
									cursor.close();
									break;
								}
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								if (cursor != null) {
									cursor.close();
								}
							}
						}
					}
							).start();
				}
			}
			
			
			addView(fieldLinearlayout);

			break;
		}
		// File upload fields: any file type can be picked; an image shows a preview, any other
		// file its name and a type icon.
		case FILE_UPLOAD:
		{
			if(formLayoutType == 2 || formLayoutType == 3) {
				v = inflater.inflate(R.layout.android_image_field_layout_right_left, null);
			}
			else {
				v = inflater.inflate(R.layout.android_image_field_layout_top_bottom, null);
			}
			fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForMediaField);
			ProximaNovaTextView fieldDisplayName = (ProximaNovaTextView) v.findViewById((R.id.fieldDispalyName));
			 fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
			 fieldDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());
			String dispName = zcField.getDisplayName();

				if(zcField.isRequired())
				{
					dispName = dispName+"<font color=#ea3030> *</font>";
				}
				fieldDisplayName.setText(Html.fromHtml(dispName));
			
			fieldDisplayName.setGravity(fieldDisplayNameGravity);
			
			
			final ImageView mediaTypeImageViewBig2 = (ImageView) v.findViewById(R.id.mediaTypeImageViewBig);
			final ImageView mediaTypeImageViewSmall2 = (ImageView) v.findViewById(R.id.mediaTypeImageViewSmall);
			mediaTypeImageViewBig2.setImageResource(R.drawable.ic_file_large_right_left);
			mediaTypeImageViewSmall2.setImageResource(R.drawable.ic_file_small_right_left);
			
			final LinearLayout mandatoryAlertView5 = (LinearLayout) v.findViewById(R.id.mandatoryAlertView);
			final LinearLayout previewLayoutAfterSelect2 = (LinearLayout) v.findViewById(R.id.previewLayoutAfterSelect);
			final ProximaNovaTextView filePreviewTextView = (ProximaNovaTextView) v.findViewById(R.id.filePreviewTextView);
			final ImageView imgViewForFileIconAfterFileUploaded = (ImageView) v.findViewById(R.id.imgViewForFileIconAfterFileUploaded);
			
			final RelativeLayout fieldValueBeforeSelect2 = (RelativeLayout) v.findViewById(R.id.fieldValueBeforeSelect);
			final OnClickListener listenerFile = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(recValue.getFileValue() == null) {
						requestFocus();
						if(mandatoryAlertView5.getVisibility() == View.VISIBLE) {
							mandatoryAlertView5.setVisibility(View.GONE);

						}
						if(MobileUtil.checkAppPermission(mActivity, 126, 2)) {
							MobileUtil.setUserObject("UPLOADFILE", recValue);
							Intent i = new Intent(Intent.ACTION_GET_CONTENT);
							i.setType("*/*");
							fragment.startActivityForResult(Intent.createChooser(i, "Pick a file"), 15);
						}
					}
				}
			};
			if(formLayoutType == 2 || formLayoutType == 3) {
				LinearLayout fieldLayout = (LinearLayout) v.findViewById(R.id.fieldLayout);
				fieldLayout.setOnClickListener(listenerFile);
			}
			else {
				fieldValueBeforeSelect2.setOnClickListener(listenerFile);
			}
			final LinearLayout removeButtonLayout3 = (LinearLayout) v.findViewById(R.id.removeButtonLayout);
			// Removing clears the image flag and the file data, deletes the local file before
			// dropping its path, and runs the on-user-input check.
			removeButtonLayout3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					recValue.setFileUploadImageType(false);
					
					fieldValueBeforeSelect2.setVisibility(View.VISIBLE);
					previewLayoutAfterSelect2.setVisibility(View.GONE);
					filePreviewTextView.setText("");
					recValue.setFileName(null);
					recValue.setFileUploaded(true);
					recValue.setFileValue(null);
					recValue.setValue(null);
					recValue.setFileValueId(null);
					MobileUtil.deleteFileFromPath(recValue.getFilePath());
					recValue.setFilePath(null);
					
					fragment.checkAndCallOnUserInput(zcField);
				}
			});
			RelativeLayout previewImageLayout2 = (RelativeLayout)v.findViewById(R.id.previewImageLayout);
			// Opens the image viewer on the bitmap kept in the preview layout's tag, under request
			// code 12 on the fragment.
			previewImageLayout2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, ImageViewerForFileUploadActivity.class);
					i.putExtra("ZCFIELD_DISPLAY_NAME", zcField.getDisplayName());
					i.putExtra("IS_CANCEL_REQUIRED",false);
					Bitmap bmp = (Bitmap)previewLayoutAfterSelect2.getTag();
					MobileUtil.setUserObject("FORMACTIVITY", mActivity);
					MobileUtil.setUserObject("CAMERA_FIELD", recValue);
					MobileUtil.setUserObject("BITMAPIMAGE", bmp);
					fragment.startActivityForResult(i,12);
				}
			});
			// A bitmap the fragment holds under this field's name marks the file as an image, goes
			// into the record value and is shown as the preview; the first matching key ends the
			// search.
			HashMap<String, Bitmap> bitmapHashMap = fragment.getBitMapHashMap();
			if(bitmapHashMap != null) {
				for(String key : bitmapHashMap.keySet()) {
					if(zcField.getFieldName().equals(key)) {
						recValue.setFileUploadImageType(true);
						Bitmap bmp = bitmapHashMap.get(key);
						zcField.getRecordValue().setFileValue(bmp);
						fieldValueBeforeSelect2.setVisibility(View.GONE);
						previewLayoutAfterSelect2.setVisibility(View.VISIBLE);
						ImageView previewImageView2 = (ImageView)v.findViewById(R.id.previewImageView);
						previewImageView2.setImageBitmap(bmp);
						previewLayoutAfterSelect2.setTag(bmp);
						break;
					}
				}
			}
			String name = recValue.getFileName();
			if(name != null && !(recValue.isFileUploadImageType()) ) {
				// Removes everything up to and including the first underscore. For example,
				// "12345_report.pdf" becomes "report.pdf". With no underscore, indexOf gives -1,
				// so the name is kept whole. Only the shown name is stripped; the record keeps its own.
				name = name.substring(name.indexOf("_") + 1);
						
				fieldValueBeforeSelect2.setVisibility(View.GONE);
				previewLayoutAfterSelect2.setVisibility(View.VISIBLE);
				LinearLayout filePreviewLayout = (LinearLayout)v.findViewById(R.id.filePreviewLayout);
				previewImageLayout2.setVisibility(View.GONE);
				filePreviewLayout.setVisibility(View.VISIBLE);
				filePreviewTextView.setText(name);
				
				// The icon is chosen from the text after the last dot: "report.pdf" gives "pdf",
				// and a name with no dot passes the whole name.
				imgViewForFileIconAfterFileUploaded.setImageResource(MobileUtil.getFileTypeIcon(name.substring(name.lastIndexOf(".")+1)));
			}
			addView(fieldLinearlayout);
			break;
		}

		// Signature fields: a tap opens a drawing screen, and the saved signature or its
		// downloaded image replaces the placeholder.
		case SIGNATURE:
		{
			String dispName = zcField.getDisplayName();

			if(zcField.isRequired())
			{
				dispName = dispName+"<font color=#ea3030> *</font>";
			}

			ProximaNovaTextView fieldDispalyNameAfterSelect = null;
			ProximaNovaTextView fieldDisplayName;
			
			if(formLayoutType == 2 || formLayoutType == 3) {
				v = inflater.inflate(R.layout.android_signature_field_layout_right_left, null);
				LinearLayout fieldDispalyNameLayout = (LinearLayout) v.findViewById(R.id.fieldDispalyNameLayout);
				fieldDisplayName = (ProximaNovaTextView)v.findViewById(R.id.fieldDispalyName); 
				int fieldDisplayNameWidth = (int) (parentLayoutWidthForLeftRightLayout * 0.4);

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fieldDispalyNameLayout.getLayoutParams();
				params.width = fieldDisplayNameWidth;
				params.height = FrameLayout.LayoutParams.MATCH_PARENT;
				fieldDispalyNameLayout.setLayoutParams(params);

				android.widget.LinearLayout.LayoutParams lparams = (android.widget.LinearLayout.LayoutParams) fieldDisplayName.getLayoutParams();
				lparams.width = fieldDisplayNameWidth;
				lparams.height = FrameLayout.LayoutParams.MATCH_PARENT;
				fieldDisplayName.setLayoutParams(lparams);

				fieldDisplayName.setText(Html.fromHtml(dispName));

				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(fieldDisplayNameWidth, View.MeasureSpec.AT_MOST);
				int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				fieldDisplayName.measure(widthMeasureSpec, heightMeasureSpec);
				int height = fieldDisplayName.getMeasuredHeight();
				height = height + (int) (10 * scale + 0.5f);
				ProximaNovaEditText editText = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditText);
				int PR = editText.getPaddingRight();
				int PL = editText.getPaddingLeft();
				int PT = editText.getPaddingTop();
				int PB = editText.getPaddingBottom();
				editText.setPadding(fieldDisplayNameWidth+PL, PT, PR, PB);
				editText.setMinimumHeight(height);
				// Only the left/right layout has a second name label shown beside the signature;
				// it stays null otherwise, hence the null checks below.
				fieldDispalyNameAfterSelect = (ProximaNovaTextView) v.findViewById(R.id.fieldDispalyNameAfterSelect);
			}
			else {
				v= inflater.inflate(R.layout.android_signature_field_layout_top_bottom,null);
				fieldDisplayName = (ProximaNovaTextView)v.findViewById(R.id.fieldDispalyName); 
				fieldDisplayName.setText(Html.fromHtml(dispName));
			}
			
			fieldDisplayName.setGravity(fieldDisplayNameGravity);
			if(fieldDispalyNameAfterSelect != null) {
				fieldDispalyNameAfterSelect.setGravity(fieldDisplayNameGravity);
			}
			
			fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
			fieldDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());

			fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForSignature);
			final ProximaNovaEditText fieldValueEditText2 = (ProximaNovaEditText)v.findViewById(R.id.fieldValueEditText);
			fieldValueEditText2.setCursorVisible(false);
			fieldValueEditText2.setFocusable(false);
			fieldValueEditText2.setClickable(false);
			final ImageView s1 = (ImageView)v.findViewById(R.id.signatureImageView);
			final LinearLayout mandatoryAlertView6 = (LinearLayout)v.findViewById(R.id.mandatoryAlertView);
			final LinearLayout fieldValueBeforeSelect3 = (LinearLayout)v.findViewById(R.id.fieldValueBeforeSelect);
			// Opens the signature screen only while no signature is set and no download is
			// running, under request code 14 on the activity, without an opening animation.
			final OnClickListener listenerSignature = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(recValue.getFileValue() == null) {
						requestFocus();
						if(mandatoryAlertView6.getVisibility() == View.VISIBLE) {
							mandatoryAlertView6.setVisibility(View.GONE);
							clearColorFiter(fieldValueEditText2);
						}
						if(isImageObtained)
						{
							MobileUtil.setUserObject("SIGNATURERECVALUE", recValue);
							Intent intent = new Intent(mActivity, SignatureFieldActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							mActivity.startActivityForResult(intent,14);
						}
					}
				}
			};
			
			fieldLinearlayout.setOnClickListener(listenerSignature);
			fieldValueEditText2.setOnClickListener(listenerSignature);
			final LinearLayout signatureContainerLayout = (LinearLayout) v.findViewById(R.id.signatureContainerLayout);
			final LinearLayout removeButtonLayout4 = (LinearLayout) v.findViewById(R.id.removeButtonLayout);
			// Removes the signature from the image view and the record value and deletes the local
			// file before its path is cleared.
			removeButtonLayout4.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					recValue.setFileUploaded(true);
					s1.setImageBitmap(null);
					recValue.setFileValue(null);
					recValue.setValue(null);
					recValue.setFileName(null);
					recValue.setFileValueId("");
					MobileUtil.deleteFileFromPath(recValue.getFilePath());
					recValue.setFilePath(null);
					fieldValueBeforeSelect3.setVisibility(View.VISIBLE);
					signatureContainerLayout.setVisibility(View.GONE);
				}
			});

			String ImageName = zcField.getRecordValue().getDisplayValue();

			// An in-memory signature is shown at once; otherwise a stored name starts a download
			// into the signature image view.
			if(recValue.getFileValue() !=null ) {
				if(fieldDispalyNameAfterSelect != null) {
					fieldDispalyNameAfterSelect.setText(dispName);
				}
				s1.setImageBitmap((Bitmap)recValue.getFileValue());
				fieldValueBeforeSelect3.setVisibility(View.GONE);
				signatureContainerLayout.setVisibility(View.VISIBLE);
			}
			else if((ImageName!=null) && (ImageName.length()!=0))
			{
				if(fieldDispalyNameAfterSelect != null) {
					fieldDispalyNameAfterSelect.setText(dispName);
				}
				fieldValueBeforeSelect3.setVisibility(View.GONE);
				signatureContainerLayout.setVisibility(View.VISIBLE);
				ProgressBar progressBarImageViewSignature = (ProgressBar)v.findViewById(R.id.progressBarSignature);
				BitmapDownloaderTask task =  (BitmapDownloaderTask) new BitmapDownloaderTask(recValue,zcField,v,progressBarImageViewSignature,s1,ImageName).execute();
			}

			addView(fieldLinearlayout);

			break;
		}

		// Sub-form fields reuse the single-line layout as a read-only summary showing how many
		// rows have been added.
		case SUB_FORM:
		{
			String dispName = zcField.getDisplayName();

			if(zcField.isRequired())
			{
				dispName = dispName+"<font color=#ea3030> *</font>";
			}

			ProximaNovaTextView fieldDisplayName;
			if(formLayoutType == 3 || formLayoutType == 2) {
				v = inflater.inflate(R.layout.android_singleline_field_layout_left_right,null);
				LinearLayout fieldDispalyNameLayout = (LinearLayout) v.findViewById(R.id.fieldDispalyNameLayout);
				fieldDisplayName = (ProximaNovaTextView)v.findViewById(R.id.fieldDispalyName); 
				int fieldDisplayNameWidth = (int) (parentLayoutWidthForLeftRightLayout * 0.4);

				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) fieldDispalyNameLayout.getLayoutParams();
				params.width = fieldDisplayNameWidth;
				params.height = FrameLayout.LayoutParams.MATCH_PARENT;
				fieldDispalyNameLayout.setLayoutParams(params);

				android.widget.LinearLayout.LayoutParams lparams = (android.widget.LinearLayout.LayoutParams) fieldDisplayName.getLayoutParams();
				lparams.width = fieldDisplayNameWidth;
				lparams.height = FrameLayout.LayoutParams.MATCH_PARENT;
				fieldDisplayName.setLayoutParams(lparams);

				fieldDisplayName.setText(Html.fromHtml(dispName));

				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(fieldDisplayNameWidth, View.MeasureSpec.AT_MOST);
				int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				fieldDisplayName.measure(widthMeasureSpec, heightMeasureSpec);
				int height = fieldDisplayName.getMeasuredHeight();
				height = height + (int) (10 * scale + 0.5f);
				ProximaNovaEditText editText = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditText);
				int PR = editText.getPaddingRight();
				int PL = editText.getPaddingLeft();
				int PT = editText.getPaddingTop();
				int PB = editText.getPaddingBottom();
				editText.setPadding(fieldDisplayNameWidth+PL, PT, PR, PB);
				editText.setMinimumHeight(height);
			}
			else {
				v = inflater.inflate(R.layout.android_singleline_field_layout_top_bottom,null);
				fieldDisplayName = (ProximaNovaTextView)v.findViewById(R.id.fieldDispalyName);
				fieldDisplayName.setText(Html.fromHtml(dispName));
				
			}
			fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForSingleLine);
			
			fieldDisplayName.setGravity(fieldDisplayNameGravity);
			
			fieldDisplayName.setTextColor(Color.parseColor("#"+ZCTheme.getFieldNameColor()));
			fieldDisplayName.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldNameSize());

			final ProximaNovaEditText fieldValueEditText5 = (ProximaNovaEditText) v.findViewById(R.id.fieldValueEditText);
			
			fieldValueEditText5.setTextColor(Color.parseColor("#"+ZCTheme.getFieldValueColor()));
			fieldValueEditText5.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getFieldValueSize());
			
			fieldValueEditText5.setCursorVisible(false);
			fieldValueEditText5.setFocusable(false);
			fieldValueEditText5.setClickable(false);
			
			fieldValueEditText5.setText(getResources().getString(R.string.tap_to_add_records));

			final LinearLayout mandatoryAlertView7 = (LinearLayout)v.findViewById(R.id.mandatoryAlertView);
			// One entry reads "1 " plus the singular string, more entries the plural one; with
			// none the "tap to add" text set above stays.
			if(zcField.getSubFormEntriesSize()>0)
			{
				if(zcField.getSubFormEntriesSize() == 1)
					fieldValueEditText5.setText(zcField.getSubFormEntriesSize()+" " +getResources().getString(R.string.record_added));
				else
					fieldValueEditText5.setText(zcField.getSubFormEntriesSize()+" " + getResources().getString(R.string.records_added_with_bracket));
			}

			// A tap saves the form's current values into the model and stores the field as
			// "BASESUBFORMFIELD". With a maximum of 0 rows an alert is shown; with no entries a
			// new one is added and opened in FormActivity at position size - 1, which is 0 for the
			// first entry; otherwise the entry list opens. Both answer under request code 3.
			OnClickListener listener1 = new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					requestFocus();
					
					if(mandatoryAlertView7.getVisibility() == View.VISIBLE) {
						mandatoryAlertView7.setVisibility(View.GONE);
						clearColorFiter(fieldValueEditText5);
					}

					int size = zcField.getSubFormEntriesSize();
					fragment.setFieldValues();
					MobileUtil.setUserObject("BASESUBFORMFIELD", zcField);
					if(zcField.getMaximumRows() == 0) {
						MobileUtil.showAlertDialog(context, getResources().getString(R.string.you_have_reached_maximum_number_of_rows_you_can_not_add_further), "");
					}
					else if(size == 0)
					{
						// The new entry is added before its position is read, so the position
						// always points at it.
						ZCRecord rec = zcField.addAndGetNewSubFormEntry();		    	
						final int subFormEntryPosition = zcField.getSubFormEntriesSize() - 1;
						zcField.setSubFormEntryPosition(subFormEntryPosition);
						ZOHOCreator.setCurrentSubForm(zcField.getSubForm(rec));
						Intent intent = new Intent(getContext(),FormActivity.class);
						intent.putExtra("recordposition", subFormEntryPosition);	
						intent.putExtra("RECORDLINKID", -1L);
						fragment.startActivityForResult(intent,3);
					}
					else
					{	                	
						Intent intent = new Intent(getContext(),SUBFormRecordListingActivity.class);
						fragment.startActivityForResult(intent,3);
					}
				}
			};

			fieldLinearlayout.setOnClickListener(listener1);
			fieldValueEditText5.setOnClickListener(listener1);

			addView(fieldLinearlayout);

			break;
		}

		// Notes fields show the stored HTML in a WebView wrapped in a body with zero margin and
		// padding, over a transparent background.
		case NOTES:
		{
			v = inflater.inflate(R.layout.notes_field_layout,null);
			fieldLinearlayout = (LinearLayout) v.findViewById(R.id.linearlayoutForNotes);
			WebView webview = (WebView) v.findViewById(R.id.webViewForNoteField);
			WebSettings webSettings = webview.getSettings();
			// Images load automatically, zoom is allowed, and the text is laid out in a single
			// column.
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setSupportZoom(true);
			String text = "<html><body style=\"font-family: normal; margin : 0; padding : 0\">"+recValue.getValue()+"</body></html>";
			webview.loadDataWithBaseURL(null,text,"text/html", "utf-8", null);
			webview.setBackgroundColor(Color.TRANSPARENT);
			webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			addView(fieldLinearlayout);
			break;
		}
		default:
			break;
		}

		// Hidden fields, including every external link field, stay in the form but take no space.
		if(zcField.isHidden())
		{
			setVisibility(View.GONE);
		}
		else
		{
			setVisibility(View.VISIBLE);
		}
		// Sub-forms and scanner-only fields keep the state set above; formula fields are always
		// disabled, and the rest follow the field's disabled flag.
		if(zcField.getType() != FieldType.SUB_FORM && ! isManualEntryEnabled) {
			if(zcField.getType() != FieldType.FORMULA) {
				if(zcField.isDisabled()) {
					setFieldEnabled(false);
				}
				else {
					setFieldEnabled(true);
				}
			}
			else {
				setFieldEnabled(false);
			}
		}
		// Cleared last, once the view matches the field's current state.
		zcField.setRebuildRequired(false);
	}
	
	/**
	 * Gives a text input its character limit and its focus and done handlers. Number fields get
	 * DecimalDigitsInputFilter with the field's limits, the others a plain length filter of
	 * getMaxChar() characters.
	 */
	private void setFieldProperties(final ProximaNovaEditText editText, final LinearLayout mandatoryAlertView){

		if(FieldType.isNumberField(zcField.getType())){
			editText.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(zcField.getMaxChar(), zcField.getMaxDecimalCharLength())});
		}else{
			editText.setFilters(setMaxChar(zcField.getMaxChar()));
		}

		editText.getBackground();

		// When focus moves to a view that is not a ProximaNovaEditText, the extra view and the
		// keyboard are hidden and the bottom bar is shown; moving between two edit texts keeps the
		// keyboard up.
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if(!fragment.isBackButtonPressed()) {
					View key = mActivity.getCurrentFocus();

					if(!(key instanceof ProximaNovaEditText)) {
						if(fragment.getExtraView()!=null) {
							fragment.getExtraView().setVisibility(View.GONE);
						}


						InputMethodManager imm = (InputMethodManager) mActivity.getApplication().getSystemService(Activity.INPUT_METHOD_SERVICE);

						hideKeyboard(mActivity);
						imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					}
				}
				fragment.setBackButtonPressed(false);

				if(fragment.isbuttonClickDone()){
					fragment.setOnUserInputRunning(true);
				}
				   
				// Losing focus runs the on-user-input check and clears the error tint; gaining
				// focus clears a showing mandatory alert and tells the fragment no user-input
				// check is running.
				if(!hasFocus && !fragment.isRemoveLayoutDone()){
					fragment.checkAndCallOnUserInput(zcField);
					clearColorFiter(editText);
					
				}else{
					if(mandatoryAlertView.getVisibility()==View.VISIBLE){
						mandatoryAlertView.setVisibility(View.GONE);
						clearColorFiter(editText);
					}
					fragment.setOnUserInputRunning(false);
				}
				
			}
		});

		// Done moves focus to the whole field layout, which fires the focus-lost handler above,
		// and shows the bottom bar again on a ComponentsInBottomBarActivity host; returning false
		// leaves the keyboard's own action in place.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if(mActivity instanceof ComponentsInBottomBarActivity){
						((ComponentsInBottomBarActivity) mActivity).makeBottomBarVisibile();
					}
					requestFocus();
				}
				return false;
			}

		});
	}

	/**
	 * Picks the country shown when a phone field has no number: the default country when it is
	 * allowed or no allowed list exists; otherwise the first allowed country; with no default at
	 * all, the first allowed country or, failing that, the device locale's country. Default "IN"
	 * with allowed ["US", "GB"] gives "US".
	 */
	public Country getDefaultCountryToDisplay(){

		Country defaultCountry=null;
		boolean availableInAllowedCountries = false;

		String defaultCountryCode = zcField.getDefaultCountry();

		if(defaultCountryCode!=null && !defaultCountryCode.isEmpty()){

			if(zcField.getAllowedCountries().size()>0) {

				// The loop does not stop at a match, but equal codes resolve to the same country,
				// so a repeated code changes nothing.
				for(String allowedCountryCode : zcField.getAllowedCountries()){

					if(defaultCountryCode.equals(allowedCountryCode)){

						availableInAllowedCountries = true;

						defaultCountry = MobileUtil.getCountryFromRegionCode(defaultCountryCode);

					}

				}

				if(!availableInAllowedCountries){

					defaultCountry = MobileUtil.getCountryFromRegionCode(zcField.getAllowedCountries().get(0));

				}

			}else{

				defaultCountry = MobileUtil.getCountryFromRegionCode(defaultCountryCode);

			}

		}else{

			if(zcField.getAllowedCountries().size()>0) {

				defaultCountry = MobileUtil.getCountryFromRegionCode(zcField.getAllowedCountries().get(0));

			}else{

				Locale current = context.getResources().getConfiguration().locale;

				String locale = current.getCountry();

				defaultCountry = MobileUtil.getCountryFromRegionCode(locale);

			}

		}

		return defaultCountry;
	}

	/**
	 * Rejects any keystroke that would leave the number with too many digits before or after the
	 * decimal point.
	 */
	public class DecimalDigitsInputFilter implements InputFilter {

		Pattern mPattern;
		String finalString = "";

		public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
			// Matches an optional minus with up to digitsBeforeZero digits, or the same followed
			// by a point and up to digitsAfterZero digits; the doubled bar adds an empty
			// alternative, so an empty result also matches. With limits 3 and 2, "-123.45" passes
			// and "1234" does not.
			mPattern = Pattern.compile("(-|)([0-9]{0,"+digitsBeforeZero+"})||(-|)([0-9]{0,"+digitsBeforeZero+"}(\\.[0-9]{0,"+digitsAfterZero+"}))");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
								   int dend) {
			// The candidate is the existing text with the new input appended at the end: "12" plus
			// "3" is checked as "123".
			finalString = dest.toString()+source;

			// ".-" is checked as "-", so that candidate passes.
			if(finalString.equals(".-")) finalString = "-";

			Matcher matcher = mPattern.matcher(finalString);

			// Returning "" drops the input; returning null keeps it unchanged.
			if(!matcher.matches()){
				return "";
			}

			return null;

		}

	}

	

	/**
	 * One LengthFilter capping the text at maxchar characters; setFilters replaces any filters the
	 * edit text had.
	 */
	private InputFilter[] setMaxChar(int maxchar) {

		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxchar);
		return FilterArray;
	}


	
	/**
	 * Dims or restores the field and enables or disables its inputs, choosing the views by field
	 * type. It looks views up in v and in this layout's first child, so it only works after
	 * constructLayout; types with no branch here, such as notes, are left as they are.
	 */
	@SuppressLint("NewApi")
	public void setFieldEnabled(boolean setFieldEnable){
		
		FieldType fieldType = zcField.getType();
		
		// Fading from full opacity to 0.2 in no time and keeping the end state leaves a disabled
		// field drawn at 20 percent; clearAnimation restores it.
		AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.2F);
		alpha.setDuration(0); // Make animation instant
		alpha.setFillAfter(true); // Tell it to persist after the animation ends

		zcField.getRecordValue();
		
		if(fieldType.equals(FieldType.SINGLE_LINE) ||
				fieldType.equals(FieldType.DECIMAL)  ||  fieldType.equals(FieldType.NUMBER) || 
				fieldType.equals(FieldType.EMAIL) || fieldType.equals(FieldType.FORMULA) || 
				fieldType.equals(FieldType.CURRENCY) || fieldType.equals(FieldType.PERCENTAGE) ||
				fieldType.equals(FieldType.MULTI_LINE) ||
				fieldType.equals(FieldType.RICH_TEXT) || fieldType.equals(FieldType.EXTERNAL_LINK) ||
				fieldType.equals(FieldType.DATE) || fieldType.equals(FieldType.DATE_TIME) || fieldType.equals(FieldType.SUB_FORM) || fieldType.equals(FieldType.URL)){
			// The first child is the fieldLinearlayout added by constructLayout, and fieldLayout
			// is searched in this view's own tree.
			LinearLayout fieldsLinearlayout = (LinearLayout) getChildAt(0);
			LinearLayout fieldLayout=(LinearLayout)findViewById(R.id.fieldLayout);
			if(!setFieldEnable){
				fieldLayout.startAnimation(alpha);
			} else {
				fieldLayout.clearAnimation();
			}
			fieldsLinearlayout.setEnabled(setFieldEnable);
			ProximaNovaEditText fieldValueEditText=(ProximaNovaEditText)v.findViewById(R.id.fieldValueEditText);
			fieldValueEditText.setEnabled(setFieldEnable);
			// Every type in this branch except SUB_FORM also toggles the scan button.
			if(!fieldType.equals(FieldType.SUB_FORM)){
				LinearLayout  scaninputbtn = (LinearLayout) v.findViewById(R.id.scanInputButton);
				scaninputbtn.setEnabled(setFieldEnable);
			}
		} else if(FieldType.isChoiceField(fieldType)){
			LinearLayout fieldsLinearlayout = (LinearLayout) getChildAt(0);
			LinearLayout fieldLayout=(LinearLayout)findViewById(R.id.fieldLayout);
			if(!setFieldEnable){
				fieldLayout.startAnimation(alpha);
			} else {
				fieldLayout.clearAnimation();
			}
			fieldsLinearlayout.setEnabled(setFieldEnable);
			ProximaNovaEditText fieldValueEditText=(ProximaNovaEditText)v.findViewById(R.id.fieldValueEditText);
			fieldValueEditText.setEnabled(setFieldEnable);
		} else if(fieldType.equals(FieldType.DECISION_CHECK_BOX)){
			LinearLayout fieldsLinearlayout = (LinearLayout) getChildAt(0);
			LinearLayout fieldLayout=(LinearLayout)findViewById(R.id.fieldLayout);
			if(!setFieldEnable){
				fieldLayout.startAnimation(alpha);
			} else {
				fieldLayout.clearAnimation();
			}
			LinearLayout fieldValueContainerLayout = (LinearLayout) v.findViewById(R.id.fieldValueContainerLayout);
			// The Switch or ToggleButton added in constructLayout is read back as the container's
			// first child.
			CompoundButton checkBox  =(CompoundButton)fieldValueContainerLayout.getChildAt(0);
			fieldsLinearlayout.setEnabled(setFieldEnable);
			checkBox.setEnabled(setFieldEnable);
		} else if(fieldType.equals(FieldType.IMAGE) || fieldType.equals(FieldType.FILE_UPLOAD) ||
				fieldType.equals(FieldType.VIDEO)) {
			// Media fields toggle their tap targets, the remove button and the preview; video also
			// toggles the thumbnail that opens the player.
			LinearLayout fieldsLinearlayout = (LinearLayout) getChildAt(0);
			LinearLayout fieldLayout=(LinearLayout)findViewById(R.id.fieldLayout);
			RelativeLayout fieldValueBeforeSelect = (RelativeLayout)v.findViewById(R.id.fieldValueBeforeSelect);
			if(!setFieldEnable){
				fieldLayout.startAnimation(alpha);
			} else {
				fieldLayout.clearAnimation();
			}
			LinearLayout removeButtonLayout = (LinearLayout)v.findViewById(R.id.removeButtonLayout);
			RelativeLayout previewImageLayout = (RelativeLayout)v.findViewById(R.id.previewImageLayout);
			fieldsLinearlayout.setEnabled(setFieldEnable);
			removeButtonLayout.setEnabled(setFieldEnable);
			previewImageLayout.setEnabled(setFieldEnable);
			fieldValueBeforeSelect.setEnabled(setFieldEnable);
			fieldLayout.setEnabled(setFieldEnable);
			if(fieldType.equals(FieldType.VIDEO)) {
				ImageView thumbnailImageView = (ImageView) fieldLayout.findViewById(R.id.previewImageView);
				thumbnailImageView.setEnabled(setFieldEnable);
			}
		} else if(fieldType.equals(FieldType.SIGNATURE)) {
			LinearLayout fieldsLinearlayout = (LinearLayout) getChildAt(0);
			LinearLayout fieldLayout=(LinearLayout)findViewById(R.id.fieldLayout);
			ProximaNovaEditText  fieldValueEditText = (ProximaNovaEditText) findViewById(R.id.fieldValueEditText);
			if(!setFieldEnable){
				fieldLayout.startAnimation(alpha);
			} else {
				fieldLayout.clearAnimation();
			}
			LinearLayout removeButtonLayout = (LinearLayout)v.findViewById(R.id.removeButtonLayout);
			fieldsLinearlayout.setEnabled(setFieldEnable);
			removeButtonLayout.setEnabled(setFieldEnable);
			fieldValueEditText.setEnabled(setFieldEnable);
		} else if(fieldType.equals(FieldType.AUDIO)) {
			// Audio toggles the player controls as well as the record area and the remove button.
			LinearLayout fieldsLinearlayout = (LinearLayout) getChildAt(0);
			LinearLayout fieldLayout=(LinearLayout)findViewById(R.id.fieldLayout);
			RelativeLayout fieldValueBeforeSelect = (RelativeLayout)v.findViewById(R.id.fieldValueBeforeSelect);
			if(!setFieldEnable){
				fieldLayout.startAnimation(alpha);
			} else {
				fieldLayout.clearAnimation();
			}
			LinearLayout removeButtonLayout = (LinearLayout)v.findViewById(R.id.removeButtonLayout);
			SeekBar playBackSeekBar = (SeekBar)v.findViewById(R.id.playBackSeekBar);
			LinearLayout playOrPauseButtonLayout = (LinearLayout)v.findViewById(R.id.playOrPauseButtonLayout);
			fieldLayout.setEnabled(setFieldEnable);
			fieldsLinearlayout.setEnabled(setFieldEnable);
			removeButtonLayout.setEnabled(setFieldEnable);
			playBackSeekBar.setEnabled(setFieldEnable);
			playOrPauseButtonLayout.setEnabled(setFieldEnable);
			fieldValueBeforeSelect.setEnabled(setFieldEnable);
		}else if(fieldType.equals(FieldType.NAME)){
			// Name, address and phone fields toggle every part, including parts hidden by the
			// field's settings.
			LinearLayout fieldsLinearlayout = (LinearLayout) getChildAt(0);
			LinearLayout fieldLayout=(LinearLayout)findViewById(R.id.fieldLayout);
			ProximaNovaEditText fieldValueEditTextPrefix=(ProximaNovaEditText)fieldLayout.findViewById(R.id.fieldValueEditTextPrefix);
			ProximaNovaEditText fieldValueEditTextFirstName=(ProximaNovaEditText)fieldLayout.findViewById(R.id.fieldValueEditTextFirstName);
			ProximaNovaEditText fieldValueEditTextLastName=(ProximaNovaEditText)fieldLayout.findViewById(R.id.fieldValueEditTextLastName);
			ProximaNovaEditText fieldValueEditTextSuffix=(ProximaNovaEditText)fieldLayout.findViewById(R.id.fieldValueEditTextSuffix);
			if(!setFieldEnable){
				fieldLayout.startAnimation(alpha);
			} else {
				fieldLayout.clearAnimation();
			}
			fieldsLinearlayout.setEnabled(setFieldEnable);
			fieldValueEditTextFirstName.setEnabled(setFieldEnable);
			fieldValueEditTextLastName.setEnabled(setFieldEnable);
			fieldValueEditTextSuffix.setEnabled(setFieldEnable);
			fieldValueEditTextPrefix.setEnabled(setFieldEnable);
		} else if(fieldType.equals(FieldType.ADDRESS)){
			LinearLayout fieldsLinearlayout = (LinearLayout) getChildAt(0);
			LinearLayout fieldLayout=(LinearLayout)findViewById(R.id.fieldLayout);
			ProximaNovaEditText fieldValueEditTextAddressLine1=(ProximaNovaEditText)fieldLayout.findViewById(R.id.fieldValueEditTextAddressLine1);
			ProximaNovaEditText fieldValueEditTextAddressLine2=(ProximaNovaEditText)fieldLayout.findViewById(R.id.fieldValueEditTextAddressLine2);
			ProximaNovaEditText fieldValueEditTextCity=(ProximaNovaEditText)fieldLayout.findViewById(R.id.fieldValueEditTextCity);
			ProximaNovaEditText fieldValueEditTextState=(ProximaNovaEditText)fieldLayout.findViewById(R.id.fieldValueEditTextState);
			ProximaNovaEditText fieldValueEditTextPostalCode=(ProximaNovaEditText)fieldLayout.findViewById(R.id.fieldValueEditTextPostalCode);
			ProximaNovaEditText fieldValueEditTextCountry=(ProximaNovaEditText)fieldLayout.findViewById(R.id.fieldValueEditTextCountry);
			if(!setFieldEnable){
				fieldLayout.startAnimation(alpha);
			} else {
				fieldLayout.clearAnimation();
			}
			fieldsLinearlayout.setEnabled(setFieldEnable);
			fieldValueEditTextAddressLine1.setEnabled(setFieldEnable);
			fieldValueEditTextAddressLine2.setEnabled(setFieldEnable);
			fieldValueEditTextCity.setEnabled(setFieldEnable);
			fieldValueEditTextState.setEnabled(setFieldEnable);
			fieldValueEditTextPostalCode.setEnabled(setFieldEnable);
			fieldValueEditTextCountry.setEnabled(setFieldEnable);
		} else if(fieldType.equals(FieldType.PHONE_NUMBER)){
			LinearLayout fieldsLinearlayout = (LinearLayout) getChildAt(0);
			LinearLayout fieldLayout=(LinearLayout)findViewById(R.id.fieldLayout);
			ProximaNovaEditText fieldValueEditTextDialCode=(ProximaNovaEditText)fieldLayout.findViewById(R.id.fieldValueEditTextDialCode);
			ProximaNovaEditText fieldValueEditTextPhoneNumber=(ProximaNovaEditText)fieldLayout.findViewById(R.id.fieldValueEditTextPhoneNumber);
			if(!setFieldEnable){
				fieldLayout.startAnimation(alpha);
			} else {
				fieldLayout.clearAnimation();
			}
			fieldsLinearlayout.setEnabled(setFieldEnable);
			fieldValueEditTextDialCode.setEnabled(setFieldEnable);
			fieldValueEditTextPhoneNumber.setEnabled(setFieldEnable);
		}
	}

	/**
	 * Shows a video thumbnail in place of the placeholder and flags the record value with
	 * setFileUploaded(true).
	 */
	private void setBitmapVideoFieldNew(Bitmap thumbnail, LinearLayout previewLayoutAfterSelect,
											RelativeLayout fieldValueBeforeSelect, ImageView previewImageView){
		recValue.setFileUploaded(true);
		previewLayoutAfterSelect.setVisibility(VISIBLE);
		fieldValueBeforeSelect.setVisibility(GONE);
		previewImageView.setImageBitmap(thumbnail);
	}

	/**
	 * Tints the edit text's background with a color resource drawn over it with SRC_ATOP, and sets
	 * the background again so the tint is drawn.
	 */
	void setColorFilter(ProximaNovaEditText editText, int color){
		Drawable editTextBackground = editText.getBackground();
		editTextBackground.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
		editText.setBackgroundDrawable(editTextBackground);
	}
	
	/**
	 * Removes any tint from the background, such as the mandatory alert tint, and sets it again so
	 * the change is drawn.
	 */
	void clearColorFiter(ProximaNovaEditText editText){
		Drawable editTextBackground = editText.getBackground();
		editTextBackground.clearColorFilter();
		editText.setBackgroundDrawable(editTextBackground);
	}

	/**
	 * Renders a view into a drawable: the view is measured and laid out at its own size, drawn
	 * into a bitmap, and a mutable copy of its drawing cache is wrapped in a BitmapDrawable; the
	 * cache is destroyed after the copy.
	 */
	public static Object convertViewToDrawable(View view) {
		int spec = MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(view .getMeasuredWidth(), 
			view.getMeasuredHeight(),
			Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(b); 
		c.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(c);
		view.setDrawingCacheEnabled(true);
		Bitmap cacheBmp = view.getDrawingCache();
		Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
		view.destroyDrawingCache();
		return new BitmapDrawable(viewBmp);
	}
	
	/**
	 * Maps theme numbers 1 to 7 to their cursor drawables; any other number gives -1, which means
	 * no cursor change.
	 */
	private int getCursorDrawableId(int theme){
		
		int id = -1;
		switch (theme) {
		case 1:
			id = R.drawable.android_cursor_default_theme;
			break;
		case 2:
			id = R.drawable.android_cursor_theme_two;
			break;
		case 3:
			id = R.drawable.android_cursor_theme_three;
			break;
		case 4:
			id = R.drawable.android_cursor_theme_four;
			break;
		case 5:
			id = R.drawable.android_cursor_theme_five;
			break;
		case 6:
			id = R.drawable.android_cursor_theme_six;
			break;
		case 7:
			id = R.drawable.android_cursor_theme_seven;
			break;

		default:
			break;
		}
		
		return id;
	}
	
	/**
	 * Gives an edit text the selector background of the application's theme and, when a cursor
	 * drawable was found, sets it through reflection; a failed reflection is printed and the
	 * default cursor stays.
	 */
	private void setThemeForEditText(ProximaNovaEditText editText){
		
		if (appTheme != -1) {
			
			switch (appTheme) {
			case 1:
				editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_edittext_selector_theme_one));
				break;
			case 2:
				editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_edittext_selector_theme_two));
				break;
			case 3:
				editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_edittext_selector_theme_three));
				break;
			case 4:
				editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_edittext_selector_theme_four));
				break;
			case 5:
				editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_edittext_selector_theme_five));
				break;
			case 6:
				editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_edittext_selector_theme_six));
				break;
			case 7:
				editText.setBackgroundDrawable(getResources().getDrawable(R.drawable.android_edittext_selector_theme_seven));
				break;

			default:
				break;
			}
		}
		
		if (cursorDrawableId != -1) {
			
			// Sets the cursor drawable through the private TextView field
			try {
				Field fCursorDrawableRes =
						TextView.class.getDeclaredField("mCursorDrawableRes");
				fCursorDrawableRes.setAccessible(true);
				fCursorDrawableRes.set(editText, cursorDrawableId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Does no keyboard work itself: on a ComponentsInBottomBarActivity host it shows the
	 * bottom-bar views for layout type 4 or the tab menu for layout type 3. Callers pair it with
	 * hideSoftInputFromWindow.
	 */
	private void hideKeyboard(Activity activity){
		if(mActivity.getClass()== ComponentsInBottomBarActivity.class){
			if(((ComponentsInBottomBarActivity)mActivity).getLayoutType() == 4) {
				activity.findViewById(R.id.sepAboveTabBar).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.containerscrollViewBottomBar).setVisibility(View.VISIBLE);
			} else if(((ComponentsInBottomBarActivity)mActivity).getLayoutType() == 3){
				activity.findViewById(R.id.layoutForTabMenuStartScreen).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * This is implementation for multi select choice popup.
	 * The select/Deselect will be handled here
	 *
	 */
	private class ChoiceListViewAdapterMultiselect extends BaseAdapter{
		Context context;
		List<ZCChoice> choiceList;
		List<ZCChoice> selectedChoiceList;
		/**
		 * Maps each position to its selected state; every position starts false, so get never
		 * returns null for a position inside the list.
		 */
		HashMap<Integer, Boolean> selectionMap = new HashMap<Integer, Boolean>( );
		LayoutInflater mInflater;
		boolean isInline = false;
		int formLayoutType;
		/**
		 * Constructor
		 */
		public ChoiceListViewAdapterMultiselect(Context contxt,List<ZCChoice> choices, List<ZCChoice> selectedChoices, boolean isInline, int formLayoutType) {
			this.context = contxt;
			this.choiceList = choices;
			this.selectedChoiceList = selectedChoices;
			this.mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.isInline = isInline;
			this.formLayoutType = formLayoutType;
			for(int i=0;i<choices.size();i++) {
				selectionMap.put(i, false);
			}
			// Selected choices are found with indexOf, which compares with equals; a selection not
			// in the list is skipped.
			if(selectedChoices != null) {
				for(int i=0;i<selectedChoices.size();i++) {
					int index = choices.indexOf(selectedChoices.get(i));
					if(index != -1) {
						selectionMap.put(index, true);
					}
				}
			}
		}

		@Override
		public int getCount() {

			return choiceList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Flips one position; the caller refreshes the list with notifyDataSetChanged.
		 */
		public void toogleSelect(int pos) {
			if(selectionMap.get(pos)) {
				selectionMap.put(pos, false);
			}
			else {
				selectionMap.put(pos, true);
			}
		}

		/**
		 * Returned in choice-list order, not tap order: tapping C then A in [A, B, C] gives [A,
		 * C].
		 */
		public List<ZCChoice> getselectedChoices() {
			List<ZCChoice> selectedChoices = new ArrayList<ZCChoice>();
			for(int i=0;i<choiceList.size();i++) {
				if(selectionMap.get(i)) {
					selectedChoices.add(choiceList.get(i));
				}
			}
			return selectedChoices;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Popup lists use the plain row; inline lists use the inline row in layout type 1 and
			// the left/right inline row otherwise. Recycled rows only have their text and check
			// state rebound.
			View v = convertView;
			if(v == null) {
				if(isInline && formLayoutType == 1){
					v = mInflater.inflate(R.layout.android_choice_list_item_inline, null);
				}else if(isInline){
					v = mInflater.inflate(R.layout.android_choice_list_item_right_left_inline, null);
				}else {
					v = mInflater.inflate(R.layout.android_choice_list_item, null);
				}
			}
			else {
				v = convertView;
			}
			ProximaNovaTextView itemName = (ProximaNovaTextView)v.findViewById(R.id.recText);
			itemName.setText(choiceList.get(position).getValue());

			CheckBox choiceCheckBox = (CheckBox) v.findViewById(R.id.choiceCheckBox);
			if(selectionMap.get(position) ) {
				choiceCheckBox.setChecked(true);
			}
			else {
				choiceCheckBox.setChecked(false);
			}
			return v;
		}
	}
	/**
	 *
	 * The select will be handled here for singlve select field.
	 */
	private class ChoiceListViewAdapterSingleSelect extends BaseAdapter{
		/**
		 * Single-select counterpart of the multi-select adapter; at most one position is true in
		 * its selectionMap.
		 */
		Context context;
		List<ZCChoice> choiceList;
		HashMap<Integer, Boolean> selectionMap = new HashMap<Integer, Boolean>( );
		LayoutInflater mInflater;
		boolean isInline = false;
		int formLayoutType;

		/**
		 * Constructor
		 */
		public ChoiceListViewAdapterSingleSelect(Context contxt,List<ZCChoice> choices, ZCChoice selectedChoice, boolean isInline, int formLayoutType) {
			this.context = contxt;
			this.choiceList = choices;
			this.mInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.isInline = isInline;
			this.formLayoutType = formLayoutType;
			for(int i=0;i<choices.size();i++) {
				selectionMap.put(i, false);
			}
			// A selection not found in the list leaves every position unselected.
			if(selectedChoice != null) {
				int index = choices.indexOf(selectedChoice);
				if(index != -1) {
					selectionMap.put(index, true);
				}
			}
		}

		@Override
		public int getCount() {
			return choiceList.size();
		}

		@Override
		public Object getItem(int position) {
			return choiceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Tapping the selected row clears it and returns null; tapping any other row selects it
		 * alone and returns its choice. With B selected in [A, B, C], tapping B returns null and
		 * tapping C returns C.
		 */
		public ZCChoice toogleSelect(int pos) {
			ZCChoice toReturn = null;
			if(selectionMap.get(pos)) {
				selectionMap.put(pos, false);
			}
			else {
				for(int i=0;i<choiceList.size();i++) {
					if(i == pos) {
						selectionMap.put(i, true);
						toReturn = choiceList.get(pos);
					}
					else {
						selectionMap.put(i, false);
					}
				}

			}
			return toReturn;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if(v == null) {
				if(isInline && formLayoutType == 1){
					v = mInflater.inflate(R.layout.android_choice_list_item_inline, null);
				}else if(isInline){
					v = mInflater.inflate(R.layout.android_choice_list_item_right_left_inline, null);
				}else {
					v = mInflater.inflate(R.layout.android_choice_list_item, null);
				}
			}
			else {
				v = convertView;
			}
			ProximaNovaTextView itemName = (ProximaNovaTextView)v.findViewById(R.id.recText);
			itemName.setText(choiceList.get(position).getValue());

			CheckBox choiceCheckBox = (CheckBox) v.findViewById(R.id.choiceCheckBox);
			if(selectionMap.get(position) ) {
				choiceCheckBox.setChecked(true);
			}
			else {
				choiceCheckBox.setChecked(false);
			}
			return v;
		}
	}
	/**
	 * Drives the audio seek bar and timers from a runnable that the field's handler repeats every
	 * 100 ms during playback.
	 */
	class SeekBarForPlaying{
		/** Declaring the Views */
		TextView increasingTimerValue = null;
		TextView decreasingTimerValue = null;
		SeekBar seekBarForPlayBack = null;
		ImageView playOrPauseImageview = null;
		
		/**
		 * Creating the object for SeekBarForPlaying class and assigning the values.
		 * @param increasingTimerValue
		 * @param decreasingTimerValue
		 * @param seekBarForPlayBack
		 * @param playOrPauseImageview
		 */
		public SeekBarForPlaying(TextView increasingTimerValue, TextView decreasingTimerValue, SeekBar seekBarForPlayBack,  ImageView playOrPauseImageview) {
			this.increasingTimerValue = increasingTimerValue;
			this.decreasingTimerValue = decreasingTimerValue;
			this.seekBarForPlayBack = seekBarForPlayBack;
			this.playOrPauseImageview = playOrPauseImageview;
		}
		    /** Declaring the Runnable that advances the seekbar */
			Runnable moveSeekBarThreadForPlaying = new Runnable() {
			// Each run advances 100 ms, and every tenth run moves both timers by a second: after
			// ten runs on a 65000 ms track, pro is 1000 and the labels read "0:01" and "1:04".
			public void run() {
				pro +=100;
				tmp+=1;
				if(tmp==10){
					tmp = 0;
					increasecount = increasecount+1;
					decreasecount = decreasecount+1;
					increasingTimerValue.setText(""+String.format("%01d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(increasecount*1000),
							TimeUnit.MILLISECONDS.toSeconds(increasecount*1000) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(increasecount*1000))));

					decreasingTimerValue.setText(""+String.format("%01d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(seekBarForPlayBack.getMax()-decreasecount*1000),
							TimeUnit.MILLISECONDS.toSeconds(seekBarForPlayBack.getMax()-decreasecount*1000) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekBarForPlayBack.getMax()-decreasecount*1000))));
				}
				// Setting the progress calls this listener, which keeps the player and the seek
				// bar maximum in step.
				seekBarForPlayBack.setOnSeekBarChangeListener(seekBarOnSeekChangeListener);
				 /** Setting the progress to the seekbar for playing.*/
				seekBarForPlayBack.setProgress(pro);
				/** Posting the Runnable again after a delay of 100 milli seconds while not paused and the
					 * progress value of seekbar is less than seekbar maximum value. */
				if(!pausePlaying && pro<seekBarForPlayBack.getMax()){
					
					handler.postDelayed(this, 100);
				}
				 /** Checking weather the seekbar progress is greater than or equal to the seekbar maximum value*/
				if(pro>=seekBarForPlayBack.getMax()){

					/** Resetting the playback state*/
					tmp = 0;
					pro = 0;
					play = false;
					/** Setting the SeekBar progress to zero */
					seekBarForPlayBack.setProgress(0);
					/** Setting the SeekBar increasingTimerValue text to "0:00"*/
					increasingTimerValue.setText(""+String.format("%01d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(0),
							TimeUnit.MILLISECONDS.toSeconds(0) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(0))));
					/** Setting the SeekBar decreasingTimerValue text to the seekbar maximum time.*/
					decreasingTimerValue.setText(String.format("%01d:%02d",
							TimeUnit.MILLISECONDS.toMinutes(seekBarForPlayBack.getMax()),
							TimeUnit.MILLISECONDS.toSeconds(seekBarForPlayBack.getMax()) -
							TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(seekBarForPlayBack.getMax()))));
					/** Setting the SeekBar playOrPauseImageview to play icon*/
					playOrPauseImageview.setImageResource(R.drawable.audio_play_icon);
					// Freed at the end so the next play creates a new player that starts from the
					// beginning.
					if(mPlayer != null) {
						mPlayer.stop();
						mPlayer.release();
						mPlayer = null;
					}
				}
			}
		};
		
		/**
		 * Method to remove the callbacks and start the handler.
		 */
		void removeCallBacksAndStart() {
			// Removing any pending run first keeps a single 100 ms chain going on this handler.
			handler.removeCallbacks(moveSeekBarThreadForPlaying);
			handler.post(moveSeekBarThreadForPlaying);
		}
		
		/**
		 * Method for removing the call backs for seekbar and timer update
		 */
		void removeCallBacks() {
			// Stops further ticks; the labels and seek bar keep their last values.
			handler.removeCallbacks(moveSeekBarThreadForPlaying);
		}
	}

	/**
	 * Loads the preview bitmap of an image, signature or file upload field in the background and
	 * shows it on the UI thread, blocking preview taps meanwhile through isImageObtained.
	 */
	class BitmapDownloaderTask extends AsyncTask<Object, Object, Object> {
		ZCRecordValue recValue = null;
		ZCField zcField = null;
		View view = null;
		ProgressBar progressBar = null;
		String value = null;
		boolean isImageLink = false;
		boolean isAnnotated = false;
		URL nonAnnotatedImageUrl = null;
		Bitmap nonAnnotataedOrigBmp = null;
		View imageDisabledView = null;
		ImageView imageView = null;

		/**
		 * value is the stored name, path or link that decides where the bitmap comes from.
		 */
		BitmapDownloaderTask(ZCRecordValue _recValue, ZCField _zcField, View view,ProgressBar _progressBar, ImageView _imageView, String _value) {
			recValue = _recValue;
			zcField = _zcField;
			this.view = view;
			progressBar = _progressBar;
			this.imageView = _imageView;
			this.value = _value;
		}

		/**
		 * Shows the progress bar and the dimming overlay, and blocks preview taps until
		 * onPostExecute.
		 */
		@Override
		protected void onPreExecute() {
			this.progressBar.setVisibility(View.VISIBLE);
			this.imageDisabledView = view.findViewById(R.id.imageDisabledView);
			this.imageDisabledView.setVisibility(View.VISIBLE);
			isImageObtained = false;
			super.onPreExecute();
		}

		@SuppressLint("NewApi")
		@Override
		protected Object doInBackground(Object... params) {
			URL url = null;
			Bitmap bmp = null;

			try {
				// A bitmap already in the record is the fallback when no download is needed; any
				// other file value is logged and ignored.
				if(zcField.getRecordValue().getFileValue() != null) {
					bmp = (Bitmap)zcField.getRecordValue().getFileValue();
				}

			} catch (ClassCastException e1) {
				e1.printStackTrace();
			}

			// Values containing "/data/" refer to images saved in the local record database and
			// are decoded from their stored bytes; if no bytes come back, nothing is loaded.
			if(value != null  && value.length() > 0 && value.contains("/data/")) {
				byte[] imgbytes = ZOHOCreator.getRecordDBHelper().getImageBitmap(value);
				if(imgbytes != null && imgbytes.length > 0){
					bmp = BitmapFactory.decodeByteArray(imgbytes, 0, imgbytes.length);
					return bmp;
				}
			}else {
				if(bmp != null) {
					return bmp;
				}
				try {
					// An empty value only loads an image field's preset image; a value with a
					// slash but no leading slash is a signature file or a link read directly;
					// values starting with a slash, or without any slash, go through the last
					// segment of the display value.
					if(value == null || value.length() == 0 || (!value.startsWith("/") && value.contains("/"))) {
						if(value == null || value.length() == 0) {
							if(zcField.isPresetImage()) {
								if(FieldType.IMAGE.equals(zcField.getType())){
									url = new URL(ZOHOCreator.getPresetImageDownloadUrl(zcField.getBaseForm().getAppOwner(), zcField.getBaseForm().getAppLinkName(), zcField.getBaseForm().getComponentLinkName(), zcField.getFieldName()));
								}
							}
						}
						else {
						if(FieldType.SIGNATURE.equals(zcField.getType()) && ZOHOCreator.getCurrentView() != null) {
							url = new URL(ZOHOCreator.getFileUploadURL(zcField.getRecordValue().getDisplayValue(),ZOHOCreator.getCurrentView().getAppOwner(),ZOHOCreator.getCurrentView().getAppLinkName(),ZOHOCreator.getCurrentView().getComponentLinkName(),true));
						}
						else if(value.startsWith("https://") || value.startsWith("http://") || value.contains("/")){
							isImageLink = true;
							url = new URL(value);
						}
						else{
							url = new URL(ZOHOCreator.getFileUploadURL(value,ZOHOCreator.getCurrentView().getAppOwner(),ZOHOCreator.getCurrentView().getAppLinkName(),ZOHOCreator.getCurrentView().getComponentLinkName(),true));
						}
						}
					}
					else {
						// Only the last path segment names the file: "/a/b/photo.jpg" gives
						// "photo.jpg".
						String tokens[] = zcField.getRecordValue().getDisplayValue().split("/");
						// With annotation data the annotated image is fetched together with the
						// original one, whose name joins the record's timestamp, the field name
						// and "_nonAnnotatedOrigImg"; the record is picked by the host intent's
						// "recordposition".
						if(zcField.getRecordValue().getAnnotateJson() != null && zcField.getRecordValue().getAnnotateJson().length() > 0) {
							String subFormFieldLinkName = null;
							if(zcField.getBaseForm().getBaseSubFormField() != null) {
								subFormFieldLinkName = zcField.getBaseForm().getBaseSubFormField().getFieldName();
							}
							url  = new URL(ZOHOCreator.getFileUploadURLForPrevAnnotate(tokens[tokens.length-1],ZOHOCreator.getCurrentView().getAppOwner(),ZOHOCreator.getCurrentView().getAppLinkName(),ZOHOCreator.getCurrentView().getComponentLinkName(),true));
							isAnnotated = true;
							nonAnnotatedImageUrl = new URL(ZOHOCreator.getFileUploadURLForNonAnnotatedOrigImage(((ZCRecord) ZOHOCreator.getCurrentView().getRecords().get(ZCFieldlLayoutAndroid.this.mActivity.getIntent().getExtras().getInt("recordposition"))).getRecordId(),
									zcField.getRecordValue().getTimeStamp()+"_"+zcField.getFieldName()+"_nonAnnotatedOrigImg",
									ZOHOCreator.getCurrentView().getAppOwner(), ZOHOCreator.getCurrentView().getAppLinkName(),
									ZOHOCreator.getCurrentView().getComponentLinkName(),
									subFormFieldLinkName));
						}
						else {
							url  = new URL(ZOHOCreator.getFileUploadURL(tokens[tokens.length-1],ZOHOCreator.getCurrentView().getAppOwner(),ZOHOCreator.getCurrentView().getAppLinkName(),ZOHOCreator.getCurrentView().getComponentLinkName(),true));
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				if(url != null) {
					try {

						// Signatures are decoded as they arrive; other images go through
						// MobileUtil.scaleAndDecodeBitmapStream. Streams are closed in finally
						// blocks, and an IOException leaves the result null.
						if(zcField.getType()== FieldType.SIGNATURE){
							InputStream in = url.openConnection().getInputStream();
							try {
								bmp=BitmapFactory.decodeStream(in);
							} finally {
								in.close();
							}
						}else{
							if(isAnnotated) {
								InputStream origIn = nonAnnotatedImageUrl.openConnection().getInputStream();
								try {
									nonAnnotataedOrigBmp = BitmapFactory.decodeStream(origIn);
								} finally {
									origIn.close();
								}
							}
							InputStream in = url.openConnection().getInputStream();
							try {
								bmp = MobileUtil.scaleAndDecodeBitmapStream(in,false);
							} finally {
								in.close();
							}
						}
						if(bmp != null) {
							return bmp;
						}
					}
					catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			Bitmap bitMap = (Bitmap) result;
			if (bitMap != null) {
				// A bitmap from a plain link is only shown, not stored; for annotated images with
				// an original fetched, the record keeps the original bitmap rather than the
				// annotated one.
				if (!isImageLink) {
					if (isAnnotated == true && nonAnnotataedOrigBmp != null) {
						recValue.setFileValue(nonAnnotataedOrigBmp);
					} else {
						recValue.setFileValue(bitMap);
					}
				}

				// Images also keep the bitmap in the preview layout's tag for the viewer; file
				// uploads are flagged as images and keep it in their own layout's tag.
				if (zcField.getType().equals(FieldType.IMAGE)) {
					LinearLayout previewLayoutAfterSelect = (LinearLayout) view.findViewById(R.id.previewLayoutAfterSelect);
					previewLayoutAfterSelect.setTag(bitMap);
					imageView.setImageBitmap(bitMap);
					this.progressBar.setVisibility(View.GONE);
					imageDisabledView.setVisibility(View.GONE);
				} else if (zcField.getType().equals(FieldType.SIGNATURE)) {
					this.progressBar.setVisibility(View.GONE);
					imageDisabledView.setVisibility(View.GONE);
					imageView.setImageBitmap(bitMap);
				} else if (zcField.getType().equals(FieldType.FILE_UPLOAD)) {
					RelativeLayout layoutForImageAndFileUpload = (RelativeLayout)view.findViewById(R.id.layoutForImageAndFileUpload);
					zcField.getRecordValue().setFileUploadImageType(true);
					zcField.getRecordValue().setFileValue(bitMap);
					this.progressBar.setVisibility(View.GONE);
					imageView.setImageBitmap(bitMap);
					layoutForImageAndFileUpload.setTag(bitMap);
				}
			} else {
				// When no image loads for a file upload, the file name is taken from the last
				// segment of the display value for a slash-led value, or from the value itself.
				if (zcField.getType().equals(FieldType.FILE_UPLOAD)) {
					String fileName = null;

					if (value.startsWith("/")) {
						String tokens[] = zcField.getRecordValue().getDisplayValue().split("/");
						fileName = tokens[tokens.length - 1];
					} else if (value.length() != 0) {
						fileName = value;
					}
					zcField.getRecordValue().setFileName(fileName);
				}
			}
			// Taps are allowed again whether or not a bitmap arrived.
			isImageObtained = true;
		}
	}

}
