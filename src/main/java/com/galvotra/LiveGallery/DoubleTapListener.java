package com.galvotra.LiveGallery;

import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final GalleryEngine engine;

    DoubleTapListener(GalleryEngine engine) {
        this.engine = engine;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        // Reset the renderer's state, then restart the advance timer from now
        engine.renderer.stopMotion();
        engine.renderer.resetZoom();
        engine.renderer.resetPan();
        engine.renderer.nextImage();
        engine.renderer.startTransition();
        // elapsedRealtime is monotonic and counts through deep sleep, so wall-clock changes cannot
        // shift the advance timer.
        engine.lastChangeTime = SystemClock.elapsedRealtime();
        engine.scheduleNextAdvance();
        // Returning true consumes the double tap.
        return true;
    }
}
