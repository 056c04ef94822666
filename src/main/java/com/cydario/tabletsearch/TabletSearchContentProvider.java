/*
 * Serves search suggestions by sending one query to other apps' suggestion providers and merging
 * their rows into one cursor. query reads the authority list and per-authority details from the
 * private "TabletSearch" preferences, and reads the on/off choice for each authority from the
 * default preferences. It orders authorities by application name and asks each eligible one for
 * suggestions. Each returned row that has a first text line is copied into a MatrixCursor,
 * together with the package, class, intent action and base data stored for its authority. An
 * authority that refuses access with a SecurityException is flagged invalid in the preferences, so
 * later queries skip it.
 */
package com.cydario.tabletsearch;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TabletSearchContentProvider extends ContentProvider {

    private static final String TAG = "TabletSearch";

    /**
     * Pairs an application name (string1) with its authority (string2), so the authority list can
     * be sorted by name before querying.
     */
    private class StringPlusString {
        public String string1;
        public String string2;
        public StringPlusString(String string1, String string2) {
            this.string1 = string1;
            this.string2 = string2;
        }
    }

    /**
     * Orders by application name ignoring case, then by authority ignoring case to break ties. For
     * example, ("Notes", "b.x") and ("notes", "a.x") compare equal on name, so "a.x" sorts first.
     */
    private class ComparatorStringPlusString implements Comparator<StringPlusString> {
        public int compare(StringPlusString o1, StringPlusString o2) {
            int result = o1.string1.compareToIgnoreCase(o2.string1);
            if (result == 0) {
                result = o1.string2.compareToIgnoreCase(o2.string2);
            }
            return result;
        }
    }

    private static final String appName = "TabletSearch";
    private static final boolean log = false;
    
    public static final String uriString = "content://com.cydario.tabletsearch.search";
    
    /**
     * Extra cursor columns beyond the standard suggestion columns; each row gets the values stored
     * for the authority that produced it.
     */
    public static final String SUGGEST_COLUMN_PACKAGE_NAME = "ts_package_name";
    public static final String SUGGEST_COLUMN_CLASS_NAME = "ts_package_class";
    public static final String SUGGEST_COLUMN_INTENT_BASE_ACTION = "ts_intent_base_action";
    public static final String SUGGEST_COLUMN_INTENT_BASE_DATA = "ts_intent_base_data";
    
	/**
	 * Deletes change nothing and report zero rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * Every URI is reported as the search-suggestion MIME type.
	 */
	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return false;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Context context = getContext();
        // Column order here must match the value order in the addRow call below, since
        // MatrixCursor fills columns by position.
        MatrixCursor cursor = new MatrixCursor(new String[] { SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_INTENT_DATA, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, SearchManager.SUGGEST_COLUMN_QUERY, BaseColumns._ID, SUGGEST_COLUMN_PACKAGE_NAME, SUGGEST_COLUMN_CLASS_NAME, SUGGEST_COLUMN_INTENT_BASE_ACTION, SUGGEST_COLUMN_INTENT_BASE_DATA });
    	// The last path segment holds the user's text; it is lowercased with the device locale
    	// before being forwarded.
    	String query = uri.getLastPathSegment().toLowerCase(Locale.getDefault());
    	// Runs of ordinary, no-break and other Unicode space characters collapse to one plain
    	// space, so "a" followed by two no-break spaces and "b" becomes "a b".
    	query = query.replaceAll("[ \u00A0\u2000-\u200A\u202F\u205F]+"," ");
        // This is the default row limit per provider when the caller gives none or an unparsable
        // one. A value of "abc" throws NumberFormatException and leaves 50.
        int limit = 50;
        // When the path ends in the bare suggest-query segment there is no search text, and the
        // empty cursor is returned.
        if (query != null && !query.equals(SearchManager.SUGGEST_URI_PATH_QUERY)) {
            String limitParam = uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT);
            if (limitParam != null) {
            	try {
            		limit = Integer.parseInt(limitParam);
            	}
            	catch (NumberFormatException e) {
            	}
            	catch (Exception | Error e) {
            	}
            }
            SharedPreferences preferences = context.getSharedPreferences(appName, Context.MODE_PRIVATE);
            SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Authorities default to an empty set, in which case no provider is queried and the
            // cursor stays empty.
            Set<String> authoritiesSet = preferences.getStringSet(TabletSearchActivity.AUTHORITIES, new HashSet<String>());
            List<String> authoritiesList = new ArrayList<String>(authoritiesSet);
            List<StringPlusString> stringPlusStrings = new ArrayList<StringPlusString>();
            for (String authority : authoritiesList) {
            	// A missing name defaults to "", which sorts before every non-empty name.
            	String applicationName = preferences.getString(authority + TabletSearchActivity.APPLICATION_NAME, "");
            	stringPlusStrings.add(new StringPlusString(applicationName, authority));
            }
            Collections.sort(stringPlusStrings, new ComparatorStringPlusString());
            // The _ID runs across all providers, so IDs stay unique in the merged cursor instead
            // of restarting per provider.
            int index = 0;
            for (StringPlusString stringPlusString : stringPlusStrings) {
            	String authority = stringPlusString.string2;
            	// Check if provider is valid
            	boolean valid = preferences.getBoolean(authority + TabletSearchActivity.VALID, true);
            	if (!valid) {
            		continue;
            	}
            	// Check if provider is selected
            	boolean selected = defaultPreferences.getBoolean(authority, false);
            	if (!selected) {
            		continue;
            	}
            	// Check if query length is above threshold
            	int minQueryLength = preferences.getInt(authority + TabletSearchActivity.THRESHOLD, 0);
            	if (query.length() < minQueryLength) {
            		continue;
            	}
            	// Retrieve other data
            	String packageName = preferences.getString(authority + TabletSearchActivity.PACKAGE_NAME, "");
            	// Every row needs the package column filled, so an authority with no stored
            	// package is skipped.
            	if (packageName.equals("")) {
            		continue;
            	}
            	// Perform search query
            	Cursor cursorProvider = null;
		        try {
	        		String path = preferences.getString(authority + TabletSearchActivity.PATH, "");
	        		String queryAppender = preferences.getString(authority + TabletSearchActivity.SELECTION, "");
	        		Uri providerUri;
	        		if (queryAppender.equals("")) {
	        			providerUri = Uri.parse("content://" + authority).buildUpon()
	                        .appendPath(path)
	                        .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY)
	                        .appendPath(query)
	                        .appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, Integer.toString(limit))
	                        .build();
	        		}
	        		else {
	        			providerUri = Uri.parse("content://" + authority).buildUpon()
	                        .appendPath(path)
	                        .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY)
	                        .appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, Integer.toString(limit))
	                        .build();
	        		}
	        		String providerSelection = (queryAppender.equals("") ? null : queryAppender);
	        		String[] providerSelectionArgs = (queryAppender.equals("") ? null : new String[] {query});
	                // Projection and sort order are left to the other provider.
	                cursorProvider = context.getContentResolver().query(providerUri, null, providerSelection, providerSelectionArgs, null);
	                if (cursorProvider != null) {
	                    if (cursorProvider.moveToFirst()) {
	                        do {
	                            String text1 = null;
	                            String text2 = null;
	                            String data = null;
	                            String id = null;
	                            String intentQuery = null;
	                            int col;
	                            // Each standard column is optional; a column the provider lacks
	                            // stays null and is written as "" below.
	                            col = cursorProvider.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
	                            if (col != -1) {
	                                text1 = cursorProvider.getString(col);
	                            }
	                            col = cursorProvider.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_2);
	                            if (col != -1) {
	                                text2 = cursorProvider.getString(col);
	                            }
	                            col = cursorProvider.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA);
	                            if (col != -1) {
	                                data = cursorProvider.getString(col);
	                            }
	                            col = cursorProvider.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
	                            if (col != -1) {
	                                id = cursorProvider.getString(col);
	                            }
	                            col = cursorProvider.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY);
	                            if (col != -1) {
	                                intentQuery = cursorProvider.getString(col);
	                            }
	                            // Rows without a first text line are dropped and do not consume an
	                            // _ID.
	                            if (text1 != null) {
	                                String className = preferences.getString(authority + TabletSearchActivity.CLASS_NAME, "");
	                                String action = preferences.getString(authority + TabletSearchActivity.INTENT_ACTION, "");
	                                String baseData = preferences.getString(authority + TabletSearchActivity.INTENT_DATA, "");
	                                cursor.addRow(new String[] { text1, (text2 == null ? "" : text2), (data == null ? "" : data), (id == null ? "" : id), (intentQuery == null ? "" : intentQuery), Integer.toString(index), packageName, className, action, baseData });
	                            	index++;
	                            }
	                        } while (cursorProvider.moveToNext());
	                    }
	                }
		        }
		        catch (SecurityException e) {
                    // commit writes synchronously, so the flag is stored before the next authority
                    // is tried. Later queries and the apps settings screen then skip this
                    // authority.
                    preferences.edit().putBoolean(authority + TabletSearchActivity.VALID, false).commit();
		        }
		        catch (Exception e) {
		        }
		        catch (Error e) {
		        }
		        finally {
		        	// The other app's cursor is closed also when reading a row fails.
		        	if (cursorProvider != null) {
		        		cursorProvider.close();
		        	}
		        }
            }
        }
        return cursor;
	}
	
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
