/*
 * Hosts the engine under Robolectric on a BitmapSurfaceHolder and checks what it draws. Pictures
 * are written to temporary folders, settings go straight into the wallpaper's shared preferences,
 * and the main looper is idled to fire the slideshow timer. shown() samples one pixel, so the
 * tests use one-colour pictures and tell which picture is up from the colour alone. start must run
 * after the preferences a test needs, since it makes a new service and engine. Some tests change
 * preferences later to see the running engine respond.
 */
package com.galvotra.LiveGallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.LightingColorFilter;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import mediastore.ImagesProvider;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	/**
	 * These are 24-bit RGB values to match shown(), which masks off alpha.
	 */
	static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	SharedPreferences prefs;
	GalleryEngine engine;
	BitmapSurfaceHolder holder;

	@Before
	public void setUp() {
		// Storage reads as mounted unless a test changes it, since otherwise the engine shows a
		// storage message instead of pictures.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LiveGalleryWallpaperSettings", Context.MODE_PRIVATE);
	}

	static File picture(File dir, String name, int width, int height, int rgb) throws IOException {
		// Every pixel gets the same colour, so any sampled point identifies the picture.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		File file = new File(dir, name);
		// Any name not ending in .png is written as JPEG, so notes.txt holds JPEG data and only
		// its name tells it apart.
		ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
		return file;
	}

	/**
	 * The folder is stored before the service starts, and the surface is created and sized before
	 * visibility turns on. By the time this returns the first frame is drawn, and callers read it
	 * at once.
	 */
	void start(File dir, int width, int height) {
		prefs.edit().putString("directory", dir.getPath()).commit();
		LiveGallery service = Robolectric.setupService(LiveGallery.class);
		engine = (GalleryEngine) service.onCreateEngine();
		holder = new BitmapSurfaceHolder(width, height);
		engine.onCreate(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		engine.onVisibilityChanged(true);
	}

	int shown() {
		// This reads the top-left pixel with alpha masked off, so it compares against the RGB
		// constants.
		return holder.frame.getPixel(0, 0) & 0xFFFFFF;
	}

	static void idle(long seconds) {
		// idleFor moves the looper clock and runs every task due within that span, including the
		// slideshow's delayed advance.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Red, green and blue pictures by name, one every 60 s */
	void startOnThreePictures() throws IOException {
		picture(tmp.getRoot(), "a.png", 100, 200, RED);
		picture(tmp.getRoot(), "b.jpg", 100, 200, GREEN);
		picture(tmp.getRoot(), "c.png", 100, 200, BLUE);
		// file_order 2 sorts by path, so a, b and c show in that order.
		prefs.edit().putString("speed", "60").putString("file_order", "2").commit();
		start(tmp.getRoot(), 480, 800);
	}

	@Test
	public void slideshowShowsEachPictureInTurnEverySpeedSeconds() throws IOException {
		// This file is not a picture by name, so only three pictures rotate.
		picture(tmp.getRoot(), "notes.txt", 10, 10, RED);
		startOnThreePictures();
		assertEquals(RED, shown());
		// The advance falls at exactly 60 s: 59 s still shows red and one more shows green.
		idle(59);
		assertEquals(RED, shown());
		idle(1);
		assertEquals(GREEN, shown());

		// Hidden: no timer, nothing drawn; shown again: the picture is decoded and drawn, and the
		// overdue advance runs.
		engine.onVisibilityChanged(false);
		int posts = holder.posts;
		// 600 s would be ten intervals, yet nothing is posted while hidden.
		idle(600);
		assertEquals(posts, holder.posts);
		engine.onVisibilityChanged(true);
		assertEquals(posts + 1, holder.posts);
		assertEquals(GREEN, shown());
		// idle(0) runs only what is already due, which here is the overdue advance queued on
		// showing again.
		idle(0);
		assertEquals(BLUE, shown());

		// Speed 0 never changes
		prefs.edit().putString("speed", "0").commit();
		// The timer queued 60 s after blue also falls within this day, and still nothing advances.
		idle(86400);
		assertEquals(BLUE, shown());
	}

	@Test
	public void modesFitCropOrPanThePictureAndExifTurnsItUpright() throws Exception {
		File dir = tmp.newFolder();
		picture(dir, "wide.png", 1600, 400, RED);
		// mode: surface size, then the size drawn
		int[][] cases = {
				{1, 480, 800, 960, 240}, {2, 480, 800, 480, 800}, {4, 480, 800, 960, 240}, {3, 480, 800, 480, 120}};
		// For the 1600x400 picture on 480x800, modes 1 and 4 scale by 0.6 to 960x240, twice the
		// screen width. Mode 3 scales by 0.3 to 480x120, fitting the width, and mode 2 stretches
		// to the screen size.
		for (int[] c : cases) {
			prefs.edit().putString("mode", Integer.toString(c[0])).commit();
			start(dir, c[1], c[2]);
			assertEquals("mode " + c[0], c[3] + "x" + c[4], holder.drawn.getWidth() + "x" + holder.drawn.getHeight());
			assertEquals(RED, shown());
		}
		// Mode 3 centres the fitted picture on the screen.
		float[] corner = {0, 0};
		holder.matrix.mapPoints(corner);
		// The fitted 120 px height centred in 800 px starts at (800 − 120) / 2 = 340.
		assertEquals(340, corner[1], 0.5);

		// A portrait picture on a landscape screen: mode 1 fits the height, mode 4 crops to fill.
		File tall = tmp.newFolder();
		picture(tall, "tall.png", 200, 400, GREEN);
		prefs.edit().putString("mode", "1").commit();
		start(tall, 800, 480);
		// On a 480 px high screen, 200x400 scales by 1.2 to 240x480.
		assertEquals(240, holder.drawn.getWidth());
		prefs.edit().putString("mode", "4").commit();
		start(tall, 800, 480);
		assertEquals(800, holder.drawn.getWidth());
		assertEquals(480, holder.drawn.getHeight());

		// EXIF orientation 6 turns a 200x100 picture upright, so mode 3 fits its 800 px height.
		File turned = tmp.newFolder();
		File jpeg = picture(turned, "turned.jpg", 200, 100, BLUE);
		ExifInterface exif = new ExifInterface(jpeg.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		prefs.edit().putString("mode", "3").commit();
		start(turned, 480, 800);
		// Turned, the picture is 100x200, and fitting the 800 px height scales it by 4 to 400x800.
		assertEquals(400, holder.drawn.getWidth());
		assertEquals(800, holder.drawn.getHeight());
	}

	@Test
	public void fileOrderListsSortsOrShufflesAndDropsVanishedFiles() throws IOException {
		File dir = tmp.getRoot();
		int[] colours = {RED, GREEN, BLUE, 0xFFFF00, 0x00FFFF, 0xFF00FF};
		// Written last to first, so the folder listing need not match name order.
		for (int i = colours.length - 1; i >= 0; i--) {
			picture(dir, (char) ('a' + i) + ".png", 100, 200, colours[i]);
		}
		prefs.edit().putString("speed", "60").commit();

		// Order 1 keeps the folder's listing order.
		start(dir, 480, 800);
		// The expected order comes from listFiles through MediaFileFilter, the order that order 1
		// keeps, whatever it is.
		for (File file : dir.listFiles(new MediaFileFilter())) {
			assertEquals(file.getName(), colours[file.getName().charAt(0) - 'a'], shown());
			idle(60);
		}

		// Order 3 shows every picture once a pass, shuffled anew each pass from the next one on.
		prefs.edit().putString("file_order", "3").commit();
		idle(300);
		Set<List<Integer>> passes = new HashSet<List<Integer>>();
		for (int pass = 0; pass < 3; pass++) {
			List<Integer> shown = new ArrayList<Integer>();
			for (int i = 0; i < colours.length; i++) {
				idle(60);
				shown.add(shown());
			}
			// Six distinct colours in six steps means no picture repeats within a pass.
			assertEquals(colours.length, new HashSet<Integer>(shown).size());
			passes.add(shown);
		}
		// Three identical passes would be a one in 720² chance if each pass were shuffled
		// uniformly.
		assertTrue(passes.size() > 1);

		// Order 2 by path; a picture deleted before its turn is skipped, and the end wraps.
		prefs.edit().putString("file_order", "2").commit();
		idle(60);
		assertEquals(RED, shown());
		// b.png disappears after the list was built, so the engine finds it gone at its turn,
		// moves on to c and drops it, leaving five.
		new File(dir, "b.png").delete();
		idle(60);
		assertEquals(BLUE, shown());
		assertEquals(5, engine.renderer.files.size());
		// Four more steps show d, e and f, then wrap back to a.
		idle(240);
		assertEquals(RED, shown());
	}

	@Test
	public void scrollingPansWidePicturesInModeOne() throws IOException {
		picture(tmp.getRoot(), "wide.png", 1600, 400, RED);
		for (String mode : new String[] {"1", "3"}) {
			prefs.edit().putString("mode", mode).commit();
			start(tmp.getRoot(), 480, 800);
			// xOffset 1 with a step of 0.25 puts the home screen at its right end.
			engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
			float[] right = {480, 0};
			holder.matrix.mapPoints(right);
			// At the right end, mode 1 shifts the 960 px picture by the 480 px that overflow the
			// screen, so its x 480 lands at 0. Mode 3 does not pan.
			assertEquals("mode " + mode, mode.equals("1") ? 0 : 480, right[0], 0.5);
		}
	}

	@Test
	public void messagesTellWhyNothingIsShownAndTheScannerReloads() throws IOException {
		Context app = RuntimeEnvironment.getApplication();
		prefs.edit().putString("speed", "60").commit();
		start(tmp.getRoot(), 480, 800);
		// An empty folder draws the not-found message instead of a picture.
		assertEquals(app.getString(R.string.file_not_found), holder.text);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		idle(60);
		// Storage state is checked again at the next timer step.
		assertEquals(app.getString(R.string.SDCard_not_found), holder.text);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		idle(60);
		// Once storage is mounted again, the engine waits for the media scanner rather than
		// listing at once.
		assertEquals(app.getString(R.string.wait_for_media), holder.text);

		// The scanner's broadcast reloads while media was unavailable, and only then.
		picture(tmp.getRoot(), "a.png", 100, 200, GREEN);
		Intent scanned = new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(tmp.getRoot()));
		app.sendBroadcast(scanned);
		// idle(0) lets the main looper deliver the broadcast.
		idle(0);
		assertEquals(GREEN, shown());
		int posts = holder.posts;
		app.sendBroadcast(scanned);
		idle(0);
		// A second scan while pictures are already showing posts nothing.
		assertEquals(posts, holder.posts);

		// Unlocking redraws.
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle(0);
		assertEquals(posts + 1, holder.posts);
	}

	void touch(int action, float x, float y, long time) {
		engine.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	void swipe(float fromY, float toY) {
		// Robolectric's uptime is the looper clock that idle moves, so gesture times line up with
		// the engine's timers.
		long time = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, 240, fromY, time);
		touch(MotionEvent.ACTION_UP, 240, toY, time + 100);
		// One second of idling runs whatever the gesture queued on the main looper.
		idle(1);
	}

	String filter() {
		// The multiply and add values are shown in hex as ARGB. For example, ff222222+0 is level
		// 0x22 with nothing added.
		LightingColorFilter filter = (LightingColorFilter) holder.filter;
		return Integer.toHexString(filter.getColorMultiply()) + "+" + Integer.toHexString(filter.getColorAdd());
	}

	@Test
	public void swipesChangeTheMaskAndDoubleTapShowsTheNextPicture() throws IOException {
		startOnThreePictures();
		// The default level 0x22 scales each channel by 0x22/0xFF and adds nothing.
		assertEquals("ff222222+0", filter());
		swipe(600, 200);
		assertEquals("ffffffff+0", filter());
		swipe(200, 600);
		assertEquals("ff222222+0", filter());
		// A drag under 5% of the height, or with the mask switch off, leaves the mask.
		swipe(600, 580);
		assertEquals("ff222222+0", filter());
		prefs.edit().putBoolean("maskEnable", false).commit();
		swipe(600, 200);
		assertEquals("ff222222+0", filter());

		// With 31 s of the interval gone (four 1 s swipes plus 27 s), green lasting a full 59 s
		// after the double tap shows that the tap restarts the timer.
		idle(27);
		long time = SystemClock.uptimeMillis();
		// Two 30 ms taps 100 ms apart make the double tap.
		touch(MotionEvent.ACTION_DOWN, 240, 400, time);
		touch(MotionEvent.ACTION_UP, 240, 400, time + 30);
		touch(MotionEvent.ACTION_DOWN, 240, 400, time + 100);
		touch(MotionEvent.ACTION_UP, 240, 400, time + 130);
		assertEquals(GREEN, shown());
		idle(59);
		assertEquals(GREEN, shown());
		idle(1);
		assertEquals(BLUE, shown());

		// With touch off, nothing answers.
		prefs.edit().putBoolean("maskEnable", true).putBoolean("touch", false).commit();
		// With touch off, swipes do nothing even though the mask switch is back on.
		swipe(600, 200);
		assertEquals("ff222222+0", filter());
	}

	@Test
	public void maskLevelsDarkenBelow0x100AndBrightenAboveWithSwipesClamped() throws IOException {
		picture(tmp.getRoot(), "a.png", 100, 200, RED);
		start(tmp.getRoot(), 480, 800);
		// Levels may be stored in hex, and the running engine applies a change without restarting.
		prefs.edit().putString("mask", "0x80").commit();
		assertEquals("ff808080+0", filter());
		prefs.edit().putString("mask", "0x140").commit();
		// 0x140 is 0x100 + 0x40, so the multiply stays white and 0x40 is added to each channel.
		assertEquals("ffffffff+ff404040", filter());

		// At 0 the swipes set the level: it stops at 0, so two full swipes up pass 0x100.
		prefs.edit().putString("mask", "0").commit();
		// A full-height swipe down from 0 would go below 0, and the level stays at 0.
		swipe(0, 800);
		assertEquals("ff000000+0", filter());
		swipe(800, 0);
		assertEquals("ffffffff+0", filter());
		swipe(800, 0);
		assertEquals("ffffffff+ffffffff", filter());
	}

	@Test
	public void touchUpInvitesToHelpTheDeveloperOncePerInterval() throws IOException {
		picture(tmp.getRoot(), "a.png", 100, 200, RED);
		start(tmp.getRoot(), 480, 800);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// One day in milliseconds, used to backdate the last notification.
		long day = 86400000L;
		// update interval, days since the last notification, notified
		int[][] cases = {{0, 2, 1}, {1, 2, 0}, {1, 8, 1}, {2, 8, 0}, {2, 29, 1}};
		for (int[] c : cases) {
			// Cleared each round so that size() counts only this swipe's notification.
			nm.cancelAll();
			prefs.edit().putInt("update", c[0]).putLong("lastNotification", System.currentTimeMillis() - c[1] * day).commit();
			// A touch with no movement is enough to reach the check on touch up.
			swipe(400, 400);
			assertEquals(c[0] + "/" + c[1], c[2], shadowOf(nm).size());
		}
		// The posted notification starts a new interval: the next swipe leaves it as it is.
		Notification posted = shadowOf(nm).getNotification(1);
		swipe(400, 400);
		assertSame(posted, shadowOf(nm).getNotification(1));

		Intent invitation = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(HelptheDeveloper.class.getName(), invitation.getComponent().getClassName());
		long opened = System.currentTimeMillis();
		HelptheDeveloper screen = Robolectric.buildActivity(HelptheDeveloper.class, invitation).setup().get();
		// Opening the invitation clears it and restarts the interval from now.
		assertEquals(0, shadowOf(nm).size());
		assertTrue(prefs.getLong("lastNotification", 0) >= opened);
		Spinner interval = (Spinner) screen.findViewById(R.id.sNotifyInterval);
		// Position 2 matches the interval last stored by the table, which is 2.
		assertEquals(2, interval.getSelectedItemPosition());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ad5).getVisibility());
		interval.setSelection(1);
		// idle(0) runs the spinner's selection callback, which stores the new interval.
		idle(0);
		assertEquals(1, prefs.getInt("update", 0));
	}

	AlertDialog openFolders(LiveGalleryPreferences settings) {
		settings.getListView().performItemClick(null, settings.findPreference("directory").getOrder(), 0);
		// One second lets the dialog show before it is fetched as the latest.
		idle(1);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle(0);
	}

	@Test
	public void checkedFoldersAreStoredJoinedAndShownByTheEngine() throws IOException {
		File one = tmp.newFolder("one"), two = tmp.newFolder("two");
		picture(one, "a.png", 100, 200, RED);
		picture(two, "b.png", 100, 200, GREEN);
		// Registered over the parent folder so both folders are offered, each holding one picture.
		ShadowContentResolver.registerProviderInternal("media", new ImagesProvider(tmp.getRoot()));
		prefs.edit().putString("speed", "60").putString("file_order", "2").commit();
		start(one, 480, 800);
		// The settings screen covers the wallpaper while it is open.
		engine.onVisibilityChanged(false);
		LiveGalleryPreferences settings = Robolectric.setupActivity(LiveGalleryPreferences.class);
		// The two folders are listed by path.
		assertEquals(Arrays.asList(one.getPath(), two.getPath()),
				Arrays.asList(((ListPreference) settings.findPreference("directory")).getEntryValues()));
		AlertDialog dialog = openFolders(settings);
		ListView items = dialog.getListView();
		// The single stored path ticks its own entry.
		assertTrue(items.isItemChecked(0));
		assertFalse(items.isItemChecked(1));
		// Clicking an item toggles its box, so OK stores both paths joined.
		items.performItemClick(null, 1, 1);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(one.getPath() + ListPreferenceMultiSelect.SEPARATOR + two.getPath(), prefs.getString("directory", null));
		engine.onVisibilityChanged(true);
		assertEquals(RED, shown());
		idle(60);
		assertEquals(GREEN, shown());
		engine.onVisibilityChanged(false);

		// Reopened, both are checked; cancel keeps the value, none checked is stored as it is.
		dialog = openFolders(settings);
		items = dialog.getListView();
		assertTrue(items.isItemChecked(0) && items.isItemChecked(1));
		items.performItemClick(null, 0, 0);
		// Cancel discards the unticking of the first folder.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(prefs.getString("directory", null).endsWith(two.getPath()));
		dialog = openFolders(settings);
		// Unticking both and pressing OK stores the empty string, which the engine then treats as
		// holding no pictures.
		dialog.getListView().performItemClick(null, 0, 0);
		dialog.getListView().performItemClick(null, 1, 1);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("", prefs.getString("directory", null));
		engine.onVisibilityChanged(true);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.file_not_found), holder.text);
	}
}
