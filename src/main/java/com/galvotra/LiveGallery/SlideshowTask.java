package com.galvotra.LiveGallery;

import android.os.SystemClock;

/**
 * Posted to the handler on each tick interval to advance to the next
 * wallpaper, redraw it and re-schedule itself.
 */
final class SlideshowTask implements Runnable {
    final GalleryEngine engine;

    SlideshowTask(GalleryEngine engine) {
        this.engine = engine;
    }

    @Override
    public final void run() {
        // The index advances before decoding. updateTime is set before rescheduling, so the next
        // wait is a full interval.
        engine.renderer.advanceIndex();
        engine.renderer.loadCurrentImage();
        engine.renderer.updateSurfaceSize();
        engine.renderer.drawFrame();
        engine.updateTime = SystemClock.elapsedRealtime();
        engine.scheduleNextAdvance();
    }
}
