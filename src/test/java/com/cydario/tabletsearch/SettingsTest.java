/*
 * Robolectric tests of the settings pages: opening them from the search screen's menu in the light
 * or dark theme, the apps page that lists installed apps offering search suggestions as check
 * rows, and the general page whose dark-theme check restarts the search screen. Each page test
 * opens one fragment through openPage, reads its PreferenceScreen from the first fragment, and
 * drives it by clicking list rows, calling idle after each step before asserting. Shared
 * preferences and the installed packages, set up through SearchableApps helpers, link what the
 * settings pages show to what later searches query.
 */
package com.cydario.tabletsearch;

import static com.cydario.tabletsearch.SearchableApps.app;
import static com.cydario.tabletsearch.SearchableApps.darkTheme;
import static com.cydario.tabletsearch.SearchableApps.idle;
import static com.cydario.tabletsearch.SearchableApps.install;
import static com.cydario.tabletsearch.SearchableApps.provide;
import static com.cydario.tabletsearch.SearchableApps.provider;
import static com.cydario.tabletsearch.SearchableApps.startSearch;
import static com.cydario.tabletsearch.SearchableApps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Called before every test, ahead of any search screen or settings page the test opens.
        SearchableApps.runTasksInline();
    }

    /** The window background that the activity's theme gives: black in the dark theme. */
    static int windowBackground(Activity activity) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so an attribute that points to a color resource puts
        // the color itself in data, which the tests compare with opaque ARGB values such as
        // 0xFF000000.
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return value.data;
    }

    private static ActivityController<TabletSearchPrefs> openPage(Class<?> fragment) {
        // EXTRA_SHOW_FRAGMENT names the fragment class to show, and EXTRA_NO_HEADERS hides the
        // header list, so the activity shows only that one page.
        Intent intent = new Intent(app(), TabletSearchPrefs.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        // setup takes the activity through create, start and resume; the controller is returned so
        // a test can pause the page later.
        ActivityController<TabletSearchPrefs> controller = Robolectric.buildActivity(TabletSearchPrefs.class, intent).setup();
        idle();
        return controller;
    }

    private static PreferenceScreen screen(Activity page) {
        // The shown page is taken to be the first fragment in the manager, which holds for pages
        // opened through openPage.
        return ((PreferenceFragment) page.getFragmentManager().getFragments().get(0)).getPreferenceScreen();
    }

    /** Clicks a row of the page, as a tap on it does. */
    private static void click(Activity page, int position) {
        ListView list = (ListView) page.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
        // The row view is built from the adapter, and position is passed both as the position and
        // as the id, because the list's click listener uses them to find the tapped preference.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    @Test
    public void settingsOpenFromTheMenuInTheCurrentTheme() {
        // The same checks run once in the light theme and once in the dark one; the expected
        // activity class and the expected background color both follow the flag.
        for (boolean dark : new boolean[] {false, true}) {
            darkTheme(dark);
            TabletSearchActivity search = startSearch().get();
            shadowOf(search).clickMenuItem(R.id.tabletsearch_settings);
            Intent intent = shadowOf(search).getNextStartedActivity();
            Class<? extends TabletSearchPrefs> expected = dark ? TabletSearchPrefsDark.class : TabletSearchPrefs.class;
            assertEquals(expected.getName(), intent.getComponent().getClassName());
            // The started intent is only recorded, so the test builds the expected activity from
            // it to inspect what it shows.
            TabletSearchPrefs settings = Robolectric.buildActivity(expected, intent).setup().get();
            // Opened without a fragment extra, the activity lists its header rows, and two are
            // expected.
            assertEquals(2, settings.getListAdapter().getCount());
            assertEquals(dark ? 0xFF000000 : 0xFFEEEEEE, windowBackground(settings));
        }
    }

    @Test
    public void theAppsPageListsFoundAppsAndItsCheckSelectsThemForSearch() {
        // Notes declares two authorities, only the first with a settings description, and supplies
        // a provider for each; the other apps give one authority each.
        install("com.example.notes", "Notes", new String[] {
                "android:searchSuggestAuthority=\"notes.titles\" android:searchSettingsDescription=\"Note titles\"",
                "android:searchSuggestAuthority=\"notes.bodies\""}, provider("notes.titles"), provider("notes.bodies"));
        install("com.example.recipes", "Recipes", "recipes.suggest");
        install("com.example.garden", "Garden", "garden.suggest");
        install("com.example.mail", "Mail", "mail.suggest");
        SearchableApps.SuggestProvider titles = provide("notes.titles", "Pepper list");
        SearchableApps.SuggestProvider bodies = provide("notes.bodies", "Buy pepper");
        // Mail's provider refuses access even though its key is set true just below, so it should
        // not get a row.
        provide("mail.suggest", "Pepper order").denied = true;
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("mail.suggest", true).commit();
        type(startSearch().get(), "pe");
        // Garden is removed only after the search has run, so the page must not list it.
        shadowOf(app().getPackageManager()).removePackage("com.example.garden");

        TabletSearchPrefs page = openPage(TabletSearchPrefs.AppsPreference.class).get();
        PreferenceScreen screen = screen(page);
        // Four apps were installed; Garden is removed and Mail's provider is denied, which leaves
        // two rows: Notes, then Recipes.
        assertEquals("no row for the invalid or removed app", 2, screen.getPreferenceCount());
        CheckBoxPreference notes = (CheckBoxPreference) screen.getPreference(0);
        assertEquals("Notes", notes.getTitle());
        assertEquals("Note titles", notes.getSummary());
        // The row's key is the package's first authority, the same form of key the test writes for
        // Mail.
        assertEquals("notes.titles", notes.getKey());
        assertNotNull(notes.getIcon());
        assertEquals("Recipes", screen.getPreference(1).getTitle());

        // Tapping the Notes row checks it, and the check is expected to enable the package's
        // second authority too.
        click(page, 0);
        assertTrue(notes.isChecked());
        assertTrue("the other authority of the package too",
                PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("notes.bodies", false));
        // The earlier search for "pe" ran before Notes was checked, so each Notes provider records
        // exactly one query, from this search.
        type(startSearch().get(), "pepper");
        assertEquals(1, titles.uris.size());
        assertEquals(1, bodies.uris.size());
    }

    @Test
    public void switchingTheDarkThemeRestartsTheSearchScreenInIt() {
        ActivityController<TabletSearchPrefs> controller = openPage(TabletSearchPrefs.GeneralPreference.class);
        // Clicking row 0 turns the dark theme on, so it started off.
        click(controller.get(), 0);
        assertTrue(TabletSearchPrefs.getUseDarkTheme(app()));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("TabletSearch restarts to show the new theme.", shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(TabletSearchActivity.class.getName(), restart.getComponent().getClassName());
        // CLEAR_TOP makes the restart reuse the search activity already on the stack instead of
        // adding another one on top.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        TabletSearchActivity search = Robolectric.buildActivity(TabletSearchActivity.class, restart).setup().get();
        // The activity built from the restart intent now resolves to the dark theme's black
        // background.
        assertEquals(0xFF000000, windowBackground(search));

        // A second click turns the theme off; this time the restart is checked by pausing the
        // page, with no notice confirmed.
        click(controller.get(), 0);
        assertFalse(TabletSearchPrefs.getUseDarkTheme(app()));
        controller.pause();
        assertEquals("leaving the page restarts too", TabletSearchActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
