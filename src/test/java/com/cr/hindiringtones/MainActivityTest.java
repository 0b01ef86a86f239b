package com.cr.hindiringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts MainActivity as the app starts and drives the list as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private ListView list;
	private CustomBaseAdapter adapter;

	@Before
	public void launch() {
		// Robolectric's player decodes nothing: every tone lasts 10 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
