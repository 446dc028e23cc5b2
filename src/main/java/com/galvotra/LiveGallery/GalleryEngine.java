/*
 * Drives a slideshow live wallpaper. The engine turns system callbacks and preference edits into
 * calls on one WallpaperRenderer, which loads, tints and draws the current image. A SlideshowTask
 * posted on the service's handler advances the image, records updateTime and calls
 * scheduleNextAdvance again, so the slideshow runs as a chain of delayed posts. Loss of
 * visibility, surface destruction and onDestroy cancel that chain. MediaEventReceiver reloads the
 * files once the media scanner finishes. Touch-up events adjust the mask on vertical drags, may
 * post a periodic notification, and also go to a gesture detector.
 */
package com.galvotra.LiveGallery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The core wallpaper engine. Responds to Android lifecycle events (visibility,
 * surface changes, offsets) and coordinates ticker scheduling and touch handling.
 * Delegates all rendering and bitmap work to the WallpaperRenderer.
 */
public final class GalleryEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

	/** Preferences for configuration settings */
	private SharedPreferences preferences;

	/** Receiver for media availability events */
	private BroadcastReceiver mediaReceiver;

	/** Elapsed realtime of the last wallpaper change */
	long updateTime;

	/** Touch-down coordinates used for dragging the mask */
	private float touchX, touchY;

	/** Horizontal offset that new offsets are compared against */
	private int lastOffsetX;

	/** Vertical offset that new offsets are compared against */
	private int lastOffsetY;

	/** Defines whether touch events are enabled */
	private boolean touchEnabled;

	/** Passes touch events to the gesture listener */
	private GestureDetector gestureDetector;

	/** Application context */
	private final Context context;

	/** Tick speed in seconds between each transition */
	private int speed;

	/** Handles all drawing and bitmap operations */
	final WallpaperRenderer renderer;

	/** Whether the wallpaper is currently visible */
	private boolean visible;

	/**
	 * Last value read from the mask preference; the renderer treats 0 and 0x1FF as no tint.
	 */
	private int maskValue;
	/**
	 * The same instance is posted and removed each time, so removeCallbacks cancels any pending
	 * tick.
	 */
	private final Runnable updateWallpaper;
	final LiveGallery service;

	GalleryEngine(LiveGallery service) {
		// Engine is an inner class of WallpaperService, so its constructor must be bound to the
		// service instance.
		service.super();
		this.service = service;

		// Initializes preferences
		preferences = service.getSharedPreferences("LiveGalleryWallpaperSettings", Context.MODE_PRIVATE);
		// Resource defaults go through Integer.decode, so they may be written in hex or decimal,
		// like the preference values read later.
		speed = Integer.decode(service.getResources().getString(R.string.delay_default));
		touchEnabled = Boolean.parseBoolean(service.getResources().getString(R.string.touch));
		maskValue = Integer.decode(service.getResources().getString(R.string.mask_default));

		// Gets application context
		context = service.getApplicationContext();

		// Initializes the renderer
		renderer = new WallpaperRenderer(context);

		// Creates the broadcast receiver and the slideshow task
		mediaReceiver = new MediaEventReceiver(this);
		updateWallpaper = new SlideshowTask(this);

		// Registers the SharedPreferences listener and applies the current settings
		preferences.registerOnSharedPreferenceChangeListener(this);
		// A null key takes the first-run branch, which sets the file order and touch mode and
		// builds the file list before any surface exists.
		onSharedPreferenceChanged(preferences, null);

		gestureDetector = new GestureDetector(context, new DoubleTapListener(this));
	}

	/** Called when the engine is created */
	@Override
	public final void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);

		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media scanner broadcasts carry a file URI, so without this scheme the filter never
		// matches them.
		filter.addDataScheme("file");
		service.registerReceiver(mediaReceiver, filter);
		// The same receiver is registered a second time for unlock events; the single
		// unregisterReceiver in onDestroy removes both registrations.
		service.registerReceiver(mediaReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
		renderer.refreshFileList();
		if (touchEnabled) {
			this.setTouchEventsEnabled(true);
		} else {
			this.setTouchEventsEnabled(false);
		}
		scheduleNextAdvance();
	}

	/** Callback for Shared Preferences that contain wallpaper settings. */
	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Directory, mask, mode, speed and touch are reread on every call whatever the key; only
		// the branches below depend on it.
		renderer.setDirectory(sharedPreferences.getString("directory", service.getResources().getString(R.string.directory_default)));

		maskValue = Integer.decode(sharedPreferences.getString("mask", service.getResources().getString(R.string.mask_default)));
		renderer.setMask(maskValue);

		renderer.setMode(Integer.decode(sharedPreferences.getString("mode", service.getResources().getString(R.string.mode_default))));
		speed = Integer.decode(sharedPreferences.getString("speed", service.getResources().getString(R.string.delay_default)));

		// When the touch preference is missing, the value loaded from resources is kept.
		touchEnabled = sharedPreferences.getBoolean("touch", touchEnabled);

		if (key != null) {
			if (key.contentEquals("directory")) {
				renderer.refreshFileList();
				renderer.loadCurrentImage();
			} else if (key.contentEquals("file_order")) {
				renderer.setFileOrder(Integer.decode(sharedPreferences.getString("file_order", service.getResources().getString(R.string.file_order_default))));
				renderer.refreshFileList();
				renderer.loadCurrentImage();
			} else if (key.contentEquals("mask")) {
				// Only the tint changed, so the filter is rebuilt and the existing bitmap is
				// redrawn without decoding.
				renderer.updateColorFilter();
				renderer.drawFrame();
			} else if (key.contentEquals("mode")) {
				renderer.loadCurrentImage();
			} else if (key.contentEquals("speed")) {
				// Reschedules with the new speed, keeping the time already elapsed since the last
				// change.
				scheduleNextAdvance();
			} else if (key.contentEquals("touch")) {
				// While the wallpaper is hidden, onVisibilityChanged applies the setting later.
				if (visible) {
					if (touchEnabled) {
						this.setTouchEventsEnabled(true);
					} else {
						this.setTouchEventsEnabled(false);
					}
				}
			}
		} else {
			// No key means first onSharedPreferencesChanged run
			renderer.setFileOrder(Integer.decode(sharedPreferences.getString("file_order", service.getResources().getString(R.string.file_order_default))));
			if (touchEnabled) {
				this.setTouchEventsEnabled(true);
			} else {
				this.setTouchEventsEnabled(false);
			}
			renderer.refreshFileList();
		}
	}

	@Override
	public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		// The holder must be set first; without it loadCurrentImage returns at once and drawFrame
		// draws nothing.
		renderer.setSurfaceHolder(holder);
		renderer.updateSourceRect(width, height);
		renderer.activate();
		renderer.loadCurrentImage();
		renderer.drawFrame();
	}

	@Override
	public final void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
		super.onDesiredSizeChanged(desiredWidth, desiredHeight);

		renderer.loadCurrentImage();
		// The source window is recomputed after the reload because it depends on the new bitmap's
		// size.
		renderer.updateSurfaceSize();
		renderer.drawFrame();
	}

	@Override
	public final void onVisibilityChanged(boolean isVisible) {
		// Repeated calls with the same visibility are ignored, so the tick chain is not restarted
		// and the bitmap is not freed twice.
		if (visible != isVisible) {
			visible = isVisible;

			if (isVisible) {
				renderer.activate();
				// release dropped the bitmap when the wallpaper was hidden, so it is decoded again
				// before drawing.
				renderer.loadCurrentImage();
				renderer.drawFrame();

				if (touchEnabled) {
					this.setTouchEventsEnabled(true);
				} else {
					this.setTouchEventsEnabled(false);
				}

				scheduleNextAdvance();
			} else {
				// When hidden, ticking stops and the bitmap memory is freed.
				service.handler.removeCallbacks(updateWallpaper);
				renderer.release();
			}
		}
	}

	@Override
	public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
									   float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);

		if (xOffset != lastOffsetX || yOffset != lastOffsetY) {
			// Only xOffset is used; the renderer turns it into a horizontal window for modes 1 and
			// 4.
			renderer.setScrollOffset(xOffset);
			renderer.drawFrame();
		}
	}

	@Override
	public final void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		if (touchEnabled) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				touchX = event.getX();
				touchY = event.getY();
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Counts as a vertical drag only when vertical travel exceeds horizontal travel;
				// the signed distance is negative for an upward drag.
				if (Math.abs(event.getX() - touchX) < Math.abs(event.getY() - touchY)) {
					if (preferences.getBoolean("maskEnable", service.getApplicationContext().getResources().getBoolean(R.bool.maskEnable_default))) {
						renderer.updateMaskOffset(event.getY() - touchY);
						renderer.drawFrame();
					}
				}

				// Notification
				long updateCycle = 0;
				// Picks the minimum gap between notifications in milliseconds: one day, seven days
				// or twenty-eight days.
				switch (preferences.getInt("update", 0)) {
					case 0:
						updateCycle = 86400000;
						break;
					case 1:
						updateCycle = 604800000;
						break;
					case 2:
						updateCycle = 2419200000L;
						break;
				}

				// lastNotification defaults to 0, so the first qualifying touch-up notifies at
				// once.
				if ((System.currentTimeMillis() - preferences.getLong("lastNotification", 0)) > updateCycle) {
					NotificationManager nm = (NotificationManager) service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
					long when = System.currentTimeMillis();
					String titleText = service.getApplicationContext().getString(R.string.HTDNotifyTitle);
					String messageText = service.getApplicationContext().getString(R.string.HTDNotifyMessage);
					Notification notification = new Notification(R.drawable.icon, titleText, when);

					Intent notificationIntent = new Intent().setClass(service.getApplicationContext(), HelptheDeveloper.class);
					// Request code 1 and notification id 1 are fixed, so a new notification
					// replaces the earlier one.
					PendingIntent contentIntent = PendingIntent.getActivity(service.getApplicationContext(), 1, notificationIntent, 0);
					notification.setLatestEventInfo(service.getApplicationContext(), titleText, messageText, contentIntent);

					nm.notify(1, notification);
					preferences.edit().putLong("lastNotification", when).commit();
				}
			}
			// While touch is enabled, every event also reaches the gesture detector, including the
			// ones handled above.
			gestureDetector.onTouchEvent(event);
		}
	}

	@Override
	public final void onSurfaceDestroyed(SurfaceHolder holder) {
		super.onSurfaceDestroyed(holder);
		// Without a surface nothing can be drawn, so pending ticks are dropped.
		service.handler.removeCallbacks(updateWallpaper);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Undoes the registrations made in the constructor and in onCreate, and stops the tick
		// chain.
		service.unregisterReceiver(mediaReceiver);
		preferences.unregisterOnSharedPreferenceChangeListener(this);
		service.handler.removeCallbacks(updateWallpaper);
	}

	/** Sets the ticker runnable to cycle wallpapers at speed intervals */
	final void scheduleNextAdvance() {
		long actualTime = SystemClock.elapsedRealtime();
		// Example: speed 30 with a change 12 s ago gives 30000 - 12000 = 18000 ms. An overdue
		// change gives a negative value, which is clamped to 0 so the tick runs at once.
		// updateTime starts at 0, so the first tick is usually posted with no delay.
		long remainingTime = (speed * 1000 - (actualTime - updateTime));

		service.handler.removeCallbacks(updateWallpaper);

		// A speed of 0 or less only cancels, which stops the slideshow.
		if (speed > 0) {
			service.handler.postDelayed(updateWallpaper, Math.max(0, remainingTime));
		}
	}
}
