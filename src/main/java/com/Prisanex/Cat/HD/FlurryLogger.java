/*
 * Static helpers that each call a.a() first and do nothing more when it returns false; otherwise
 * they call a.b() or pass a map tagged with the package name under banner_ad or page_view.
 */
package com.Prisanex.Cat.HD;

import com.flurry.android.a;

import java.util.HashMap;
import java.util.Map;

public final class FlurryLogger {

    private static final String FLURRY_PACKAGE_NAME = "com.Prisanex.Cat.HD";

    public static boolean isEnabled() {
        return a.a();
    }

    public static void endSession() {
        if (a.a()) {
            a.b();
        }
    }

    public static void logBannerAd(){
        if (a.a()) {
            Map<String, String> adParams = new HashMap<String, String>();
            adParams.put("package_name", FLURRY_PACKAGE_NAME);
            a.a("banner_ad", adParams);
        }
    }

    public static void logPageView(String activityType) {
        if (a.a()) {
            Map<String, String> pageParams = new HashMap<String, String>();
            pageParams.put("package_name", FLURRY_PACKAGE_NAME);
            // activity_type is added only for a non-null, non-empty value.
            if (activityType != null && !activityType.equals("")) {
                pageParams.put("activity_type", activityType);
            }
            a.a("page_view", pageParams);
        }
    }
}
