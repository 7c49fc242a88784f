/*
 * Robolectric tests of the calendar report: the month grid with its event marks, the tapped day's
 * list, the Day tab, adding, opening, editing and deleting events, and month paging across a year.
 * The expected results are worked out from the current date: `taskDays` predicts which days hold
 * tasks, `dayWithTasks` picks a day that holds two, and `tasksOf` names them. `markedDays` reads
 * the marks straight from the grid's adapter, and `tapDay` finds a day's cell through
 * `CalendarAdapter.dayString`, the static list of shown dates, so the grid must be built before it
 * is used.
 */
package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.examples.android.calendar.CalendarAdapter;
import com.zoho.creator.jframework.ZCRecord;
import com.zoho.creator.jframework.ZOHOCreator;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** Calendar reports. The screen is tall enough for the month grid and a day's events. */
@Config(qualifiers = "w360dp-h1000dp")
public class CalendarJobsTest extends FormTestBase {

	/** Days of the month (1..31) that hold a task of the data (tasks start on today-20, -17, ... +37). */
	private static TreeSet<Integer> taskDays(Calendar month) {
		TreeSet<Integer> days = new TreeSet<Integer>();
		// Offsets run -20, -17, ..., 37, twenty days; -20+3·6 = -2 and -20+3·7 = 1 are the two
		// days `dayWithTasks` can pick, while 0 is never reached, so today holds no task.
		for (int offset = -20; offset <= 37; offset += 3) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, offset);
			// Month and year must both match, so the same month of another year does not count.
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
			// Getting each view from the adapter builds it anew, so cells out of view are read
			// too.
			View cell = grid.getAdapter().getView(i, null, grid);
			int day = Integer.parseInt(((TextView) cell.findViewById(R.id.date)).getText().toString());
			// The grid pads the month with days of its neighbours: a number above 7 in the first
			// row (a 30 in cell 2) belongs to the month before, and one below 15 after cell 27 (a
			// 3 in cell 33) to the month after.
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
	private static TextView shownText(View view, String text) {
		// Hidden subtrees are skipped and the text must match exactly after trimming; the first
		// match in depth-first order is returned.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the shown button with the text (not the list row around it) and lets the screen settle. */
	private void press(Activity calendar, String text) {
		TextView view = shownText(calendar.getWindow().getDecorView(), text);
		assertTrue("no " + text + " in " + texts(calendar), view != null);
		// Tapping the text view itself rather than the row around it reaches the button's own
		// listener.
		tap(calendar, view);
	}

	/** Taps the day's cell in the month grid. */
	private void tapDay(Activity calendar, Calendar day) {
		GridView grid = (GridView) calendar.findViewById(R.id.gridview);
		// The cell's position is the index of the date, as yyyy-MM-dd, in the adapter's list of
		// shown dates.
		int position = CalendarAdapter.dayString.indexOf(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime()));
		// The child index is the position minus the first visible position.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
		settle(calendar);
	}

	/** A day of this month with two tasks: tomorrow, or two days ago on a month's last day. */
	private static Calendar dayWithTasks() {
		Calendar day = Calendar.getInstance();
		// On a month's last day tomorrow falls in the next month, so it takes two days ago
		// instead: on 31 January it picks 29 January, still a task day.
		day.add(Calendar.DATE, day.get(Calendar.DATE) == day.getActualMaximum(Calendar.DATE) ? -2 : 1);
		return day;
	}

	/** The day's list under the month grid. */
	private static ListView dayList(Activity calendar) {
		return (ListView) calendar.findViewById(R.id.listRecCal);
	}

	/** The titles of the tasks of a day of the data (tomorrow's, or those of two days ago). */
	private static List<String> tasksOf(Calendar day) {
		// Tomorrow is after the present moment and two days ago is before it, which is enough to
		// tell the two days apart.
		boolean tomorrow = day.after(Calendar.getInstance());
		return tomorrow ? Arrays.asList("Weekly sync", "Update website") : Arrays.asList("Fix login bug", "Customer call");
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

		Calendar day = dayWithTasks();
		tapDay(calendar, day);

		assertEquals(tasksOf(day), ReportTestBase.firstTexts(dayList(calendar)));
		assertFalse(texts(calendar).contains("No records available"));
	}

	@Test
	public void monthsPageAndDayTabShowsTheSelectedDay() {
		Activity calendar = open("Task Manager", "Task Calendar");
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DATE, 1);
		// Setting the first day before adding a month lands the date in the following month
		// whatever today is.
		next.add(Calendar.MONTH, 1);

		tap(calendar, calendar.findViewById(R.id.nextMnth));

		assertTrue(texts(calendar).contains(monthTitle(next)));
		assertEquals(taskDays(next), markedDays((GridView) calendar.findViewById(R.id.gridview)));

		tap(calendar, calendar.findViewById(R.id.previousMnth));
		// A Day tab visited before keeps no selection in the next one's strip.
		tap(calendar, "Day");
		tap(calendar, "Month");
		Calendar day = dayWithTasks();
		tapDay(calendar, day);
		tap(calendar, "Day");

