/*
 * Drives the settings activity under Robolectric. Each test clicks a row by position, builds the
 * screen that row started from the captured intent, works its widgets and hands the result back.
 * The values then land in the shared preferences file the wallpaper reads, which the tests seed
 * and check directly. The media provider is registered over an empty temporary folder, so the
 * folder setting has nothing to offer.
 */
package com.galvotra.LiveGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import mediastore.ImagesProvider;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	SharedPreferences prefs;
	LiveGalleryPreferences settings;

	@Before
	public void setUp() {
		// This is the same preferences file the screens write, read directly to seed values before
		// a screen opens and to check them after.
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LiveGalleryWallpaperSettings", Context.MODE_PRIVATE);
		// Registered before the activity starts, because the settings screen lists folders when it
		// opens.
		ShadowContentResolver.registerProviderInternal("media", new ImagesProvider(tmp.getRoot()));
		settings = Robolectric.setupActivity(LiveGalleryPreferences.class);
	}

	/** Clicks the settings row of this key and returns the intent it started */
	Intent click(String key) {
		// The preference's order is used as its row position, so this relies on each row sitting
		// at its order index.
		settings.getListView().performItemClick(null, settings.findPreference(key).getOrder(), 0);
		return shadowOf(settings).getNextStartedActivity();
	}

	/** Hands the settings screen the result of the screen it started */
	void finish(Intent started, Activity screen) {
		// A result is only read once the screen has finished itself, as OK and Back both do.
		assertTrue(screen.isFinishing());
		ShadowActivity shadow = shadowOf(screen);
		// Robolectric does not route results back by itself, so receiveResult delivers the
		// finished screen's code and data to the settings activity's onActivityResult.
		shadowOf(settings).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
	}

	@Test
	public void settingsOpenTheirScreensAndDisableFoldersWhenNoneHoldPictures() {
		// With an empty temporary folder, no folder holds pictures, so the row is disabled and its
		// summary says so.
		assertFalse(settings.findPreference("directory").isEnabled());
		assertEquals(settings.getString(R.string.directory_empty), settings.findPreference("directory").getSummary());
		assertEquals(About.class.getName(), click("about").getComponent().getClassName());
		assertEquals(HelptheDeveloper.class.getName(), click("HTD").getComponent().getClassName());
		Intent gold = click("goGold");
		assertEquals(Intent.ACTION_VIEW, gold.getAction());
		assertEquals(settings.getString(R.string.livegallerygold_market_link), gold.getDataString());
	}

	@Test
	public void speedScreenMapsTheBarToSecondsAndOkStoresThem() {
		// 46800 s is stored before the screen opens, which must read it to place the bar.
		prefs.edit().putString("speed", "46800").commit();
		Intent started = click("speed");
		SpeedPreference speed = Robolectric.buildActivity(SpeedPreference.class, started).setup().get();
		SeekBar bar = (SeekBar) speed.findViewById(R.id.seek);
		TextView text = (TextView) speed.findViewById(R.id.progress);
		// Both halves of the bar: 24 is 1800 s, 75 is 46800 s.
		assertEquals(75, bar.getProgress());
		// The label uses the largest whole unit: 46800 / 3600 shows as 13 h, and 1800 / 60 as 30
		// min.
		assertEquals("Next picture every 13 h", text.getText().toString());
		bar.setProgress(24);
		assertEquals("Next picture every 30 min", text.getText().toString());
		speed.findViewById(R.id.ok).performClick();
		finish(started, speed);
		// OK stores the seconds as a decimal string, the form the wallpaper reads for speed.
		assertEquals("1800", prefs.getString("speed", null));

		// Back leaves the value.
		started = click("speed");
		speed = Robolectric.buildActivity(SpeedPreference.class, started).setup().get();
		assertEquals(24, ((SeekBar) speed.findViewById(R.id.seek)).getProgress());
		((SeekBar) speed.findViewById(R.id.seek)).setProgress(90);
		// Back finishes the screen without storing, so the 90 set on the bar is dropped.
		speed.onBackPressed();
		finish(started, speed);
		assertEquals("1800", prefs.getString("speed", null));
	}

	@Test
	public void maskScreenPreviewsTheLevelAndOkStoresItWithTheSwitch() {
		Intent started = click("mask");
		MaskPreference mask = Robolectric.buildActivity(MaskPreference.class, started).setup().get();
		SeekBar bar = (SeekBar) mask.findViewById(R.id.seek);
		CheckBox enable = (CheckBox) mask.findViewById(R.id.cbEnableMask);
		// With nothing stored, the bar starts at 0x22 and the switch is on.
		assertEquals(0x22, bar.getProgress());
		assertTrue(enable.isChecked());
		// 300 is above 0x100 (256), so the preview brightens: the multiply stays white and 300 −
		// 256 = 44 = 0x2C is added to each channel.
		bar.setProgress(300);
		LightingColorFilter preview = (LightingColorFilter) ((ImageView) mask.findViewById(R.id.testImage)).getColorFilter();
		assertEquals(0xFFFFFFFF, preview.getColorMultiply());
		assertEquals(0xFF2C2C2C, preview.getColorAdd());
		assertEquals("", ((TextView) mask.findViewById(R.id.textMsg)).getText().toString());
		// No hint shows at 300, while 511 brings up the progressive hint.
		bar.setProgress(511);
		assertEquals(mask.getString(R.string.mask_bar_progressive), ((TextView) mask.findViewById(R.id.textMsg)).getText().toString());
		enable.setChecked(false);
		mask.findViewById(R.id.ok).performClick();
		finish(started, mask);
		// The level is stored as a decimal string and the switch as a separate boolean, both only
		// on OK.
		assertEquals("511", prefs.getString("mask", null));
		assertFalse(prefs.getBoolean("maskEnable", true));
	}

	@Test
	public void aboutShowsTheVersionAndEachLinkOpensAndCloses() {
		About about = Robolectric.buildActivity(About.class, click("about")).setup().get();
		assertEquals("v" + about.getString(R.string.version), ((TextView) about.findViewById(R.id.version)).getText().toString());
		// Views and links pair by index, and both market buttons open the same link.
		int[] views = {R.id.iconFacebook, R.id.iconTwitter, R.id.recommend, R.id.comment};
		int[] links = {R.string.facebook_link, R.string.twitter_link, R.string.livegallery_market_link, R.string.livegallery_market_link};
		for (int i = 0; i < views.length; i++) {
			// A fresh screen is set up each round, because every link click finishes the activity.
			about = Robolectric.setupActivity(About.class);
			about.findViewById(views[i]).performClick();
			Intent link = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(about.getString(links[i]), link.getDataString());
			assertTrue(about.isFinishing());
		}
	}
}
