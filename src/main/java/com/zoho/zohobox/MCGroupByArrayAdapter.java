/*
 * Binds grouped Creator view records to a pinned-header sectioned list, with one section per group
 * and one row per record in that group. Sections and records come from the group list passed in.
 * Row views are built once from the view's row and cell layout, or from its custom XML layout,
 * then refilled on every bind with text, styling, images and checkbox state. A per-section,
 * per-position map of check flags, kept beside a copy of each record, records multi-selection.
 * updateMap must be called after the group list changes so these maps line up with the new
 * sections and positions before rows are bound or checked items are read.
 */
package com.zoho.zohobox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.FieldType;
import com.zoho.creator.jframework.RecordActionType;
import com.zoho.creator.jframework.ZCCell;
import com.zoho.creator.jframework.ZCComponent;
import com.zoho.creator.jframework.ZCGroup;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZCRecordAction;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.creator.jframework.ZCRow;
import com.zoho.creator.jframework.ZCTheme;
import com.zoho.creator.jframework.ZCView;
import com.zoho.creator.jframework.ZOHOCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/**
 * Sectioned adapter whose section and position pairs index both the group list and the parallel
 * checked and recVals lists.
 */
public class MCGroupByArrayAdapter extends SectionedBaseAdapter {

    private Context context;
    private LayoutInflater inflator;
    /**
     * Holds the header view last returned by getSectionHeaderView.
     */
    private View v = null;
    private ZCView zcView = null;
    private Display display = null;
    /**
     * Layout rows of the Creator view, taken once in the constructor and walked cell by cell for
     * every non-custom row bind.
     */
    private List<ZCRow> rows = new ArrayList<ZCRow>();
    /**
     * Check flags per section, keyed by record position within the section; toggleChecked and
     * getCheckedItems unbox these values, so each record shown needs an entry.
     */
    public List<HashMap<Integer, Boolean>> checked = new ArrayList<HashMap<Integer, Boolean>>();
    /**
     * Records per section, keyed by position, kept in step with checked so getCheckedItems returns
     * the record that was selected at that index.
     */
    public List<HashMap<Integer, ZCRecord>> recVals = new ArrayList<HashMap<Integer, ZCRecord>>();
    private ZohoMarkUpBuilder markUpBuilder;
    private int groupHeaderTextColor;
    private int groupHeaderBGColor;
    private int headerTopPadding;
    private int headerBottomPadding;

    private List<ZCGroup> zcGroups;
    public boolean isFromActions = false;

    /**
     * Cell paddings in pixels, filled only when the context is a RecordsActivity and otherwise
     * left at zero; getItemView reads them only under the same RecordsActivity check.
     */
    private int topPadding;
    private int leftPadding;
    private int bottomPadding;
    private int rightPadding;
    private int topPaddingForFirstCell;

