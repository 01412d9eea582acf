package com.Prisanex.Cat.HD;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * How the wallpaper screens reach the device's own ways of setting a wallpaper.
 */
final class DeviceHelper {
    private DeviceHelper() {
    }

    /**
     * Whether to use the "set picture as" chooser even before API 9: true where some app takes
     * ACTION_ATTACH_DATA for an image.
     */
    static boolean usesSetAsChooser() {
        Context context = AndromoApplication.getInstance();
        return context != null && !context.getPackageManager()
                .queryIntentActivities(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"), 0).isEmpty();
    }

    /**
     * Whether the device has its own way to set a wallpaper, its wallpaper picker, for when no
     * app takes ACTION_ATTACH_DATA.
     */
    static boolean hasWallpaperFallback() {
        Context context = AndromoApplication.getInstance();
        return context != null && new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(context.getPackageManager()) != null;
    }

    /** Opens the device's wallpaper picker. */
    static void showWallpaperFallback(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
        } catch (ActivityNotFoundException e) {
            // the picker went away since hasWallpaperFallback was asked
        }
    }
}
