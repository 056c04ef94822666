/*
 * Tests the rating prompt that the search screen shows when it starts. Each case fakes the
 * installer package, whether that store package is present, and the stored first-start time and
 * asked flag, then starts the screen and inspects the latest alert dialog. The question lists four
 * choices. Here the first two lead to a store dialog and the last two just close it. Clicks are
 * followed by idle(), so posted dialog work finishes before the assertions.
 */
package com.cydario.tabletsearch;

import static com.cydario.tabletsearch.SearchableApps.app;
import static com.cydario.tabletsearch.SearchableApps.idle;
import static com.cydario.tabletsearch.SearchableApps.startSearch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {
    /**
     * Eleven days in milliseconds: 11 × 86,400,000 = 950,400,000, one day past the ten-day wait
     * that the third test names.
     */
    private static final long ELEVEN_DAYS = 11L * 24 * 60 * 60 * 1000;

    @Before
    public void setUp() {
        SearchableApps.runTasksInline();
    }

    /** Installs the app from the given store, first started eleven days ago and not yet asked, with that store present or not. */
    private static void installedFrom(String installer, boolean storePresent) {
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        // Records the given package as this app's installer; the tests expect the prompt to depend
        // on this name.
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), installer);
        if (storePresent) {
            PackageInfo store = new PackageInfo();
            store.packageName = installer;
            packageManager.installPackage(store);
        }
        // Writes to the prefs file the activity reads: a first start eleven days back and MARKET
        // false, so the wait is over and the prompt counts as not yet asked.
        app().getSharedPreferences("TabletSearch", Context.MODE_PRIVATE).edit()
                .putLong(TabletSearchActivity.FIRST_START_TIME, System.currentTimeMillis() - ELEVEN_DAYS)
                .putBoolean(TabletSearchActivity.MARKET, false).commit();
    }

    private static AlertDialog choose(int position) {
        // Checks that the latest dialog is the rating question and finds its four-row list by the
        // tag it carries. It clicks a row using the adapter's own view, then requires the question
        // to have closed. The returned dialog is the last one shown: the follow-up if the choice
        // opened one, otherwise the same closed question.
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("How do you like TabletSearch?", shadowOf(rating).getTitle().toString());
        ListView choices = (ListView) rating.getWindow().getDecorView().findViewWithTag(Communication.TAG_LISTVIEW_FULLY_EXPAND);
        assertEquals(4, choices.getCount());
        choices.performItemClick(choices.getAdapter().getView(position, null, choices), position, position);
        idle();
        assertFalse(rating.isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aGooglePlayInstallIsAskedOnceAndLovingItOpensTheStore() {
        installedFrom("com.android.vending", true);
        Uri rateUri = Uri.parse("market://details?id=com.cydario.tabletsearch");
        SearchableApps.handle(Intent.ACTION_VIEW, "market");
        ActivityController<TabletSearchActivity> controller = startSearch();

        // Choice 0 leads to the store dialog. Its positive button must start a chooser whose
        // target has the store URI for this package, which the market handler installed above can
        // open.
        AlertDialog store = choose(0);
        assertEquals("Rate TabletSearch", shadowOf(store).getTitle().toString());
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(rateUri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        // reset forgets earlier dialogs, so any new prompt would be seen. Pausing and resuming the
        // same screen must not ask again.
        ShadowAlertDialog.reset();
        controller.pause().resume();
        assertNull("asked only once", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void likingItWithoutAStoreHandlerShowsAnErrorAndTheLowerChoicesJustClose() {
        installedFrom("com.amazon.venezia", true);
        startSearch();
        // Choice 1 also opens the store dialog, but no activity handles the store link here, so a
        // toast reports that the app cannot be started.
        AlertDialog store = choose(1);
        store.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("The app cannot be started.", ShadowToast.getTextOfLatestToast());

        // Choices 2 and 3 open no follow-up, so the latest dialog stays the question itself. Each
        // round sets up the install again and resets dialogs, so a fresh prompt appears.
        for (int choice = 2; choice < 4; choice++) {
            installedFrom("com.amazon.venezia", true);
            ShadowAlertDialog.reset();
            startSearch();
            AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(rating, choose(choice));
        }
    }

    @Test
    public void noPromptBeforeTenDaysWithoutTheStoreOrForOtherInstalls() {
        // First start is now and the asked flag is not written, so only the wait can hold the
        // prompt back.
        app().getSharedPreferences("TabletSearch", Context.MODE_PRIVATE).edit().putLong(TabletSearchActivity.FIRST_START_TIME, System.currentTimeMillis()).commit();
        app().getPackageManager().setInstallerPackageName(app().getPackageName(), "com.android.vending");
        startSearch();
        assertNull("before ten days", ShadowAlertDialog.getLatestAlertDialog());

        // The wait is over, but the store package itself is not installed.
        installedFrom("com.android.vending", false);
        startSearch();
        assertNull("store missing", ShadowAlertDialog.getLatestAlertDialog());

        // Other installers get no prompt, even with the wait over and their package present.
        for (String installer : new String[] {"com.wmode.sahara.appstore", "com.example.sideload"}) {
            installedFrom(installer, true);
            startSearch();
            assertNull(installer, ShadowAlertDialog.getLatestAlertDialog());
        }
    }
}
