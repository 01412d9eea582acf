/*
 * Launches whatever activity the package manager reports as the launcher and drives it through
 * Robolectric's setup until it is visible. It then walks that activity's decor view tree to print
 * what is on screen. Finally it lays the same tree out at a fixed 480 by 800 pixels and draws it
 * into an ARGB bitmap saved as PNG, so the printed texts and the picture come from one activity
 * instance.
 */
package com.Prisanex.Cat.HD;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, run by the README's start command and not by the test run: launches the
 * manifest's launcher activity, prints the texts on its screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException at once if the launcher component is not an
        // Activity, instead of failing later in buildActivity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // visible() attaches the window, so the decor view has laid-out content to print and draw.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        System.out.println("Started " + launcher.getName());
        if (activity instanceof AppCompatActivity) {
            System.out.println("Action bar: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // EXACTLY specs force the tree to the bitmap's size whatever the emulated screen is;
        // measure, then layout, must both run before draw, or the views have no size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // ListView is tested before ViewGroup because it is one; its rows are read from the
        // adapter, so off-screen items are printed too and its children are not walked.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("List item: " + list.getAdapter().getItem(i));
            }
        } else if (view instanceof TextView && view.isShown()) {
            System.out.println("Text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
