/*
 * Checks the launcher list and up navigation. The first test resolves the launcher through the
 * package manager, reads its two rows by asking the adapter for views, and clicks the second. The
 * second test builds HomeActivity and each gallery screen, then presses the home item. Started
 * intents are read from Robolectric's shadow of each activity.
 */
package com.Prisanex.Cat.HD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherListsBothGalleriesAndTapOpensOne() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.Prisanex.Cat.HD");
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();

        // The list is the first child of the content frame, that is, the root of the activity's
        // content view.
        ListView list = (ListView) ((android.view.ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // A null convertView makes the adapter build a fresh row; the cast requires rows to be
        // TextViews.
        assertEquals("Cats", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Kittens", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        // Row 1 is "Kittens" and must open Gallery129589; a null view is enough for the click
        // listener here.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Gallery129589.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void upFromEachScreenGoesHomeAndHomeHasNoUp() {
        AppCompatActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Masking out DISPLAY_HOME_AS_UP leaves 0 only when the home screen shows no up arrow.
        assertEquals(0, home.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        Class<?>[] screens = { Gallery129585.class, Gallery129585_Content.class, Gallery129589.class, Gallery129589_Content.class };
        String[] titles = { "Cats", "Cats", "Kittens", "Kittens" };
        for (int i = 0; i < screens.length; i++) {
            AppCompatActivity screen = (AppCompatActivity) Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            assertEquals(titles[i], screen.getSupportActionBar().getTitle().toString());
            assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            // android.R.id.home is the id of the action bar's up button; each screen must start
            // HomeActivity and finish itself.
            shadowOf(screen).clickMenuItem(android.R.id.home);
            assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }
}
