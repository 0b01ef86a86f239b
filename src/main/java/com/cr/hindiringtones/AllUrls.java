package com.cr.hindiringtones;

import android.app.Application;

/**
 * Holds store link prefixes; callers append a publisher name or a package id to form the full
 * link.
 */
public class AllUrls extends  Application {

	// Google Play publisher search URL
	public static final String MORE_RINGTONE_URL = "https://play.google.com/store/search?q=pub:";
	
	// Play Store details URL for rating
	public static final String RATE_US_URL = "market://details?id=";
	
}
