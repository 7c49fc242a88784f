/*
 * Drives the form field pickers against the test server: dial code, prefix and country lists,
 * contacts, place search, gallery, annotation and camera images, video and audio recording, file
 * upload, signature and barcode scanning. Other apps are simulated by answering the intents the
 * form sends, by a fake contacts provider and by intent filters registered for made-up apps. Media
 * files are written by the test itself: one-colour PNGs, a short video file and AAC tracks in
 * MPEG-4, placed where the app reads them. Results are checked in the field views, in the record
 * values of the form's fields and, after submitting, in the server's records.
 */
package com.zoho.zohobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.zoho.creator.jframework.ZCRecordValue;
import com.zoho.zohobox.server.Server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Field pickers: phone, country and prefix, places, image, video, audio, file and signature, scan. */
public class FieldJobsTest extends FormTestBase {

	/** The device's contacts (outside the app): contact 7 with one number. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The cursor has one column per requested projection column, but each row holds one
			// value, so callers must ask for exactly one column or MatrixCursor throws.
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
				// Phone queries get a number only for contact 7; any other contact gets an empty
				// cursor.
				if ("7".equals(selectionArgs[0])) {
					cursor.addRow(new Object[] { "+91 98765 43210" });
				}
			} else {
				// Any other URI returns its last path segment, so the contact URI ending in 7
				// yields 7 as the contact's id.
				cursor.addRow(new Object[] { uri.getLastPathSegment() });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** Picks the row with the text in a picker screen and comes back with Done. */
	private void pick(Activity form, Activity picker, String text) {
		tap(picker, text);
		// Done confirms the choice, and returnTo brings the picker's result back to the form.
		tap(picker, picker.findViewById(R.id.doneActionLayout));
		returnTo(form, picker);
	}

