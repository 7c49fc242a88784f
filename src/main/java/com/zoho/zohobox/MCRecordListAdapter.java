/*
 * Binds a list of records to list rows, laid out by the rows and cells of a view definition.
 * getView builds a row layout only when no recycled view is given. It then fills each cell by
 * matching the record's field names against the cell's tags. Image cells first try a bitmap memory
 * cache owned by the hosting activity or fragment. On a miss they start a download task, which is
 * tied to its ImageView through an AsyncDrawable so that recycled views can cancel stale
 * downloads. Multi-select state lives in a map keyed by list position, which getView mirrors onto
 * a checkbox and updateMap extends when more records arrive.
 */
package com.zoho.zohobox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.RecordActionType;
import com.zoho.creator.jframework.ZCCell;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordAction;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCRow;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class MCRecordListAdapter extends ArrayAdapter<ZCRecord> {

	private List<ZCRecord> zcRecords = null;
	private LayoutInflater lInfalter  = null;
	private Context context = null;
	private ZCView zcView = null;
	private Fragment frag = null;
	/**
	 * Cell grid of the view; the constructor replaces this empty list with the view's own rows,
	 * and getView walks it row by row, cell by cell.
	 */
	private List<ZCRow> rows = new ArrayList<ZCRow>();
	private RelativeLayout recordLayout = null;
	private Display display = null;
	public boolean isFromActions = false;
	/**
	 * Keys are list positions starting at 0, seeded false in the constructor. toggleChecked and
	 * both checked-item getters unbox these values, so every position they reach needs an entry;
	 * updateMap adds entries for positions added later.
	 */
	public HashMap<Integer,Boolean> recsChecked = new HashMap<Integer,Boolean>();
	private ZohoMarkUpBuilder markUpBuilder = null;
	
	/**
	 * The padding fields are pixel values set only when the context is a RecordsActivity; getView
	 * applies them only under that same condition, so elsewhere they stay 0 unused.
	 */
	private int topPadding;
	private int leftPadding;
	private int bottomPadding;
	private int rightPadding;
	private int topPaddingForFirstCell;
	
	public MCRecordListAdapter(Context con,
			List<ZCRecord> recs, ZCView zView, Fragment fragment,
			 RelativeLayout recLayout, View emptyView) {
		super(con, 0, recs);
		zcRecords = recs;
		context = con;
		zcView = zView;
		markUpBuilder = new ZohoMarkUpBuilder();
		frag = fragment;
		rows = zView.getRows();
		recordLayout = recLayout;
		// The context must be an ActionBarActivity, otherwise the cast throws ClassCastException
		// before any field below is set.
		display = ((ActionBarActivity) con)
				.getWindowManager()
				.getDefaultDisplay();
		lInfalter = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < zcRecords.size(); i++) {
			recsChecked.put(i, false);
		}
		if (context instanceof RecordsActivity) {
			topPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingTop(), context);
			leftPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingLeft(), context);
			bottomPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingBottom(), context);
			rightPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingRight(), context);
			
			// The first row's top padding uses the gap between the title bar and the list, so the
			// list starts below the bar with the themed spacing.
			topPaddingForFirstCell = MobileUtil.dp2px(ZCTheme.getRecordListingWidthBetweenTitlebarToListview(), context);
		}
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Get the data item for this position
		ZCRecord zcRecord = zcRecords.get(position);
		// Each cell searches this list linearly for its field, so binding cost grows with cells
		// times values.
		List<ZCRecordValue> zcRecordValues = zcRecord.getValues();
		ZOHOCreator.getCurrentComponent();
		// Layouts are built only for fresh rows; a recycled row keeps its tagged views, and all
		// values below are written again so nothing from a previous record remains visible.
		if (convertView == null) {
			if (zcView.isCustomLayout()){
				convertView = MobileUtil.constructRecordListingCustomLayoutFromXml(markUpBuilder, zcView, context,  zcRecord, position, -1);
			}else{
				convertView = MobileUtil.constructRow(zcView, context);
			}
		}
		if (zcView.isCustomLayout() && convertView!=null){
			MobileUtil.setRecordValuesForViews(convertView, zcRecord, context);
		}else{	
			// The display width in pixels is the base for cell heights, which are given as a
			// percentage of the width.
			int width = display.getWidth();
			float density = context.getResources().getDisplayMetrics().density;		
			for (int i = 0; i < rows.size(); i++) {
				ZCRow zcrow = rows.get(i);
				List<ZCCell> zcCells = zcrow.getColumns();
				for (int j = 0; j < zcCells.size(); j++) {
					ZCRecordValue zcRecordValue = null;
					ZCCell zcCell = zcCells.get(j);
					// If no value's field name matches the link name, zcRecordValue ends holding
					// the last value of the list; it stays null only for fields-list cells or when
					// the record has no values.
					if (!zcCell.isFieldsList()) {
						for (int k = 0; k < zcRecordValues.size(); k++) {
							zcRecordValue = zcRecordValues.get(k);
							if (zcRecordValue.getField().getFieldName()
									.equals(zcCell.getLinkName())) {
								break;
							}
						}
					}

					ZCRecordAction onTapColumnAction = zcCell
							.getOnTapCellAction();
					if (onTapColumnAction != null
							&& onTapColumnAction.getRecordActionType() != RecordActionType.DO_NOTHING) {
					}

					// Display type 4 cells are bound as images; the image name is the value's
					// display text, and it is also the cache key.
					if (zcCell.getRecordComponentDisplayType() == 4) {
						String imageName = zcRecordValue != null ? zcRecordValue.getDisplayValue() : "";
						Bitmap bmp = null;
						// Which cache to read depends on the host: the fragment in
						// R.id.fragment_place for bottom-bar and list activities, or the activity
						// itself for RecordsActivity.
						if (context instanceof ComponentsInBottomBarActivity) {
							Fragment frag = ((ComponentsInBottomBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
							if (frag instanceof ViewFragment) {
								bmp = ((ViewFragment)((ComponentsInBottomBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);
							} else if (frag instanceof CalendarFragment) {
								bmp = ((CalendarFragment)((ComponentsInBottomBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);
							} else if (frag instanceof MapViewFragment) {
								bmp = ((MapViewFragment)((ComponentsInBottomBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);
							} else if (frag instanceof PageFragment) {
								// A page fragment holds a nested view fragment; an ID of 0 means
								// there is none, and bmp stays null, so the row falls through to
								// download or placeholder.
								int viewFragID = ((PageFragment)frag).getViewFragmentID();
								if (viewFragID != 0) {
									ViewFragment viewFrag = (ViewFragment)frag.getChildFragmentManager().findFragmentById(viewFragID);
									bmp = viewFrag.getBitmapFromMemCache(imageName);
								}
							}
						} else if (context instanceof MCRecordListActivity) {
							if (((MCRecordListActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof ViewFragment) {
								bmp = ((ViewFragment)((MCRecordListActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);								
							}
						} else if (context instanceof CalenderActivity) {
							bmp = ((CalendarFragment)((CalenderActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);
						} else if (context instanceof RecordsActivity) {
							bmp = ((RecordsActivity) context).getBitmapFromMemCache(imageName);
						}
						ImageView image = (ImageView) convertView.findViewWithTag(zcCell.getLinkName());
						// Order of preference is cached bitmap, then an async download when the
						// name is non-empty, then the static placeholder drawable.
						if (bmp != null) {
							image.setImageBitmap(bmp);
						} else if (image != null && imageName != null
								&& imageName.length() > 0 && zcRecordValue.getDisplayValue() != null) {
							loadBitmap(imageName, image, zcRecordValue);
						} else if (image != null) {
							image.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.imagedrawable));
						}
					} else if (zcCell.getRecordComponentDisplayType() != 2 && zcCell.getRecordComponentDisplayType() != 1) {
						if (zcCell.getRecordComponentDisplayType() == 3) {
							ProximaNovaTextView tView = (ProximaNovaTextView) convertView.findViewWithTag(zcCell.getLinkName());
							if (zcRecordValue != null && zcRecordValue.getDisplayValue() != null && zcCell.getDisplayName() != null && tView != null) {
								setTextProps(zcRecordValue, tView, zcCell);

							}
							if (zcRecordValue != null && zcRecordValue.getDisplayValue() != null && zcCell.getDisplayName() == null && tView != null) {
								setTextProps(zcRecordValue, tView, zcCell);
							}
							// Limit the lines to what fits in the cell height
							int linesPossible = 0;
							float fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1);
							int componentHeightInPx = (int) (width * 0.01 * zcCell.getComponentHeight() * fontScale);
							if (tView != null) {
								while (tView.getLineHeight() * linesPossible < componentHeightInPx) {
									linesPossible++;
								}
								tView.setMaxLines(linesPossible - 1);
								tView.setEllipsize(TextUtils.TruncateAt.END);
							}
							RelativeLayout rView = (RelativeLayout) convertView.findViewWithTag(zcCell.getLinkName() + "parent");
						}
					} else if (zcCell.getFieldType() == 2) {
						List<String> fieldNames = zcCell.getFieldsList();
						String linkNames = "";
						// With the new conditional format, one text view tagged with the first
						// field name receives a spannable join. Otherwise each field has its own
						// view, plus a comma view tagged with the field name followed by ",".
						if (MobileUtil.newConditionalFormat){
							ProximaNovaTextView oneTextView = (ProximaNovaTextView) convertView.findViewWithTag(fieldNames.get(0));
							SpannableStringBuilder recordValue = new SpannableStringBuilder("");
							for (int k = 0; k < fieldNames.size(); k++) {
								String fieldName = fieldNames.get(k);
								for(int l = 0; l < zcRecordValues.size(); l++) {
									ZCRecordValue tempzcRecordValue = zcRecordValues.get(l);
									if (fieldName.equals(tempzcRecordValue.getField().getFieldName())) {
										// The separator goes before every field after the first
										// whose display value is non-null and non-empty; values
										// "Ann" and "Paris" give "Ann, Paris", while an empty
										// second value adds no comma.
										if (k != 0 && tempzcRecordValue.getDisplayValue()!=null && (!tempzcRecordValue.getDisplayValue().equals("") || !tempzcRecordValue.getDisplayValue().isEmpty())) {
											recordValue.append(", ");
										}
										SpannableStringBuilder tempString = MobileUtil.setTextProperty(tempzcRecordValue, zcCell, context);
										recordValue.append(tempString);
									}
								}
							}
							oneTextView.setText(recordValue);
						} else{
							for (int k = 0; k < fieldNames.size(); k++) {
								String fieldName = fieldNames.get(k);
								linkNames += fieldName;
								ProximaNovaTextView tView = (ProximaNovaTextView) convertView.findViewWithTag(fieldName);
								loop: for(int l = 0; l < zcRecordValues.size(); l++) {
									ZCRecordValue tempzcRecordValue = zcRecordValues.get(l);
									if (fieldName.equals(tempzcRecordValue.getField().getFieldName())) {
										setTextProps(tempzcRecordValue,tView,zcCell);
										// The comma is hidden first so that a recycled row does
										// not keep one from another record. It is shown again only
										// when another field follows and this value is non-empty.
										ProximaNovaTextView commaView = (ProximaNovaTextView) convertView.findViewWithTag(fieldName + ",");
										if(commaView != null){
											commaView.setVisibility(View.GONE);
										}
										if (k+1 < fieldNames.size() && commaView != null) {
											if(tempzcRecordValue.getDisplayValue()!=null && (!tempzcRecordValue.getDisplayValue().equals("") || !tempzcRecordValue.getDisplayValue().isEmpty())){
												commaView.setText(", ");
												commaView.setVisibility(View.VISIBLE);
											} 
										}
										break loop;
									}
								}
							}
						}
						String name = linkNames + "parent";
					} else if (zcCell.getFieldType() == 1) {
						String name = zcCell.getLinkName() + "parent";
						ProximaNovaTextView tView = (ProximaNovaTextView) convertView.findViewWithTag(zcCell.getLinkName());
						if (zcRecordValue != null && zcRecordValue.getDisplayValue() != null && zcCell.getLinkName() != null &&  tView != null) {
							setTextProps(zcRecordValue, tView, zcCell);
						}
					} else if (zcCell.getFieldType() == 3) {
						String name = zcCell.getDisplayName() + "parent";
						ProximaNovaTextView tView = (ProximaNovaTextView) convertView.findViewWithTag(zcCell.getDisplayName());
						if (zcRecordValue != null && zcRecordValue.getDisplayValue() != null && zcCell.getDisplayName() != null &&  tView != null) {
							setTextProps(zcRecordValue, tView, zcCell);
						}
					}
				}
			}
		}
		// A position missing from the map yields null and leaves the checkbox as the recycled row
		// had it.
		Boolean checked = recsChecked.get(position);
		if (convertView != null && checked != null) {
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_multi_select);
			if (checkBox != null) {
				checkBox.setChecked(checked);				
			}
		}
		// Padding applies only in RecordsActivity for views that request it; position 0 gets the
		// larger title-bar gap on top.
		if (context instanceof RecordsActivity && zcView.isPadding()) {
			if (position == 0) {
				convertView.setPadding(leftPadding, topPaddingForFirstCell, rightPadding, bottomPadding);				
			} else {
				convertView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
			}
		}
		return convertView;
	}	
	/**
	 * This method is used to set the values of each of the fields for record listing custom layout.
	 */
	private void setRecordValuesForViews(View nextChild, ZCRecord zcRecord) {
		if (nextChild instanceof ViewGroup) {

			int childCount = ((ViewGroup) nextChild).getChildCount();

			for (int i = 0; i < childCount; i += 1) {

				View childView = (View) ((ViewGroup) nextChild).getChildAt(i);

				String tag = (String) childView.getTag(R.id.individual_view_id_tag);
				String fieldNamesTag = (String) childView.getTag(R.id.field_names_tag);
				Object fieldNamesSepTag = childView.getTag(R.id.field_names_separator_tag);
				if (fieldNamesTag != null) {

					String fieldValuesSep = ", ";
					if (fieldNamesSepTag != null) {
						fieldValuesSep = (String) fieldNamesSepTag;
					}

					String[] tagTokens = (fieldNamesTag).split(Pattern.quote("|"));
					StringBuilder stringToSet = new StringBuilder();
					boolean isFieldNameToken = false;
					for (int j = 0; j < tagTokens.length; j++) {
						String fieldToken = tagTokens[j];
						isFieldNameToken = isFieldNameToken(fieldToken, zcRecord);
						if (isFieldNameToken) {
							String valueToSet = getValueToSetFromRecordValue(fieldToken, zcRecord);
							stringToSet.append(valueToSet);
							// separator up to the last token
							if (j != tagTokens.length - 1)
								stringToSet.append(fieldValuesSep);
						}

					}
					if (childView != null && isFieldNameToken) {
						if (childView instanceof TextView) {
							((TextView) childView).setText(stringToSet.toString());
						} else if (childView instanceof CustomRelativeLayout) {

							if (((CustomRelativeLayout) childView).getChildAt(0) instanceof ImageView) {

								String imageName = stringToSet.toString();

								Bitmap bmp = null;
								ZCRecordValue recordValue = null;
								List<ZCRecordValue> zcRecordValues = zcRecord.getValues();
								for (int k = 0; k < zcRecordValues.size(); k++) {
									ZCRecordValue recValue = zcRecordValues.get(k);
									ZCField field = recValue.getField();
									String fieldName = field.getFieldName();
									// The record value used for downloading is found by comparing
									// the whole tag to a field name, so only a single-field tag
									// finds one.
									if (fieldName.equals(fieldNamesTag)) {
										recordValue = zcRecordValues.get(k);
										break;
									}
									
								}
								if (context instanceof ComponentsInBottomBarActivity) {
									Fragment frag = ((ComponentsInBottomBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
									if (frag instanceof ViewFragment) {
										bmp = ((ViewFragment)((ComponentsInBottomBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);
									} else if (frag instanceof CalendarFragment) {
										bmp = ((CalendarFragment)((ComponentsInBottomBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);
									} else if (frag instanceof MapViewFragment) {
										bmp = ((MapViewFragment)((ComponentsInBottomBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);
									} else if (frag instanceof PageFragment) {
										int viewFragID = ((PageFragment)frag).getViewFragmentID();
										if (viewFragID != 0) {
											ViewFragment viewFrag = (ViewFragment)frag.getChildFragmentManager().findFragmentById(viewFragID);
											bmp = viewFrag.getBitmapFromMemCache(imageName);
										}
									}
								} else if (context instanceof MCRecordListActivity) {
									if (((MCRecordListActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof ViewFragment) {
										bmp = ((ViewFragment)((MCRecordListActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);										
									}
								} else if (context instanceof CalenderActivity) {
									bmp = ((CalendarFragment)((CalenderActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);
								} else if (context instanceof RecordsActivity) {
									bmp = ((RecordsActivity) context).getBitmapFromMemCache(imageName);
								}


								ImageView image = (ImageView) ((CustomRelativeLayout) childView).getChildAt(0);

								if (bmp != null) {
									image.setImageBitmap(bmp);
								} else if (image != null && imageName != null
										&& imageName.length() > 0
										&& recordValue != null && recordValue.getDisplayValue() != null) {
									loadBitmap(imageName, image, recordValue);

									
								} else {

									image.setImageDrawable(context
											.getResources()
											.getDrawable(R.drawable.imagedrawable));
									
								}
							}

						}
					}
				}
				setRecordValuesForViews(childView, zcRecord);

			}
		}

	}
	
	/**
	 * Returns true on the first value whose field name equals the token, false when none does or
	 * the record has no values.
	 */
	private Boolean isFieldNameToken(String fieldToken,ZCRecord zcRecord){
		boolean isFieldNameToken = false;
		List<ZCRecordValue> zcRecordValues = zcRecord.getValues();
		for (int i = 0; i < zcRecordValues.size(); i++) {
			ZCRecordValue recValue = zcRecordValues.get(i);
			ZCField field = recValue.getField();
			String fieldName = field.getFieldName();
			if (fieldName.equals(fieldToken)) {
				isFieldNameToken = true;
				break;
			}
		}
		return isFieldNameToken;
	}
	
	/**
	 * Has no break, so when several values share the field name the last one wins; returns "" when
	 * none match.
	 */
	private String getValueToSetFromRecordValue(String fieldToken,ZCRecord zcRecord){
		String toReturn = "";
	
		List<ZCRecordValue> zcRecordValues = zcRecord.getValues();
		for (int i = 0; i < zcRecordValues.size(); i++) {
			ZCRecordValue recValue = zcRecordValues.get(i);
			ZCField field = recValue.getField();
			String fieldName = field.getFieldName();
			if (fieldName.equals(fieldToken)) {
				toReturn = recValue.getDisplayValue();
				
			}
		}
		return toReturn;
		
	}

	/**
	 * Background comes from the value's colour string; Color.parseColor throws
	 * IllegalArgumentException for a string it cannot parse.
	 */
	private void setTextProps(ZCRecordValue zcRecValue,
			ProximaNovaTextView tView, ZCCell zcCell) {

		tView.setBackgroundColor(Color.parseColor(zcRecValue.getBgColor()));

		// A value-level font size wins: "16px" and "14px" map to the same sp, and any other
		// non-empty size to 12 sp. With no value size, cell size 1 gives 13 sp, 2 gives 15 sp, and
		// anything else 17 sp.
		if (zcRecValue.getFontSize() != null
				&& !zcRecValue.getFontSize().equals("")) {
			if (zcRecValue.getFontSize().equals("16px")) {
				tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			} else if (zcRecValue.getFontSize().equals("14px")) {
				tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			} else {
				tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}
		} else {
			if (zcCell.getFontSize() == 1) {
				tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			} else if (zcCell.getFontSize() == 2) {
				tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			} else {
				tView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
		}

		// Without an explicit value colour, the cell's opacity picks a resource colour: "dark",
		// "medium", or light for any other text. A null opacity keeps the grey default.
		if (zcRecValue.isTextColorApplied()) {
			tView.setTextColor(Color.parseColor(zcRecValue.getTextColor()));
		} else {
			int textColor = Color.parseColor("#717984");
			if (zcCell.getOpacity() != null) {
				if (zcCell.getOpacity().equals("dark")) {
					textColor = context.getResources().getColor(R.color.opacity_dark);
				} else if (zcCell.getOpacity().equals("medium")) {
					textColor = context.getResources().getColor(R.color.opacity_medium);
				} else {
					textColor = context.getResources().getColor(R.color.opacity_light);
				}
			}
			tView.setTextColor(textColor);
		}

		// Value-level bold and italic take priority; only when neither is set does the cell's font
		// style decide, with any style other than "regular" or "bold" shown light.
		if (zcRecValue.isBold() && zcRecValue.isItalic()) {
			tView.setTextStyle(ProximaNovaTextStyle.BOLD_ITALIC);
		} else if (zcRecValue.isBold()) {
			tView.setTextStyle(ProximaNovaTextStyle.BOLD);
		} else if (zcRecValue.isItalic()) {
			tView.setTextStyle(ProximaNovaTextStyle.ITALIC);
		} else {
			if (zcCell.getFontStyle().equals("regular")) {
				tView.setTextStyle(ProximaNovaTextStyle.NORMAL);
			} else if (zcCell.getFontStyle().equals("bold")) {
				tView.setTextStyle(ProximaNovaTextStyle.BOLD);
			} else {
				tView.setTextStyle(ProximaNovaTextStyle.LIGHT);
			}
		}

		// Only the underline and strike-through flags change; other flags on the paint are kept.
		int baseFlags = tView.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
		if (zcRecValue.isUnderLine() && zcRecValue.isLineThrough()) {
			tView.setPaintFlags(baseFlags | Paint.STRIKE_THRU_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
		} else if (zcRecValue.isUnderLine()) {
			tView.setPaintFlags(baseFlags | Paint.UNDERLINE_TEXT_FLAG);
		} else if (zcRecValue.isLineThrough()) {
			tView.setPaintFlags(baseFlags | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			tView.setPaintFlags(baseFlags);
		}

		// External-field values are decoded twice, e.g. "&amp;lt;" becomes "&lt;" and then "<" as
		// plain text.
		String toSet = Html.fromHtml(zcRecValue.getDisplayValue()).toString();
		if (zcRecValue.getField() != null && zcRecValue.getField().getType().equals(FieldType.EXTERNAL_FIELD)) {
			toSet = Html.fromHtml(toSet).toString();
		}
		// Offline stored views keep dates as long values; they are formatted here with the date
		// format and time zone saved for the current component's offline table.
		if (((AppCompatActivity) context).getIntent().getBooleanExtra("STORED_VIEW", false)) {
			
			ZCComponent zcComp = ZOHOCreator.getCurrentComponent();
			String tableName = zcComp.getOfflineStoredTableName();
			HashMap<String,HashMap<String,String>> downloadedViewDetailsMap = ZOHOCreator.getRecordDBHelper().getDownloadedViewDetails("view_details");
			HashMap<String,String> currentViewDetails = downloadedViewDetailsMap.get(tableName);
			String dateFormat = currentViewDetails.get("DATE_FORMAT");
			String timeZone = currentViewDetails.get("TIME_ZONE");
			if (zcRecValue.getField().getType() != null && zcRecValue.getField().getType().equals(FieldType.DATE)) {
				toSet = ZOHOCreator.convertLongtoDateString(toSet,dateFormat,timeZone);
			} else if (zcRecValue.getField().getType() != null && zcRecValue.getField().getType().equals(FieldType.DATE_TIME)) {
				toSet = ZOHOCreator.convertLongTimetoDateTimeString(toSet, dateFormat, timeZone);
			}
		}
		// With density 2.0 this gives 5 px top and bottom and 10 px left and right.
		final float scale = context.getResources().getDisplayMetrics().density;
		int topAndBottomPadding = (int) (2.5 * scale);
		int leftAndRightPadding = (int) (5.0f * scale);

		tView.setText(toSet);

		// Side padding is added only when the parsed background is non-zero (a fully transparent
		// black parses to 0) and there is text to show, so a coloured chip gets room around its
		// text.
		if (Color.parseColor(zcRecValue.getBgColor()) != 0
				&& tView.getText() != null && tView.getText().length() != 0) {

			tView.setPadding(leftAndRightPadding, topAndBottomPadding,
					leftAndRightPadding, topAndBottomPadding);
		} else {

			tView.setPadding(0, topAndBottomPadding, 0, topAndBottomPadding);
		}
	}

	/**
	 * Returns the index of the record in the view's full record list by matching record ID; the
	 * last match wins, and 0 is returned both for the first record and when none matches.
	 */
	protected int getPOsitionToBePassed(ZCRecord zcRecord) {
		int toReturn = 0;
		List<ZCRecord> records = MobileUtil.getRecords(zcView);
		for (int j = 0; j < records.size(); j++) {
			if (records.get(j).getRecordId() == zcRecord.getRecordId()) {
				toReturn = j;
			}
		}
		return toReturn;
	}

	@Override
	public int getCount() {
		return zcRecords.size();
	}

	@Override
	public ZCRecord getItem(int position) {
		return zcRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item IDs are just positions, so they are not stable when records are inserted or
		// removed.
		return (long) position;
	}
	/**
	 * Starts a download only when no task is already fetching this URL for the view. The
	 * placeholder AsyncDrawable carries the task so later calls can find and cancel it. The record
	 * value is handed over before execute.
	 */
	public void loadBitmap(String url, ImageView imageView, ZCRecordValue recValue) {
			if (cancelPotentialWork(url, imageView)) {
			final MCImageDownloaderTask task = new MCImageDownloaderTask(
					imageView,context);
			Bitmap b = BitmapFactory.decodeResource(this.context.getResources(),
					R.drawable.imagedrawable);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(
					context.getResources(), b, task);
			imageView.setImageDrawable(asyncDrawable);
			task.setRecordValue(recValue);
			task.execute(url);
		}

	}

	/**
	 * Returns false when the view's current task already fetches the same data, so no duplicate
	 * starts. A task for different or null data is cancelled with interruption and true is
	 * returned.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		final MCImageDownloaderTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			String bitmapData = bitmapWorkerTask.getData();
			if (bitmapData == null || !bitmapData.equals(data)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * Finds the task only through an AsyncDrawable set by loadBitmap; any other drawable, or a
	 * null view, means no task.
	 */
	private static MCImageDownloaderTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Held weakly so the drawable does not keep a finished task alive; once collected, get
		 * returns null and the view counts as having no task.
		 */
		private final WeakReference<MCImageDownloaderTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				MCImageDownloaderTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<MCImageDownloaderTask>(
					bitmapWorkerTask);
		}

		public MCImageDownloaderTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	public void setFromActions(boolean isFromActions) {
		this.isFromActions = isFromActions;
	}

	public boolean isFromActions() {
		return isFromActions;
	}
	/**
	 * Walks positions 0 to map size minus 1 and maps each checked position to the record at the
	 * same index of the view's record list, so keys must be contiguous from 0.
	 */
	public List<ZCRecord> getCheckedItems() {
		List<ZCRecord> checkedItems = new ArrayList<ZCRecord>();
		for (int i = 0; i < recsChecked.size(); i++) {
			if (recsChecked.get(i)) {
				checkedItems.add(MobileUtil.getRecords(zcView).get(i));
			}
		}
		return checkedItems;
	}

	/**
	 * The position must already be in the map, since the stored Boolean is unboxed before it
	 * flips.
	 */
	public void toggleChecked(int position) {
		if (recsChecked.get(position)) {
			recsChecked.put(position, false);
		} else {
			recsChecked.put(position, true);
		}
	}

	/**
	 * Positions come out in ascending order because the loop runs from 0 upward.
	 */
	public List<Integer> getCheckedItemPositions() {
		List<Integer> checkedItemPositions = new ArrayList<Integer>();
		for (int i = 0; i < recsChecked.size(); i++) {
			if (recsChecked.get(i)) {
				checkedItemPositions.add(i);
			}
		}
		return checkedItemPositions;
	}
	
	/**
	 * Adds an unchecked entry for each position up to the current record count and keeps existing
	 * flags, so it should run after more records are loaded.
	 */
	public void updateMap(){
		
		for (int i = 0; i < MobileUtil.getRecords(zcView).size(); i++) {
			if (!recsChecked.containsKey(i)) {
				recsChecked.put(i, false);
			}
		}
	}
}
