/*
 * Drives the app's form screens end to end through the FormTestBase helpers: each test opens a
 * form from the application list, types and taps as a user would, then checks the widgets, the
 * toast or dialog shown, and what the server's views report. Lookup, subform, multi-select and CRM
 * pickers run as separate activities, so each test pairs opened() with returnTo() to hand the
 * picker's result back before reading the form again. Field values are read both from the layouts
 * and from the ZCField objects of the current form, which ZOHOCreator holds for the screens.
 */
package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Filling in and submitting forms, choice pickers, subform rows. */
public class FormJobsTest extends FormTestBase {

	@Test
	public void fillInAndSubmitTaskForm() {
		Activity form = open("Task Manager", "Add Task");
		assertEquals(FormActivity.class, form.getClass());

		type(form, "Code", "T-900");
		type(form, "Title", "Write the report");
		tap(form, "In Progress");
		tap(form, "Other");
		// Picking Other reveals the box for a typed value; what is typed there next is what the
		// server stores for Priority.
		assertEquals(View.VISIBLE, fieldLayout(form, "Priority").findViewById(R.id.allowOtherChoiceEdittextContainer).getVisibility());
		type(form, "Priority", R.id.allowOtherChoiceEdittext, "Urgent");
		tap(form, "Submit");

		assertEquals("Task added", ShadowToast.getTextOfLatestToast());
		// The query narrows All_Tasks to Code T-900; the answer must hold the title as display,
		// the In Progress choice under its key In_Progress, and the typed Other value as Priority.
		String answer = serverGet("/api/alice/task-manager/view/All_Tasks?metadata=false&c0.field=Code&c0.op=18&c0.value=T-900");
		assertTrue(answer, answer.contains("display=\"Write the report\"") && answer.contains("value=\"In_Progress\"") && answer.contains("field=\"Priority\" value=\"Urgent\""));
		// Editing it opens with Other picked and the typed value in its box.
		Activity report = open("Task Manager", "Open Tasks");
		// The row holding the title is tapped through its list's item click, and opened() keeps
		// the started intent for the edit screen.
		tap(report, "Write the report");
		Activity edit = opened(report);
		assertEquals("Other", shown(edit, "Priority"));
		assertEquals("Urgent", shown(edit, "Priority", R.id.allowOtherChoiceEdittext));
	}

	@Test
	public void requiredFieldsStopSubmitAndServerRefusalIsShown() {
		Activity form = open("Task Manager", "Add Task");

		// Submitting the empty form is stopped before any request, with a toast and the mandatory
		// markers of Code and Status.
		tap(form, "Submit");

		assertEquals("Fill in the required fields", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, fieldLayout(form, "Code").findViewById(R.id.mandatoryAlertView).getVisibility());
		assertEquals(View.VISIBLE, fieldLayout(form, "Status").findViewById(R.id.mandatoryAlertView).getVisibility());

		type(form, "Code", "T-001");
		type(form, "Title", "Same code again");
		// All required fields are now filled, but T-001 exists already, so the server refuses the
		// entry.
		tap(form, "Open");
		tap(form, "Submit");

		// The refusal comes back in the one-button dialog; startsWith lets the message carry more
		// text after it.
		assertTrue(dialogText(R.id.textViewDialogMessageOneBtn).startsWith("Code must be unique: T-001 exists already"));
		assertTrue(serverGet("/api/alice/task-manager/view/All_Tasks?metadata=false").contains("total=\"45\""));
	}

	@Test
	public void onUserInputAndRulesChangeFieldsAndResetEmptiesForm() {
		Activity form = open("Task Manager", "Add Task");
		type(form, "Code", "T-901");

		// The first tap on the Done decision box hides Progress.
		tapField(form, "Done", R.id.linearlayoutForDecisionField);

		assertEquals(View.GONE, fieldLayout(form, "Progress").getVisibility());

		// Tapping the box again and then the Done label leaves Done true, shows Progress again,
		// fills it with 100 and locks it against edits.
		tapField(form, "Done", R.id.linearlayoutForDecisionField);
		tap(form, "Done");

		assertEquals(View.VISIBLE, fieldLayout(form, "Progress").getVisibility());
		assertEquals("true", field("Done").getRecordValue().getValue());
		assertEquals("100", ((EditText) fieldLayout(form, "Progress").findViewById(R.id.fieldValueEditText)).getText().toString());
		assertTrue(field("Progress").isDisabled());

		// Reset clears the typed text, the chosen Status and the lock on Progress.
		tap(form, "Reset");

		assertEquals("", ((EditText) fieldLayout(form, "Code").findViewById(R.id.fieldValueEditText)).getText().toString());
		assertEquals(null, field("Status").getRecordValue().getChoiceValue());
		assertTrue(!field("Progress").isDisabled());
	}

