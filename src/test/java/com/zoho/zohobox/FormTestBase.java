package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.zoho.creator.jframework.ZCField;
import com.zoho.creator.jframework.ZCForm;
import com.zoho.creator.jframework.ZOHOCreator;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the form, field and offline job tests: opens a form the way the user does (application
 * list, section list, tap on the form) and reads what the server holds.
 */
public abstract class FormTestBase extends AppTestBase {

	protected String token;

	/** Signed in with a stored token: the application list. */
	protected Activity applications() {
		token = tokenOf("alice", "alice123");
		new MobileUserStorage(context()).saveAuthToken(token);
		Activity apps = follow(launch());
		assertEquals(AppListActivity.class, apps.getClass());
		return apps;
	}

	/** Opens the component of the application as the user does, from the application list. */
	protected Activity open(String appName, String componentName) {
		Activity sections = tapAndOpen(applications(), appName);
		assertEquals(SectionListActivity.class, sections.getClass());
		return tapAndOpen(sections, componentName);
	}

	protected Activity tapAndOpen(Activity activity, String text) {
		tap(activity, text);
		return next(activity);
	}

	/**
	 * Taps the shown view with the text (a row of a list: the list's item click; else a touch on
	 * the first view around it that takes touches) and lets the screen settle.
	 */
	protected void tap(Activity activity, String text) {
		View root = activity.getWindow().getDecorView();
		if (!tapRow(root, text)) {
			View view = find(root, text);
			assertNotNull("no view shows " + text, view);
			touch(view);
		}
		settle(activity);
	}

	/** Taps the view and lets the screen settle. */
	protected void tap(Activity activity, View view) {
		touch(view);
		settle(activity);
	}

