/*
 * Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class in its method signatures;
 * on SDK 35 it is missing, and WallpaperManager can't load. This empty class fills the gap for the
 * tests (the host's known regression for shadows on older SDKs).
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
