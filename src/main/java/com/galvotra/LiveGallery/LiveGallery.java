/*
 * Wallpaper service that answers each engine request with a new GalleryEngine holding this
 * service.
 */
package com.galvotra.LiveGallery;

import android.os.Handler;
import android.service.wallpaper.WallpaperService;

public class LiveGallery extends WallpaperService {

	final Handler handler = new Handler();

	@Override
	public Engine onCreateEngine() {
		return new GalleryEngine(this);
	}
}
