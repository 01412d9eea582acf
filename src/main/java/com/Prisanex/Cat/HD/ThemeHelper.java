package com.Prisanex.Cat.HD;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;

final class ThemeHelper {
    private ThemeHelper() {
    }

    /** The id of the theme in use: the activity's own, else the application's. */
    static int getThemeId(Context context) {
        if (context instanceof Activity) {
            try {
                int themeId = context.getPackageManager()
                        .getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
                if (themeId != 0) {
                    return themeId;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // fall back to the application's theme
            }
        }
        return context.getApplicationInfo().theme;
    }

    /** The theme's primary colour. */
    static int getThemeColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
