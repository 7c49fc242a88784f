/*
 * Runs a horizontally scrolling strip of day cells. Each adapter position maps to a date by adding
 * (position - itemInCentre + 1) days to midnight today. Binding highlights one cell, either the
 * day held by MobileUtil's current calendar on the first setup pass or the selected position. It
 * also sends month and year to the hosting week or day fragment and stores the highlighted day
 * back in MobileUtil. Scrolling near either end calls MobileUtil to load more. Clicks, the
 * long-press date picker and scrollToToday set the static selection and call
 * CalendarWeekViewFragment.callBuildAdapter. Most state is static, so the most recently built
 * adapter supplies the activity and RecyclerView that every view holder uses.
 */
package com.zoho.zohobox;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCTheme;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

    /**
     * Set true whenever a cell is highlighted or picked by click or picker, and cleared on every
     * scroll. While it is false, binding retitles the fragment from the centre of the visible
     * range.
     */
    private static boolean isOnClick=false;
    /**
     * Filled only by the scroll listener, so both stay 0 until the first scroll event.
     */
    private int firstVisibleItem, lastVisibleItem;
    /**
     * Number of day cells on screen; ViewHolder divides the usable width by 7 to match it.
     */
    public static final int VISIBLE_ITEMS = 7;
    private Calendar mCalendar;
    /**
     * Static and overwritten by each constructor; ViewHolder reads it for the display size and the
     * picker dialog.
     */
    private static Activity activity = null;
    /**
     * Static item count: 2 * nonVisibleItemsCount + 7 at construction, then grown by
     * addItemAtBack, addItemAtFront and the date picker.
     */
    private static int count;
    /**
     * Static position of the selected cell; setFirstSetup(true) sets it to -1, which matches no
     * position.
     */
    private static int selectedItem;
    /**
     * Position whose date is tomorrow; position itemInCentre - 1 is today.
     */
    public static int itemInCentre;
    private boolean isFirstSetup;
    private static RecyclerView recyclerView;
    private static Calendar selectedDate;
    /**
     * Hosting fragment found in R.id.fragment_place; it stays null for any other activity type,
     * and then title updates are skipped.
     */
    private Fragment frag;
    private int selectedColor;
    private int bgColor;
    /**
     * Kept so onDetachedFromRecyclerView can remove exactly this listener.
     */
    private RecyclerView.OnScrollListener scrollListener;


    public static interface OnLoadMoreListener {
        public void onLoadAtFront();
        public void onLoadAtBack();
    }


    /**
     * Derives count and itemInCentre from the off-screen count, resolves theme colours, finds the
     * host fragment and attaches the edge-loading scroll listener.
     */
    public RecyclerViewAdapter(Activity activity, RecyclerView recyclerView, int nonVisibleItemsCount) {

        this.recyclerView = recyclerView;
        this.activity = activity;
        mCalendar = GregorianCalendar.getInstance();
        // Example: nonVisibleItemsCount 10 gives count 27, so positions 0..26 exist.
        count = (2 * nonVisibleItemsCount) + VISIBLE_ITEMS;
        // Math.ceil(3.5) is 4, so with 10 off-screen items itemInCentre is 14. Position 13, the
        // middle of 10..16, is then today.
        itemInCentre = (int) Math.ceil(3.5) + nonVisibleItemsCount;

        // A theme value starting with "#" is parsed as a colour; any other value falls back to the
        // activity's theme colour. The background colour below follows the same rule.
        if( (ZCTheme.getCalendarFreeScrollViewSelectionBackgroundColor().startsWith("#")  ) ){
            selectedColor = Color.parseColor(ZCTheme.getCalendarFreeScrollViewSelectionBackgroundColor());
        } else {
            selectedColor = MobileUtil.getThemeColor(activity);
        }
        if( (ZCTheme.getCalendarFreeScrollViewBackgroundColor().startsWith("#")  ) ){
            bgColor = Color.parseColor(ZCTheme.getCalendarFreeScrollViewBackgroundColor());
        } else {
            bgColor = MobileUtil.getThemeColor(activity);
        }

        isFirstSetup = true;
        // Stable ids rely on getItemId giving each position a distinct number, which it does by
        // encoding the position's date.
        setHasStableIds(true);

        if (activity instanceof ComponentsInBottomBarActivity)
            frag = ((ComponentsInBottomBarActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        else if (activity instanceof CalenderActivity)
            frag = ((CalenderActivity)activity).getSupportFragmentManager().findFragmentById(R.id.fragment_place);

        // The listener needs LinearLayoutManager to read visible positions; with other managers no
        // edge loading or idle check happens.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    isOnClick=false;

                    // When the first visible cell reaches position 3, selectedItem is first raised
                    // by MobileUtil's current off-screen count, then loadFront is asked for more
                    // days.
                    if (firstVisibleItem == 3){
                        selectedItem = selectedItem + MobileUtil.getNonVisibleItems();
                        MobileUtil.loadFront((RecyclerViewAdapter)recyclerView.getAdapter(),recyclerView);
                    }else if(lastVisibleItem == count - 3){
                        MobileUtil.loadBack((RecyclerViewAdapter)recyclerView.getAdapter());
                    }
                }
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // 0 is RecyclerView.SCROLL_STATE_IDLE, so the info view is only re-evaluated
                    // once scrolling stops.
                    if(newState == 0) {
                    showOrHideDisplay();
                    }
                    super.onScrollStateChanged(recyclerView, newState);
                }
            };
            recyclerView.addOnScrollListener(scrollListener);
        }


    }

    /**
     * The range check is inclusive. With visible 10..16, selectedItem 13 hides the info view;
     * selectedItem -1 or 20 shows it.
     */
    public void showOrHideDisplay(){
        if(firstVisibleItem <= selectedItem && selectedItem <= lastVisibleItem) {
            // scroll view visible so hide selected date and today info view
            CalendarWeekViewFragment.showOrHideDisplay(activity, false);
        } else {
            // scroll view not in visible so show selected date and today info view
            CalendarWeekViewFragment.showOrHideDisplay(activity, true);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Width is set later in the ViewHolder constructor, not here.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_recyclerview_listitem, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {


        String displayContentForDay ="";
        String displayContentForDate = "";
        String displayContentForMonth = "";
        String displayContentForYear = "";
        // Rebuilt from midnight today on each bind. Example: itemInCentre 14 and position 20 add 7
        // days; position 13 adds 0 and shows today.
        mCalendar = getToday();
        mCalendar.add(Calendar.DAY_OF_YEAR, position - itemInCentre + 1);
        // mutate() gives this cell its own drawable state, so the colour set below does not bleed
        // into other cells sharing the same background.
        LayerDrawable lbgDrawable = (LayerDrawable)holder.date.getBackground().mutate();
        GradientDrawable shape = (GradientDrawable) lbgDrawable.findDrawableByLayerId(R.id.shape_app_icon);
        try {
            SimpleDateFormat forDay=new SimpleDateFormat( "EEE", Locale.getDefault() );
            displayContentForDay=forDay.format( mCalendar.getTime() );

            SimpleDateFormat forDate=new SimpleDateFormat( "dd", Locale.getDefault() );
            displayContentForDate = forDate.format( mCalendar.getTime() ).toUpperCase();

            SimpleDateFormat forMonth=new SimpleDateFormat( "MMM", Locale.getDefault() );
            displayContentForMonth=forMonth.format( mCalendar.getTime() );

            SimpleDateFormat forYear=new SimpleDateFormat( "yyyy", Locale.getDefault() );
            displayContentForYear =forYear.format( mCalendar.getTime() ).toUpperCase();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Highlight the day the calendar shows (today, or the day picked before) only on the first
        // setup pass, or whichever position is selected. Clearing isFirstSetup stops it being
        // re-highlighted after the user selects another day.
        if((isFirstSetup && ((mCalendar.get(Calendar.YEAR)==MobileUtil.getCurrentCalObject().get(Calendar.YEAR)) && (mCalendar.get(Calendar.MONTH)==MobileUtil.getCurrentCalObject().get(Calendar.MONTH)) && (mCalendar.get(Calendar.DAY_OF_MONTH)==MobileUtil.getCurrentCalObject().get(Calendar.DATE)))) || (position==selectedItem)) {
            isFirstSetup=false;
            shape.setColor(selectedColor);
            holder.date.setTextColor(Color.WHITE);
            isOnClick=true;
            if (frag instanceof CalendarWeekViewFragment)
                ((CalendarWeekViewFragment)frag).changeTitle(displayContentForMonth, displayContentForYear);
            else if (frag instanceof CalendarDayViewFragment)
                ((CalendarDayViewFragment)frag).changeTitle(displayContentForMonth, displayContentForYear);
            // On a first-setup date match, the matched position becomes selectedItem, so later
            // binds highlight it by position.
            if (position != selectedItem || mCalendar.getTime().equals(MobileUtil.getCurrentCalObject().getTime())) {
                selectedItem = position;
            }
            // A clone is stored because mCalendar is reset on the next bind and would otherwise
            // change the stored day.
            MobileUtil.setCurrentCalObject((Calendar) mCalendar.clone());


        } else {
            // Unselected style: background colour, normal weight, grey day label, black date.
            shape.setColor(bgColor);
            holder.dayLabel.setTypeface(null, Typeface.NORMAL);
            holder.date.setTypeface(null, Typeface.NORMAL);
            holder.dayLabel.setTextColor(Color.parseColor("#B4B2B2"));
            holder.date.setTextColor(Color.BLACK);
        }

        if(!isOnClick && (selectedItem <=firstVisibleItem || selectedItem>=lastVisibleItem)) {
            // title follows the item in the centre of the visible range
            int centreItem = firstVisibleItem + 3;
            // Example: first visible 20 gives centre 23; with itemInCentre 14 the title shows the
            // month and year of today + 10 days.
            Calendar calendar = getToday();
            calendar.add(Calendar.DAY_OF_YEAR, centreItem - itemInCentre + 1 );
            try {

                SimpleDateFormat forMonth=new SimpleDateFormat( "MMM", Locale.getDefault() );
                displayContentForMonth=forMonth.format( calendar.getTime() );

                SimpleDateFormat forYear=new SimpleDateFormat( "yyyy", Locale.getDefault() );
                displayContentForYear =forYear.format( calendar.getTime() ).toUpperCase();

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (frag instanceof CalendarWeekViewFragment)
                ((CalendarWeekViewFragment)frag).changeTitle(displayContentForMonth, displayContentForYear);
            else if (frag instanceof CalendarDayViewFragment)
                ((CalendarDayViewFragment)frag).changeTitle(displayContentForMonth, displayContentForYear);
        }

        // If formatting threw, these stay empty strings and the cell shows blank text.
        holder.dayLabel.setText(displayContentForDay);
        holder.date.setText(displayContentForDate);


    }

    /**
     * Midnight in the default time zone; toLocalDayNumber turns it into a whole local day number.
     */
    private static Calendar getToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set (Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // A replaced adapter takes its scroll listener with it, so only the shown one reacts.
        recyclerView.removeOnScrollListener(scrollListener);
    }

    private static int toLocalDayNumber(Calendar calendar) {
        // Adding zone and DST offsets shifts the instant to local time, so dividing by the
        // milliseconds in a day counts local days. Two midnights five days apart differ by 5.
        long localMillis = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return (int) (localMillis / (1000 * 60 * 60 * 24));
    }





    /**
     * Static nested holder that reaches the outer static activity, recyclerView and selection
     * fields; an activity must already be set by a constructor.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        TextView dayLabel;
        TextView date;
        LinearLayout dateLayout;
        public ViewHolder(View itemView) {
            super(itemView);
            dayLabel = (TextView)itemView.findViewById(R.id.day_textview);
            date = (TextView)itemView.findViewById(R.id.date_textview);
            dateLayout=(LinearLayout)itemView.findViewById(R.id.date_layout);

            // Example: 1080 px wide at density 3, 54dp is 162 px, leaving 918 px; each cell is
            // then 918 / 7 = 131 px wide.
            Display display = activity.getWindowManager().getDefaultDisplay();
            int widthForRecycleView = display.getWidth()-MobileUtil.dp2px(54,activity);
            int width = widthForRecycleView/7;
            TableRow.LayoutParams lp = new TableRow.LayoutParams(width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            dateLayout.setLayoutParams(lp);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the layout position, the index the user actually tapped in the current layout.
            selectedItem = getLayoutPosition();

            // put the today date.
            selectedDate = getToday();
            isOnClick=true;

            // offset today by the distance of the clicked position from the centre item
            selectedDate.add(Calendar.DAY_OF_YEAR, selectedItem - itemInCentre + 1);

            // Rebinding all cells moves the highlight to the new selectedItem and runs the title
            // update.
            recyclerView.getAdapter().notifyDataSetChanged();

            ((RecyclerViewAdapter)recyclerView.getAdapter()).showOrHideDisplay();

            CalendarWeekViewFragment.callBuildAdapter(activity,selectedDate);
        }

        @Override
        public boolean onLongClick(View v) {
            ((RecyclerViewAdapter)recyclerView.getAdapter()).createDatePickerDialog();
            return true;
        }
    }



    /**
     * Only count grows here; this method sends no change notification.
     */
    public void addItemAtBack() {
        int NO_OF_DAYS_TO_ADD = 365;
        count = count + NO_OF_DAYS_TO_ADD;
    }


    public void addItemAtFront() {
        int NO_OF_DAYS_TO_ADD = 1;
        count = count + NO_OF_DAYS_TO_ADD;
    }


    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public long getItemId(int position) {
        // Reuses mCalendar, which is safe because onBindViewHolder resets it. Noon keeps the time
        // away from midnight, so a DST shift while adding days cannot change the date.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mCalendar.set(Calendar.HOUR_OF_DAY, 12);
        mCalendar.add(Calendar.DAY_OF_YEAR, position- itemInCentre + 1 );
        // Pattern "dMMyyyy": day without padding, two-digit month, four-digit year. Month and year
        // have fixed widths, so different dates give different numbers.
        DateFormat dateFormat = new SimpleDateFormat("dMMyyyy");
        return Long.parseLong(dateFormat.format(mCalendar.getTime()));
    }



    public void createDatePickerDialog(){

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_for_date);

        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePickeralone);
        Button set = (Button) dialog.findViewById(R.id.set_date);
        set.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.datetime_btn));
        Button cancel = (Button) dialog.findViewById(R.id.reset_date);
        cancel.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.datetime_btn));
        // The picker opens on the day MobileUtil currently holds.
        Date date = MobileUtil.getCurrentCalObject().getTime();
        Calendar calendar_desired = Calendar.getInstance();
        calendar_desired.setTime(date);
        int year=calendar_desired.get(Calendar.YEAR);
        int month=calendar_desired.get(Calendar.MONTH);
        int day=calendar_desired.get(Calendar.DAY_OF_MONTH);
        datePicker.updateDate(year, month, day);

        dialog.show();

        set.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(View v) {

                Calendar c = Calendar.getInstance();

                // The picked day at 00:00; toLocalDayNumber drops the leftover seconds anyway.
                c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0);
                selectedDate=c;
                int dateInInt = toLocalDayNumber(selectedDate);
                int todayDateTime = toLocalDayNumber(getToday());
                // Inverse of the bind mapping. Example: picked today + 5 with itemInCentre 14
                // gives 5 - 1 + 14 = 18, and binding 18 adds 18 - 14 + 1 = 5 days.
                int pos = dateInInt-todayDateTime-1+itemInCentre;
                if(pos<0){
                    // Before the start: the off-screen count grows by -pos + 10 (pos -5 adds 15),
                    // and a new adapter replaces this one. Position 10 is then scrolled to and
                    // selected.
                    MobileUtil.setNonVisibleItems((MobileUtil.getNonVisibleItems()+((pos*-1)+10)));
                    recyclerView.setAdapter(new RecyclerViewAdapter(activity,recyclerView,MobileUtil.getNonVisibleItems()));
                    ((RecyclerViewAdapter)recyclerView.getAdapter()).setFirstSetup(false);
                    recyclerView.scrollToPosition(10);
                    selectedItem =10;

                }else if(pos >= count){
                    // Past the end: count becomes pos + 10, and scrolling and selection land on
                    // count - 10, which equals pos. Example: count 27 and pos 40 give count 50 and
                    // selection 40.
                    count=count + ( pos - count )+10;
                    recyclerView.scrollToPosition(count-10);
                    selectedItem =count-10;
                }else {
                    recyclerView.scrollToPosition(pos);
                    selectedItem =pos;
                }
                isOnClick=true;
                // The adapter is fetched again because the pos < 0 branch may have replaced it.
                recyclerView.getAdapter().notifyDataSetChanged();
                CalendarWeekViewFragment.callBuildAdapter(activity,selectedDate);
                CalendarWeekViewFragment.showOrHideDisplay(activity,false);
                dialog.dismiss();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }


    /**
     * Passing false leaves selectedItem unchanged.
     */
    public void setFirstSetup(boolean b){
        this.isFirstSetup = b;
        if (b) { // selectedItem is static: a new strip carries no selection over from an earlier one
            selectedItem = -1;
        }
    }

    /**
     * Scrolls to selectedDate, or to today when none is set, and selects that position. Aiming 3
     * cells beyond pos in the direction of travel leaves pos near the middle of the seven shown
     * cells.
     */
    public void scrollToposition(){
        int pos ;
        int dateInInt=0;
        if(selectedDate != null ) {
             dateInInt = toLocalDayNumber(selectedDate);
        } else {
            selectedDate = getToday();
            dateInInt = toLocalDayNumber(getToday());
        }
        int todayDateTime = toLocalDayNumber(getToday());
        // Same position formula as the date picker; today gives itemInCentre - 1.
        pos = dateInInt-todayDateTime-1+itemInCentre;

        if(pos>firstVisibleItem){
            recyclerView.scrollToPosition(pos+3);
        }else{
            recyclerView.scrollToPosition(pos-3);
        }
        selectedItem = pos;
        recyclerView.getAdapter().notifyDataSetChanged();
        CalendarWeekViewFragment.callBuildAdapter(activity, selectedDate);
        CalendarWeekViewFragment.showOrHideDisplay(activity,false);
    }

    public void scrollToToday(){
        // put the today date.
        selectedDate = getToday();
        // selectedDate is set first, so scrollToposition never takes its null branch from here.
        scrollToposition();
    }

    }
