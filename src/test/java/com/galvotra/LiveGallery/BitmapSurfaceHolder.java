/*
 * Gives the engine a canvas over one ARGB_8888 bitmap and records what each frame drew: the
 * bitmap, its paint's colour filter, the last concatenated matrix and the text lines, so tests can
 * check what was shown. lockCanvas starts each frame's records, while unlockCanvasAndPost only
 * counts posts. Subclasses extend unlockCanvasAndPost to act on a finished frame.
 */
package com.galvotra.LiveGallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * The host's surface: a bitmap that each locked canvas draws on, remembering what the last frame
 * drew (bitmap, its paint's colour filter, matrix, text), since legacy graphics leave some of it
 * out.
 */
class BitmapSurfaceHolder implements SurfaceHolder {
	final Bitmap frame;
	int posts;
	Bitmap drawn;
	ColorFilter filter;
	final Matrix matrix = new Matrix();
	String text;

	BitmapSurfaceHolder(int width, int height) {
		frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	@Override
	public Canvas lockCanvas() {
		// Only drawn and text are cleared per lock, so a message frame leaves drawn null. The
		// filter and matrix keep whatever was last set.
		drawn = null;
		text = null;
		return new Canvas(frame) {
			@Override
			public void concat(Matrix m) {
				// Only the last concat is kept, so a frame that concatenates twice records just
				// the second matrix.
				matrix.set(m);
				super.concat(m);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				drawn = bitmap;
				filter = paint.getColorFilter();
				// Legacy graphics copy only ARGB_8888 pixels; the renderer decodes RGB_565.
				int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
				bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
				super.drawBitmap(Bitmap.createBitmap(pixels, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888), left, top, paint);
			}

			@Override
			public void drawText(String line, float x, float y, Paint paint) {
				// A frame's lines are joined by newlines into one string that tests compare whole.
				text = text == null ? line : text + "\n" + line;
				super.drawText(line, x, y, paint);
			}
		};
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		// Counting is enough here, since the canvas drew straight into frame.
		posts++;
	}

	@Override
	public Rect getSurfaceFrame() {
		return new Rect(0, 0, frame.getWidth(), frame.getHeight());
	}

	@Override
	public void addCallback(Callback callback) {
	}

	@Override
	public void removeCallback(Callback callback) {
	}

	@Override
	public boolean isCreating() {
		return false;
	}

	@Override
	public void setType(int type) {
	}

	@Override
	public void setFixedSize(int width, int height) {
	}

	@Override
	public void setSizeFromLayout() {
	}

	@Override
	public void setFormat(int format) {
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public Surface getSurface() {
		return null;
	}
}
