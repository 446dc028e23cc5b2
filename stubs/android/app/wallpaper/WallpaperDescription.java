/*
 * Stand-in for a host class: Robolectric 4.18.1's WallpaperManager shadow names it, and
 * android-all 15 lacks it, so WallpaperManager.getInstance fails without this empty class.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
