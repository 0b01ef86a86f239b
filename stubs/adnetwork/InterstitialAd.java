/*
 * Stand-in for the ad network's interstitial ad, which is not rebuilt here. It has only what
 * MainActivity calls, shows nothing, and logs each interstitial it is asked to show.
 */
package adnetwork;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

	public static final String TAG = "InterstitialAd";

	private final Context context;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void show() {
		Log.i(TAG, "interstitial shown for " + context.getPackageName());
	}
}
