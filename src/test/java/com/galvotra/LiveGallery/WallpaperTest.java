package com.galvotra.LiveGallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	SharedPreferences prefs;
	GalleryEngine engine;
	BitmapSurfaceHolder holder;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LiveGalleryWallpaperSettings", Context.MODE_PRIVATE);
	}

	static File picture(File dir, String name, int width, int height, int rgb) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		File file = new File(dir, name);
		ImageIO.write(image, name.endsWith(".png") ? "png" : "jpg", file);
		return file;
	}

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
		return holder.frame.getPixel(0, 0) & 0xFFFFFF;
	}

	static void idle(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void slideshowShowsEachPictureInTurnEverySpeedSeconds() throws IOException {
		File dir = tmp.getRoot();
		picture(dir, "a.png", 100, 200, RED);
		picture(dir, "b.jpg", 100, 200, GREEN);
		picture(dir, "c.png", 100, 200, BLUE);
		picture(dir, "notes.txt", 10, 10, RED);
		prefs.edit().putString("speed", "60").putString("file_order", "2").commit();
		start(dir, 480, 800);
		assertEquals(RED, shown());
		idle(59);
		assertEquals(RED, shown());
		idle(1);
		assertEquals(GREEN, shown());

		// Hidden: no timer, nothing drawn; shown again: the picture is decoded and drawn, and the
		// overdue advance runs.
		engine.onVisibilityChanged(false);
		int posts = holder.posts;
		idle(600);
		assertEquals(posts, holder.posts);
		engine.onVisibilityChanged(true);
		assertEquals(posts + 1, holder.posts);
		assertEquals(GREEN, shown());
		idle(0);
		assertEquals(BLUE, shown());

		// Speed 0 never changes
		prefs.edit().putString("speed", "0").commit();
		idle(86400);
		assertEquals(BLUE, shown());
	}
}
