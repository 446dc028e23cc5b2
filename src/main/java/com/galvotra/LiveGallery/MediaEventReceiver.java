package com.galvotra.LiveGallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for media scanner and user-present events so the wallpaper
 * can reload its files once media is available and redraw when the user returns.
 */
final class MediaEventReceiver extends BroadcastReceiver {
	final GalleryEngine engine;

	MediaEventReceiver(GalleryEngine engine) {
		super();
		this.engine = engine;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {

			// Reloads only while media is marked unavailable, so repeated scanner broadcasts do no
			// extra work.
			if (!engine.renderer.isMediaAvailable()) {
				engine.renderer.setMediaAvailable();
				engine.renderer.refreshFileList();
				engine.renderer.clearSurface();
				engine.renderer.loadCurrentImage();
				engine.renderer.updateSurfaceSize();
				engine.renderer.drawFrame();
				engine.scheduleNextAdvance();
			}

		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			// Redraws when the device is unlocked.
			engine.renderer.drawFrame();
		}
	}
}
