/*
 * Runs the phone app end to end and shows its output as text and as images. It sets up the device,
 * launches MobileMainActivity through the package's launch intent, and drains posted work. It then
 * visits each ViewPager page in turn. For each page it prints a heading and the visible texts of
 * the page's view tree, using print, and renders the window's decor view to a PNG file.
 */
package com.selroto.wearappmanager;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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
import java.io.IOException;

/**
 * The start: runs the app as the launcher would, with the watch side answering, prints what each
 * page shows and writes a screenshot of each page to target/page-N.png.
 * Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        // Device state has to exist before the activity is built, because setup() runs onCreate
        // through onResume at once.
        DeviceHost.setUpDevice();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MobileMainActivity activity = Robolectric.buildActivity(MobileMainActivity.class, launch).setup().get();
        // Runs the work that the Wearable callbacks queued on the main looper, so the pages show
        // the loaded data before anything is read.
        DeviceHost.runUntilQuiet();

        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_viewpager);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        for (int page = 0; page < pages.getCount(); page++) {
            // Passing false switches the page without a scroll animation, so it changes at once.
            pager.setCurrentItem(page, false);
            DeviceHost.runUntilQuiet();
            StringBuilder out = new StringBuilder("== " + MobileMainActivity.TABS[page] + " (tab "
                    + activity.getActionBar().getSelectedNavigationIndex() + ")\n");
            // When the fragment for this position has no view, getView gives null and only the
            // heading is printed.
            View view = pages.getItem(page).getView();
            if (view != null) {
                print(view, out);
            }
            System.out.print(out);

            View screen = activity.getWindow().getDecorView();
            // Under GraphicsMode NATIVE the draw produces real pixels. createBitmap throws if the
            // decor view has a width or height of 0.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory. FileOutputStream fails if the target
            // folder does not exist.
            File file = new File("target/page-" + page + ".png");
            // try-with-resources closes the stream even when compress throws.
            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("   screenshot: " + file);
        }
    }

    /** Prints each shown text, one line for each row of a list. */
    private static void print(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped, and so are all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // ListView is checked before ViewGroup because it is one. Rows come from the adapter's
        // getView for every position, not from laid-out children, so rows off screen are printed
        // too.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                print(list.getAdapter().getView(i, null, list), row);
                // Each text of the row arrives as "  text\n". Trimming and replacing "\n  " folds
                // the row onto one line: "  Fit\n  3 MB\n" becomes "  - Fit | 3 MB".
                out.append("  - ").append(row.toString().trim().replace("\n  ", " | ")).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // In a text of several lines, each following line is indented to match the first.
            out.append("  ").append(((TextView) view).getText().toString().trim().replace("\n", "\n  ")).append('\n');
        }
    }
}
