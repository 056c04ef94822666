/*
 * Settings activity whose headers come from a resource, with two fragments. AppsPreference builds
 * one checkbox per installed package from the authorities and per-authority details stored in the
 * private "TabletSearch" preferences. Each checkbox's key is an authority in the default
 * preferences, which the suggestion provider reads to decide whether to query that authority.
 * GeneralPreference watches the dark-theme option and, once it changes, restarts
 * TabletSearchActivity either when the user confirms the dialog or when the screen is paused.
 * Every resource inflation failure shows an error through Snack and finishes the activity.
 */
package com.cydario.tabletsearch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TabletSearchPrefs extends PreferenceActivity {

    private static final String TAG = "TabletSearch";
    private static final String appName = "TabletSearch";
    private static final boolean log = false;
    
	/**
	 * Key and default of the dark-theme switch in the default preferences;
	 * GeneralPreference.onCreate looks up the preference by this key.
	 */
	private static final String OPT_USE_DARK_THEME = "use_dark_theme";
	private static final boolean OPT_USE_DARK_THEME_DEF = false;
	
    @Override
    public boolean isValidFragment(String fragmentName) {
        return true;
    }    
    
    @Override
    public void onBuildHeaders(List<Header> target) {
        try {
            loadHeadersFromResource(R.xml.settings_headers, target);
        }
        catch (Resources.NotFoundException e) {
            try {
                Snack.makeText(TabletSearchPrefs.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception | Error e2) {
                // nothing
            }
            finish();
        }
        catch (Exception e) {
            try {
                Snack.makeText(TabletSearchPrefs.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception | Error e2) {
                // nothing
            }
            finish();
        }
        catch (Error e) {
            try {
                Snack.makeText(TabletSearchPrefs.this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
            }
            catch (Exception | Error e2) {
                // nothing
            }
            finish();
        }
    }
    
    /**
     * Reads the saved dark-theme choice, which is false when never set.
     */
    public static boolean getUseDarkTheme(Context context) {
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	return preferences.getBoolean(OPT_USE_DARK_THEME, OPT_USE_DARK_THEME_DEF);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Fragment that lists one switchable entry per application package, built from the stored
     * authorities.
     */
    public static class AppsPreference extends PreferenceFragment {
        
        /**
         * Renders the given icon into a new ARGB bitmap sized to the app's own launcher icon, so
         * all icons in the list match. For example, a 144x144 icon measured against a 192x192
         * launcher icon is stretched to 192x192. Setting the bounds also alters the passed
         * drawable itself.
         */
        private Drawable getScaledAppIcon(Context context, Drawable drawable) {
        	// Scale icon to the size of the own launcher icon
            Drawable launcherIcon = TabletSearchActivity.getDrawable(context, R.mipmap.ic_launcher);
            Bitmap bitmap = Bitmap.createBitmap(launcherIcon.getIntrinsicWidth(), launcherIcon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, launcherIcon.getIntrinsicWidth(), launcherIcon.getIntrinsicHeight());
            drawable.draw(canvas);
            return new BitmapDrawable(getResources(), bitmap);
        }
        
        /**
         * Builds the checkbox list in three grouping passes. Authorities are grouped by
         * application name, then each name's authorities are grouped by package, then one
         * representative authority per package becomes the checkbox key.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.settings_apps);
            }
            catch (Resources.NotFoundException e) {
                try {
                    Snack.makeText(getActivity(), R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error e2) {
                    // nothing
                }
                getActivity().finish();
            }
            catch (Exception e) {
                try {
                    Snack.makeText(getActivity(), R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error e2) {
                    // nothing
                }
                getActivity().finish();
            }
            catch (Error e) {
                try {
                    Snack.makeText(getActivity(), R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error e2) {
                    // nothing
                }
                getActivity().finish();
            }
            final Activity activity = getActivity();
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            SharedPreferences preferences = activity.getSharedPreferences(appName, Context.MODE_PRIVATE);
            PackageManager pm = activity.getPackageManager();
            Set<String> authoritiesSet = preferences.getStringSet(TabletSearchActivity.AUTHORITIES, new HashSet<String>());
            Set<String> applicationNamesSet = new HashSet<String>();
            // Maps each application name to its authorities; authorities with no stored name all
            // gather under "".
            Map<String,Set<String>> applicationNamesToAuthoritiesSetMap = new HashMap<String,Set<String>>();
            for (String authority : authoritiesSet) {
            	String applicationName = preferences.getString(authority + TabletSearchActivity.APPLICATION_NAME, "");
            	if (!applicationNamesSet.contains(applicationName)) {
            		applicationNamesSet.add(applicationName);
            		Set<String> newAuthoritiesSet = new HashSet<String>();
            		newAuthoritiesSet.add(authority);
            		applicationNamesToAuthoritiesSetMap.put(applicationName, newAuthoritiesSet);
            	}
            	else {
                	Set<String> oldAuthoritiesSet = applicationNamesToAuthoritiesSetMap.get(applicationName);
                	oldAuthoritiesSet.add(authority);
                	applicationNamesToAuthoritiesSetMap.put(applicationName, oldAuthoritiesSet);
            	}
            }
            List<String> applicationNames = new ArrayList<String>(applicationNamesSet);
            // Sorted case-sensitively in String order, so upper-case names come before lower-case
            // ones, unlike the case-insensitive order the provider uses.
            Collections.sort(applicationNames);
            for (String applicationName : applicationNames) {
            	Set<String> applicationNameAuthoritiesSet = applicationNamesToAuthoritiesSetMap.get(applicationName);
            	Set<String> packageNamesSet = new HashSet<String>();
                // Maps each package to its authorities within one application name. One name can
                // span several packages, and each package gets its own checkbox.
                Map<String,Set<String>> packageNamesToAuthoritiesSetMap = new HashMap<String,Set<String>>();
            	for (String authority : applicationNameAuthoritiesSet) {
            		String packageName = preferences.getString(authority + TabletSearchActivity.PACKAGE_NAME, "");
            		// Authorities without a package cannot get an icon or a checkbox and are left
            		// out.
            		if (packageName.equals("")) {
            			continue;
            		}
                	if (!packageNamesSet.contains(packageName)) {
                		packageNamesSet.add(packageName);
                		Set<String> newAuthoritiesSet = new HashSet<String>();
                		newAuthoritiesSet.add(authority);
                		packageNamesToAuthoritiesSetMap.put(packageName, newAuthoritiesSet);
                	}
                	else {
                    	Set<String> oldAuthoritiesSet = packageNamesToAuthoritiesSetMap.get(packageName);
                    	oldAuthoritiesSet.add(authority);
                    	packageNamesToAuthoritiesSetMap.put(packageName, oldAuthoritiesSet);
                	}
            	}
            	for (String packageName : packageNamesSet) {
            		final Set<String> applicationAuthoritiesSet = packageNamesToAuthoritiesSetMap.get(packageName);
            		String authority = null;
            		// Example: with "a.bc.search" and "a.b" described and "a" not described, "a.b"
            		// wins as the shortest described authority. Between equally long ones, the
            		// first met in set iteration order stays.
            		for (String appAuthority : applicationAuthoritiesSet) {
            			String description = preferences.getString(appAuthority + TabletSearchActivity.DESCRIPTION, "");
            			if (description.equals("")) {
            				continue;
            			}
            			if (authority == null || appAuthority.length() < authority.length()) {
            				// Choose authority with description AND shortest name
            				authority = appAuthority;
            			}
            		}
            		if (authority == null) {
            			// If there is no authority with description, choose first authority from applicationAuthoritiesSet
            			authority = (String)applicationAuthoritiesSet.toArray()[0];
            		}
            		// Final copy for use inside the change listener below.
            		final String checkedAuthority = authority;
            		// Check if provider is valid
                    boolean valid = preferences.getBoolean(authority + TabletSearchActivity.VALID, true);
                    if (!valid) {
                    	continue;
                    }
            		String description = preferences.getString(authority + TabletSearchActivity.DESCRIPTION, "");
                    try {
                        // Throws NameNotFoundException when the package is not installed; the
                        // catch below then leaves out its checkbox.
                        final ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
                        Drawable applicationIcon = applicationInfo.loadIcon(pm);
                        applicationIcon = getScaledAppIcon(activity, applicationIcon);
                        CheckBoxPreference checkBoxPreference = new CheckBoxPreference(activity);
                        // The checkbox stores its state under this authority in the default
                        // preferences, the same key the provider checks.
                        checkBoxPreference.setKey(authority);
                        if (applicationAuthoritiesSet.size() > 1) {
                        	// Watcher for checkboxes if there are more than one authority uri to apply the change to
	                        checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
		                        // Runs before the checkbox saves its own value. It copies the new
		                        // value to every sibling authority of the package, so the
		                        // provider, which checks each authority separately, treats them
		                        // alike. Returning true lets the checkbox then store its own key.
		                        public boolean onPreferenceChange(Preference preference, Object newValue) {
		                        	boolean newValueBoolean = (Boolean) newValue;
		                            SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		                        	for (String applicationAuthority : applicationAuthoritiesSet) {
		                        		// The representative's own key is skipped here because the
		                        		// checkbox itself saves it.
		                        		if (applicationAuthority.equals(checkedAuthority)) {
		                        			continue;
		                        		}
		                        		preferencesEditor.putBoolean(applicationAuthority, newValueBoolean);
		                        	}
		                            preferencesEditor.commit();
		                            return true;
		                        }
		                    });
                        }
                        checkBoxPreference.setTitle(applicationName);
                        if (!description.equals("")) {
                            checkBoxPreference.setSummary(description);
                        }
                        checkBoxPreference.setIcon(applicationIcon);
                        preferenceScreen.addPreference(checkBoxPreference);
                    }
                    catch (PackageManager.NameNotFoundException e) {
                    }
                    catch (Exception e) {
                    }
                    catch (Error e) {
                    }
            	}
        	}
        }
    }

    /**
     * Handles the dark-theme option; the two fields track a shown confirmation dialog and whether
     * a restart is still owed when the screen pauses.
     */
    public static class GeneralPreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
        private Preference useDarkThemePreference;
        Communication communicationShown = null;
        boolean restartOnPause = false;
        
        /**
         * Runs before the new value is saved, so getUseDarkTheme still returns the old theme and
         * picks the matching dialog icon. Returning true lets the change be stored.
         */
        public boolean onPreferenceChange(Preference preference, Object value) {
            final Activity context = getActivity(); 
           	if (preference == useDarkThemePreference) {
           		boolean useDarkTheme = TabletSearchPrefs.getUseDarkTheme(context);
       	        Communication.Builder communicationBuilder = new Communication.Builder(context);
       	        // The dialog is not cancelable, so back does not close it; it ends through OK or
       	        // through onPause dismissing it.
       	        communicationBuilder
               	.setMessage(R.string.tabletsearchprefs_use_dark_theme_message)
               	.setCancelable(false)
               	.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
               		public void onClick(DialogInterface dialog, int id) {
               			// Both fields are cleared first so that onPause, which runs as the new
               			// activity comes up, neither dismisses again nor starts a second restart.
               			communicationShown = null;
               			restartOnPause = false;
               			Intent intent = new Intent(context, TabletSearchActivity.class);
                        // CLEAR_TOP removes the activities above an existing TabletSearchActivity
                        // instead of stacking a new one on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        try {
                            startActivity(intent);
                        }
                        catch (Exception | Error e) {
                            Snack.makeText(context, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
                        }
               		}
               	});
               	Communication communication = communicationBuilder.create();
               	communication.setTitle(R.string.tabletsearchprefs_use_dark_theme_title2);
               	communication.setIcon(useDarkTheme ? R.drawable.ic_dialog_info_dark : R.drawable.ic_dialog_info);
               	communicationShown = communication;
               	communication.show();
               	// Set after show, so leaving the screen without pressing OK still triggers the
               	// restart in onPause.
               	restartOnPause = true;
           	}
            return true;
        }
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                addPreferencesFromResource(R.xml.settings_general);
            }
            catch (Resources.NotFoundException e) {
                try {
                    Snack.makeText(getActivity(), R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error e2) {
                    // nothing
                }
                getActivity().finish();
            }
            catch (Exception e) {
                try {
                    Snack.makeText(getActivity(), R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error e2) {
                    // nothing
                }
                getActivity().finish();
            }
            catch (Error e) {
                try {
                    Snack.makeText(getActivity(), R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
                }
                catch (Exception | Error e2) {
                    // nothing
                }
                getActivity().finish();
            }
            // The listener sends changes of this preference to onPreferenceChange above.
            useDarkThemePreference = findPreference(OPT_USE_DARK_THEME);
            useDarkThemePreference.setOnPreferenceChangeListener(this);
        }
        
        @Override
        public void onPause() {
        	super.onPause();
            Activity context = getActivity(); 
        	// Dismisses the non-cancelable dialog so it does not outlive the paused screen.
        	if (communicationShown != null) {
        		communicationShown.dismiss();
        		communicationShown = null;
        	}
           	// A restart is still owed when the dialog was shown but OK was never pressed.
           	if (restartOnPause) {
	   			Intent intent = new Intent(context, TabletSearchActivity.class);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            try {
	                startActivity(intent);
	            }
	            catch (Exception | Error e) {
	                Snack.makeText(context, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
	            }
           	}
        }        
    }

}
