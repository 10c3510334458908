/*
 * Starts the app's home activity under Robolectric either as a JUnit test or through main. Start
 * waits for the home's update thread and idles the main looper so its results are on screen. The
 * test prints the texts and alert HTML and draws the window into a PNG; NATIVE graphics mode makes
 * that drawing produce real pixels.
 */
package com.norbera.common;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norbera.sot16.NorbeRaMain;

import org.junit.Test;
import org.junit.internal.TextListener;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** Starts the app under Robolectric: prints the home's texts and its alerts, and writes target/home.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {
    /**
     * Runs through JUnitCore so the Robolectric runner prepares the Android environment; the exit
     * code is 0 only when the run succeeded.
     */
    public static void main(String[] args) {
        JUnitCore junit = new JUnitCore();
        junit.addListener(new TextListener(System.out));
        System.exit(junit.run(StartHome.class).wasSuccessful() ? 0 : 1);
    }

    /** The started home screen, after its content update. */
    static NorbeRaMain Start() throws Exception {
        NorbeRaMain home = Robolectric.buildActivity(NorbeRaMain.class).setup().get();
        ((NorbeRaBaseMain2) home).updateThread.join();
        // Idled after the join so UI work posted by the update thread runs before the caller reads
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static String AlertsHtml(NorbeRaMain home) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // Assumes the layout's last child is a WebView and returns the data last passed to
        // loadDataWithBaseURL.
        return shadowOf((WebView) layout.getChildAt(layout.getChildCount() - 1)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void start() throws Exception {
        NorbeRaMain home = Start();
        View decor = home.getWindow().getDecorView();
        System.out.println("Home: " + LaunchTest.Texts(decor));
        System.out.println("Alerts: " + AlertsHtml(home));
        // createBitmap throws when width or height is 0, so this relies on setup having laid out
        // the window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality value of 100 has no effect; target must exist
            // relative to the working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
