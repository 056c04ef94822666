/*
 * Tests the search flow end to end with fake apps from SearchableApps. It covers the scan that
 * runs when the search screen starts and records each readable provider's searchable settings in
 * the TabletSearch prefs file. It also covers the merged list built as text is typed, the intent
 * started when a row is tapped, and this app's own provider answering a direct query. The
 * providers to search are chosen through default preferences keyed by authority, which select()
 * sets before start(). Each fake provider records the URIs, selection and arguments it was asked
 * with, so a test can check how, or whether, it was queried.
 */
package com.cydario.tabletsearch;

import static com.cydario.tabletsearch.SearchableApps.app;
import static com.cydario.tabletsearch.SearchableApps.install;
import static com.cydario.tabletsearch.SearchableApps.provide;
import static com.cydario.tabletsearch.SearchableApps.provider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PathPermission;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Set by start(); tap() reads started intents from it, so start() must come before type() and
     * tap().
     */
    private TabletSearchActivity activity;

    @Before
    public void setUp() {
        SearchableApps.runTasksInline();
    }

    private static SharedPreferences scanned() {
        // The prefs file the scan writes to, separate from the default preferences that hold the
        // selection.
        return app().getSharedPreferences("TabletSearch", Context.MODE_PRIVATE);
    }

    private static void select(String... authorities) {
        // A true boolean under the authority's own name marks it selected; commit writes at once,
        // so a screen started afterwards sees it.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app()).edit();
        for (String authority : authorities) {
            editor.putBoolean(authority, true);
        }
        editor.commit();
    }

    private void start() {
        activity = SearchableApps.startSearch().get();
    }

    private ListView type(String text) {
        return SearchableApps.type(activity, text);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void scanRecordsReadableSearchProvidersOnly() {
        // Notes declares every attribute the scan records, and each comes back under the authority
        // plus a suffix such as _path or _threshold.
        install("com.example.notes", "Notes", "android:searchSuggestAuthority=\"notes.suggest\" android:searchSuggestPath=\"titles\""
                + " android:searchSuggestSelection=\" ?\" android:searchSuggestIntentAction=\"android.intent.action.VIEW\""
                + " android:searchSuggestIntentData=\"content://notes/note\" android:searchSuggestThreshold=\"2\""
                + " android:searchSettingsDescription=\"Note titles\"", provider("notes.suggest"));
        // The recipes description is a resource reference built from this app's string id, and its
        // threshold is not a number.
        install("com.example.recipes", "Recipes", "android:searchSuggestAuthority=\"recipes.suggest\" android:searchSuggestThreshold=\"many\""
                + " android:searchSettingsDescription=\"@" + R.string.tabletsearchprefs_apps_title + "\"", provider("recipes.suggest"));
        // The next three are expected to be left out: an unexported provider, one with a read
        // permission, and one whose query path needs a path permission.
        ProviderInfo unexported = provider("hidden.suggest");
        unexported.exported = false;
        install("com.example.hidden", "Hidden", "android:searchSuggestAuthority=\"hidden.suggest\"", unexported);
        ProviderInfo readGuarded = provider("guarded.suggest");
        readGuarded.readPermission = "com.example.READ";
        install("com.example.guarded", "Guarded", "android:searchSuggestAuthority=\"guarded.suggest\"", readGuarded);
        ProviderInfo pathGuarded = provider("mail.suggest");
        pathGuarded.pathPermissions = new PathPermission[] {
                new PathPermission("/search_suggest_query", PathPermission.PATTERN_PREFIX, "android.permission.GLOBAL_SEARCH", null)};
        install("com.example.mail", "Mail", "android:searchSuggestAuthority=\"mail.suggest\"", pathGuarded);

        start();

        SharedPreferences preferences = scanned();
        assertEquals(new HashSet<>(Arrays.asList("notes.suggest", "recipes.suggest")),
                preferences.getStringSet(TabletSearchActivity.AUTHORITIES, null));
        assertEquals("titles", preferences.getString("notes.suggest_path", null));
        assertEquals(" ?", preferences.getString("notes.suggest_selection", null));
        assertEquals(Intent.ACTION_VIEW, preferences.getString("notes.suggest_action", null));
        assertEquals("content://notes/note", preferences.getString("notes.suggest_data", null));
        assertEquals(2, preferences.getInt("notes.suggest_threshold", 0));
        assertEquals("Note titles", preferences.getString("notes.suggest_description", null));
        assertEquals("com.example.notes", preferences.getString("notes.suggest_packagename", null));
        // The class is the first searchable activity, which install() names after the package.
        assertEquals("com.example.notes.SearchActivity", preferences.getString("notes.suggest_classname", null));
        assertEquals("Notes", preferences.getString("notes.suggest_applicationname", null));
        assertTrue(preferences.getBoolean("notes.suggest_valid", false));
        // A resource description is read from the app's resources; a threshold that is no number is left out.
        assertEquals("Apps to search", preferences.getString("recipes.suggest_description", null));
        assertFalse(preferences.contains("recipes.suggest_threshold"));
    }

    @Test
    public void typingListsTheSelectedProvidersRowsMergedByAppName() {
        // Recipes and garden use the plain install with no threshold, and notes has a threshold of
        // 2. Only recipes and notes are selected.
        install("com.example.recipes", "Recipes", "a.recipes");
        install("com.example.notes", "Notes", "android:searchSuggestAuthority=\"z.notes\" android:searchSuggestThreshold=\"2\"", provider("z.notes"));
        install("com.example.garden", "Garden", "m.garden");
        SearchableApps.SuggestProvider recipes = provide("a.recipes", "Pear tart", "Plum cake");
        SearchableApps.SuggestProvider notes = provide("z.notes", "Pepper list", "Shopping");
        SearchableApps.SuggestProvider garden = provide("m.garden", "Peas");
        select("a.recipes", "z.notes");
        start();

        // With one letter, notes is under its threshold and not asked. Both rows are recipes',
        // Pear tart and Plum cake, since each contains p.
        ListView list = type("p");
        assertEquals(2, list.getCount());
        assertTrue("under its threshold", notes.uris.isEmpty());

        // With pe, each asked provider matches one title. Notes sorts first by app name, although
        // its authority z.notes sorts after a.recipes.
        list = type("Pe");
        assertEquals(2, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Notes", text(first, R.id.tabletsearchadapter_app_name));
        assertEquals("Pepper list", text(first, R.id.tabletsearchadapter_text1));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tabletsearchadapter_app_icon).getVisibility());
        assertEquals("Recipes", text(second, R.id.tabletsearchadapter_app_name));
        assertEquals("Pear tart", text(second, R.id.tabletsearchadapter_text1));
        // Notes was asked with the lowercased query as the last path segment and a limit of 50.
        Uri asked = notes.uris.get(0);
        assertEquals("content://z.notes/search_suggest_query/pe?limit=50", asked.toString());
        assertTrue("not selected", garden.uris.isEmpty());
    }

    @Test
    public void tappingAResultStartsItsAppWithTheRowsIntent() {
        // Notes declares both an intent action and base intent data; recipes declares neither.
        install("com.example.notes", "Notes", "android:searchSuggestAuthority=\"notes.suggest\" android:searchSuggestIntentAction=\"android.intent.action.VIEW\""
                + " android:searchSuggestIntentData=\"https://notes.example/find\"", provider("notes.suggest"));
        install("com.example.recipes", "Recipes", "recipes.suggest");
        SearchableApps.SuggestProvider notes = provide("notes.suggest");
        // Row columns are text 1, text 2, intent data, data id and query. The first row sets its
        // own data, id and query; the second sets none of them.
        notes.rows.add(new String[] {"Pepper list", null, "content://notes/note", "7", "pepper"});
        notes.rows.add(new String[] {"Peach jam", null, null, null, null});
        provide("recipes.suggest", "Pear tart");
        select("notes.suggest", "recipes.suggest");
        start();
        ListView list = type("pe");
        // pe matches both notes rows and Pear tart, three rows in all.
        assertEquals(3, list.getCount());

        // The row's own data with its id 7 appended becomes the intent data, and the row's query
        // becomes the QUERY extra.
        Intent content = tap(list, 0);
        assertEquals(Intent.ACTION_VIEW, content.getAction());
        assertEquals(Uri.parse("content://notes/note/7"), content.getData());
        assertEquals("pepper", content.getStringExtra(SearchManager.QUERY));
        assertEquals("com.example.notes", content.getComponent().getPackageName());
        assertEquals("com.example.notes.SearchActivity", content.getComponent().getClassName());
        // The app is started in a new, cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, content.getFlags());

        // A row without its own data falls back to the searchable's base data, and without its own
        // query it gets the typed text.
        Intent baseData = tap(list, 1);
        assertEquals(Uri.parse("https://notes.example/find"), baseData.getData());
        assertEquals("typed query", "pe", baseData.getStringExtra(SearchManager.QUERY));

        // Recipes declares no action, so its row starts ACTION_SEARCH with the typed text as data.
        Intent search = tap(list, 2);
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals(Uri.parse("pe"), search.getData());
        assertEquals("com.example.recipes.SearchActivity", search.getComponent().getClassName());
    }

    private Intent tap(ListView list, int position) {
        // Clicks the row using the adapter's own view and returns the activity this started, or
        // null if none.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aProviderThatDeniesAccessIsMarkedInvalidAndSkipped() {
        install("com.example.notes", "Notes", "notes.suggest");
        SearchableApps.SuggestProvider notes = provide("notes.suggest", "Pepper list");
        // A denied provider throws before recording its URI, so a test can tell a skipped provider
        // from a failed query.
        notes.denied = true;
        select("notes.suggest");
        start();

        // The denied query yields no rows, and the provider's record is marked invalid.
        assertEquals(0, type("pe").getCount());
        assertFalse(scanned().getBoolean("notes.suggest_valid", true));

        // Access is restored, yet the URI list stays empty, so the second search did not ask the
        // invalid provider.
        notes.denied = false;
        assertEquals(0, type("pep").getCount());
        assertTrue(notes.uris.isEmpty());
    }

    @Test
    public void theOwnProviderAnswersADirectQuery() {
        // The searchable declares a selection, so the query is sent as a selection argument
        // instead of a path segment.
        install("com.example.notes", "Notes", "android:searchSuggestAuthority=\"notes.suggest\" android:searchSuggestSelection=\" ?\"", provider("notes.suggest"));
        SearchableApps.SuggestProvider notes = provide("notes.suggest", "Pepper list", "Shopping");
        select("notes.suggest");
        start();

        // Asks this app's own authority directly. The uppercase PE reaches notes as pe and matches
        // only Pepper list.
        Cursor cursor = app().getContentResolver().query(Uri.parse("content://com.cydario.tabletsearch.search/search_suggest_query/PE"), null, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("Pepper list", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // Each row names the package it came from in an extra ts_package_name column.
        assertEquals("com.example.notes", cursor.getString(cursor.getColumnIndex("ts_package_name")));
        // The searchable's selection takes the query as its argument, in place of a path segment.
        assertEquals(" ?", notes.selection);
        assertEquals(Collections.singletonList("pe"), Arrays.asList(notes.selectionArgs));
        assertEquals("content://notes.suggest/search_suggest_query?limit=50", notes.uris.get(0).toString());

        // With no query segment, the result is empty and notes is not asked: its URI count stays
        // 1.
        Cursor empty = app().getContentResolver().query(Uri.parse("content://com.cydario.tabletsearch.search/search_suggest_query"), null, null, null, null);
        assertEquals(0, empty.getCount());
        assertEquals(1, notes.uris.size());
    }
}