	@Test
	public void lookupChoicesArePagedSearchedAndChosen() {
		applications();
		// Posts 50 customers, Customer 10 to Customer 59, with the token applications() has just
		// stored, so serverPost must come after it.
		for (int i = 10; i < 60; i++) {
			serverPost("/api/alice/sales/form/Customer/add", "Company=Customer+" + i + "&Contact.first_name=A&Contact.last_name=B&Email=c" + i + "%40x.example");
		}
		// The form is reached from a fresh launch instead of open(), which would sign in again.
		Activity form = tapAndOpen(tapAndOpen(follow(launch()), "Sales"), "New Order");

		tapField(form, "Customer", R.id.fieldValueEditText);
		Activity lookup = opened(form);
		ListView list = (ListView) lookup.findViewById(R.id.listViewLookUpSpinner);
		// The list carries header or footer views, so the count is taken on the wrapped adapter:
		// 50 choices on the first page.
		assertEquals(50, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		// A choice tapped before more choices load stays chosen.
		tap(lookup, "Acme Corp");
		// Selecting the last row pulls in the next page; settle() waits for it, and the count
		// grows from 50 to 58.
		list.setSelection(list.getCount() - 1);
		settle(lookup);
		assertEquals(58, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		// Done finishes the lookup; returnTo() then hands its result to the form, which fills the
		// Customer box.
		tap(lookup, lookup.findViewById(R.id.doneActionLayout));
		returnTo(form, lookup);
		assertEquals("Acme Corp", ((EditText) fieldLayout(form, "Customer").findViewById(R.id.fieldValueEditText)).getText().toString());

		tapField(form, "Customer", R.id.fieldValueEditText);
		lookup = opened(form);
		list = (ListView) lookup.findViewById(R.id.listViewLookUpSpinner);
		EditText search = (EditText) lookup.findViewById(R.id.edittextSearch);
		search.setText("glob");
		// The search runs through the editor's search action; after settling, one choice is left.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(lookup);
		assertEquals(1, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		tap(lookup, "Globex GmbH");
		tap(lookup, lookup.findViewById(R.id.doneActionLayout));
		returnTo(form, lookup);

		assertEquals("Globex GmbH", ((EditText) fieldLayout(form, "Customer").findViewById(R.id.fieldValueEditText)).getText().toString());
		// The box shows the display name, while the key kept for the record is 4002.
		assertEquals("4002", field("Customer").getRecordValue().getChoiceValue().getKey());
	}

	@Test
	public void subformRowsAreAddedListedRemovedAndSent() {
		Activity form = open("Sales", "New Order");
		chooseLookup(form, "Customer", "Acme Corp");
		pickDate(form, "Order_Date");

		tapField(form, "Items", R.id.fieldValueEditText);
		Activity row = opened(form);
		chooseLookup(row, "Product", "Desk Lamp");
		// Choosing the product fills Price, 24.99, with nothing typed.
		assertEquals("24.99", shown(row, "Price"));
		type(row, "Quantity", "2");
		tap(row, row.findViewById(R.id.doneActionLayout));
		returnTo(form, row);
		// With one row the Items box shows a count, not the row itself.
		assertEquals("1 record added", shown(form, "Items"));

		tapField(form, "Items", R.id.fieldValueEditText);
		Activity rows = opened(form);
		// Once a row exists, the same tap opens the row listing instead of a new row.
		assertEquals(SUBFormRecordListingActivity.class, rows.getClass());
		tapMenu(rows, "Add");
		row = opened(rows);
		chooseLookup(row, "Product", "Office Chair");
		type(row, "Quantity", "1");
		tap(row, row.findViewById(R.id.doneActionLayout));
		returnTo(rows, row);
		assertEquals(2, ((ListView) rows.findViewById(R.id.subFormRecordsListView)).getAdapter().getCount());

		// Remove opens a selection screen; Office Chair is picked and Delete finishes it, leaving
		// one row.
		tapMenu(rows, "Remove");
		Activity remove = opened(rows);
		tap(remove, "Office Chair");
		tapMenu(remove, remove.getString(R.string.Delete));
		returnTo(rows, remove);
		assertEquals(1, ((ListView) rows.findViewById(R.id.subFormRecordsListView)).getAdapter().getCount());
		// Back finishes the listing, and the form still counts one record.
		rows.onBackPressed();
		returnTo(form, rows);
		assertEquals("1 record added", shown(form, "Items"));

		tap(form, "Place Order");

		assertEquals("Order placed", ShadowToast.getTextOfLatestToast());
		String orders = serverGet("/api/alice/sales/view/All_Orders?metadata=false&c0.field=Customer&c0.op=18&c0.value=4001");
		assertTrue(orders, orders.contains("total=\"3\""));
		String items = serverGet("/api/alice/sales/view/Order_Items?metadata=false&c0.field=Quantity&c0.op=18&c0.value=2&c1.field=Product&c1.op=18&c1.value=4051");
		// The stored row shows the derived amount 49.98, that is 2 × 24.99, the price shown for
		// the product chosen first.
		assertTrue(items, items.contains("total=\"2\"") && items.contains("display=\"49.98\""));
	}

	@Test
	public void multiSelectAndCrmChoicesArePickedAndChanged() {
		Activity form = open("Sales", "Add Product");

		tapField(form, "Category", R.id.fieldValueEditText);
		Activity picker = opened(form);
		// With nothing picked yet the field opens MultiSelectActivity; once choices are picked it
		// opens MultiSelectedActivity.
		assertEquals(MultiSelectActivity.class, picker.getClass());
		tap(picker, "Office");
		tap(picker, "Lighting");
		tap(picker, picker.findViewById(R.id.doneActionLayout));
		returnTo(form, picker);
		// The box lists the picks as Lighting, Office, not in the order they were tapped.
		assertEquals("Lighting, Office", shown(form, "Category"));

		tapField(form, "Category", R.id.fieldValueEditText);
		picker = opened(form);
		assertEquals(MultiSelectedActivity.class, picker.getClass());
		// Tapping Lighting here unpicks it, leaving only Office.
		tap(picker, "Lighting");
		tap(picker, picker.findViewById(R.id.doneActionLayout));
		returnTo(form, picker);
		assertEquals("Office", shown(form, "Category"));

		form = tapAndOpen(tapAndOpen(follow(launch()), "Sales"), "Add Customer");
		// A pick-list of the field's own choices, in a popup (selectchoices 2).
		tapField(form, "Region", R.id.fieldValueEditText);
		// The popup has no activity of its own, so the row is clicked in the list of the latest
		// popup window.
		ReportTestBase.clickRow((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.action_more_popup_window), "South");
		assertEquals("South", shown(form, "Region"));
		tapField(form, "CRM_Account", R.id.fieldValueEditText);
		Activity lookup = opened(form);
		tap(lookup, "Globex GmbH (CRM)");
		// Tapping the CRM row opens the record, and Select finishes it and then the lookup; the
		// results go back in that order, record to lookup, then lookup to form.
		Activity record = opened(lookup);
		tapMenu(record, "Select");
		returnTo(lookup, record);
		returnTo(form, lookup);
		assertEquals("crm-502", field("CRM_Account").getRecordValue().getChoiceValue().getKey());

		tapField(form, "CRM_Account", R.id.fieldValueEditText);
		// With a value set, the same tap opens a DialogActivity, whose Remove clears the choice.
		Activity dialog = opened(form);
		assertEquals(DialogActivity.class, dialog.getClass());
		tap(dialog, "Remove");
		returnTo(form, dialog);
		assertEquals(null, field("CRM_Account").getRecordValue().getChoiceValue());

		type(form, "Company", "Nakatomi");
		type(form, "Contact", R.id.fieldValueEditTextFirstName, "Joe");
		type(form, "Contact", R.id.fieldValueEditTextLastName, "Takagi");
		type(form, "Email", "joe@nakatomi.example");
		// Choices that come page by page end with Other, whose typed value is sent.
		chooseLookup(form, "Industry", "Other");
		assertEquals(View.VISIBLE, fieldLayout(form, "Industry").findViewById(R.id.allowOtherChoiceEdittextContainer).getVisibility());
		type(form, "Industry", R.id.allowOtherChoiceEdittext, "Mining");
		tap(form, "Submit");
		// Both filters find the new customer, so the popup's South and the typed Industry value,
		// not Other, were sent.
		assertTrue(serverGet("/api/alice/sales/view/Customers?metadata=false&c0.field=Region&c0.op=18&c0.value=South").contains("Nakatomi"));
		assertTrue(serverGet("/api/alice/sales/view/Customers?metadata=false&c0.field=Industry&c0.op=18&c0.value=Mining").contains("Nakatomi"));
	}

	@Test
	public void typedNumbersAndTextsKeepToFieldLimits() {
		Activity form = open("Task Manager", "Add Task");

		EditText hours = (EditText) fieldLayout(form, "Hours").findViewById(R.id.fieldValueEditText);
		EditText code = (EditText) fieldLayout(form, "Code").findViewById(R.id.fieldValueEditText);
		EditText description = (EditText) fieldLayout(form, "Description").findViewById(R.id.fieldValueEditText);
		// Appending one character at a time runs the box's input filters on each keystroke, as
		// typing does.
		for (char c : "-12.345a".toCharArray()) {
			hours.append(String.valueOf(c));
		}
		for (char c : "T-1234567890".toCharArray()) {
			code.append(String.valueOf(c));
		}
		description.append("Any length of text");

		// Hours keeps -12.34, refusing the third decimal 5 and the letter a; Code stops at ten
		// characters, T-12345678; Description takes any length.
		assertEquals("-12.34", hours.getText().toString());
		assertEquals("T-12345678", code.getText().toString());
		assertEquals("Any length of text", description.getText().toString());
	}
}
