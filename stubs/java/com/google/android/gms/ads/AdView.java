// Stand-in for the ad service's banner view (com.google.android.gms.ads.AdView), which is not
// rebuilt here: a plain view that shows it is an ad place.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A banner place: a dark bar with the word "Ad". */
public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setMinHeight(48);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
