package com.galvotra.LiveGallery;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final GalleryEngine engine;

    DoubleTapListener(GalleryEngine engine) {
        this.engine = engine;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        // Shows the next picture now through the slideshow's own step, which also restarts the
        // advance timer from now.
        new SlideshowTask(engine).run();
        // Returning true consumes the double tap.
        return true;
    }
}
