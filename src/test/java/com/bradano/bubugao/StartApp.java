/*
 * The screen walk follows each started intent, allowing five screens per open, and holds every
 * screen for four seconds of looper time so delayed work and backend calls run before it is
 * captured. Both opens share one backend and one app state, so the second open starts from
 * whatever the first left behind.
 */
package com.bradano.bubugao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as its launcher icon does, against the backend stand-in: WelcomeActivity, then
 * each screen it leads to; prints every screen's class and visible texts and saves it as
 * target/screens/NN-Activity.png. A first open goes through the guide pages; a later open goes on
 * to the home tab. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Counts captures across both opens, so file names keep rising and do not restart at 01.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        TestApp.startServer();
        System.out.println("== first open");
        open();
        System.out.println("== later open");
        open();
    }

    private void open() throws Exception {
        // Built with an ACTION_MAIN intent, the way the launcher starts it.
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Stops after five screens or when a screen starts nothing.
        for (int step = 0; screen != null && step < 5; step++) {
            TestApp.run(4000);
            show(screen);
            if (screen instanceof GuiderPageActivity) {
                ViewPager pages = screen.findViewById(R.id.viewPager);
                // Starts at page 1 because page 0 was captured just before.
                for (int i = 1; i < pages.getAdapter().getCount(); i++) {
                    pages.setCurrentItem(i);
                    TestApp.run(500);
                    show(screen);
                }
                // "got it" starts the next screen, which the intent check below picks up.
                screen.findViewById(R.id.stvGotIt).performClick();
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent with no component, or no intent at all, ends the walk.
            screen = next == null || next.getComponent() == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // The third capture of MainActivity, for example, is named "03-MainActivity".
        String name = String.format("%02d-%s", ++shots, screen.getClass().getSimpleName());
        System.out.println(name + ": " + texts);
        // Draws the decor view at its laid-out size into an ARGB bitmap, which is saved as a PNG
        // at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so the walk stops there; texts are collected
        // depth-first in child order, and empty ones are left out.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
