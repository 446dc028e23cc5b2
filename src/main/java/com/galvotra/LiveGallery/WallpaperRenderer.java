/*
 * Builds a file list from the configured folders and decodes the current file into a single bitmap
 * sized for the surface. It draws that bitmap through a tint filter, or shows a status message
 * when there is no bitmap. The mode sets the fit: modes 1 and 4 keep a wide bitmap and show a
 * window chosen by the scroll offset, mode 2 crops to the surface aspect, and mode 3 fits the
 * whole image. The mask value and vertical drags build a LightingColorFilter that darkens below
 * 0x100 and brightens above it. Callers must set the holder before loading and activate before
 * drawing.
 */
package com.galvotra.LiveGallery;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Handles bitmap decoding, transformation and drawing for the wallpaper.
 */
public final class WallpaperRenderer {

	/** Drawing **/

	private final Paint paint = new Paint();
	/**
	 * Null until the first surface change; while null, loading and drawing return early.
	 */
	private SurfaceHolder surfaceHolder;
	private final Matrix matrix = new Matrix();
	private final RectF sourceRectF = new RectF();
	private final RectF targetRectF = new RectF();
	/**
	 * The part of the bitmap shown in modes 1 and 4; the other modes draw the whole bitmap.
	 */
	private Rect sourceRect = new Rect();
	/**
	 * Mask drag level from 0 to 0x1FF; below 0x100 the filter multiplies, from 0x100 up it adds.
	 */
	private int scrollOffset = 0;

	/** Memory management **/

	private final BitmapFactory.Options options = new BitmapFactory.Options();
	/**
	 * The only bitmap; it is recycled before each replacement and on release.
	 */
	private Bitmap bitmap;
	/**
	 * Built by refreshFileList and null when a folder could not be listed; advanceIndex removes
	 * files that have vanished.
	 */
	List<File> files;
	private int currentIndex = 0;

	/** Preferences **/

	private String directory;
	/**
	 * 0 and 0x1FF disable the tint, 1 to 0xFF darken, and 0x101 to 0x1FE brighten.
	 */
	private int mask;
	private int mode;
	/**
	 * 2 sorts and 3 shuffles on each refresh, 4 picks random indexes; other values keep the
	 * listing order.
	 */
	private int fileOrder;
	private SharedPreferences preferences;
	private Context context;
	private WallpaperManager wallpaperManager;

	/** Mask **/

	private int maskColor;
	/**
	 * When true, drags move freely over the whole range instead of switching between no tint and
	 * the configured tint.
	 */
	private boolean tintDisabled = false;
	private LightingColorFilter colorFilter;

	/** State checkers **/

	private boolean active = false;
	/**
	 * Launcher horizontal offset, 0 at the left page and 1 at the right.
	 */
	private float offsetFraction;
	/**
	 * drawFrame shows this text when there is no bitmap, one line per newline.
	 */
	private String message = "";
	/**
	 * Cleared when storage is not mounted, and set again only by setMediaAvailable.
	 */
	private boolean mediaAvailable = true;

	public WallpaperRenderer(Context context) {
		this.context = context;
		wallpaperManager = WallpaperManager.getInstance(this.context);
		preferences = this.context.getSharedPreferences("LiveGalleryWallpaperSettings", Context.MODE_PRIVATE);
		directory = preferences.getString("directory", this.context.getResources().getString(R.string.directory_default));
		mask = Integer.decode(preferences.getString("mask", this.context.getResources().getString(R.string.mask_default)));
		mode = Integer.decode(preferences.getString("mode", this.context.getResources().getString(R.string.mode_default)));

		// Computed before updateColorFilter, which reads it.
		tintDisabled = (mask == 0x0 || mask == 0x1FF);
		updateColorFilter();

		// A 16 KB scratch buffer is reused by every decode; RGB_565 stores two bytes per pixel
		// instead of four, and dithering reduces banding.
		options.inTempStorage = new byte[16 * 1024];
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		paint.setAntiAlias(true);
	}