    /**
     * The context must be an ActionBarActivity, because the constructor casts it to one to read
     * the default display. The check maps are built here with every record unchecked.
     */
    public MCGroupByArrayAdapter(Context context, List<ZCGroup> zcGroups, ZCView zcView) {
        this.context = context;
        this.zcGroups = zcGroups;
        this.zcView = zcView;
        this.rows = zcView.getRows();
        groupHeaderTextColor = Color.parseColor(ZCTheme.getRecordListingGroupHeaderTextColor());
        // Padded views use the listing background for group headers, and unpadded views use the
        // card background.
        if(zcView != null && zcView.isPadding()){
            groupHeaderBGColor = Color.parseColor(ZCTheme.getRecordListingBackgroundColor());
        } else {
            groupHeaderBGColor = Color.parseColor(ZCTheme.getRecordListingCardBackgroundColor());
        }
        markUpBuilder = new ZohoMarkUpBuilder();
        display = ((ActionBarActivity) context).getWindowManager().getDefaultDisplay();

        inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Builds one map pair per group, so for groups of sizes 2 and 3 checked becomes
        // [{0:false,1:false},{0:false,1:false,2:false}].
        for (int i = 0; i < zcGroups.size(); i++) {
            HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
            HashMap<Integer, ZCRecord> mapVal = new HashMap<Integer, ZCRecord>();
            List<ZCRecord> zcRecVals = zcGroups.get(i).getGroupRecords();
            for (int j = 0; j < zcRecVals.size(); j++) {
                map.put(j, false);
                mapVal.put(j, zcRecVals.get(j));
            }
            checked.add(map);
            recVals.add(mapVal);
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // Converts dp to pixels rounded to the nearest integer; 10 dp at density 1.5 gives 15.0 +
        // 0.5 = 15.5, cast to 15.
        headerTopPadding = (int) ((ZCTheme.getRecordListingGroupHeaderTopPadding() * scale) + 0.5);
        headerBottomPadding = (int) ((ZCTheme.getRecordListingGroupHeaderBottomPadding() * scale) + 0.5);
        if(context instanceof RecordsActivity) {
            topPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingTop(), context);
            leftPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingLeft(), context);
            bottomPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingBottom(), context);
            rightPadding = MobileUtil.dp2px(ZCTheme.getRecordListingCellPaddingRight(), context);
            topPaddingForFirstCell = MobileUtil.dp2px(ZCTheme.getRecordListingWidthBetweenTitlebarToListview(), context);
        }
    }

    /**
     * Returns the record itself, using the same section and position indexing as the check maps.
     */
    @Override
    public Object getItem(int section, int position) {
        return zcGroups.get(section).getGroupRecords().get(position);
    }

    /**
     * Every item reports id 0, so ids cannot tell records apart.
     */
    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        return zcGroups.size();
    }

    /**
     * A group with no records yields a header with no rows beneath it.
     */
    @Override
    public int getCountForSection(int section) {
        List<ZCRecord> zcGrpVal = zcGroups.get(section).getGroupRecords();
        return zcGrpVal.size();
    }

    /**
     * Fills one record row by walking every row and cell of the view layout and writing the
     * matching record value into the child view tagged with the cell's name. The check flag is
     * applied at the end.
     */
    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {

        List<ZCRecord> zcRecords = zcGroups.get(section).getGroupRecords();
        ZCRecord zcRecord = zcRecords.get(position);

        List<ZCRecordValue> zcrecVals = zcRecord.getValues();

        ZOHOCreator.getCurrentComponent();

        // A recycled view already has the cell structure, so only a null view is built; custom
        // layouts are built from XML for this record and position.
        View rowView = convertView;
        // reuse views
        if (rowView == null) {
            if(zcView.isCustomLayout()) {
                rowView = MobileUtil.constructRecordListingCustomLayoutFromXml(markUpBuilder, zcView, context, zcRecord, position, section);
            } else {
                rowView = MobileUtil.constructRow(zcView, context);
            }
        }

        // Within a padded group, the first row gets a fixed 10 dp top padding and the last row
        // gets zero bottom padding. A group with a single row gets both.
        if(context instanceof RecordsActivity && zcView.isPadding()) {
            if (position == 0 && position == zcGroups.get(section).getGroupRecords().size() - 1) {
                rowView.setPadding(leftPadding, MobileUtil.dp2px(10, context), rightPadding, 0);
            } else if (position == 0) {
                rowView.setPadding(leftPadding, MobileUtil.dp2px(10, context), rightPadding, bottomPadding);
            } else if (position == (zcGroups.get(section).getGroupRecords().size() - 1)) {
                rowView.setPadding(leftPadding, topPadding, rightPadding, 0);
            } else {
                rowView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
            }
        }

        // Custom layouts hand the first child of the row to a utility that fills it from the
        // record; the cell loop below runs only for generated layouts.
        if(zcView.isCustomLayout()) {
            View nextChild = ((ViewGroup)rowView).getChildAt(0);
            MobileUtil.setRecordValuesForViews(nextChild, zcRecord, context);
        } else {

            // The screen width in pixels is the base for the percentage-based cell heights in the
            // multi-line text branch.
            int width = display.getWidth();
            boolean isPadding = zcView.isPadding();
            float scale = context.getResources().getDisplayMetrics().density;
            // The cell walk is rows, then cells in each row; each cell looks up its record value
            // again, so the work grows with cells times record values.
            for (int i = 0; i < rows.size(); i++) {
                ZCRow zcrow = rows.get(i);
                List<ZCCell> zcCells = zcrow.getColumns();
                for (int j = 0; j < zcCells.size(); j++) {
                    ZCRecordValue zcRecordValue = null;
                    ZCCell zcCell = zcCells.get(j);
                    // For single-field cells, the record value is the one whose field name equals
                    // the cell's link name. Cells backed by a field list leave zcRecordValue null
                    // and search the values per field name later.
                    if (!zcCell.isFieldsList()) {
                        for (int k = 0; k < zcrecVals.size(); k++) {
                            zcRecordValue = zcrecVals.get(k);
                            if (zcRecordValue.getField().getFieldName().equals(zcCell.getLinkName())) {
                                break;
                            }
                        }
                    }

                    ZCRecordAction onTapColumnAction = zcCell.getOnTapCellAction();
                    if (onTapColumnAction != null && onTapColumnAction.getRecordActionType() != RecordActionType.DO_NOTHING) {
                    }

                    // Cells of display type 4 show an image keyed by the record's display value.
                    if (zcCell.getRecordComponentDisplayType() == 4) {

                        String imageName = zcRecordValue != null ? zcRecordValue.getDisplayValue() : "";

                        // The bitmap memory cache is reached through whatever hosts the list: the
                        // fragment in the bottom bar container (a page fragment delegates to its
                        // child view fragment), the record list or calendar activity's fragment,
                        // or a RecordsActivity's own cache.
                        Bitmap bmp = null;
                        if (context instanceof ComponentsInBottomBarActivity) {
                            Fragment fragment = ((ComponentsInBottomBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
                            if (fragment instanceof ViewFragment) {
                                bmp = ((ViewFragment) ((ComponentsInBottomBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);
                            } else if (fragment instanceof CalendarFragment) {
                                bmp = ((CalendarFragment) ((ComponentsInBottomBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);
                            } else if (fragment instanceof MapViewFragment) {
                                bmp = ((MapViewFragment) ((ComponentsInBottomBarActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);
                            } else if (fragment instanceof PageFragment) {
                                int viewFragID = ((PageFragment) fragment).getViewFragmentID();
                                if (viewFragID != 0) {
                                    ViewFragment viewFrag = ((ViewFragment) ((PageFragment) fragment).getChildFragmentManager().findFragmentById(viewFragID));
                                    bmp = viewFrag.getBitmapFromMemCache(imageName);
                                }
                            }
                        } else if (context instanceof MCRecordListActivity) {
                            bmp = ((ViewFragment) ((MCRecordListActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);
                        } else if (context instanceof CalenderActivity) {
                            bmp = ((CalendarFragment) ((CalenderActivity) context).getSupportFragmentManager().findFragmentById(R.id.fragment_place)).getBitmapFromMemCache(imageName);
                        } else if (context instanceof RecordsActivity) {
                            bmp = ((RecordsActivity) context).getBitmapFromMemCache(imageName);
                        }

                        // A cached bitmap is shown at once. An uncached non-empty image name
                        // starts an asynchronous download. Anything else gets the placeholder
                        // drawable, so a recycled row never keeps an earlier record's image.
                        ImageView image = (ImageView) rowView.findViewWithTag(zcCell.getLinkName());
                        if (bmp != null) {
                            image.setImageBitmap(bmp);
                        } else if (image != null && imageName != null && imageName.length() > 0 && zcRecordValue.getDisplayValue() != null) {
                            loadBitmap(imageName, image);
                        } else if (image != null) {
                            image.setImageDrawable(context.getResources().getDrawable(R.drawable.imagedrawable));
                        }

                        LinearLayout layout = (LinearLayout) rowView.findViewWithTag(zcCell.getLinkName() + "parent");

                    } else if (zcCell.getRecordComponentDisplayType() == 2 || zcCell.getRecordComponentDisplayType() == 1) {

                        // Display types 1 and 2 are plain text. The field type picks the tag used
                        // to find the text view: a list of fields, the link name, or the display
                        // name.
                        String tagName = "";

                        // Field type 2 shows several fields in one cell, in the order of the
                        // cell's field list.
                        if (zcCell.getFieldType() == 2) {

                            List<String> fieldNames = zcCell.getFieldsList();
                            String linkNames = "";

                            // With the new conditional format, all listed fields are joined into
                            // one styled string in the view tagged with the first field name.
                            if(MobileUtil.newConditionalFormat) {
                                ProximaNovaTextView oneTextView = (ProximaNovaTextView) rowView.findViewWithTag(fieldNames.get(0));
                                SpannableStringBuilder recordValue = new SpannableStringBuilder("");
                                for (int k = 0; k < fieldNames.size(); k++) {
                                    String fieldName = fieldNames.get(k);

                                    for (int l = 0; l < zcrecVals.size(); l++) {
                                        ZCRecordValue tempzcRecordValue = zcrecVals.get(l);
                                        if (fieldName.equals(tempzcRecordValue.getField().getFieldName())) {
                                            // ", " is added before each field after the first
                                            // whose display value is non-empty. Fields "a"="X",
                                            // "b"="", "c"="Z" give "X" then "" then ", Z", which
                                            // is "X, Z".
                                            if(k != 0 && tempzcRecordValue.getDisplayValue() != null && !(tempzcRecordValue.getDisplayValue().equals("") || tempzcRecordValue.getDisplayValue().isEmpty())) {
                                                recordValue.append(", ");
                                            }
                                            SpannableStringBuilder tempString = MobileUtil.setTextProperty(tempzcRecordValue, zcCell, context);
                                            recordValue.append(tempString);
                                        }
                                    }
                                }

                                oneTextView.setText(recordValue);
                            } else {
                                // Otherwise each field has its own text view, followed by an
                                // optional comma view tagged with the field name plus ",".
                                for (int k = 0; k < fieldNames.size(); k++) {
                                    String fieldName = fieldNames.get(k);

                                    linkNames += fieldName;

                                    ProximaNovaTextView tView = (ProximaNovaTextView) rowView.findViewWithTag(fieldName);

                                    for (int l = 0; l < zcrecVals.size(); l++) {
                                        ZCRecordValue tempzcRecordValue = zcrecVals.get(l);
                                        if (fieldName.equals(tempzcRecordValue.getField().getFieldName())) {
                                            setTextProps(tempzcRecordValue, tView, zcCell);
                                            // Each comma view is hidden first, so a recycled row
                                            // never shows a stale separator. It is shown again
                                            // only if another field follows and this value is
                                            // non-empty.
                                            ProximaNovaTextView commaView = (ProximaNovaTextView) rowView.findViewWithTag(fieldName + ",");
                                            if (commaView != null) {
                                                commaView.setVisibility(View.GONE);
                                            }
                                            if ((k + 1) < fieldNames.size() && commaView != null && tempzcRecordValue.getDisplayValue() != null && (!(tempzcRecordValue.getDisplayValue().equals("") || tempzcRecordValue.getDisplayValue().isEmpty()))) {
                                                commaView.setText(", ");
                                                commaView.setVisibility(View.VISIBLE);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }

                            tagName = linkNames + "parent";
                        } else if (zcCell.getFieldType() == 1) {
                            tagName = zcCell.getLinkName() + "parent";
                            ProximaNovaTextView textview = (ProximaNovaTextView) rowView.findViewWithTag(zcCell.getLinkName());
                            if (zcRecordValue.getDisplayValue() != null && zcCell.getLinkName() != null && textview != null) {
                                setTextProps(zcRecordValue, textview, zcCell);
                            }
                        } else if (zcCell.getFieldType() == 3) {
                            tagName = zcCell.getDisplayName() + "parent";
                            ProximaNovaTextView textview = (ProximaNovaTextView) rowView.findViewWithTag(zcCell.getDisplayName());
                            if (zcRecordValue.getDisplayValue() != null && zcCell.getDisplayName() != null && textview != null) {
                                setTextProps(zcRecordValue, textview, zcCell);
                            }
                        }

                        RelativeLayout layout = (RelativeLayout) rowView.findViewWithTag(tagName);

                    } else if (zcCell.getRecordComponentDisplayType() == 3) {

                        ProximaNovaTextView textview = (ProximaNovaTextView)rowView.findViewWithTag(zcCell.getLinkName());
                        if (zcRecordValue != null && zcRecordValue.getDisplayValue() != null && zcCell.getDisplayName() != null && textview != null) {
                            setTextProps(zcRecordValue, textview, zcCell);
                        }

                        if (zcRecordValue != null && zcRecordValue.getDisplayValue() != null && zcCell.getDisplayName() == null && textview != null) {
                            setTextProps(zcRecordValue, textview, zcCell);
                        }
                        // The cell height is a percentage of screen width scaled by the system
                        // font scale. For example, width 1080, component height 12 and font scale
                        // 1 give 1080 * 0.01 * 12 = 129.6, cast to 129 pixels.
                        float fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, 1);
                        int componentHeight = (int) (width * 0.01 * zcCell.getComponentHeight() * fontScale);
                        // count how many lines fit into the cell height
                        int maxLines = 0;
                        if (textview != null) {
                            // Counts up until maxLines line heights reach the cell height. With a
                            // line height of 40 and 129 pixels: 0, 40, 80 and 120 are below it,
                            // and 160 is not, so maxLines ends at 4.
                            while (textview.getLineHeight() * maxLines < componentHeight) {
                                maxLines++;
                            }
                            // One line fewer than the count is allowed, so in the example the text
                            // shows at most 3 lines before the ellipsis.
                            textview.setMaxLines(maxLines - 1);
                            textview.setEllipsize(TextUtils.TruncateAt.END);
                        }

                        RelativeLayout layout = (RelativeLayout)rowView.findViewWithTag(zcCell.getLinkName() + "parent");
                    }
                }
            }
        }

        // The checkbox is set from the stored flag on every bind, because recycled views keep the
        // previous record's checked state.
        Boolean check = checked.get(section).get(position);
        if (check != null) {
            CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkbox_multi_select);
            if (checkBox != null) {
                checkBox.setChecked(check);
            }
        }
        return rowView;
    }

    /**
     * Applies a record value's conditional formatting to a text view. Record-level settings win,
     * and cell-level defaults apply where the record gives none. It then sets the decoded,
     * possibly date-converted text and padding around a background color.
     */
    private void setTextProps(ZCRecordValue zcRecValue, ProximaNovaTextView tView, ZCCell zcCell) {
        tView.setBackgroundColor(Color.parseColor(zcRecValue.getBgColor()));

        // Record font sizes map 16px and 14px to the same sp values, and any other non-empty size
        // to 12 sp. Without a record size, cell font size 1 gives 13 sp, 2 gives 15 sp, and
        // anything else gives 17 sp.
        if (zcRecValue.getFontSize() != null && !zcRecValue.getFontSize().equals("")) {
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

        // Without a record text color, the cell opacity picks dark, medium or light from
        // resources. A null opacity keeps the fixed grey.
        if(zcRecValue.isTextColorApplied()) {
            tView.setTextColor(Color.parseColor(zcRecValue.getTextColor()));
        } else {
            int textColor = Color.parseColor("#717984");
            // Any opacity other than "dark" or "medium" falls to the light color.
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

        // Record bold and italic flags override the cell's font style. The cell style "regular"
        // maps to normal, "bold" to bold, and any other value to light.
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

        // Only the underline and strike-through flags change, so those left from an earlier bind
        // are cleared and the paint's other flags are kept.
        int baseFlags = tView.getPaintFlags() & ~(Paint.STRIKE_THRU_TEXT_FLAG | Paint.UNDERLINE_TEXT_FLAG);
        if (zcRecValue.isUnderLine() && zcRecValue.isLineThrough()) {
            tView.setPaintFlags(baseFlags | Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
        } else if (zcRecValue.isUnderLine()) {
            tView.setPaintFlags(baseFlags | Paint.UNDERLINE_TEXT_FLAG);
        } else if (zcRecValue.isLineThrough()) {
            tView.setPaintFlags(baseFlags | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            tView.setPaintFlags(baseFlags);
        }

        // Display values are HTML, so entities and tags are decoded to plain text before display.
        String toSet = Html.fromHtml(zcRecValue.getDisplayValue()).toString();
        // External field values go through HTML decoding twice, so doubly escaped entities such as
        // "&amp;lt;" end up as "<".
        if (zcRecValue.getField() != null && zcRecValue.getField().getType().equals(FieldType.EXTERNAL_FIELD)) {
            toSet = Html.fromHtml(toSet).toString();
        }

        // Offline stored views keep date and date-time values as long numbers. They are formatted
        // with the date format and time zone saved for this component's table.
        if (((AppCompatActivity) context).getIntent().getBooleanExtra("STORED_VIEW", false)) {
            ZCComponent zcComp = ZOHOCreator.getCurrentComponent();
            String tableName = zcComp.getOfflineStoredTableName();
            HashMap<String, HashMap<String, String>>  downloadedViewDetailsMap =ZOHOCreator.getRecordDBHelper().getDownloadedViewDetails("view_details");
            HashMap<String,String> currentViewDetails =  downloadedViewDetailsMap.get(tableName);
            String dateFormat = currentViewDetails.get("DATE_FORMAT");
            String timeZone = currentViewDetails.get("TIME_ZONE");
            if (zcRecValue.getField().getType() != null && zcRecValue.getField().getType().equals(FieldType.DATE)) {
                toSet = ZOHOCreator.convertLongtoDateString(toSet, dateFormat, timeZone);
            } else if (zcRecValue.getField().getType() != null && zcRecValue.getField().getType().equals(FieldType.DATE_TIME)) {
                toSet = ZOHOCreator.convertLongTimetoDateTimeString(toSet, dateFormat, timeZone);
            }
        }

        // Padding is converted from dp by truncation; at density 2, the 2.5 dp vertical padding is
        // 5 pixels and the 5 dp horizontal padding is 10 pixels.
        float scale = context.getResources().getDisplayMetrics().density;
        int topAndBottomPadding = (int) (2.5 * scale);
        int leftAndRightPadding = (int) (5 * scale);

        tView.setText(toSet);

        // Horizontal padding is added only when a non-transparent background (color int not 0)
        // sits behind non-empty text. Otherwise the text stays flush horizontally and only gets
        // vertical padding.
        if(Color.parseColor(zcRecValue.getBgColor()) != 0 && tView.getText() != null && tView.getText().length() != 0) {
            tView.setPadding(leftAndRightPadding, topAndBottomPadding, leftAndRightPadding, topAndBottomPadding);
        } else {
            tView.setPadding(0, topAndBottomPadding, 0, topAndBottomPadding);
        }
    }

    /**
     * Builds a group's header text by joining its header values with " - " and styles it for
     * padded or unpadded views.
     */
    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

        v = convertView;
        // ReuseView
        if (v == null) {
            v = inflator.inflate(R.layout.list_header_groupby, null);
        } else {
            v = convertView;
        }

        // An empty group list leaves the inflated header unfilled.
        if (zcGroups.size() != 0) {
            List<String> groupList = zcGroups.get(section)
                    .getGroupHeaderValues();
            // Empty header values are replaced by a bracket string resource. For example, values
            // "A", "" and "C" become "A - " plus that string plus " - C".
            String secName = groupList.get(0);
            if (secName.isEmpty()) {
                secName = context.getResources().getString(R.string.empty_sqre_bracket);
            }
            for (int j = 1; j < groupList.size(); ++j) {
                secName = secName + " - ";
                String sec = groupList.get(j);
                if (sec.isEmpty()) {
                    sec = context.getResources().getString(R.string.empty_sqre_bracket);
                }
                secName = secName + sec;

                if (j == groupList.size() - 1) {
                    break;
                }
            }

            // The joined text is parsed as HTML, so markup in group values is rendered rather than
            // shown literally.
            ProximaNovaTextView groupHeader = (ProximaNovaTextView) v.findViewById(R.id.list_header_title_grpby);
            groupHeader.setTextStyle(ProximaNovaTextStyle.NORMAL);
            groupHeader.setText(Html.fromHtml(secName));


            // Padded views use fixed 15/15/10 dp padding and the precomputed background. Unpadded
            // views use a white background with the theme's header paddings.
            if(zcView.isPadding()) {
                groupHeader.setBackgroundColor(groupHeaderBGColor);
                groupHeader.setPadding(MobileUtil.dp2px(15, context), MobileUtil.dp2px(15, context), 0, MobileUtil.dp2px(10, context));
            } else {
                groupHeader.setBackgroundColor(Color.WHITE);
                groupHeader.setPadding(MobileUtil.dp2px(15, context), headerTopPadding, 0, headerBottomPadding);
            }

            groupHeader.setTextColor(groupHeaderTextColor);
            groupHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, ZCTheme.getRecordListingGroupHeaderTextSize());

        }

        return v;
    }

    /**
     * Starts an image download for the view unless a download for the same name is already
     * attached. A placeholder-backed drawable holds the task so later binds can find and cancel
     * it.
     */
    public void loadBitmap(String url, ImageView imageView) {
        if (cancelPotentialWork(url, imageView)) {
            MCImageDownloaderTask task = new MCImageDownloaderTask(imageView, context);
            // The placeholder bitmap is decoded from resources on each call and shown until the
            // task finishes.
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.imagedrawable);
            MCRecordListAdapter.AsyncDrawable asyncDrawable = new MCRecordListAdapter.AsyncDrawable(context.getResources(), b, task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(url);
        }
    }

    /**
     * Returns false only when the view's current task is loading the same data. A task for other
     * data, or for null data, is cancelled, and true tells the caller to start a new one.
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
        // No task associated with the ImageView, or an existing task was cancelled
        return true;
    }

    /**
     * A task is reachable only through the view's current drawable, so a view whose drawable was
     * replaced, or a null view, has no task.
     */
    private static MCImageDownloaderTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof MCRecordListAdapter.AsyncDrawable) {
                final MCRecordListAdapter.AsyncDrawable asyncDrawable = (MCRecordListAdapter.AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Toggles the record at a flat list position in which every group header takes one slot. With
     * groups of 2 and 3 records, positions 1-2 are group 0, position 3 is group 1's header, and
     * 4-6 are group 1's records.
     */
    public void toggleChecked(int position, View view) {
        int count = 0;
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox_multi_select);
        // count is raised once per header before each group's records and once after each record,
        // so it equals the flat position of the record being checked.
        for (int i = 0; i < zcGroups.size(); i++) {
            count++;
            List<ZCRecord> zcRecVals = zcGroups.get(i).getGroupRecords();
            for (int j = 0; j < zcRecVals.size(); j++) {
                if (count == position) {
                    // The flag and the passed view's checkbox are flipped together so the visible
                    // row changes at once. A header position matches no record and changes
                    // nothing.
                    if (checked.get(i).get(j)) {
                        checked.get(i).put(j, false);
                        checkBox.setChecked(false);
                    } else {
                        checked.get(i).put(j, true);
                        checkBox.setChecked(true);
                    }

                }
                count++;
            }
        }
        // Notifying rebinds visible rows, and getItemView then reapplies the flags to every
        // checkbox.
        notifyDataSetChanged();
    }



    /**
     * Collects checked records in group order, then position order, using the stored record copies
     * in recVals.
     */
    public List<ZCRecord> getCheckedItems() {
        List<ZCRecord> checkedItems = new ArrayList<ZCRecord>();
        for (int i = 0; i < zcGroups.size(); i++) {
            List<ZCRecord> zcRecVals = zcGroups.get(i).getGroupRecords();
            for (int j = 0; j < zcRecVals.size(); j++) {
                if (checked.get(i).get(j)) {
                    checkedItems.add(recVals.get(i).get(j));
                }
            }
        }
        return checkedItems;
    }

    /**
     * Rebuilds the check maps for the current group list, keeping a flag and its stored record
     * when the same group index and position existed before. New positions and groups start
     * unchecked with their current record.
     */
    public void updateMap() {
        // The old maps are copied into new lists before clearing, so the previous state stays
        // readable while the shared lists are refilled.
        List<HashMap<Integer, Boolean>> checkedTemp = new ArrayList<HashMap<Integer, Boolean>>(checked);
        List<HashMap<Integer, ZCRecord>> recValsTemp = new ArrayList<HashMap<Integer, ZCRecord>>(recVals);
        checked.clear();
        recVals.clear();
        for (int i = 0; i < zcGroups.size(); i++) {
            HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
            HashMap<Integer, ZCRecord> mapVal = new HashMap<Integer, ZCRecord>();
            List<ZCRecord> zcRecVals = zcGroups.get(i).getGroupRecords();
            for (int j = 0; j < zcRecVals.size(); j++) {
                // State is matched by index, not by record. After records shift within a group, a
                // kept flag and stored record belong to whatever was at that index before.
                if (i < checkedTemp.size()) {
                    if (checkedTemp.get(i).containsKey(j)) {
                        map.put(j, checkedTemp.get(i).get(j));
                        mapVal.put(j, recValsTemp.get(i).get(j));
                    } else {
                        map.put(j, false);
                        mapVal.put(j, zcRecVals.get(j));
                    }
                } else {
                    map.put(j, false);
                    mapVal.put(j, zcRecVals.get(j));
                }
            }
            checked.add(map);
            recVals.add(mapVal);
        }
    }


    public void setFromActions(boolean isFromActions) {
        this.isFromActions = isFromActions;
    }

    /**
     * Flips a flag by group and position without refreshing any view; the new state shows on the
     * next bind or notify.
     */
    public void toggleChecked(int groupPosition, int positionOfRecordInGroup ) {
        if(checked.get(groupPosition).get(positionOfRecordInGroup)) {
            checked.get(groupPosition).put(positionOfRecordInGroup, false);
        } else {
            checked.get(groupPosition).put(positionOfRecordInGroup, true);
        }
    }
}
