package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.examples.android.calendar.CalendarAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** Calendar reports (jobs J43-J46). The screen is tall enough for the month grid and a day's events. */
@Config(qualifiers = "w360dp-h1000dp")
public class CalendarJobsTest extends FormTestBase {

	@Before
	public void noAnimations() throws Exception {
		// A focus ripple would otherwise animate for ever on the paused clock.
		android.animation.ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
	}

	/** Days of the month (1..31) that hold a task of the data (tasks start on today-20, -17, ... +37). */
	private static TreeSet<Integer> taskDays(Calendar month) {
		TreeSet<Integer> days = new TreeSet<Integer>();
		for (int offset = -20; offset <= 37; offset += 3) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, offset);
			if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH) && day.get(Calendar.YEAR) == month.get(Calendar.YEAR)) {
				days.add(day.get(Calendar.DATE));
			}
		}
		return days;
	}

	/** Days of the shown month whose grid cell shows the event mark. */
	private static TreeSet<Integer> markedDays(GridView grid) {
		TreeSet<Integer> days = new TreeSet<Integer>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			int day = Integer.parseInt(((TextView) cell.findViewById(R.id.date)).getText().toString());
			boolean inMonth = !(day > 7 && i < 7) && !(day < 15 && i > 27);
			if (inMonth && cell.findViewById(R.id.eventIndicat).getVisibility() == View.VISIBLE) {
				days.add(day);
			}
		}
		return days;
	}

	private static String monthTitle(Calendar month) {
		return new SimpleDateFormat("MMMM yyyy", Locale.US).format(month.getTime());
	}

	/** The shown view with exactly this text, also inside lists (the month grid is the header of the day's list). */
	private static TextView shown(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = shown(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown button with the text (not the list row around it) and lets the screen settle. */
	private void press(Activity calendar, String text) {
		TextView view = shown(calendar.getWindow().getDecorView(), text);
		assertTrue("no " + text + " in " + texts(calendar), view != null);
		tap(calendar, view);
	}

	/** Taps the day's cell in the month grid. */
	private void tapDay(Activity calendar, Calendar day) {
		GridView grid = (GridView) calendar.findViewById(R.id.gridview);
		int position = CalendarAdapter.dayString.indexOf(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
		settle(calendar);
	}

	/** A day of this month with two tasks: tomorrow, or two days ago on a month's last day. */
	private static Calendar dayWithTasks() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, day.get(Calendar.DATE) == day.getActualMaximum(Calendar.DATE) ? -2 : 1);
		return day;
	}

	/** The day's list under the month grid. */
	private static ListView dayList(Activity calendar) {
		return (ListView) calendar.findViewById(R.id.listRecCal);
	}

	@Test
	public void monthViewMarksEventDaysAndListsTheTappedDay() {
		Activity calendar = open("Task Manager", "Task Calendar");

		assertEquals(CalenderActivity.class, calendar.getClass());
		Calendar today = Calendar.getInstance();
		assertTrue(texts(calendar).contains(monthTitle(today)));
		assertEquals(taskDays(today), markedDays((GridView) calendar.findViewById(R.id.gridview)));
		// Today holds no task.
		assertTrue(texts(calendar).contains("No records available"));

		tapDay(calendar, dayWithTasks());

		System.out.println(ReportTestBase.firstTexts(dayList(calendar)));
		System.out.println(texts(calendar));
	}

	@Test
	public void dayTabAndMonthPaging() {
		Activity calendar = open("Task Manager", "Task Calendar");
		tap(calendar, calendar.findViewById(R.id.nextMnth));
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DATE, 1);
		next.add(Calendar.MONTH, 1);
		assertTrue(texts(calendar).contains(monthTitle(next)));
		assertEquals(taskDays(next), markedDays((GridView) calendar.findViewById(R.id.gridview)));
		tap(calendar, calendar.findViewById(R.id.previousMnth));
		tapDay(calendar, dayWithTasks());
		tap(calendar, "Day");
		System.out.println(texts(calendar));
		screenshot(calendar, "cal-dayview");
		tap(calendar, "Month");
		System.out.println(texts(calendar));
	}

	@Test
	public void addOnSelectedDay() {
		Activity calendar = open("Task Manager", "Task Calendar");
		Calendar today = Calendar.getInstance();
		tapDay(calendar, today);
		press(calendar, "ADD");
		Activity form = opened(calendar);
		assertEquals(2, form.getIntent().getIntExtra("FORM_ENTRY_TYPE", 0));
		String day = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(today.getTime());
		assertEquals(day + " 00:00:00", form.getIntent().getStringExtra("CAL_SELECTED_STARTDATE"));
		// Started for a result, as the calendar's startActivityForResult does.
		org.robolectric.Shadows.shadowOf(form).setCallingActivity(calendar.getComponentName());
		type(form, "Code", "T-900");
		type(form, "Title", "Write the report");
		tap(form, "Open");
		tap(form, "Submit");
		returnTo(calendar, form);

		assertTrue(markedDays((GridView) calendar.findViewById(R.id.gridview)).contains(today.get(Calendar.DATE)));
		System.out.println(ReportTestBase.firstTexts(dayList(calendar)));
	}

	@Test
	public void eventOpensSummaryAndIsDeleted() {
		Activity calendar = open("Task Manager", "Task Calendar");
		tapDay(calendar, dayWithTasks());
		ListView list = dayList(calendar);
		String title = ReportTestBase.firstTexts(list).get(0);
		ReportTestBase.clickRow(list, title);
		Activity summary = opened(calendar);
		System.out.println(summary.getIntent().getExtras());
		System.out.println(texts(summary));
		int position = 1;
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		settle(calendar);
		System.out.println(textsOf(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	private static java.util.List<String> textsOf(View view) {
		return ReportTestBase.textsOf(view);
	}
}