	public final void release() {
		// Only the first call after activate frees the bitmap; while inactive, drawFrame does
		// nothing.
		if (active) {
			active = false;
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = null;
		}
	}

	public final void activate() {
		if (!active) {
			active = true;
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
	}

	/** Getter and setters **/

	public final void setSurfaceHolder(SurfaceHolder holder) {
		surfaceHolder = holder;
	}

	public final boolean isMediaAvailable() {
		return mediaAvailable;
	}

	public final void setMediaAvailable() {
		mediaAvailable = true;
	}

	public final void setDirectory(String dir) {
		directory = dir;
	}

	public final void setMask(int maskValue) {
		mask = maskValue;
		tintDisabled = (mask == 0x0 || mask == 0x1FF);
	}

	public final void updateColorFilter() {
		// Below 0x100 the value scales every channel: 0x80 gives multiply 0xFF808080 and add 0,
		// about half brightness. From 0x100 up the multiply is white and m - 0x100 is added, so
		// 0x140 adds 0xFF404040.
		int m = tintDisabled ? maskColor : mask;
		colorFilter = new LightingColorFilter(
				(m < 0x100) ? (m << 16) + 0xFF000000 + (m << 8) + m : 0xFFFFFFFF,
				(m < 0x100) ? 0 : ((m - 0x100) << 16) + 0xFF000000 + ((m - 0x100) << 8) + (m - 0x100)
		);
		maskColor = m;
	}

	public final void updateMaskOffset(float offset) {
		int factor;
		int surfaceHeight = surfaceHolder.getSurfaceFrame().height();

		// Drags of 5% of the surface height or less change nothing; on a 1920-pixel surface a drag
		// must be at least 97 pixels.
		if (Math.abs(offset / surfaceHeight) > 0.05) {

			if (tintDisabled) {
				// Dragging moves the mask level between 0 and 0x1FF
				int localScroll = (int) (scrollOffset - 0xFF * offset / surfaceHeight);
				if (localScroll > 0x1FF)
					localScroll = 0x1FF;
				if (localScroll < 0)
					localScroll = 0;
				// Crossing the 0x100 boundary switches between darkening and brightening
				if (((scrollOffset ^ localScroll) & 0x100) > 0)
					maskColor = ((localScroll & 0x100) > 0) ? 0x00000000 : 0xFFFFFFFF;
				factor = (int) (-0xFF * offset / surfaceHeight);
				scrollOffset = localScroll;
			} else {
				// With a configured tint, a drag switches it: up sets a white multiply (no tint),
				// down restores the configured mask.
				maskColor = 0x00000000;
				if (offset < 0) {
					scrollOffset = 0x00;
					factor = 0xFF;
				} else {
					factor = mask & 0xFF;
					scrollOffset = mask;
				}
			}

			// Each channel of maskColor is shifted by factor and clamped to 0..255, then the
			// opaque ARGB colour is rebuilt.
			int red = ((maskColor & 0xff0000) >> 16) + factor;
			if (red > 0xFF) {
				red = 0xFF;
			} else if (red < 0) {
				red = 0;
			}
			int green = ((maskColor & 0xff00) >> 8) + factor;
			if (green > 0xFF) {
				green = 0xFF;
			} else if (green < 0) {
				green = 0;
			}
			int blue = factor + ((maskColor & 0xff) >> 0);
			if (blue > 0xFF) {
				blue = 0xFF;
			} else if (blue < 0) {
				blue = 0;
			}

			int newColor = 0xFF000000 + (red << 16) + (green << 8) + blue;

			// Same split as updateColorFilter: below 0x100 the colour multiplies, otherwise it is
			// added.
			colorFilter = new LightingColorFilter(
					(scrollOffset < 0x100) ? newColor : 0xFFFFFFFF,
					(scrollOffset >= 0x100) ? newColor : 0x00000000
			);
			maskColor = newColor;
		}
	}

	public final void setMode(int m) {
		mode = m;
	}

	public final void setFileOrder(int order) {
		fileOrder = order;
	}

	public final void setScrollOffset(float offset) {
		offsetFraction = offset;
		// The window is recomputed at once so the next drawFrame shows the scrolled view.
		updateSurfaceSize();
	}

	/** Drawing on the surface **/

	public final void updateSurfaceSize() {
		if (surfaceHolder != null) {
			Rect frame = surfaceHolder.getSurfaceFrame();
			updateSourceRect(frame.width(), frame.height());
		}
	}

	public final void updateSourceRect(int surfaceWidth, int surfaceHeight) {
		// Other modes, or a missing bitmap, leave sourceRect unchanged.
		if ((mode == 1 || mode == 4) && bitmap != null) {
			int bitmapHeight = bitmap.getHeight();
			int bitmapWidth = bitmap.getWidth();
			if (surfaceWidth <= bitmapWidth) {
				// Example: a bitmap 2160 wide on a 1080-wide surface at offset 0.5 gives a window
				// from 540 to 1620.
				int wallpaperOffset = (int) (offsetFraction * (bitmapWidth - surfaceWidth));
				sourceRect.set(wallpaperOffset, 0, wallpaperOffset + surfaceWidth, surfaceHeight);
			} else {
				sourceRect.set(0, 0, bitmapWidth, bitmapHeight);
			}
		}
	}

	/**
	 * Core method: decodes the current file from disk into a Bitmap,
	 * applies rotation from EXIF, scales it to match the configured mode,
	 * and stores the result in this.bitmap.
	 */
	public final void loadCurrentImage() {
		// Without a surface size nothing can be scaled, so the current bitmap is kept.
		if (surfaceHolder == null) {
			return;
		}

		int surfaceWidth = surfaceHolder.getSurfaceFrame().width();
		int surfaceHeight = surfaceHolder.getSurfaceFrame().height();
		// Modes 1, 2 and 4 may decode up to twice the surface width, so the image can scroll
		// across pages.
		int preferredWidth = surfaceWidth * 2;

		if (files == null || files.isEmpty()) {
			// With no files, the listing is retried and the bitmap is left as it is.
			refreshFileList();
			return;
		}

		try {
			int fitWidth = 0;
			int fitHeight = 0;

			// Bounds-only pass to determine image dimensions
			options.inSampleSize = 1;
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;

			if (bitmap != null) {
				bitmap.recycle();
			}

			String filename = files.get(currentIndex).getAbsolutePath();
			int rotation = readExifOrientation(filename);

			FileInputStream is = new FileInputStream(files.get(currentIndex));
			bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();

			// Account for rotation in reported dimensions
			switch (rotation) {
				case 90:
				case 270:
					// For a rotation of 90 or 270 the stored sides swap, so the fit sizes describe
					// the upright image.
					fitWidth = options.outHeight;
					fitHeight = options.outWidth;
					break;
				default:
					fitWidth = options.outWidth;
					fitHeight = options.outHeight;
			}

			// Determine the scale factor for bitmap loading
			float scaleFactor = 0f;
			switch (mode) {
				case 1:
				case 2:
				case 4:
					// Example with a 1080x1920 surface and a preferred width of 2160: a 6000x2000
					// image is wider than 2160x1920, so scale = 2160/6000 = 0.36. A 3000x3000
					// image is not, so it is fit to height at 1920/3000 = 0.64.
					if (fitWidth * surfaceHeight >= fitHeight * surfaceWidth && fitWidth * surfaceHeight > fitHeight * preferredWidth) {
						scaleFactor = preferredWidth / (float) fitWidth;
					} else
						scaleFactor = surfaceHeight / (float) fitHeight;
					break;
				case 3:
					if (fitWidth * surfaceHeight > fitHeight * surfaceWidth) {
						scaleFactor = surfaceWidth / (float) fitWidth;
					} else
						scaleFactor = surfaceHeight / (float) fitHeight;
					break;
			}

			// Decode full bitmap with appropriate downsampling
			options.inSampleSize = (int) Math.max(1, Math.pow(2, Math.round(-Math.log(scaleFactor) / Math.log(2))));
			options.inJustDecodeBounds = false;

			if (bitmap != null) {
				bitmap.recycle();
			}

			// A new stream is needed because the bounds pass used up the first one.
			FileInputStream fis = new FileInputStream(files.get(currentIndex));
			try {
				bitmap = BitmapFactory.decodeStream(fis, null, options);
			} finally {
				fis.close();
			}

			// Rotate bitmap to upright orientation
			if (bitmap != null && rotation != 0) {
				Matrix m = new Matrix();
				m.postRotate(rotation);
				Bitmap tmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				if (bitmap != null) {
					bitmap.recycle();
				}
				bitmap = tmp;
			}

			// Apply mode-specific scaling and cropping
			if (bitmap != null && fitWidth > 0 && fitHeight > 0 && scaleFactor > 0) {
				switch (mode) {
					case 1:
					case 4:
						// For an image narrower than the surface aspect, the bitmap is fit to
						// height, except mode 4 on a landscape surface, which crops to fill it.
						if (fitWidth * surfaceHeight < fitHeight * surfaceWidth) {
							if (mode == 4 && surfaceWidth > surfaceHeight) {
								bitmap = cropToAspect(bitmap.getWidth(), bitmap.getHeight(), surfaceWidth, surfaceHeight);
								fitHeight = surfaceHeight;
								fitWidth = surfaceWidth;
								break;
							}
							fitHeight = surfaceHeight;
							fitWidth = (int) (fitWidth * scaleFactor);
						} else if (!(fitWidth * surfaceHeight * 0.8 <= fitHeight * preferredWidth)) {
							fitWidth = preferredWidth;
							fitHeight = (int) (fitHeight * scaleFactor);
						} else {
							fitHeight = surfaceHeight;
							fitWidth = (int) (fitWidth * scaleFactor);
						}
						break;
					case 2:
						// Crops to the surface aspect, then stretches to exactly the surface size.
						bitmap = cropToAspect(bitmap.getWidth(), bitmap.getHeight(), surfaceWidth, surfaceHeight);
						fitHeight = surfaceHeight;
						fitWidth = surfaceWidth;
						break;
					case 3:
						if (fitWidth * surfaceHeight > fitHeight * surfaceWidth) {
							fitWidth = surfaceWidth;
							fitHeight = (int) (fitHeight * scaleFactor);
						} else {
							fitHeight = surfaceHeight;
							fitWidth = (int) (fitWidth * scaleFactor);
						}
						break;
				}

				// Sizes come from the original dimensions times scaleFactor, so the result has the
				// target size whatever inSampleSize was.
				if (fitWidth > 0 && fitHeight > 0) {
					bitmap = Bitmap.createScaledBitmap(bitmap, fitWidth, fitHeight, true);
				} else {
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					bitmap = null;
				}
			}
		} catch (FileNotFoundException ef) {
			// The file is gone; it is dropped when the index advances
		} catch (OutOfMemoryError outofmem) {
			Log.d("LiveGallery", outofmem.toString());
			// The message names the file, so drawFrame can show why nothing loaded.
			message = context.getResources().getString(R.string.out_of_memory) + " " + files.get(currentIndex).getPath();
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = null;
		} catch (IOException e) {
			Log.d("LiveGallery", e.toString());
		}
	}

	/**
	 * Maps the EXIF orientation to degrees; an unreadable file, a missing tag and flipped
	 * orientations give 0.
	 */
	private static int readExifOrientation(String filename) {
		int rotation = 0;
		ExifInterface exif;
		try {
			exif = new ExifInterface(filename);
		} catch (IOException ex) {
			return rotation;
		}

		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		if (orientation == -1)
			return rotation;

		switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotation = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotation = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotation = 270;
				break;
		}

		return rotation;
	}

