/*
 * Fakes other installed apps for the search tests under Robolectric. install() registers a package
 * whose activities carry searchable meta-data and whose providers are listed, and gives that
 * package Resources that build each searchable XML from an attribute string. provide() registers a
 * live SuggestProvider under the same authority, so queries reach it. The other helpers start the
 * search screen, type into it, idle the main looper, set the theme preference and register link
 * handlers. startSearch() and type() idle before returning, so results are ready for the caller.
 */
package com.cydario.tabletsearch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** Installs other apps with a searchable activity and a suggestion provider, for the tests. */
final class SearchableApps {
    /**
     * Base id for the fake searchable XMLs: activity i points at SEARCHABLE_XML + i, and getXml
     * subtracts the base again to pick searchables[i].
     */
    static final int SEARCHABLE_XML = 0x7f990001;

    private SearchableApps() {
    }

    /** Runs background tasks (the scan, the loader) at once, on the calling thread. */
    static void runTasksInline() {
        // Swaps the paused async task executor for one that runs each task on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs what is queued on the paused main looper right now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void darkTheme(boolean dark) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("use_dark_theme", dark).commit();
    }

    /** Starts the search screen; its scan has run when this returns. */
    static ActivityController<TabletSearchActivity> startSearch() {
        // setup() takes the activity through create, start and resume; idle() then runs work it
        // posted.
        ActivityController<TabletSearchActivity> controller = Robolectric.buildActivity(TabletSearchActivity.class).setup();
        idle();
        return controller;
    }

    /** Types the text into the search screen's field and returns the result list once it is loaded. */
    static ListView type(Activity search, String text) {
        ((EditText) search.getActionBar().getCustomView().findViewById(R.id.tabletsearch_text)).setText(text);
        // Idling after setText runs what the change posted, so the returned list already holds the
        // results.
        idle();
        return (ListView) search.findViewById(R.id.tabletsearch_listview);
    }

    /** Installs an app with an activity that handles the action for links of the scheme. */
    static void handle(String action, String scheme) {
        // The handler class is named after the scheme, so each scheme gets its own activity;
        // addActivityIfNotPresent keeps a repeated call from adding a duplicate.
        ComponentName handler = new ComponentName("com.example.handler", "com.example.handler." + scheme);
        IntentFilter filter = new IntentFilter(action);
        // startActivity resolves implicit intents as if they carried CATEGORY_DEFAULT, so the
        // filter needs it to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /** An exported provider without read permissions, as the scan accepts it. */
    static ProviderInfo provider(String authority) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.exported = true;
        return provider;
    }

    /** Installs an app whose searchable XML carries the given attributes, such as android:searchSuggestAuthority="a". */
    static void install(String packageName, String label, String searchableAttributes, ProviderInfo provider) {
        install(packageName, label, new String[] {searchableAttributes}, provider);
    }

    /** Installs an app with one searchable activity and one provider for each pair of attributes and provider. */
    static void install(String packageName, String label, String[] searchables, ProviderInfo... providers) {
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.nonLocalizedLabel = label;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = applicationInfo;
        packageInfo.activities = new ActivityInfo[searchables.length];
        // Pairs by index: activity i gets XML id SEARCHABLE_XML + i, and providers[i] is named and
        // tied to the same package. providers needs at least as many entries as searchables, or
        // the indexing throws.
        for (int i = 0; i < searchables.length; i++) {
            ActivityInfo activity = new ActivityInfo();
            // The first activity is the package plus .SearchActivity; later ones add their index,
            // such as SearchActivity1.
            activity.name = packageName + ".SearchActivity" + (i == 0 ? "" : "" + i);
            activity.packageName = packageName;
            activity.applicationInfo = applicationInfo;
            activity.exported = true;
            activity.metaData = new Bundle();
            activity.metaData.putInt("android.app.searchable", SEARCHABLE_XML + i);
            packageInfo.activities[i] = activity;
            providers[i].name = packageName + ".SuggestProvider" + i;
            providers[i].packageName = packageName;
            providers[i].applicationInfo = applicationInfo;
        }
        packageInfo.providers = providers;
        shadowOf(app().getPackageManager()).installPackage(packageInfo);
        // Registers this package's Resources in the shadow's static map, so resource lookups for
        // the package use the fake below.
        ShadowPackageManager.resources.put(packageName, searchableResources(searchables));
    }

    static void install(String packageName, String label, String authority) {
        // Shortest form: the searchable names only its authority, and the provider is the default
        // exported one.
        install(packageName, label, "android:searchSuggestAuthority=\"" + authority + "\"", provider(authority));
    }

    /** Registers a provider that answers a query with those of the given titles that contain it. */
    static SuggestProvider provide(String authority, String... titles) {
        // Creates the provider and registers it under the authority; each title becomes a row with
        // only text 1 set.
        SuggestProvider provider = Robolectric.setupContentProvider(SuggestProvider.class, authority);
        for (String title : titles) {
            provider.rows.add(new String[] {title, null, null, null, null});
        }
        return provider;
    }

    /** The other app's resources: its searchable XMLs are made of the given attributes. */
    private static Resources searchableResources(String[] searchables) {
        Resources own = app().getResources();
        return new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
            @Override
            public XmlResourceParser getXml(int id) {
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                    parser.setInput(new StringReader("<searchable xmlns:android=\"http://schemas.android.com/apk/res/android\" "
                            + searchables[id - SEARCHABLE_XML] + " />"));
                    // XmlResourceParser is an interface, so a dynamic proxy forwards each call to
                    // the pull parser by method name and parameter types. close has no counterpart
                    // in XmlPullParser and is answered with null.
                    return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                            new Class<?>[] {XmlResourceParser.class}, (proxy, method, args) -> {
                                if (method.getName().equals("close")) {
                                    return null;
                                }
                                try {
                                    return XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes()).invoke(parser, args);
                                } catch (InvocationTargetException e) {
                                    // Rethrows the parser's own exception instead of the
                                    // reflection wrapper.
                                    throw e.getCause();
                                }
                            });
                } catch (Exception e) {
                    // Setup errors are wrapped because getXml declares no checked exceptions.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    /** A suggestion provider of another app; it records how it was asked. */
    public static class SuggestProvider extends ContentProvider {
        /** Each row: text 1, text 2, intent data, intent data id and query. */
        final List<String[]> rows = new ArrayList<>();
        /**
         * When true, query throws SecurityException before it records anything.
         */
        boolean denied = false;
        final List<Uri> uris = new ArrayList<>();
        String selection;
        String[] selectionArgs;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (denied) {
                throw new SecurityException("Permission denial");
            }
            uris.add(uri);
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            // The query comes from the first selection argument when there is one, otherwise from
            // the last path segment. Titles are lowercased before contains, so matching expects a
            // lowercase query: pe matches Pepper list.
            String query = selectionArgs != null ? selectionArgs[0] : uri.getLastPathSegment();
            // The columns are in the same order as each stored row.
            MatrixCursor cursor = new MatrixCursor(new String[] {SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
                    SearchManager.SUGGEST_COLUMN_INTENT_DATA, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, SearchManager.SUGGEST_COLUMN_QUERY});
            for (String[] row : rows) {
                if (row[0].toLowerCase().contains(query)) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
