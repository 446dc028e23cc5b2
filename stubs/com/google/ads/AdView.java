/*
 * Stand-in for the ad SDK's banner view, which no registry here serves. It is a plain grey slot that
 * takes ad requests and shows no ads; ad services are not rebuilt.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFF9E9E9E);
	}

	public void loadAd(AdRequest request) {
	}
}
