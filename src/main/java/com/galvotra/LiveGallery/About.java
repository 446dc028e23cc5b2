/*
 * Shows the About screen: fills the version label from the version string resource and wires four
 * buttons to listeners that each open a link and then close this activity.
 */
package com.galvotra.LiveGallery;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class About extends Activity {
	private View.OnClickListener facebookListener = new FacebookClickListener(this);
	private View.OnClickListener twitterListener = new TwitterClickListener(this);
	private View.OnClickListener recommendListener = new RecommendClickListener(this);
	/**
	 * A second RecommendClickListener, so the comment button opens the same market link as the
	 * recommend button.
	 */
	private View.OnClickListener commentListener = new RecommendClickListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.version)).setText("v" + getResources().getString(R.string.version));
		findViewById(R.id.iconFacebook).setOnClickListener(facebookListener);
		findViewById(R.id.iconTwitter).setOnClickListener(twitterListener);
		findViewById(R.id.recommend).setOnClickListener(recommendListener);
		findViewById(R.id.comment).setOnClickListener(commentListener);
	}
}
