/*
 * Exercises the task calendar of the Task Manager app against the test server's data. The Calendar
 * menu item switches between a month list grouped by day and a month grid, the week strip opens
 * one day's events and their summary, and a cached section list with a different link name still
 * leads to the calendar. Expected days are computed from today with the same every-third-day rule
 * the data follows. listedDays builds every section and row from the sectioned adapter, so the
 * checks cover the whole month and not only the rows on screen.
 */
package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.zoho.creator.jframework.ZOHOCreator;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

/** Calendar list and week views and a calendar whose link name changed. */
@Config(qualifiers = "w360dp-h1000dp")
public class CalendarViewsJobsTest extends FormTestBase {

	/** The data's tasks start every third day from today-20 to today+37; tomorrow's two are these. */
	private static final List<String> TOMORROWS_TASKS = Arrays.asList("Weekly sync", "Update website");

	/** The days of this month that hold tasks, as the list heads them (dd-MMM-yyyy). */
	private static List<String> taskDaysOfThisMonth() {
		List<String> days = new ArrayList<String>();
		int month = Calendar.getInstance().get(Calendar.MONTH);
		// Offsets run -20, -17, … 37, twenty days in all, and only those in the current month are
		// kept; on the 5th, for example, offsets -20 to -5 fall in the previous month and are
		// dropped, while -2 gives the 3rd.
		for (int offset = -20; offset <= 37; offset += 3) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, offset);
			if (day.get(Calendar.MONTH) == month) {
				// Locale.US fixes English month abbreviations whatever the JVM's default locale
				// is.
				days.add(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(day.getTime()));
			}
		}
		return days;
	}

	/** The list's days (section headers) with the titles of their events, as its rows show them. */
	private static Map<String, List<String>> listedDays(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Header and footer adapters wrap the real one, so wrappers are peeled off until the
		// sectioned adapter is reached; any other adapter makes the cast below throw
		// ClassCastException.
		while (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		SectionedBaseAdapter sections = (SectionedBaseAdapter) adapter;
		// Insertion order keeps the sections in list order, so the key list can be compared in
		// order with taskDaysOfThisMonth.
		Map<String, List<String>> days = new LinkedHashMap<String, List<String>>();
		for (int s = 0; s < sections.getSectionCount(); s++) {
			List<String> titles = new ArrayList<String>();
			for (int i = 0; i < sections.getCountForSection(s); i++) {
				// Each row is built fresh with no view to reuse, and its first text is taken as
				// the event title.
				titles.add(ReportTestBase.textsOf(sections.getItemView(s, i, null, list)).get(0));
			}
			days.put(ReportTestBase.textsOf(sections.getSectionHeaderView(s, null, list)).get(0), titles);
		}
		return days;
	}

	/**
	 * Returns the fragment in the fragment_place container, typed as Object so callers test it
	 * with instanceof.
	 */
	private static Object shown(Activity activity) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_place);
	}

	@Test
	public void monthGridSwitchesToTheMonthsEventsByDayAndBack() {
		Activity calendar = open("Task Manager", "Task Calendar");

		tapMenu(calendar, calendar.getString(R.string.Calendar));

		assertTrue(shown(calendar) instanceof CalendarListFragment);
		Map<String, List<String>> days = listedDays((ListView) calendar.findViewById(R.id.cal_list));
		assertEquals(taskDaysOfThisMonth(), new ArrayList<String>(days.keySet()));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// On the last day of a month tomorrow is the 1st of the next month, which is not in this
		// month's list, so the check is skipped then.
		if (tomorrow.get(Calendar.DATE) > 1) {
			assertEquals(TOMORROWS_TASKS, days.get(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(tomorrow.getTime())));
		}

		// The same menu item toggles back to the grid.
		tapMenu(calendar, calendar.getString(R.string.Calendar));

		assertTrue(shown(calendar) instanceof CalendarFragment);
		// A month grid has at least 28 day cells, the length of the shortest month.
		assertTrue(((GridView) calendar.findViewById(R.id.gridview)).getAdapter().getCount() >= 28);
	}

	@Test
	public void weekStripTapShowsThatDaysEvents() {
		AppScreensJobsTest.individualApp("task-manager", "Task Manager");
		Activity start = follow(launch());
		AppScreensJobsTest.tapComponent(start, R.id.layoutForDispOfCompBtn, "Task Calendar");
		settle(start);
		assertTrue(shown(start) instanceof CalendarWeekViewFragment);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		RecyclerView strip = (RecyclerView) start.findViewById(R.id.activity_main_recyclerview);
		View cell = null;
		// Only the strip's laid-out children are searched, and the loop stops at the first cell
		// whose number is tomorrow's day of month.
		for (int i = 0; i < strip.getChildCount() && cell == null; i++) {
			TextView date = (TextView) strip.getChildAt(i).findViewById(R.id.date_textview);
			if (Integer.parseInt(date.getText().toString()) == tomorrow.get(Calendar.DATE)) {
				cell = strip.getChildAt(i);
			}
		}

		tap(start, cell);

		assertEquals(MobileUtil.getDateDisplayValue(tomorrow), ((TextView) start.findViewById(R.id.dateView)).getText().toString());
		assertEquals(TOMORROWS_TASKS, ReportTestBase.firstTexts((ListView) start.findViewById(R.id.listRecCal)));

		// A row opens its event's record summary.
		ReportTestBase.clickRow((ListView) start.findViewById(R.id.listRecCal), TOMORROWS_TASKS.get(1));
		assertEquals(TOMORROWS_TASKS.get(1), ((TextView) opened(start).findViewById(R.id.actionBarTitle)).getText().toString());

		// The week's Calendar menu lists the month by day, and its next month can be paged to here too.
		((Fragment) shown(start)).onOptionsItemSelected(new RoboMenuItem(R.id.icon_calender_or_list));
		settle(start);
		tap(start, start.findViewById(R.id.nextMnth));
		// Setting the day to 1 before adding a month keeps the date valid; the 31st plus one month
		// would otherwise be clamped.
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DATE, 1);
		next.add(Calendar.MONTH, 1);
		Set<String> days = listedDays((ListView) start.findViewById(R.id.cal_list)).keySet();
		assertFalse(days.isEmpty());
		for (String day : days) {
			// Every header of the paged month must end with next month's MMM-yyyy, the month and
			// year part of the dd-MMM-yyyy heads.
			assertTrue(day, day.endsWith(new SimpleDateFormat("MMM-yyyy", Locale.US).format(next.getTime())));
		}
	}

	@Test
	public void calendarRenamedOnServerIsFoundAgainByName() throws Exception {
		Activity apps = applications();
		// The sections the app kept from an earlier visit, before the calendar got its link name.
		File kept = new File(context().getFilesDir(), "sections_alice_task-managerList.xml");
		// The server's current section list, with the calendar's link name swapped, stands in for
		// what an earlier visit saved.
		Files.writeString(kept.toPath(), serverGet("/api/alice/task-manager/sections").replace("\"Task_Calendar\"", "\"Calendar_Of_Tasks\""));
		Activity sections = tapAndOpen(apps, "Task Manager");

		Activity calendar = tapAndOpen(sections, "Task Calendar");

		// The calendar was found by its display name and carries the server's link name, not the
		// cached one.
		assertEquals("Task_Calendar", ZOHOCreator.getCurrentComponent().getComponentLinkName());
		assertTrue(texts(calendar).toString(), texts(calendar).contains("SEARCH"));
		// Opening the app rewrote the cached file with the server's link name.
		assertTrue(Files.readString(kept.toPath()).contains("\"Task_Calendar\""));
	}
}