	/** A finger's tap on the view, or on the first view around it that is clickable or has a touch listener. */
	protected static void touch(View view) {
		while (!view.isClickable() && !hasTouchListener(view) && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		long time = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static boolean hasTouchListener(View view) {
		try {
			Field infoField = View.class.getDeclaredField("mListenerInfo");
			infoField.setAccessible(true);
			Object info = infoField.get(view);
			if (info == null) {
				return false;
			}
			Field listener = info.getClass().getDeclaredField("mOnTouchListener");
			listener.setAccessible(true);
			return listener.get(info) != null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean tapRow(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, list);
				if (row != null && find(row, text) != null) {
					list.performItemClick(row, i, adapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (tapRow(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The shown TextView whose text is the text. */
	protected static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The form the screen shows: the current subform for a subform row, else the current form. */
	protected static ZCForm formOf(Activity form) {
		return FormFragment.isSubFormEntry(form.getIntent()) ? ZOHOCreator.getCurrentSubForm() : ZOHOCreator.getCurrentForm();
	}

	/** The layout of the form's field (FormFragment puts one ZCFieldlLayoutAndroid per field, in field order). */
	protected static ZCFieldlLayoutAndroid fieldLayout(Activity form, String fieldName) {
		ViewGroup container = (ViewGroup) form.findViewById(R.id.formFieldsContainer);
		return (ZCFieldlLayoutAndroid) container.getChildAt(formOf(form).getFields().indexOf(field(formOf(form), fieldName)));
	}

	/** The field of the current form. */
	protected static ZCField field(String fieldName) {
		return field(ZOHOCreator.getCurrentForm(), fieldName);
	}

	private static ZCField field(ZCForm form, String fieldName) {
		for (ZCField field : form.getFields()) {
			if (field.getFieldName().equals(fieldName)) {
				return field;
			}
		}
		throw new AssertionError("no field " + fieldName);
	}

	/** The text the field's edit box (R.id.fieldValueEditText) shows. */
	protected static String shown(Activity form, String fieldName) {
		return ((EditText) fieldLayout(form, fieldName).findViewById(R.id.fieldValueEditText)).getText().toString();
	}

	/** Chooses the choice of a lookup field in LookUpSpinnerActivity and comes back with Done. */
	protected void chooseLookup(Activity form, String fieldName, String choice) {
		tapField(form, fieldName, R.id.fieldValueEditText);
		Activity lookup = opened(form);
		assertEquals(LookUpSpinnerActivity.class, lookup.getClass());
		tap(lookup, choice);
		tap(lookup, lookup.findViewById(R.id.doneActionLayout));
		returnTo(form, lookup);
	}

	/** Opens the date field's picker and sets the day it offers (today). */
	protected void pickDate(Activity form, String fieldName) {
		tapField(form, fieldName, R.id.fieldValueEditText);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(form);
	}

	/** Opens the date-time field's pickers and sets the day and time they offer (now). */
	protected void pickDateTime(Activity form, String fieldName) {
		pickDate(form, fieldName);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(form);
	}

	/** Taps the item of the screen's options menu (its own and its fragments') with the title. */
	protected void tapMenu(Activity activity, String title) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && item.getTitle() != null && title.equals(item.getTitle().toString())) {
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				settle(activity);
				return;
			}
		}
		throw new AssertionError("no menu item " + title + " on " + activity.getClass().getSimpleName());
	}

	/** Taps the view with the id inside the field's layout. */
	protected void tapField(Activity form, String fieldName, int viewId) {
		touch(fieldLayout(form, fieldName).findViewById(viewId));
		settle(form);
	}

	/** The screen the activity started (its intent is kept for the result). */
	protected Activity opened(Activity activity) {
		Intent intent = shadowOf(activity).peekNextStartedActivity();
		Activity next = next(activity);
		started.put(next, intent);
		return next;
	}

	private final Map<Activity, Intent> started = new HashMap<Activity, Intent>();

	/** Hands the result of the finished screen to the screen that started it, as Android does, and lets that settle. */
	protected void returnTo(Activity caller, Activity finished) {
		assertTrue(finished.getClass().getSimpleName() + " is not finished", finished.isFinishing());
		shadowOf(caller).receiveResult(started.get(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		settle(caller);
	}

	/** Taps the row with the text in the list of the dialog shown last. */
	protected void tapInDialog(Activity activity, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		assertTrue("no row " + text + " in the dialog", tapRow(dialog.getWindow().getDecorView(), text));
		settle(activity);
	}

	/** The intent the screen sent to another app (a picker outside this app), taken off the started list. */
	protected static Intent sent(Activity activity, String action) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(activity.getClass().getSimpleName() + " sent nothing", intent);
		assertEquals(action, intent.getAction());
		return intent;
	}

	/** The other app's answer to the intent the screen sent. */
	protected void answer(Activity activity, Intent sent, Intent data) {
		shadowOf(activity).receiveResult(sent, Activity.RESULT_OK, data);
		settle(activity);
	}

	/** The text of the edit box with the id in the field's layout. */
	protected static String shown(Activity form, String fieldName, int editTextId) {
		return ((EditText) fieldLayout(form, fieldName).findViewById(editTextId)).getText().toString();
	}

	/** Types the text into the field's edit box (the one with the id). */
	protected static void type(Activity form, String fieldName, int editTextId, String text) {
		EditText editText = (EditText) fieldLayout(form, fieldName).findViewById(editTextId);
		editText.requestFocus();
		editText.setText(text);
	}

	protected static void type(Activity form, String fieldName, String text) {
		type(form, fieldName, R.id.fieldValueEditText, text);
	}

	/** The text of the view with the id in the dialog shown last. */
	protected static String dialogText(int viewId) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return ((TextView) dialog.findViewById(viewId)).getText().toString();
	}

	/** POST of form parameters to a server path as alice, the answer's text. */
	protected String serverPost(String path, String body) {
		try {
			return answerOf(serverRequest("POST", path, token, body));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** GET of a server path as alice, the answer's text. */
	protected String serverGet(String path) {
		try {
			return answerOf(serverRequest("GET", path, token, null));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
