/*
 * Backs a month-grid calendar view. refreshDays fills the static dayString list with one
 * yyyy-MM-dd string per cell, in whole weeks running from the tail of the previous month to the
 * head of the next, and getCount, getItem and getView all read that list. getView styles each cell
 * as outside or inside the month, selected, or today, and shows an event dot when a key of
 * monthEvents formats to the cell's date. selectedPosition and previousView carry the selection
 * between getView and setSelected, which clears the old highlight and moves it to a tapped cell.
 */
package com.examples.android.calendar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.zoho.creator.jframework.ZCRecord;
import com.zoho.zohobox.MobileUtil;
import com.zoho.zohobox.ProximaNovaTextStyle;
import com.zoho.zohobox.ProximaNovaTextView;
import com.zoho.zohobox.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends BaseAdapter {
    /**
     * This is the caller's calendar object itself, not a copy; the constructor moves it to day 1,
     * and refreshDays reads its month and year each time it runs.
     */
    private Calendar month;
    private Context mContext;
    private GregorianCalendar selectedDate;
    private ArrayList<String> items;
    private HashMap<java.util.Date, List<ZCRecord>> monthEvents;

    /**
     * Day of week of the month's first day, 1 for Sunday to 7 for Saturday as Calendar numbers
     * them, so the grid has firstDay - 1 leading cells from the previous month.
     */
    int firstDay;
    int maxP;
    int calMaxP;
    int maxWeeknumber = 0;
    private View previousView;
    int mnthlength;
    String itemvalue;
    int lastWeekDay;
    public GregorianCalendar pmonth;
    public GregorianCalendar pmonthmaxset;
    String curentDateString;
    DateFormat df;
    int leftDays;
    private Context c = null;
    /**
     * -1 means no cell is selected; getView itself sets this when it draws the cell for
     * currentDate while nothing is selected.
     */
    private int selectedPosition = -1;

    /**
     * Static, so every adapter instance shares one list, and building a new adapter replaces the
     * list that earlier instances read.
     */
    public static List<String> dayString;

    private Calendar cal;
    private String currentDate;

    public CalendarAdapter(Context c, GregorianCalendar monthCalendar, HashMap<java.util.Date, List<ZCRecord>> monthEvents) {
        this.c = c;
        CalendarAdapter.dayString = new ArrayList<String>();
        // Changes the default locale for the whole process, not only for this adapter.
        Locale.setDefault(Locale.US);
        month = monthCalendar;
        df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Cloned before month is moved to day 1, so currentDate keeps the day of month the caller
        // passed in.
        selectedDate = (GregorianCalendar) monthCalendar.clone();
        mContext = c;
        setCurrentDate(df.format(selectedDate.getTime()));
        month.set(Calendar.DAY_OF_MONTH, 1);
        this.items = new ArrayList<String>();
        // Today is fixed when the adapter is built and is later compared as a yyyy-MM-dd string
        // against each cell.
        curentDateString = df.format(Calendar.getInstance().getTime());
        this.monthEvents = monthEvents;
        refreshDays();
    }

    /**
     * Left-pads one-character entries with a zero, so "5" becomes "05", editing the caller's list
     * in place before keeping it.
     */
    public void setItems(ArrayList<String> items) {
        for (int i = 0; i != items.size(); i++) {
            if (items.get(i).length() == 1) {
                items.set(i, "0" + items.get(i));
            }
        }
        this.items = items;
    }

    public int getCount() {
        return dayString.size();
    }

    public Object getItem(int position) {
        return dayString.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;

    }

    // create a new view for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.calendar_item, null);

        }

        ProximaNovaTextView dayView = (ProximaNovaTextView) v.findViewById(R.id.date);
        RelativeLayout datecontainer = (RelativeLayout) v.findViewById(R.id.datecontainer);
        // A recycled view still has the previous cell's background and visible indicator, so both
        // are reset before the cell is restyled.
        datecontainer.setBackgroundDrawable(null);
        View eventIndicator = (View) v.findViewById(R.id.eventIndicat);
        eventIndicator.setVisibility(View.GONE);
        // separates daystring into parts.
        String[] separatedTime = dayString.get(position).split("-");
        // taking last part of date. ie; 2 from 2012-12-02.
        String gridvalue = separatedTime[2].replaceFirst("^0*", "");
        // checking whether the day is in current month or not.
        if ((Integer.parseInt(gridvalue) > 1) && ((position) < firstDay)) {
            // setting offdays to grey color.
            dayView.setTextColor(Color.rgb(150, 150, 150));
            // Leading cells show the previous month's last days; with firstDay 4, positions 0 to 2
            // show 29, 30 and 31. The day > 1 test keeps the 1st, at position firstDay - 1, in the
            // current month.
            dayView.setClickable(false);
            dayView.setFocusable(false);
            v.setBackgroundResource(R.drawable.cal_othr_mnth_bg);
        } else if ((Integer.parseInt(gridvalue) < 7) && (position > 28)) {
            // Past index 28 the current month's days are at least 24, so a day below 7 there can
            // only belong to the next month.
            dayView.setTextColor(Color.rgb(150, 150, 150));
            dayView.setClickable(false);
            dayView.setFocusable(false);
            v.setBackgroundResource(R.drawable.cal_othr_mnth_bg);
        } else {
            // setting curent month's days in dark color.
            v.setBackgroundResource(R.drawable.cal_cur_mnth_bg);
            dayView.setTextColor(Color.parseColor("#191c27"));
        }

        // Selected cell: the box-app branch styles the container through MobileUtil with white
        // text, the other branch uses the selection drawable, and both make the text bold.
        if (selectedPosition != -1 && selectedPosition == position) {
            if (MobileUtil.isZohoBoxApp(c)) {
                MobileUtil.setContainerForAppBox(datecontainer, eventIndicator, c);
                dayView.setTextColor(Color.parseColor("#FFFFFF"));

            } else {
                datecontainer.setBackgroundResource(R.drawable.bg_calender_selected_color_);
            }
            dayView.setTextStyle(ProximaNovaTextStyle.BOLD);

        } else {
            // Clears any selection background that a recycled view may still carry.
            datecontainer.setBackgroundResource(0);
            dayView.setTextStyle(ProximaNovaTextStyle.NORMAL);
            if (MobileUtil.isZohoBoxApp(c)) {
                eventIndicator.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.eventindicat_bg));
            }
        }
        boolean iscurrentDate = false;
        // Today: in the box-app branch its text takes the theme colour, or white when it is also
        // the selected cell; otherwise it gets grey text over its own background, whether or not
        // it is selected.
        if (dayString.get(position).equals(curentDateString)) {
            iscurrentDate = true;
            if (MobileUtil.isZohoBoxApp(c)) {
                if (selectedPosition == -1 || selectedPosition != position) {
                    // getThemeColor takes an Activity, so in this branch the adapter's Context
                    // must be an Activity or the cast throws ClassCastException.
                    int oldColor = MobileUtil.getThemeColor((Activity) c);

                    dayView.setTextColor(oldColor);
                } else {
                    dayView.setTextColor(Color.parseColor("#FFFFFF"));

                }

            } else {
                dayView.setTextColor(Color.parseColor("#7d8296"));
                datecontainer.setBackgroundResource(R.drawable.cal_cur_mnth_bg_selection_color);
            }

        }
        if (!iscurrentDate) {
            // While nothing is selected, the cell matching currentDate takes the selection;
            // recording selectedPosition and previousView here lets a later setSelected clear it.
            if (dayString.get(position).equals(getCurrentDate()) && (selectedPosition == -1 || selectedPosition == position)) {

                if (MobileUtil.isZohoBoxApp(c)) {
                    MobileUtil.setContainerForAppBox(datecontainer, eventIndicator, c);
                    dayView.setTextColor(Color.parseColor("#FFFFFF"));
                } else {
                    datecontainer.setBackgroundResource(R.drawable.bg_calender_selected_color_);
                }
                selectedPosition = position;
                dayView.setTextStyle(ProximaNovaTextStyle.BOLD);
                previousView = datecontainer;

            }
        }
        // The cell shows the day without its leading zero, for example "2" for 2012-12-02.
        dayView.setText(gridvalue);

        // create date string for comparison
        String date = dayString.get(position);

        if (date.length() == 1) {
            date = "0" + date;
        }
        String monthStr = "" + (month.get(Calendar.MONTH) + 1);
        if (monthStr.length() == 1) {
            monthStr = "0" + monthStr;
        }

        // show indicator if the date has events
        if (monthEvents != null) {
            // Each key is formatted with the same yyyy-MM-dd pattern and compared as text, so the
            // time of day in a key does not matter; this scan runs again for every cell drawn.
            for (java.util.Date tempdate : monthEvents.keySet()) {
                String tempdateString = df.format(tempdate);
                if (tempdateString.equals(dayString.get(position))) {
                    eventIndicator.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        return v;
    }

    /**
     * Stores the new position, then unstyles previousView by clearing its background and setting
     * child 0, the date text, back to normal. The given view must be a RelativeLayout with the
     * date text as child 0; the box-app branch also gives child 1 the event drawable.
     */
    public View setSelected(View view, java.util.Date date, int selectedPosition) {
        this.selectedPosition = selectedPosition;
        if (previousView != null) {
            previousView.setBackgroundResource(0);
            ((ProximaNovaTextView) ((RelativeLayout) previousView).getChildAt(0)).setTextStyle(ProximaNovaTextStyle.NORMAL);

        }

        if (MobileUtil.isZohoBoxApp(c)) {
            previousView = view;
            previousView.setBackgroundResource(R.drawable.bg_calender_selected_color_);
            ((ProximaNovaTextView) ((RelativeLayout) previousView).getChildAt(0)).setTextStyle(ProximaNovaTextStyle.BOLD);
            ((ProximaNovaTextView) ((RelativeLayout) previousView).getChildAt(0)).setTextColor(Color.parseColor("#FFFFFF"));
            ((RelativeLayout) previousView).getChildAt(1).setBackgroundDrawable(MobileUtil.getEventDrawable(c));

        } else {
            // Outside the box app, today keeps its own style. Today is matched by day, month and
            // year, gets no selection background, and leaves nothing to clear.
            if (date.getDate() == Calendar.getInstance().getTime().getDate() && date.getMonth() == Calendar.getInstance().getTime().getMonth() && date.getYear() == Calendar.getInstance().getTime().getYear()) {
                previousView = null;
            } else {
                previousView = view;
                previousView.setBackgroundResource(R.drawable.bg_calender_selected_color_);
                // set selected date to bold.
                ((ProximaNovaTextView) ((RelativeLayout) previousView).getChildAt(0)).setTextStyle(ProximaNovaTextStyle.BOLD);
            }
        }
        return view;
    }

    public int getMaxWeekNumber() {
        return maxWeeknumber;
    }

    public void refreshDays() {
        // clear items
        items.clear();
        // Both lists are emptied so that a second call rebuilds the grid rather than appending to
        // it.
        dayString.clear();
        Locale.setDefault(Locale.US);
        pmonth = (GregorianCalendar) month.clone();
        // month start day. ie; sun, mon, etc
        firstDay = month.get(GregorianCalendar.DAY_OF_WEEK);
        // days of the month that fall in the first week
        int iTmp = 7 - (firstDay - 1);
        // Weeks are counted by adding 7 until the span covers the month's length. A 30-day month
        // starting on Wednesday (firstDay 4) steps 4, 11, 18, 25, 32, giving 5 weeks and 35 cells.
        maxWeeknumber = 1;
        // finding number of weeks in current month.
        while (iTmp < month.getActualMaximum(GregorianCalendar.DAY_OF_MONTH)) {
            iTmp += 7;
            maxWeeknumber++;
        }
        mnthlength = maxWeeknumber * 7;
        // getMaxP also moves pmonth back to the previous month, which pmonthmaxset is then cloned
        // from.
        maxP = getMaxP(); // previous month maximum day 31,30....
        // If the previous month has 31 days and firstDay is 4, calMaxP is 28, so the grid opens on
        // the 29th.
        calMaxP = maxP - (firstDay - 1);// calendar offday starting 24,25 ...

        // When the month starts on Sunday, calMaxP equals maxP. Setting day maxP + 1 then rolls
        // over, under GregorianCalendar's default lenient mode, to the 1st of the current month,
        // so there are no leading cells.
        pmonthmaxset = (GregorianCalendar) pmonth.clone();
        // first grid day, taken from the end of the previous month.
        pmonthmaxset.set(GregorianCalendar.DAY_OF_MONTH, calMaxP + 1);

        // Each cell advances the calendar by one day, so month and year boundaries are crossed by
        // calendar arithmetic rather than by hand.
        for (int n = 0; n < mnthlength; n++) {
            itemvalue = df.format(pmonthmaxset.getTime());
            pmonthmaxset.add(GregorianCalendar.DATE, 1);
            dayString.add(itemvalue);
        }
    }

    private int getMaxP() {
        int maxP;
        // January wraps to December of the year before, at day 1. Other months step back one and
        // keep month's day of month, which the constructor sets to 1.
        if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
            pmonth.set((month.get(GregorianCalendar.YEAR) - 1), month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            pmonth.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) - 1);
        }
        maxP = pmonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

        return maxP;
    }

    /**
     * The value must use the yyyy-MM-dd form, because getView matches it as text against dayString
     * entries.
     */
    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public void setCalObject(Calendar cal) {
        this.cal = cal;
    }

    public String getCurrentDate() {
        return currentDate;
    }

}
