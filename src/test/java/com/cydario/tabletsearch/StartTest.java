/*
 * Resolves the app's launcher intent through the package manager, creates the resolved activity
 * class by name, and checks that it is the search screen with an empty result list. The search
 * field is looked up in the action bar's custom view, not in the activity layout.
 */
package com.cydario.tabletsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app the way a launcher does: the manifest's MAIN/LAUNCHER activity, resolved and
 * launched, then prints what its screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentOpensTheSearchScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the lookup to this app's own activities.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo resolved = context.getPackageManager().resolveActivity(launcher, 0);
        assertNotNull(resolved);
        // asSubclass throws ClassCastException if the resolved name is not an Activity class.
        Class<? extends Activity> activityClass = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
        // setClassName turns the intent into an explicit one for the resolved activity before it
        // is built.
        Activity activity = Robolectric.buildActivity(activityClass, launcher.setClassName(context, resolved.activityInfo.name)).setup().get();

        EditText searchField = (EditText) activity.getActionBar().getCustomView().findViewById(R.id.tabletsearch_text);
        ListView list = (ListView) activity.findViewById(R.id.tabletsearch_listview);
        System.out.println("Started " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\": search field in the action bar \""
                + searchField.getText() + "\", result list with " + list.getCount() + " rows");
        assertEquals(TabletSearchActivity.class, activity.getClass());
        // Nothing has been typed yet, so the result list is expected to be empty.
        assertEquals(0, list.getCount());
    }
}
