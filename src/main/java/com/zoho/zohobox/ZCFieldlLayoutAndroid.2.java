package com.zoho.zohobox;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBarActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecordValue;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZCFieldlLayoutAndroid extends LinearLayout {

    private ZCField zcField = null;
    ZCRecordValue recValue = null;
    private FormFragment fragment = null;
    private ActionBarActivity mActivity = null;
    private Context context;
    
    View v = null;
    
    /**
     * -1 means no theme has been set, so edit text backgrounds stay as inflated.
     */
    int appTheme = -1;
    /**
     * -1 keeps the platform cursor; setThemeForEditText only applies a cursor when this is set.
     */
    int cursorDrawableId = -1;
      
    
    private void setFieldProperties(final ProximaNovaEditText editText, final LinearLayout mandatoryAlertView){

        // Both branches replace every filter on the field, so number fields get no separate length
        // filter.
        if(FieldType.isNumberField(zcField.getType())){
            editText.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(zcField.getMaxChar(), zcField.getMaxDecimalCharLength())});
        }else{
            editText.setFilters(setMaxChar(zcField.getMaxChar()));
        }

        editText.getBackground();

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // A focus change caused by back skips the keyboard handling; the flag is cleared
                // right after, so it covers one change only.
                if(!fragment.isBackButtonPressed()) {
                    View key = mActivity.getCurrentFocus();

                    // The keyboard is hidden only when focus has left every ProximaNovaEditText,
                    // so moving between text fields keeps it open.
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
                   
                // Losing focus runs the field's input handling unless the layout is being removed;
                // gaining focus instead clears any mandatory alert and its tint.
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

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // On Done, focus moves to this layout, which fires the focus-loss path above.
                // Returning false lets the default Done handling run as well.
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
     * Picks the country to show first: the default country if the allowed list is empty or
     * contains it, else the first allowed country, else the country of the device locale.
     */
    public Country getDefaultCountryToDisplay(){

        Country defaultCountry=null;
        boolean availableInAllowedCountries = false;

        String defaultCountryCode = zcField.getDefaultCountry();

        if(defaultCountryCode!=null && !defaultCountryCode.isEmpty()){

            // An empty allowed list means any country may be used, so the default is taken as is.
            if(zcField.getAllowedCountries().size()>0) {

                // The loop has no break, so a default listed twice just sets the same country
                // again.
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
     * Limits a number field to an optional sign, a bounded count of integer digits and a bounded
     * count of decimals.
     */
    public class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;
        /**
         * Holds the last tested text between calls; each call overwrites it before use.
         */
        String finalString = "";

        public DecimalDigitsInputFilter(int digitsBeforeZero,int digitsAfterZero) {
            // Accepts an optional leading minus with up to digitsBeforeZero digits, the empty
            // string (the empty branch between the two bars), or the same with a dot and up to
            // digitsAfterZero decimals. With 3 and 2, "-12.34", "-", "7." and "" match; "1234" and
            // "1.234" do not.
            mPattern = Pattern.compile("(-|)([0-9]{0,"+digitsBeforeZero+"})||(-|)([0-9]{0,"+digitsBeforeZero+"}(\\.[0-9]{0,"+digitsAfterZero+"}))");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {
            // The candidate text is the current text with the new input appended at the end,
            // whatever dstart and dend are, so the pattern is tested against that appended form.
            finalString = dest.toString()+source;

            // A minus typed after a lone dot is checked as "-" alone, which matches, so that
            // keystroke is accepted.
            if(finalString.equals(".-")) finalString = "-";

            Matcher matcher = mPattern.matcher(finalString);

            // Returning "" drops the typed input; returning null keeps it unchanged, as the
            // InputFilter contract defines.
            if(!matcher.matches()){
                return "";
            }

            return null;

        }

    }

    

    private InputFilter[] setMaxChar(int maxchar) {

        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxchar);
        return FilterArray;
    }


    
    /**
     * Needs v to hold the inflated field view and child 0 to be a LinearLayout. Field types not
     * listed below are left unchanged.
     */
    @SuppressLint("NewApi")
    public void setFieldEnabled(boolean setFieldEnable){
        
        FieldType fieldType = zcField.getType();
        
        // Zero duration with fill-after dims the field to 0.2 opacity at once and keeps it there
        // until clearAnimation restores it.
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
            // Subform layouts have no scan input button, so looking it up there is skipped.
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
            // The check box is expected as the first child of the value container.
            CompoundButton checkBox  =(CompoundButton)fieldValueContainerLayout.getChildAt(0);
            fieldsLinearlayout.setEnabled(setFieldEnable);
            checkBox.setEnabled(setFieldEnable);
        } else if(fieldType.equals(FieldType.IMAGE) || fieldType.equals(FieldType.FILE_UPLOAD) ||
                fieldType.equals(FieldType.VIDEO)) {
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
            // Only video fields have a thumbnail view to enable.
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

    private void setBitmapVideoFieldNew(Bitmap thumbnail, LinearLayout previewLayoutAfterSelect,
                                            RelativeLayout fieldValueBeforeSelect, ImageView previewImageView){
        // Marks the record value as having a file before the preview replaces the empty selector.
        recValue.setFileUploaded(true);
        previewLayoutAfterSelect.setVisibility(VISIBLE);
        fieldValueBeforeSelect.setVisibility(GONE);
        previewImageView.setImageBitmap(thumbnail);
    }

    /**
     * color is a color resource id, not a color value. SRC_ATOP tints only the drawn pixels of the
     * background.
     */
    void setColorFilter(ProximaNovaEditText editText, int color){
        Drawable editTextBackground = editText.getBackground();
        editTextBackground.setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
        // Setting the background again makes the view redraw with the changed filter.
        editText.setBackgroundDrawable(editTextBackground);
    }
    
    void clearColorFiter(ProximaNovaEditText editText){
        Drawable editTextBackground = editText.getBackground();
        editTextBackground.clearColorFilter();
        editText.setBackgroundDrawable(editTextBackground);
    }

    /**
     * Returns a BitmapDrawable typed as Object; callers need to cast.
     */
    public static Object convertViewToDrawable(View view) {
        // UNSPECIFIED with size 0 lets the view measure at its natural size; a view measuring 0
        // wide or high makes createBitmap throw.
        int spec = MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(view .getMeasuredWidth(), 
            view.getMeasuredHeight(),
            Bitmap.Config.ARGB_8888);
        
        Canvas c = new Canvas(b); 
        // Offsets the canvas by the scroll position so the visible part is drawn at the origin.
        c.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(c);
        view.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = view.getDrawingCache();
        // A mutable copy is taken before the drawing cache is destroyed; the returned drawable
        // holds the copy.
        Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
        view.destroyDrawingCache();
        return new BitmapDrawable(viewBmp);
    }
    
    /**
     * Maps theme numbers 1 to 7 to cursor drawables; any other value gives -1.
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
    
    private void setThemeForEditText(ProximaNovaEditText editText){
        
        // Themes outside 1 to 7 leave the background as it is.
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
                // mCursorDrawableRes is a private TextView field read by reflection; if it is
                // absent or inaccessible the trace is printed and the default cursor stays.
                Field fCursorDrawableRes =
                        TextView.class.getDeclaredField("mCursorDrawableRes");
                fCursorDrawableRes.setAccessible(true);
                fCursorDrawableRes.set(editText, cursorDrawableId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }

    private void hideKeyboard(Activity activity){
        // The exact-class comparison leaves subclasses of ComponentsInBottomBarActivity out.
        if(mActivity.getClass()== ComponentsInBottomBarActivity.class){
            // Layout type 4 restores the bottom tab bar and its separator; type 3 restores the
            // start screen tab menu. Other types are left alone.
            if(((ComponentsInBottomBarActivity)mActivity).getLayoutType() == 4) {
                activity.findViewById(R.id.sepAboveTabBar).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.containerscrollViewBottomBar).setVisibility(View.VISIBLE);
            } else if(((ComponentsInBottomBarActivity)mActivity).getLayoutType() == 3){
                activity.findViewById(R.id.layoutForTabMenuStartScreen).setVisibility(View.VISIBLE);
            }
        }
    }

}