		List<String> texts = texts(calendar);
		assertTrue(texts.toString(), texts.contains(MobileUtil.getDateDisplayValue(day)));
		assertTrue(texts.containsAll(tasksOf(day)));
		// An event's block (a view tagged with its record's id) shows and opens its record summary.
		View event = first(calendar.getWindow().getDecorView(), view -> view.getTag() instanceof Long);
		// A positive width shows that the event block has been laid out, not just added.
		assertTrue(event.getWidth() > 0);
		tap(calendar, event);
		assertTrue(tasksOf(day).contains(((TextView) opened(calendar).findViewById(R.id.actionBarTitle)).getText().toString()));
		// The day as a list (the Calendar menu) opens the tapped event, not the one after it.
		((FragmentActivity) calendar).getSupportFragmentManager().findFragmentById(R.id.fragment_place)
				.onOptionsItemSelected(new RoboMenuItem(R.id.icon_calender_or_list));
		settle(calendar);
		ListView list = (ListView) calendar.findViewById(R.id.list_cal_dayview);
		// Skipping the header rows makes `first` the adapter position of the first event.
		int first = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(first, null, list), first, first);
		assertEquals(tasksOf(day).get(0), ((TextView) opened(calendar).findViewById(R.id.actionBarTitle)).getText().toString());

		tap(calendar, "Month");

		assertTrue(texts(calendar).contains(monthTitle(day)));
	}

	@Test
	public void addsEventOnTheSelectedDay() {
		Activity calendar = open("Task Manager", "Task Calendar");
		Calendar today = Calendar.getInstance();
		tapDay(calendar, today);

		press(calendar, "ADD");

		Activity form = opened(calendar);
		// The form is opened as a new entry, with today's midnight as the start passed in and
		// filled into the Starts field.
		assertEquals(2, form.getIntent().getIntExtra("FORM_ENTRY_TYPE", 0));
		String day = new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(today.getTime()) + " 00:00:00";
		assertEquals(day, form.getIntent().getStringExtra("CAL_SELECTED_STARTDATE"));
		assertEquals(day, field("Starts").getRecordValue().getValue());
		// Started for a result, as the calendar's startActivityForResult does.
		shadowOf(form).setCallingActivity(calendar.getComponentName());
		type(form, "Code", "T-900");
		type(form, "Title", "Write the report");
		tap(form, "Open");
		tap(form, "Submit");
		returnTo(calendar, form);

		// After the form returns, today's cell is marked and the day's list shows only the new
		// task.
		assertTrue(markedDays((GridView) calendar.findViewById(R.id.gridview)).contains(today.get(Calendar.DATE)));
		assertEquals(Arrays.asList("Write the report"), ReportTestBase.firstTexts(dayList(calendar)));
	}

	@Test
	public void eventOpensItsSummaryAndIsDeletedFromTheDay() {
		Activity calendar = open("Task Manager", "Task Calendar");
		Calendar day = dayWithTasks();
		tapDay(calendar, day);
		ListView list = dayList(calendar);

		ReportTestBase.clickRow(list, tasksOf(day).get(1));

		Activity summary = opened(calendar);
		assertEquals(RecordsSummaryActivity.class, summary.getClass());
		assertEquals(tasksOf(day).get(1), ((TextView) summary.findViewById(R.id.actionBarTitle)).getText().toString());

		// Long-pressing adapter position 1 picks the first task, as the server query below, which
		// then finds none of it, confirms.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1 - list.getFirstVisiblePosition()), 1, list.getItemIdAtPosition(1));
		tapInDialog(calendar, "Delete");
		// Deleting asks for confirmation and then shows a one-button message; both are dismissed,
		// each followed by settling.
		ShadowDialog.getLatestDialog().findViewById(R.id.containerpositivebtnDialogMessage).performClick();
		settle(calendar);
		ShadowDialog.getLatestDialog().findViewById(R.id.containerOnebtnDialogMessage).performClick();
		settle(calendar);

		assertEquals(tasksOf(day).subList(1, 2), ReportTestBase.firstTexts(list));
		assertTrue(serverGet("/api/alice/task-manager/view/All_Tasks?metadata=false&c0.field=Title&c0.op=18&c0.value="
				+ tasksOf(day).get(0).replace(' ', '+')).contains("total=\"0\""));
	}

	@Test
	public void eventEditedFromTheDayShowsItsNewValuesOnce() {
		Activity calendar = open("Task Manager", "Task Calendar");
		Calendar day = dayWithTasks();
		tapDay(calendar, day);
		ListView list = dayList(calendar);

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1 - list.getFirstVisiblePosition()), 1, list.getItemIdAtPosition(1));
		tapInDialog(calendar, "Edit");
		Activity form = opened(calendar);
		shadowOf(form).setCallingActivity(calendar.getComponentName());
		type(form, "Title", "Edited from the calendar");
		tap(form, "Submit");
		returnTo(calendar, form);

		// The edited task keeps its place ahead of the other one.
		assertEquals(Arrays.asList("Edited from the calendar", tasksOf(day).get(1)), ReportTestBase.firstTexts(list));
		// The reloaded records are held once.
		TreeSet<Long> ids = new TreeSet<Long>();
		for (ZCRecord record : ZOHOCreator.getCurrentView().getRecords()) {
			// TreeSet.add returns false for an id it already holds, which fails the test on any
			// duplicate record.
			assertTrue(record.getRecordId() + " twice", ids.add(record.getRecordId()));
		}
	}

	@Test
	public void monthPagingWrapsTheYear() {
		Activity calendar = open("Task Manager", "Task Calendar");
		Calendar month = Calendar.getInstance();
		month.set(Calendar.DATE, 1);
		// Pages back one month per tap, tracking the shown month in step until it is January.
		while (month.get(Calendar.MONTH) != Calendar.JANUARY) {
			tap(calendar, calendar.findViewById(R.id.previousMnth));
			month.add(Calendar.MONTH, -1);
		}
		assertTrue(texts(calendar).contains("January " + month.get(Calendar.YEAR)));

		tap(calendar, calendar.findViewById(R.id.previousMnth));

		// One more step back must wrap to December of the year before, and one forward must
		// return.
		assertTrue(texts(calendar).contains("December " + (month.get(Calendar.YEAR) - 1)));

		tap(calendar, calendar.findViewById(R.id.nextMnth));

		assertTrue(texts(calendar).contains("January " + month.get(Calendar.YEAR)));
	}
}
