/*
 * Robolectric tests for the about screen: each test opens it from the search screen's menu, or
 * builds it directly, then checks the page loaded into its WebView, what starts when its links are
 * followed, the find-on-page bar in the action bar and the settings menu item. The theme comes
 * from the default preference written by darkTheme, so it must be set before the screen is opened.
 * The WebView is shadowed by FindingWebView, so the find-bar test can read the recorded calls and
 * send find results itself.
 */
package com.cydario.tabletsearch;

import static com.cydario.tabletsearch.SearchableApps.darkTheme;
import static com.cydario.tabletsearch.SearchableApps.handle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FindingWebView.class)
public class AboutTest {

    @Before
    public void setUp() {
        // Set before any activity is built, so tasks queued while a screen starts have run by the
        // time the assertions read their results.
        SearchableApps.runTasksInline();
    }

    /**
     * Goes through the real menu path: it clicks the about item on a started search screen and
     * checks that the started intent names AboutActivity. It then builds that activity from the
     * same intent, so anything the intent carries reaches it. idle() lets work posted to the main
     * looper run before callers read the page.
     */
    private static AboutActivity openAbout() {
        TabletSearchActivity search = SearchableApps.startSearch().get();
        shadowOf(search).clickMenuItem(R.id.tabletsearch_about);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        SearchableApps.idle();
        return about;
    }

    private static WebView webView(AboutActivity about) {
        return (WebView) about.findViewById(R.id.about_webview);
    }

    private static String page(AboutActivity about) {
        // Reads the HTML of the last loadDataWithBaseURL call. The base is asserted because
        // follow() builds link URLs by appending link names to this same base.
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView(about)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_res/drawable/", loaded.baseUrl);
        return loaded.data;
    }

    @Test
    public void aboutShowsTheJoinedPageWithWhiteTextInTheDarkTheme() {
        AboutActivity about = openAbout();
        String page = page(about);
        // Checks order rather than exact text. A missing part gives -1, which fails head >= 0 or
        // breaks the chain head < name < changes < tail.
        int head = page.indexOf("<head>");
        int name = page.indexOf("<h1>TabletSearch</h1>");
        int changes = page.indexOf("<h2>Changes</h2>");
        int tail = page.indexOf("</body>");
        assertTrue(page, head >= 0 && head < name && name < changes && changes < tail);
        // In the default light theme the page text is black, and the progress view is gone once
        // the page is shown.
        assertTrue(page.contains("color:#000000"));
        assertEquals(View.GONE, about.findViewById(R.id.about_progress).getVisibility());

        // The preference is written before a second screen opens, so the new page must use white
        // text and no black.
        darkTheme(true);
        String dark = page(openAbout());
        assertTrue(dark.contains("color:#FFFFFF"));
        assertFalse(dark.contains("color:#000000"));
    }

    private static Intent follow(AboutActivity about, String link) {
        // Hands the URL straight to the WebViewClient the activity installed, as a tapped link
        // would, and returns the next started activity, or null if none.
        shadowOf(webView(about)).getWebViewClient().shouldOverrideUrlLoading(webView(about), "file:///android_res/drawable/" + link);
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void linksOpenAChooserOrSayThatNothingHandlesThem() {
        AboutActivity about = openAbout();
        // Nothing handles these links yet, so nothing starts and a toast reports the error.
        assertNull(follow(about, "view_agreement"));
        assertEquals("No app can open this link.", ShadowToast.getTextOfLatestToast());
        assertNull(follow(about, "send_email"));
        // A second error shortly after the first is added to the snack on screen.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\n\nNo app can send this email."));

        // Once handlers exist for viewing https links and sending to mailto, each link must start
        // a chooser. Each table row gives the link name, the target's action and the target's URI.
        handle(Intent.ACTION_VIEW, "https");
        handle(Intent.ACTION_SENDTO, "mailto");
        String[][] links = {{"view_agreement", Intent.ACTION_VIEW, "https://www.vendor.example/agreement/"},
                {"view_web_site", Intent.ACTION_VIEW, "https://www.vendor.example/"},
                {"send_email", Intent.ACTION_SENDTO, "mailto:devel@vendor.example"}};
        for (String[] link : links) {
            Intent chooser = follow(about, link[0]);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(link[1], target.getAction());
            assertEquals(Uri.parse(link[2]), target.getData());
        }
    }

    @Test
    public void findOnPageSearchesStepsAndCloses() {
        AboutActivity about = openAbout();
        // Opening find on page puts a custom view into the action bar, and its counter starts at 0
        // of 0.
        shadowOf(about).clickMenuItem(R.id.about_find_on_page);
        ActionBar actionBar = about.getActionBar();
        View bar = actionBar.getCustomView();
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        TextView result = (TextView) bar.findViewById(R.id.webviewsearch_result);
        assertEquals("0 of 0", result.getText().toString());

        // Shadow.extract returns the FindingWebView shadow installed through @Config, which holds
        // what the activity asked of the WebView.
        FindingWebView page = (FindingWebView) Shadow.extract(webView(about));
        ((EditText) bar.findViewById(R.id.webviewsearch_text)).setText("search");
        // Setting the text alone must start a search, so the newest findAllAsync call carries it.
        assertEquals("search", page.finds.get(page.finds.size() - 1));
        // Reports match index 0 of 3, done; the bar shows the index one-based, as 1 of 3.
        page.findListener.onFindResultReceived(0, 3, true);
        assertEquals("1 of 3", result.getText().toString());

        // Forward, then backward, must reach findNext as true, then false, in that order.
        bar.findViewById(R.id.webviewsearch_forward).performClick();
        bar.findViewById(R.id.webviewsearch_backward).performClick();
        assertEquals(Arrays.asList(true, false), page.nexts);

        // Done removes the custom view and clears the highlighted matches.
        bar.findViewById(R.id.webviewsearch_done).performClick();
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
        assertTrue(page.cleared);
    }

    @Test
    public void theFindBarTurnsWideWhenTheScreenWidensAndKeepsItsText() {
        // Built directly rather than through openAbout, because the controller is needed to
        // deliver a configuration change.
        ActivityController<AboutActivity> controller = Robolectric.buildActivity(AboutActivity.class).setup();
        AboutActivity about = controller.get();
        shadowOf(about).clickMenuItem(R.id.about_find_on_page);
        assertTrue("narrow", about.getActionBar().getCustomView() instanceof HorizontalScrollView);
        ((EditText) about.getActionBar().getCustomView().findViewById(R.id.webviewsearch_text)).setText("tart");

        // Copies the current configuration and raises only the width, to 600dp.
        Configuration wide = new Configuration(about.getResources().getConfiguration());
        wide.screenWidthDp = 600;
        controller.configurationChange(wide);
        // The same instance must survive, so the activity handles the change itself and the typed
        // text has to reach the wide bar.
        assertSame("not recreated", about, controller.get());
        View bar = about.getActionBar().getCustomView();
        assertFalse("wide", bar instanceof HorizontalScrollView);
        assertEquals("tart", ((EditText) bar.findViewById(R.id.webviewsearch_text)).getText().toString());
    }

    @Test
    public void theGeneralSettingsItemOpensSettingsInTheCurrentTheme() {
        // One round per theme: the started settings class must match the dark preference set just
        // before.
        for (boolean dark : new boolean[] {false, true}) {
            darkTheme(dark);
            AboutActivity about = openAbout();
            shadowOf(about).clickMenuItem(R.id.about_general_settings);
            assertEquals((dark ? TabletSearchPrefsDark.class : TabletSearchPrefs.class).getName(),
                    shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
