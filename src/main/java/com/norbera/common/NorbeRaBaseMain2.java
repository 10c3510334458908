/*
 * Builds the home screen in code after the subclass's Startup: one tappable text entry per element
 * of the layout xml, then a WebView for alerts. It renders the alerts once and registers as an
 * observer of AlertDbData, so each notification renders them again. It then starts a thread that
 * runs UpdateContent. onDestroy removes the observer again, so the shared AlertDbData stops
 * calling into a destroyed screen.
 */
package com.norbera.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import java.util.Observable;
import java.util.Observer;

/**
 * The home screen: an entry per layout.xml item and the alerts of AlertDbData, shown again when it
 * notifies. On start the content update runs in the background.
 */
@SuppressWarnings("deprecation")
public abstract class NorbeRaBaseMain2 extends NorbeRaActivity implements Observer {
    private WebView alertsView;
    Thread updateThread;

    public abstract void Startup();

    protected abstract boolean HasHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclass setup runs first, before the layout xml is read.
        Startup();
        final ApplicationData data = ApplicationData.Get(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        NorbeRaXml layoutXml = data.GetXml("layout");
        // A missing layout xml yields a screen that shows only the alerts.
        for (int i = 0; layoutXml != null && i < layoutXml.GetNumSubItems(0); i++) {
            final NorbeRaElement entry = layoutXml.GetElement(i);
            DefinesTextView entryView = new DefinesTextView(this);
            entryView.SetTextSize(EPUtility.DP(18));
            entryView.SetText(entry.GetAttribute("title"));
            // When HasHandler is true, the entry passes through SetHandler first; the base
            // SetHandler returns it unchanged.
            View view = (HasHandler() ? SetHandler(entryView) : entryView).BuildView(this);
            view.setPadding(EPUtility.DP(16), EPUtility.DP(12), EPUtility.DP(16), EPUtility.DP(12));
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { OpenEntry(entry); }
            });
            layout.addView(view);
        }
        alertsView = EPWebActivity.CreateWebView(this);
        layout.addView(alertsView);
        setContentView(layout);
        // Called after setContentView because it loads into alertsView.
        BuildActivityAfterViewsCreated();
        data.GetAlertDbData().addObserver(this);
        updateThread = new Thread(new Runnable() {
            // Uses the application context, so the background work does not hold this activity's
            // context.
            public void run() { data.UpdateContent(getApplicationContext()); }
        });
        updateThread.start();
    }

    /** A media list opens MediaListActivity with the entry's title and name, the search GlobalSearchActivity. */
    private void OpenEntry(NorbeRaElement entry) {
        // Only type "search" opens the search; any other type, including a missing attribute (""),
        // opens MediaListActivity.
        Intent intent = new Intent(this, entry.GetAttribute("type").equals("search") ? GlobalSearchActivity.class : MediaListActivity.class);
        startActivity(intent.putExtra("title", entry.GetAttribute("title")).putExtra("url", entry.GetAttribute("name")));
    }

    /** Shows the alerts. */
    protected boolean BuildActivityAfterViewsCreated() {
        AlertDbData alerts = ApplicationData.Get(this).GetAlertDbData();
        String html = alerts.GetAlertBannersAsHtmlFragment(this, null) + alerts.GetAlertItemsAsHtmlFragment(this);
        // Each render counts as a view of the banners, including renders triggered by update.
        alerts.IncrementAlertBannersViewed(this);
        // The asset base URL lets relative paths in the fragments load bundled files.
        alertsView.loadDataWithBaseURL("file:///android_asset/", "<html><body>" + html + "</body></html>", "text/html", "utf-8", null);
        return true;
    }

    public void update(Observable observable, Object data) {
        // update can be called off the UI thread, so the rebuild is posted to it.
        runOnUiThread(new Runnable() {
            public void run() { BuildActivityAfterViewsCreated(); }
        });
    }

    @Override
    protected void onDestroy() {
        ApplicationData.Get(this).GetAlertDbData().deleteObserver(this);
        super.onDestroy();
    }
}
