/*
 * Its a() passes the package name to a.a twice: once as a bare package_name pair, then in a
 * one-entry map under app_launch.
 */
package com.Prisanex.Cat.HD;

import com.flurry.android.a;
import com.flurry.android.b;

import java.util.HashMap;
import java.util.Map;

final class FlurryLaunchListener implements b {
    @Override
    public final void a() {
        a.a("package_name", "com.Prisanex.Cat.HD");

        Map<String, String> params = new HashMap<String, String>();
        params.put("package_name", "com.Prisanex.Cat.HD");
        a.a("app_launch", params);
    }
}
