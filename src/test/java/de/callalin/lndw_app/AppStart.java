package de.callalin.lndw_app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command of the README: starts the server replacement and the app as a phone would,
 * prints what the screen shows and writes it to target/app-start-*.png. The screen has a phone's
 * density, so the start area of the map with all its locations and stops fits on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Map map = AppTestSupport.startMap();
        ActionBar actionBar = map.getSupportActionBar();
        // Each tab gets its own numbered screenshot, starting with app-start-0.png.
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            actionBar.selectTab(actionBar.getTabAt(i));
            // The condition is true at once, so this only idles the main looper and lets the tab
            // switch finish before anything is read.
            AppTestSupport.waitFor(() -> true);
            System.out.println("== " + actionBar.getTitle() + " / " + actionBar.getSubtitle());
            for (int t = 0; t < actionBar.getTabCount(); t++) {
                System.out.println("tab: " + actionBar.getTabAt(t).getText()
                        + (actionBar.getSelectedTab() == actionBar.getTabAt(t) ? " (selected)" : ""));
            }
            printLists(map.getWindow().getDecorView());
            screenshot(map.getWindow().getDecorView(), "target/app-start-" + i + ".png");
        }
    }

    private static void printLists(View view) {
        // isShown leaves out hidden lists, so only what the screen shows is printed.
        if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  " + list.getAdapter().getItem(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printLists(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(View view, String file) throws Exception {
        // Needs a laid-out view: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + file);
    }
}
