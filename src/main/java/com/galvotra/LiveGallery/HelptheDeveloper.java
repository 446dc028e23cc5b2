/*
 * Screen that stamps the time it was opened, lets the user pick a notification interval and shows
 * five banner ads. It shares the LiveGalleryWallpaperSettings file with the settings screen; the
 * spinner starts at the stored "update" value, and UpdateIntervalListener writes each new choice
 * back there.
 */
package com.galvotra.LiveGallery;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class HelptheDeveloper extends Activity {
	SharedPreferences prefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_the_developer);
		prefs = getSharedPreferences("LiveGalleryWallpaperSettings", MODE_PRIVATE);

		// Committed at once, so the timestamp is on disk before the rest of setup runs.
		prefs.edit().putLong("lastNotification", System.currentTimeMillis()).commit();
		
		Spinner s = (Spinner) findViewById(R.id.sNotifyInterval);
		// Assumes the stored "update" value is a valid spinner position; 0 is used when none is
		// stored.
		s.setSelection(prefs.getInt("update", 0));
		s.setOnItemSelectedListener(new UpdateIntervalListener(this));
		AdView ad;
		ad = (AdView) findViewById(R.id.ad1); ad.setVisibility(View.VISIBLE); ad.loadAd(new AdRequest());
		ad = (AdView) findViewById(R.id.ad2); ad.setVisibility(View.VISIBLE); ad.loadAd(new AdRequest());
		ad = (AdView) findViewById(R.id.ad3); ad.setVisibility(View.VISIBLE); ad.loadAd(new AdRequest());
		ad = (AdView) findViewById(R.id.ad4); ad.setVisibility(View.VISIBLE); ad.loadAd(new AdRequest());
		ad = (AdView) findViewById(R.id.ad5); ad.setVisibility(View.VISIBLE); ad.loadAd(new AdRequest());
		
		((NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
	}
}
