package com.galvotra.LiveGallery;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import mediastore.ImagesProvider;

/**
 * Starts the wallpaper as a phone's wallpaper picker does, Robolectric being the phone:
 * mvn test -Dtest=RunWallpaper -Dpictures=DIR
 * It saves the settings screen and each frame the engine posts as PNG files under target/run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunWallpaper {
	static final File OUT = new File("target/run");

	@Test
	public void run() throws Exception {
		// Without -Dpictures, the working directory is used.
		File pictures = new File(System.getProperty("pictures", ".")).getAbsoluteFile();
		OUT.mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The settings screen lists its folders from the "media" authority, so the provider is
		// registered before the screen opens.
		ShadowContentResolver.registerProviderInternal("media", new ImagesProvider(pictures));

		// The picker's settings button opens the settings, where the folder is chosen.
		LiveGalleryPreferences settings = Robolectric.setupActivity(LiveGalleryPreferences.class);
		View screen = settings.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		save(shot, "settings.png");
		((ListPreference) settings.findPreference("directory")).setValue(pictures.getPath());

		// The picker binds the service, takes its engine and gives it a surface.
		LiveGallery service = Robolectric.setupService(LiveGallery.class);
		final GalleryEngine engine = (GalleryEngine) service.onCreateEngine();
		// currentIndex is private to the renderer, so it is read by reflection to name the file
		// each frame shows.
		final Field index = WallpaperRenderer.class.getDeclaredField("currentIndex");
		index.setAccessible(true);
		BitmapSurfaceHolder holder = new BitmapSurfaceHolder(480, 800) {
			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				super.unlockCanvasAndPost(canvas);
				try {
					String name = String.format("frame-%02d.png", posts);
					save(frame, name);
					// drawn is null when a frame drew no bitmap, which is a message frame. Since
					// posts was already counted by super, the first file is frame-01.png.
					System.out.println(name + ": " + (drawn == null ? "message: " + text
							: engine.renderer.files.get(index.getInt(engine.renderer))));
				} catch (IOException | IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		};
		engine.onCreate(holder);
		// The surface is created and sized before visibility turns on, as a picker would do.
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, holder.frame.getWidth(), holder.frame.getHeight());
		engine.onVisibilityChanged(true);

		String speed = settings.getPreferenceManager().getSharedPreferences().getString("speed", settings.getString(R.string.delay_default));
		for (int i = 0; i < 4; i++) {
			// speed is stored as a string of seconds, and Integer.decode also takes 0x forms. Each
			// idle moves the looper clock by one interval and runs whatever falls due, so a speed
			// of 0 idles for nothing.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Integer.decode(speed)));
		}
	}

	static void save(Bitmap bitmap, String name) throws IOException {
		try (FileOutputStream out = new FileOutputStream(new File(OUT, name))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