	@Test
	public void phoneCodeCountryPrefixAndContactNumberAreChosen() {
		Activity form = open("Sales", "Add Customer");
		// The dial code starts preset to +49.
		assertEquals("+49", shown(form, "Phone", R.id.fieldValueEditTextDialCode));

		tapField(form, "Phone", R.id.fieldValueEditTextDialCode);
		Activity codes = opened(form);
		// Counts the wrapped adapter, so only the dial-code entries are counted and the list's
		// header views are left out.
		assertEquals(4, ((HeaderViewListAdapter) ((ListView) codes.findViewById(R.id.listViewLookUpSpinner)).getAdapter()).getWrappedAdapter().getCount());
		pick(form, codes, "United Kingdom");
		assertEquals("+44", shown(form, "Phone", R.id.fieldValueEditTextDialCode));

		tapField(form, "Contact", R.id.fieldValueEditTextPrefix);
		pick(form, opened(form), "Dr.");
		tapField(form, "Address", R.id.fieldValueEditTextCountry);
		pick(form, opened(form), "Germany");
		assertEquals("Dr.", shown(form, "Contact", R.id.fieldValueEditTextPrefix));
		assertEquals("Germany", shown(form, "Address", R.id.fieldValueEditTextCountry));

		EditText number = (EditText) fieldLayout(form, "Phone").findViewById(R.id.fieldValueEditTextPhoneNumber);
		View phoneAlert = fieldLayout(form, "Phone").findViewById(R.id.mandatoryAlertView);
		number.requestFocus();
		number.setText("12345");
		// Moving focus to another field makes the phone field validate what was typed.
		fieldLayout(form, "Company").findViewById(R.id.fieldValueEditText).requestFocus();
		assertEquals(View.VISIBLE, phoneAlert.getVisibility());
		assertEquals("Enter a valid phone number", ((TextView) fieldLayout(form, "Phone").findViewById(R.id.mandatoryAlertTextView)).getText().toString());

		// Registers the fake provider under the contacts authority, so the app's contact and phone
		// queries reach it.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		tapRightEnd(form, number);
		tapRightEnd(form, number);
		// Answers the pick with contact 7, whose number "+91 98765 43210" is split into the dial
		// code +91 and the digits 9876543210, spaces dropped.
		answer(form, sent(form, Intent.ACTION_PICK), new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("+91", shown(form, "Phone", R.id.fieldValueEditTextDialCode));
		assertEquals("9876543210", number.getText().toString());
		assertEquals(View.GONE, phoneAlert.getVisibility());

		type(form, "Company", "Nakatomi");
		type(form, "Contact", R.id.fieldValueEditTextFirstName, "Joe");
		type(form, "Contact", R.id.fieldValueEditTextLastName, "Takagi");
		type(form, "Email", "joe@nakatomi.example");
		tap(form, "Submit");

		assertEquals("Customer saved", ShadowToast.getTextOfLatestToast());
		// Reads back the saved customer by its company name.
		String customer = serverGet("/api/alice/sales/view/Customers?metadata=false&c0.field=Company&c0.op=18&c0.value=Nakatomi");
		// The stored phone joins dial code and number, "+91" + "9876543210"; prefix and country
		// are stored as named parts of the contact and address.
		assertTrue(customer, customer.contains("value=\"+919876543210\"") && customer.contains("<part name=\"prefix\" value=\"Dr.\"/>")
				&& customer.contains("<part name=\"country\" value=\"Germany\"/>"));

		// Opens the country list directly, with India as the current choice.
		Activity countries = start(new Intent(context(), CountryListDispActivity.class).putExtra("country", "India"));
		((EditText) countries.findViewById(R.id.EditTxtSearchCountrylisting)).setText("norw");
		tap(countries, "Norway");
		tapMenu(countries, "Done");
		// The chosen country comes back in the result under the key cntry.
		assertEquals("Norway", org.robolectric.Shadows.shadowOf(countries).getResultIntent().getStringExtra("cntry"));
	}

	@Test
	public void placeSearchFillsAddress() {
		Activity form = open("Sales", "Add Customer");

		tapRightEnd(form, (EditText) fieldLayout(form, "Address").findViewById(R.id.fieldValueEditTextAddressLine1));
		Activity search = opened(form);
		AutoCompleteTextView place = (AutoCompleteTextView) search.findViewById(R.id.autoCompleteTextViewMapPlaces);
		// Only the text before the first comma is searched; a comma alone searches for nothing.
		place.setText(",");
		settle(search);
		place.setText("markt");
		settle(search);
		// The search for markt yields exactly one suggestion.
		assertEquals(1, place.getAdapter().getCount());
		place.showDropDown();
		settle(search);
		ListView suggestions = dropDown(place);
		suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
		// Done is pressed while the suggestions for the chosen text are still on their way: the
		// screen waits for the place's location.
		synchronized (server) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			while (Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey().getState() == Thread.State.BLOCKED
					&& Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().equals(Server.class.getName())))) {
				Thread.onSpinWait();
			}
			search.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
		}
		// Leaving the synchronized block lets the server answer; awaitTasks then lets the
		// background work finish.
		awaitTasks();
		// Pressing Done did not close the screen at once, because it had to wait for the location.
		assertFalse(search.isFinishing());
		settle(search);
		returnTo(form, search);

		assertEquals("Am Markt 21", shown(form, "Address", R.id.fieldValueEditTextAddressLine1));
		assertEquals("Bremen", shown(form, "Address", R.id.fieldValueEditTextCity));
		assertEquals("28195", shown(form, "Address", R.id.fieldValueEditTextPostalCode));
		assertEquals("Germany", shown(form, "Address", R.id.fieldValueEditTextCountry));
	}

	/** A PNG of one colour in the app's cache, as a gallery or file picker hands it over. */
	private static Uri image(String name, int color) {
		// A 40×30 bitmap in a single colour, so any pixel such as (0, 0) tells which image the
		// field holds.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(context().getCacheDir(), name);
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument has no effect and the colour survives
			// exactly.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			// Wrapping the I/O error in an AssertionError spares callers a throws clause.
			throw new AssertionError(e);
		}
		return Uri.fromFile(file);
	}

	/** Another app that answers the intent action (camera app, scanner). */
	private static void installAppFor(String action) {
		// The activity name is derived from the action, for example
		// android.media.action.VIDEO_CAPTURE gives
		// org.example.other.android_media_action_VIDEO_CAPTURE.
		ComponentName app = new ComponentName("org.example.other", "org.example.other." + action.replace('.', '_'));
		ShadowPackageManager packageManager = shadowOf(context().getPackageManager());
		packageManager.addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(action);
		// Implicit intents passed to startActivity carry the default category, so the filter must
		// list it for the made-up app to be resolved.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		packageManager.addIntentFilterForActivity(app, filter);
	}

	/** A finger's stroke across the pad. */
	private static void draw(View pad) {
		long time = SystemClock.uptimeMillis();
		// Down at (5, 5), move to (20, 15) and up at (30, 25), with event times 0, 20 and 40 ms
		// apart, form one stroke.
		pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 20, 15, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, 30, 25, 0));
	}

	@Test
	public void imageIsPickedAnnotatedAndTakenWithCamera() {
		Activity form = open("Field Inspections", "New Inspection");
		// The record value is held on to, so later steps can check what the pickers put into it.
		ZCRecordValue photo = field("Photo").getRecordValue();
		// The field shows its preset picture; it is removed before another is chosen.
		assertEquals(View.VISIBLE, fieldLayout(form, "Photo").findViewById(R.id.previewLayoutAfterSelect).getVisibility());
		tapField(form, "Photo", R.id.removeButtonLayout);

		tapField(form, "Photo", R.id.fieldLayout);
		tapInDialog(form, "Upload from gallery");
		tapField(form, "Photo", R.id.fieldLayout);
		tapInDialog(form, "Upload from gallery");
		answer(form, sent(form, Intent.ACTION_PICK), new Intent().setData(image("site.png", Color.BLUE)));
		// The field's value is a Bitmap decoded from the picked PNG, so its first pixel is blue.
		Bitmap picked = (Bitmap) photo.getFileValue();
		assertEquals(Color.BLUE, picked.getPixel(0, 0));
		assertEquals("site.png", photo.getFileName());

		tapField(form, "Photo", R.id.previewImageLayout);
		Activity annotate = opened(form);
		assertEquals(ImageAnnotateActivity.class, annotate.getClass());
		ViewGroup pad = (ViewGroup) annotate.findViewById(R.id.annotateContainer);
		// The stroke goes to the container's last child, the topmost one.
		draw(pad.getChildAt(pad.getChildCount() - 1));
		tap(annotate, annotate.findViewById(R.id.doneActionLayout));
		returnTo(form, annotate);
		// Saving the annotation replaces the picked bitmap with a new one.
		assertNotSame(picked, photo.getFileValue());

		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers a back camera with the shadow camera, so the camera screen has a camera to
		// open.
		ShadowCamera.addCameraInfo(0, back);
		tapField(form, "Photo", R.id.fieldLayout);
		tapInDialog(form, "Take a picture");
		tapField(form, "Photo", R.id.fieldLayout);
		tapInDialog(form, "Take a picture");
		Activity camera = opened(form);
		assertEquals(CameraActivity.class, camera.getClass());
		tap(camera, camera.findViewById(R.id.cameraCapture));
		// Capturing fails in the test environment, and the screen reports it with a toast.
		assertEquals("The picture could not be taken", ShadowToast.getTextOfLatestToast());
		// The camera screen's gallery button sends its own pick intent, which is answered with a
		// green image.
		tap(camera, camera.findViewById(R.id.cameraGallery));
		answer(camera, sent(camera, Intent.ACTION_PICK), new Intent().setData(image("shot.png", Color.GREEN)));
		returnTo(form, camera);
		Activity preview = opened(form);
		assertEquals(PreviewActivity.class, preview.getClass());
		tap(preview, preview.findViewById(R.id.doneActionLayout));
		returnTo(form, preview);

		assertEquals(Color.GREEN, ((Bitmap) photo.getFileValue()).getPixel(0, 0));
		assertEquals(View.VISIBLE, fieldLayout(form, "Photo").findViewById(R.id.previewLayoutAfterSelect).getVisibility());
	}

	@Test
	public void videoIsRecordedByCameraAppAndPlayed() throws Exception {
		// External storage is placed inside the app's files directory, so recordings are written
		// somewhere the test can reach.
		ShadowEnvironment.setExternalStorageDirectory(new File(context().getFilesDir(), "storage/emulated/0").toPath());
		installAppFor(MediaStore.ACTION_VIDEO_CAPTURE);
		Activity form = open("Field Inspections", "New Inspection");
		ZCRecordValue video = field("Walkthrough").getRecordValue();

		tapField(form, "Walkthrough", R.id.fieldLayout);
		tapInDialog(form, "Record a video");
		tapField(form, "Walkthrough", R.id.fieldLayout);
		tapInDialog(form, "Record a video");
		Intent record = sent(form, MediaStore.ACTION_VIDEO_CAPTURE);
		// The record request limits the video to 30 seconds.
		assertEquals(30, record.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
		File recorded = new File(context().getCacheDir(), "walk.mp4");
		// An 8-byte file; the kept copy is later checked to have this same length.
		Files.write(recorded.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		answer(form, record, new Intent().setData(Uri.fromFile(recorded)));
		// Polls up to 100 times at 20 ms, about two seconds, until the field has a file path.
		for (int i = 0; i < 100 && video.getFilePath() == null; i++) {
			Thread.sleep(20);
			settle(form);
		}

		File kept = new File(video.getFilePath());
		// The kept file keeps the recorded name as its ending and its 8 bytes.
		assertTrue(kept.getPath(), kept.getName().endsWith("walk.mp4") && kept.length() == 8);
		tapField(form, "Walkthrough", R.id.previewImageView);
		Intent play = sent(form, Intent.ACTION_VIEW);
		assertEquals("video/*", play.getType());
		assertEquals(Uri.fromFile(kept), play.getData());
	}

	@Test
	public void audioIsRecordedInPartsAndJoined() throws Exception {
		ShadowEnvironment.setExternalStorageDirectory(new File(context().getFilesDir(), "storage/emulated/0").toPath());
		Activity form = open("Field Inspections", "New Inspection");
		ZCRecordValue audio = field("Voice_Note").getRecordValue();

		tapField(form, "Voice_Note", R.id.fieldLayout);
		Activity recorder = opened(form);
		assertEquals(AudioRecordActivity.class, recorder.getClass());
		// The timer shows the recorder's limit of 1:00 before recording starts.
		assertEquals("1:00", ((TextView) recorder.findViewById(R.id.durationTimerTextView)).getText().toString());
		tap(recorder, recorder.findViewById(R.id.recordBtnLayout));
		tap(recorder, recorder.findViewById(R.id.recordBtnLayout));
		// The microphone's first part, written where the recorder was told to write.
		aacSegment(new File(recorder.getCacheDir(), "tmprecord"), 10);
		// The pause button is tapped twice, pausing and resuming, before the second part is
		// written.
		tap(recorder, recorder.findViewById(R.id.pauseBtnLayout));
		tap(recorder, recorder.findViewById(R.id.pauseBtnLayout));
		// The second part of 6 frames is written over the same file path.
		aacSegment(new File(recorder.getCacheDir(), "tmprecord"), 6);
		tap(recorder, recorder.findViewById(R.id.stopButtonLayout));
		settle(form);

		assertTrue(recorder.isFinishing());
		assertEquals(View.VISIBLE, fieldLayout(form, "Voice_Note").findViewById(R.id.playBackLayout).getVisibility());
		Movie joined = MovieCreator.build(audio.getFilePath());
		// The joined file holds 16 samples, the 10 frames of the first part plus the 6 of the
		// second.
		assertEquals(16, joined.getTracks().get(0).getSamples().size());
	}

	/** An MPEG-4 file with one AAC track of the given number of (silent) frames, as a recorder writes it. */
	private static void aacSegment(File file, int frames) throws Exception {
		ByteArrayOutputStream adts = new ByteArrayOutputStream();
		byte[] payload = { 0x21, 0x10, 0x04, 0x60, (byte) 0x8c, 0x1c };
		// Each frame is the 7-byte header plus the 6-byte payload, so length is 13.
		int length = 7 + payload.length;
		for (int i = 0; i < frames; i++) {
			// ADTS header: MPEG-4 AAC LC, 44.1 kHz, mono, no CRC.
			adts.write(new byte[] { (byte) 0xff, (byte) 0xf1, (byte) 0x50, (byte) (0x40 | (length >> 11)), (byte) (length >> 3),
					(byte) (((length & 7) << 5) | 0x1f), (byte) 0xfc });
			adts.write(payload);
		}
		Movie movie = new Movie();
		// The track reads the frames from memory, one sample per frame, which is what the sample
		// count check relies on.
		movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(adts.toByteArray())));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The MPEG-4 container is written straight to the file's channel.
			new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
		}
	}

	@Test
	public void fileIsUploadedWithOrderAndSignatureIsDrawn() throws Exception {
		Activity form = open("Sales", "New Order");
		chooseLookup(form, "Customer", "Initech");
		pickDate(form, "Order_Date");
		tapField(form, "Invoice", R.id.fieldLayout);
		tapField(form, "Invoice", R.id.fieldLayout);
		File invoice = new File(context().getCacheDir(), "march_2026_invoice.txt");
		Files.write(invoice.toPath(), "Invoice 77: 3 chairs".getBytes("UTF-8"));
		answer(form, sent(form, Intent.ACTION_CHOOSER), new Intent().setData(Uri.fromFile(invoice)));
		// The preview drops the file name up to and including its first underscore.
		assertEquals("2026_invoice.txt", ((TextView) fieldLayout(form, "Invoice").findViewById(R.id.filePreviewTextView)).getText().toString());
		tap(form, "Place Order");

		assertEquals("Order placed", ShadowToast.getTextOfLatestToast());
		String orders = serverGet("/api/alice/sales/view/All_Orders?metadata=false&c0.field=Customer&c0.op=18&c0.value=4003");
		// The server stores the upload under the full original name, with a prefix added before
		// the underscore.
		assertTrue(orders, orders.contains("_march_2026_invoice.txt\" field=\"Invoice\""));

		// A fresh launch opens the inspection form for the signature part.
		form = tapAndOpen(tapAndOpen(follow(launch()), "Field Inspections"), "New Inspection");
		ZCRecordValue signature = field("Signature").getRecordValue();
		tapField(form, "Signature", R.id.fieldValueEditText);
		Activity pad = opened(form);
		assertEquals(SignatureFieldActivity.class, pad.getClass());
		tap(pad, pad.findViewById(R.id.doneActionLayout));
		// Done with an empty pad is refused with a toast and the pad stays open.
		assertEquals("Sign in the box first", ShadowToast.getTextOfLatestToast());
		ViewGroup container = (ViewGroup) pad.findViewById(R.id.signaturePadContainer);
		// The stroke goes to the pad container's topmost child.
		draw(container.getChildAt(container.getChildCount() - 1));
		tap(pad, pad.findViewById(R.id.doneActionLayout));
		returnTo(form, pad);

		// The drawn signature is stored under a file name that begins with signature_.
		assertTrue(signature.getFileName().startsWith("signature_"));
		assertEquals(View.VISIBLE, fieldLayout(form, "Signature").findViewById(R.id.signatureContainerLayout).getVisibility());
	}

	@Test
	public void scannedCodeIsPreviewedAndSet() {
		Activity form = open("Task Manager", "Add Task");

		tap(form, "Scan");
		// With no app that answers the scan intent, starting it fails and a toast reports it.
		assertEquals("The screen could not be opened.", ShadowToast.getTextOfLatestToast());

		installAppFor("com.google.zxing.client.android.SCAN");
		tap(form, "Scan");
		Intent scan = sent(form, "com.google.zxing.client.android.SCAN");
		assertEquals("QR_CODE_MODE", scan.getStringExtra("SCAN_MODE"));
		// The answer returns the FIELD_ID from the request, so the result reaches the field that
		// asked for it.
		answer(form, scan, new Intent().putExtra("SCAN_RESULT", "T-777").putExtra("FIELD_ID", scan.getStringExtra("FIELD_ID")));
		Activity preview = opened(form);
		// The preview shows the scanned code in quotes, with a space on each side.
		assertTrue(texts(preview).contains("\" T-777 \""));
		tap(preview, preview.findViewById(R.id.doneActionLayout));
		returnTo(form, preview);

		assertEquals("T-777", shown(form, "Code"));
		assertEquals("T-777", field("Code").getRecordValue().getValue());
	}

	/** The shown drop-down list of suggestions of the box. */
	private static ListView dropDown(AutoCompleteTextView box) {
		try {
			// The list exists only while the popup shows, so callers call showDropDown before
			// reading it; the popup is a private field and is read by reflection.
			Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
			popup.setAccessible(true);
			return ((ListPopupWindow) popup.get(box)).getListView();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A tap on the right end of the box, where its icon is. */
	private void tapRightEnd(Activity activity, EditText box) {
		long time = SystemClock.uptimeMillis();
		// x is the last pixel column of the box, where a right-end icon sits, and y is 1, inside
		// its top edge.
		float x = box.getRight() - 1;
		box.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1, 0));
		// Down and up 50 ms apart at the same point make a tap rather than a drag or a long press.
		box.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 1, 0));
		settle(activity);
	}
}