	public final void clearSurface() {
		if (surfaceHolder != null) {
			Canvas c = surfaceHolder.lockCanvas();
			paint.setColorFilter(colorFilter);
			if (c != null) {
				// Fills the surface black only while active; the canvas is posted in either case.
				if (active) {
					c.drawColor(0xFF000000);
					paint.setColorFilter(null);
					paint.setTextSize(12);
					paint.setColor(0xFFFFFFFF);
					paint.setTextAlign(Paint.Align.CENTER);
				}
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

	private Bitmap cropToAspect(int bitmapWidth, int bitmapHeight, int surfaceWidth, int surfaceHeight) {
		int localOffsetX, localOffsetY;
		localOffsetX = localOffsetY = 0;

		// A zero surface side would divide by zero, so the bitmap is returned uncropped.
		if (surfaceWidth != 0 && surfaceHeight != 0) {
			if (surfaceWidth < surfaceHeight) {
				if (bitmapWidth > bitmapHeight) {
					// Portrait surface with a landscape image: the full height is kept. For a
					// 1080x1920 surface and a 2000x1000 image, width = 1080*1000/1920 = 562 and
					// offset = (2000-562)/2 = 719.
					int croppedWidth = surfaceWidth * bitmapHeight / surfaceHeight;
					localOffsetX = (bitmapWidth - croppedWidth) / 2;
					bitmapWidth = croppedWidth;
				} else if (bitmapWidth * surfaceHeight < surfaceWidth * bitmapHeight) {
					int croppedHeight = surfaceHeight * bitmapWidth / surfaceWidth;
					localOffsetY = (bitmapHeight - croppedHeight) / 2;
					bitmapHeight = croppedHeight;
				} else {
					int croppedWidth = surfaceWidth * bitmapHeight / surfaceHeight;
					localOffsetX = (bitmapWidth - croppedWidth) / 2;
					bitmapWidth = croppedWidth;
				}
			} else {
				// On a landscape or square surface, a landscape image at least as wide in aspect
				// is cropped in width; otherwise the height is cropped.
				if (bitmapWidth > bitmapHeight && bitmapWidth * surfaceHeight >= surfaceWidth * bitmapHeight) {
					int croppedWidth = surfaceWidth * bitmapHeight / surfaceHeight;
					localOffsetX = (bitmapWidth - croppedWidth) / 2;
					bitmapWidth = croppedWidth;
				} else {
					int croppedHeight = surfaceHeight * bitmapWidth / surfaceWidth;
					localOffsetY = (bitmapHeight - croppedHeight) / 2;
					bitmapHeight = croppedHeight;
				}
			}
			// Crops the bitmap field; the arguments supply only the sizes.
			return Bitmap.createBitmap(bitmap, localOffsetX, localOffsetY, bitmapWidth, bitmapHeight);
		}
		return bitmap;
	}

	public final void drawFrame() {
		if (active && surfaceHolder != null) {
			Canvas c = surfaceHolder.lockCanvas();
			if (c != null) {
				if (bitmap != null && !bitmap.isRecycled()) {
					paint.setColorFilter(colorFilter);
					c.save();
					switch (mode) {
						case 1:
						case 4:
							sourceRectF.set(sourceRect);
							break;
						case 2:
						case 3:
							sourceRectF.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
							break;
					}
					targetRectF.set(0, 0, c.getWidth(), c.getHeight());
					// CENTER scales the source uniformly to fit the canvas and centres it, leaving
					// black bars where the aspects differ.
					matrix.setRectToRect(sourceRectF, targetRectF, Matrix.ScaleToFit.CENTER);
					c.concat(matrix);
					c.drawColor(0xFF000000);
					c.drawBitmap(bitmap, 0, 0, paint);
					c.restore();
				} else {
					// With no bitmap, the current system wallpaper is drawn if one can be had,
					// otherwise black, and the message goes on top.
					if (wallpaperManager.peekFastDrawable() != null) {
						wallpaperManager.peekFastDrawable().draw(c);
					} else {
						c.drawColor(0xFF000000);
					}

					paint.setStyle(Paint.Style.FILL);
					paint.setTextSize(16);
					paint.setTextAlign(Paint.Align.CENTER);

					float baseline = paint.getTextSize();
					String currentLine = message;
					float xPos = c.getWidth() / 2f;
					float yPos = c.getHeight() / 2f;

					// Each line is centred on a white box one text size tall and the next line
					// moves down by that height; the last line is drawn after the loop.
					while (currentLine.contains("\n")) {
						String line = currentLine.substring(0, currentLine.indexOf("\n"));
						float length = paint.measureText(line);
						paint.setColor(0xFFFFFFFF);
						c.drawRect(xPos - length / 2, yPos - baseline, xPos + length / 2, yPos, paint);
						paint.setColor(0xFF000000);
						c.drawText(line, xPos, yPos, paint);

						// Get next line
						currentLine = currentLine.substring(currentLine.indexOf("\n") + 1);
						yPos += baseline;
					}

					float length = paint.measureText(currentLine);
					paint.setColor(0xFFFFFFFF);
					c.drawRect(xPos - length / 2, yPos - baseline, xPos + length / 2, yPos, paint);
					paint.setColor(0xFF000000);
					c.drawText(currentLine, xPos, yPos, paint);
				}
				surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}

	/** File management **/

	private boolean isStorageMounted() {
		String state = Environment.getExternalStorageState();
		// Any state other than mounted counts as unavailable and clears mediaAvailable.
		boolean status = state.equals(Environment.MEDIA_MOUNTED);
		if (!status) {
			mediaAvailable = false;
		}
		return status;
	}

	public final void refreshFileList() {
		try {
			List<File> _files;
			if (isStorageMounted()) {
				// directory may hold several folders joined by the separator; their files are
				// concatenated in order.
				String[] dirNames = directory.split(ListPreferenceMultiSelect.SEPARATOR);
				_files = new ArrayList<File>();

				for (String dirName : dirNames) {
					File[] folder = new File(dirName).listFiles(new MediaFileFilter());
					// If any folder cannot be listed, files becomes null and a status message is
					// chosen below.
					if (folder == null) {
						_files = null;
						break;
					}
					_files.addAll(Arrays.asList(folder));
				}
			} else {
				_files = Collections.emptyList();
			}

			files = _files;

			if (files != null && !files.isEmpty()) {
				// Reordering happens on every refresh, so the shuffled order changes each time.
				switch (fileOrder) {
					case 2:
						Collections.sort(files);
						break;
					case 3:
						Collections.shuffle(files);
						break;
				}
				// Keeps the index valid when the list shrinks; otherwise the same position is
				// kept.
				if (currentIndex >= files.size()) {
					currentIndex = 0;
				}
			} else {
				// Message priority: no storage first, then media not ready, then no matching
				// files.
				if (!isStorageMounted()) {
					message = context.getResources().getString(R.string.SDCard_not_found);
				} else if (!mediaAvailable) {
					message = context.getResources().getString(R.string.wait_for_media);
				} else {
					message = context.getResources().getString(R.string.file_not_found);
				}
			}
		} catch (SecurityException e) {
			// The listing was refused; the bitmap is dropped, and a storage message is set if
			// storage is gone.
			if (!isStorageMounted()) {
				message = context.getResources().getString(R.string.SDCard_not_found);
			}
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	public final int advanceIndex() {
		if (files != null && !files.isEmpty()) {
			switch (fileOrder) {
				case 4:
					// Random order can pick the current file again.
					currentIndex = (int) (Math.random() * files.size());
					break;
				default:
					currentIndex += 1;
			}

			boolean fileRemoved;
			// Removing a file shifts the next one into the same index, so the check repeats until
			// an existing file or the end of the list is reached.
			do {
				fileRemoved = false;
				if (currentIndex < files.size() && !files.get(currentIndex).exists()) {
					files.remove(currentIndex);
					fileRemoved = true;
				}
			} while (fileRemoved && !files.isEmpty() && currentIndex < files.size());
		}

		// When the list is past its end or empty, refreshFileList rebuilds it and resets an
		// out-of-range index to 0.
		if (files == null || files.isEmpty() || (currentIndex >= files.size())) {
			refreshFileList();
		}
		return currentIndex;
	}
}
