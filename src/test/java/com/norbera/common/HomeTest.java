/*
 * Starts the home screen after serving a manifest that brings a newer, empty ad.xml, plus an alert
 * archive holding an ordinary alert and an ad alert with a banner URL. It checks that the alert
 * HTML shows the banner from a local file named after the URL's hash, including on a second start
 * with a fresh ApplicationData. It then checks the home entries and the screens their clicks
 * start.
 */
package com.norbera.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.ViewGroup;

import com.norbera.sot16.NorbeRaMain;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void startShowsEntriesAndTheAlertsTheUpdateBrings() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Path served = Files.createTempDirectory("served");
        HttpServer server = DataLayerTest.Serve(context, served);
        Files.writeString(served.resolve("manifest"), "ad.xml ./ad.xml 2\n");
        Files.writeString(served.resolve("ad.xml"), "<ads/>");
        String banner = "http://localhost:8765/banner.png";
        // One ordinary alert and one ad alert whose banner points at an image on the local server.
        AlertsTest.ServeAlertZip(served, 3, AlertsTest.Alert("7", "alert", "", "", AlertsTest.NOW), AlertsTest.Alert("8", "ad", "", banner, AlertsTest.NOW));
        // Three bytes are enough for the banner to be downloaded and stored.
        Files.write(served.resolve("banner.png"), new byte[]{1, 2, 3});
        NorbeRaMain home = StartHome.Start();
        // Stopped before any checks, so the second start has only the stored banner file to show.
        server.stop(0);
        // The stored name is the hex form of the URL's String.hashCode, under "library/".
        String stored = "<img class=\"banner_img\" src=\"" + ApplicationData.GetLocalPath(context, "library/" + Integer.toHexString(banner.hashCode()));
        assertTrue(StartHome.AlertsHtml(home).contains(stored));
        // A second start: ApplicationData is made again and shows the stored image at once
        ApplicationData.Get(new ContextWrapper(context) {
            @Override
            public Context getApplicationContext() { return this; }
        });
        assertTrue(StartHome.AlertsHtml(StartHome.Start()).contains(stored));

        ViewGroup layout = (ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // Three entries in order; child 1 is Slides and child 2 is Search.
        assertEquals("Media|Slides|Search|", LaunchTest.Texts(layout));
        assertTrue(StartHome.AlertsHtml(home).contains("<div class=\"alert\" data-id=\"7\""));
        // The downloaded ad.xml holds no ads.
        assertEquals(0, AdData.GetAdXml(context, null).GetNumSubItems(0));

        layout.getChildAt(1).performClick();
        Intent media = shadowOf(home).getNextStartedActivity();
        assertEquals("com.norbera.common.MediaListActivity slides Slides",
                media.getComponent().getClassName() + " " + media.getStringExtra("url") + " " + media.getStringExtra("title"));
        layout.getChildAt(2).performClick();
        assertEquals("com.norbera.common.GlobalSearchActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
