package com.cr.hindiringtones;

/**
 * Converts between playback times in milliseconds, the seek bar's 0..100 percentage and the
 * "m:ss" label shown beside a playing row.
 */
public class Utilities {

	/** Milliseconds at the given percentage of the track. */
	public int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}

	/** How far into the track currentDuration is, 0..100; 0 while the length is unknown. */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	/** A time as minutes and two-digit seconds, such as "1:05". */
	public String milliSecondsToTimer(long milliseconds) {
		long seconds = milliseconds / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
