// Stand-in for the StartApp ad SDK, which this build does not have: it shows and loads no ad,
// and holds only the members the quiz activities call.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {

	public StartAppAd(Context context) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void showAd() {
	}

	public void loadAd() {
	}
}
