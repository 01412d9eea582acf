package com.Prisanex.Cat.HD;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

final class DeviceSupport {
    private DeviceSupport() {
    }

    /**
     * Whether this device does not let the app set a wallpaper. Where the platform can say,
     * WallpaperManager answers whether wallpapers are supported and setting one is allowed.
     */
    static boolean isWallpaperDisabled() {
        Context context = AndromoApplication.getInstance();
        if (context == null) {
            return false;
        }
        WallpaperManager manager = WallpaperManager.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return !manager.isWallpaperSupported();
        }
        return false;
    }
}
