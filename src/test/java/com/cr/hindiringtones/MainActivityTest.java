package com.cr.hindiringtones;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import adnetwork.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Starts MainActivity as the app starts and drives the list as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ListView list;
	private CustomBaseAdapter adapter;

	@Before
	public void launch() {
		// Robolectric's player decodes nothing: every tone lasts 10 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.listView_ringtones);
		adapter = (CustomBaseAdapter) list.getAdapter();
		idle(Duration.ZERO);
	}

	@Test
	public void launchListsEachPackedToneByTitle() {
		assertEquals(3, list.getChildCount());
		assertEquals("Morning Bell", title(0).getText().toString());
		assertEquals("Soft Chime", title(1).getText().toString());
		assertEquals("Evening Tone", title(2).getText().toString());
		assertEquals(View.INVISIBLE, bar(0).getVisibility());
	}

	@Test
	public void tapPlaysThatRowAndTicksItsBarAndRemainingTime() {
		title(0).performClick();
		idle(Duration.ofMillis(2_550));
		assertTrue(adapter.mp_audio_player.isPlaying());
		assertEquals(View.VISIBLE, bar(0).getVisibility());
		assertEquals(View.VISIBLE, time(0).getVisibility());
		assertEquals(25, bar(0).getProgress());
		assertEquals("0:07", time(0).getText().toString());

		row(1).findViewById(R.id.imageView_play_pause).performClick();
		idle(Duration.ofMillis(1_050));
		assertEquals(1, adapter.selected_position);
		assertEquals(View.VISIBLE, bar(1).getVisibility());
		assertEquals(View.INVISIBLE, bar(0).getVisibility());
		assertEquals(View.INVISIBLE, time(0).getVisibility());
		assertEquals(10, bar(1).getProgress());
	}

	@Test
	public void secondTapPausesAndThirdResumes() {
		title(2).performClick();
		idle(Duration.ofMillis(1_000));
		title(2).performClick();
		idle(Duration.ofMillis(1_000));
		assertFalse(adapter.mp_audio_player.isPlaying());
		int paused = adapter.mp_audio_player.getCurrentPosition();
		assertEquals(1_000, paused, 100);

		row(2).findViewById(R.id.imageView_play_pause).performClick();
		idle(Duration.ofMillis(1_000));
		assertTrue(adapter.mp_audio_player.isPlaying());
		assertEquals(2_000, adapter.mp_audio_player.getCurrentPosition(), 200);
	}

	@Test
	public void dragMovesThePlayingRowAndSnapsAnotherRowBack() {
		title(0).performClick();
		idle(Duration.ofMillis(200));
		drag(bar(0), 60);
		assertEquals(6_000, adapter.mp_audio_player.getCurrentPosition(), 100);

		drag(bar(1), 40);
		assertEquals(0, bar(1).getProgress());
		assertEquals(6_000, adapter.mp_audio_player.getCurrentPosition(), 100);
	}

	@Test
	public void endOfTrackHidesBarAndTimeAndStopsTheTick() {
		title(1).performClick();
		idle(Duration.ofMillis(11_000));
		assertFalse(adapter.mp_audio_player.isPlaying());
		assertEquals(View.INVISIBLE, bar(1).getVisibility());
		assertEquals(View.INVISIBLE, time(1).getVisibility());
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void titleWithoutDashKeepsTheWholeNameBeforeMp3() {
		Filehelper plain = new Filehelper();
		plain.setFileName("Plain Tone.mp3");
		plain.setimagepath(R.drawable.play_icon);
		adapter.setListarray(Arrays.asList(plain));
		View row = adapter.getView(0, null, list);
		assertEquals("Plain Tone",
				((TextView) row.findViewById(R.id.textView_song_name)).getText().toString());
	}

	@Test
	public void remainingTimeLabelAndBarPercentageBothWays() {
		Utilities utils = new Utilities();
		assertEquals("1:05", utils.milliSecondsToTimer(65_999));
		assertEquals("0:00", utils.milliSecondsToTimer(0));
		assertEquals(37, utils.getProgressPercentage(3_700, 10_000));
		assertEquals(0, utils.getProgressPercentage(0, 0));
		assertEquals(3_700, utils.progressToTimer(37, 10_000));
		assertEquals(100, utils.getProgressPercentage(utils.progressToTimer(100, 183_000), 183_000));
	}

	@Test
	public void setAsRingtoneNotificationOrAlarmCopiesEntersAndMakesDefault() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// By the dialog's item: 2 is the contact's ringtone, which has its own test.
		String[] settings = { Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, null, Settings.System.ALARM_ALERT };
		for (int item : new int[] { 0, 1, 3 }) {
			AlertDialog dialog = openSetAs(0);
			String category = shadowOf(dialog).getItems()[item].toString();
			shadowOf(dialog).clickOnItem(item);

			File copy = new File(Environment.getExternalStorageDirectory(), "HindiRingtones/" + category + "/01-Morning Bell.mp3");
			assertArrayEquals(assetBytes("01-Morning Bell.mp3"), Files.readAllBytes(copy.toPath()));
			List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
			ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
			assertEquals(copy.getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
			// The resolver numbers its inserted rows 1, 2, 3.
			assertEquals(insert.getUri() + "/" + inserts.size(),
					Settings.System.getString(activity.getContentResolver(), settings[item]));
			assertEquals("Set as " + category, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void setAsWhenTheCopyCannotBeWrittenSaysSoAndEntersNothing() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File folder = new File(Environment.getExternalStorageDirectory(), "HindiRingtones");
		folder.mkdirs();
		// A file where the category folder should be: the copy can't be written.
		new File(folder, "Ringtone").createNewFile();
		shadowOf(openSetAs(0)).clickOnItem(0);
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
		assertNull(Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
		assertEquals("Could not set as Ringtone", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setAsRingtoneAgainKeepsTheTonesRowAsDefault() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		shadowOf(openSetAs(0)).clickOnItem(0);
		ShadowToast.reset();
		shadowOf(openSetAs(0)).clickOnItem(0);
		File copy = new File(Environment.getExternalStorageDirectory(), "HindiRingtones/Ringtone/01-Morning Bell.mp3");
		assertEquals(MediaStore.Audio.Media.getContentUriForPath(copy.getAbsolutePath()) + "/1",
				Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
		assertEquals("Set as Ringtone", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactRingtoneGoesToThePickedContact() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		shadowOf(openSetAs(1)).clickOnItem(2);

		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));

		File copy = new File(Environment.getExternalStorageDirectory(), "HindiRingtones/contact_ringtone/02-Soft Chime.mp3");
		assertArrayEquals(assetBytes("02-Soft Chime.mp3"), Files.readAllBytes(copy.toPath()));
		assertEquals(ContactsContract.Contacts.getLookupUri(7, "lookup-7"), contacts.updated);
		assertEquals(copy.getAbsolutePath(), contacts.values.getAsString("custom_ringtone"));
		assertEquals("Set as contact ringtone", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelChangesNothingAndWithoutACardSetAsOnlyToasts() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog dialog = openSetAs(2);
		assertEquals("Set as", shadowOf(dialog).getTitle().toString());
		assertEquals("[Ringtone, Notification, Contact Ringtone, Alarm, Cancel]", Arrays.toString(shadowOf(dialog).getItems()));
		shadowOf(dialog).clickOnItem(4);
		assertFalse(dialog.isShowing());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "HindiRingtones").exists());
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
		assertNull(shadowOf(activity).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		row(0).findViewById(R.id.imageView_set_as).performClick();
		assertEquals("Please check your sdcard", ShadowToast.getTextOfLatestToast());
		assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void eachPlayTapShowsOneInterstitial() {
		ShadowLog.clear();
		title(0).performClick();
		row(0).findViewById(R.id.imageView_play_pause).performClick();
		title(1).performClick();
		assertEquals(3, ShadowLog.getLogsForTag(InterstitialAd.TAG).size());
	}

	@Test
	public void leavingPausesAndComingBackPlaysOn() {
		controller.pause().resume();
		assertFalse(adapter.mp_audio_player.isPlaying());

		title(0).performClick();
		idle(Duration.ofMillis(1_000));
		controller.pause();
		idle(Duration.ofMillis(1_000));
		assertFalse(adapter.mp_audio_player.isPlaying());
		assertEquals(1_000, adapter.mp_audio_player.getCurrentPosition(), 100);
		controller.resume();
		idle(Duration.ofMillis(1_000));
		assertTrue(adapter.mp_audio_player.isPlaying());
		assertEquals(2_000, adapter.mp_audio_player.getCurrentPosition(), 200);
	}

	@Test
	public void menuOpensTheStoreLinks() {
		Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("More Ringtones", menu.findItem(R.id.menu_more_ringtones).getTitle().toString());
		assertEquals("Rate Us", menu.findItem(R.id.menu_rate_us).getTitle().toString());

		activity.onOptionsItemSelected(menu.findItem(R.id.menu_more_ringtones));
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("https://play.google.com/store/search?q=pub:ExamplePublisher", more.getDataString());

		activity.onOptionsItemSelected(menu.findItem(R.id.menu_rate_us));
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.cr.hindiringtones", rate.getDataString());
	}

	/** The contacts provider: answers the picked contact's id and lookup key, keeps the update. */
	public static class Contacts extends ContentProvider {
		Uri updated;
		ContentValues values;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			long id = Long.parseLong(uri.getLastPathSegment());
			cursor.addRow(new Object[] { id, "lookup-" + id });
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			this.updated = uri;
			this.values = values;
			return 1;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
	}

	/** The media provider: as MediaStore, it refuses a second row for the same file and finds a row by file. */
	public static class Media extends ContentProvider {
		final List<String> files = new ArrayList<>();

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			String file = values.getAsString(MediaStore.MediaColumns.DATA);
			if (files.contains(file)) return null;
			files.add(file);
			return ContentUris.withAppendedId(uri, files.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (files.contains(args[0])) cursor.addRow(new Object[] { files.indexOf(args[0]) + 1 });
			return cursor;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
	}

	private AlertDialog openSetAs(int position) {
		row(position).findViewById(R.id.imageView_set_as).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private byte[] assetBytes(String name) throws Exception {
		try (InputStream in = activity.getAssets().open("ringtones/" + name)) {
			return in.readAllBytes();
		}
	}

	private void drag(SeekBar bar, int progress) {
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		bar.setProgress(progress);
		listener.onStopTrackingTouch(bar);
		idle(Duration.ZERO);
	}

	private void idle(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private View row(int position) {
		return list.getChildAt(position);
	}

	private TextView title(int position) {
		return row(position).findViewById(R.id.textView_song_name);
	}

	private TextView time(int position) {
		return row(position).findViewById(R.id.textView_time);
	}

	private SeekBar bar(int position) {
		return row(position).findViewById(R.id.seekBar_play_progress);
	}
}
