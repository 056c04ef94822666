package com.cydario.tabletsearch;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The main search screen. It scans installed apps for searchable activities whose suggestion
 * providers can be read without permission, stores what it finds in the "TabletSearch"
 * preferences, and lists results from this app's own search provider. Tapping a row launches the
 * matching activity.
 */
public class TabletSearchActivity extends Activity implements LoaderManager.LoaderCallbacks<Cursor>
{
   private  static final String  STORE_PACKAGE_GOOGLE              = "com.android.vending";
   private  static final String  STORE_PACKAGE_AMAZON              = "com.amazon.venezia";
   private  static final String  STORE_PACKAGE_SAHARA              = "com.wmode.sahara.appstore";
   public   static final String  APPLICATION_NAME                  = "_applicationname";
   public   static final String  AUTHORITIES                       = "TabletSearch:authorities";
   public   static final String  CHROMEBOOK_DEVICE                 = "TabletSearch:chromebookDevice";
   public   static final String  CLASS_NAME                        = "_classname";
   public   static final String  DESCRIPTION                       = "_description";
   public   static final String  FIRST_START_TIME                  = "TabletSearch:firstStartTime";
   public   static final String  INSTALLER                         = "TabletSearch:installer";
   public   static final String  INSTALLER_AMAZON                  = "Amazon";
   public   static final String  INSTALLER_GOOGLE                  = "Google";
   public   static final String  INSTALLER_SAHARA                  = "Sahara";
   public   static final String  INSTALLER_UNKNOWN                 = "UNKNOWN";
   public   static final String  INTENT_ACTION                     = "_action";
   public   static final String  INTENT_DATA                       = "_data";
   public   static final String  MARKET                            = "TabletSearch:market";
   public   static final String  PACKAGE_NAME                      = "_packagename";
   public   static final String  PATH                              = "_path";
   private  static final int     SEARCH_LOADER                     = 0;
   public   static final String  SELECTION                         = "_selection";
   public   static final String  SNACK_OFFSET_Y                    = "TabletSearch:toastOffsetY";
   private  static final String  TAG                               = "TabletSearch";
   public   static final String  THRESHOLD                         = "_threshold";
   public   static final String  VALID                             = "_valid";
   public   static final String  appName                           = "TabletSearch";
   public   static final String  globalTAG                         = "TabletSearch";
   private  static final boolean log                               = false;
   public   static final float   textSize                          = 18.0F;
   private              boolean  useDarkTheme                      = false;
   /**
    * True only between the end of onResume and the next onPause. List clicks and menu items are
    * ignored while it is false.
    */
   private              boolean  acceptSelectedEvents              = false;
   /**
    * Column i of this array is bound to view i of toFields, so both arrays must keep the same
    * length and order. SUGGEST_COLUMN_PACKAGE_NAME appears three times because the package name
    * feeds the package-name view, the app icon and the app name. The last two are filled by the
    * view binder in setUpListView.
    */
   private        final String  []fromColumns                      = {SearchManager.SUGGEST_COLUMN_TEXT_1,
                                                                      SearchManager.SUGGEST_COLUMN_TEXT_2,
                                                                      SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                                                                      SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                                                                      SearchManager.SUGGEST_COLUMN_QUERY,
                                                                      TabletSearchContentProvider.SUGGEST_COLUMN_PACKAGE_NAME,
                                                                      TabletSearchContentProvider.SUGGEST_COLUMN_CLASS_NAME,
                                                                      TabletSearchContentProvider.SUGGEST_COLUMN_INTENT_BASE_ACTION,
                                                                      TabletSearchContentProvider.SUGGEST_COLUMN_INTENT_BASE_DATA,
                                                                      TabletSearchContentProvider.SUGGEST_COLUMN_PACKAGE_NAME,
                                                                      TabletSearchContentProvider.SUGGEST_COLUMN_PACKAGE_NAME
};
   /**
    * Each entry receives the cursor column at the same index in fromColumns. The app icon and app
    * name entries are never bound by the adapter's default code because the view binder claims
    * them.
    */
   private        final int     []toFields                         = {R.id.tabletsearchadapter_text1,
                                                                      R.id.tabletsearchadapter_text2,
                                                                      R.id.tabletsearchadapter_intent_data,
                                                                      R.id.tabletsearchadapter_intent_data_id,
                                                                      R.id.tabletsearchadapter_query,
                                                                      R.id.tabletsearchadapter_package_name,
                                                                      R.id.tabletsearchadapter_class_name,
                                                                      R.id.tabletsearchadapter_intent_base_action,
                                                                      R.id.tabletsearchadapter_intent_base_data,
                                                                      R.id.tabletsearchadapter_app_icon,
                                                                      R.id.tabletsearchadapter_app_name
};
   private              SimpleCursorAdapter  tabletSearchAdapter   = null;
   private              ListView             tabletSearchListView  = null;
   /**
    * The dialog currently on screen, if any. Every button and cancel path sets this back to null,
    * and onPause dismisses whatever is still held here.
    */
   private              Communication        communicationShown    = null;
   /**
    * The text last sent to the loader. It starts empty, so the first load queries with an empty
    * path segment.
    */
   private              String               queryString           = "";


   //--------------------------------------------------------------------------------------------------------------------------------------------------

   /**
    * append color()
    *
    * wrapper around new system calls and old system calls to detect color
    * 
    * if android is less than 6.0, use old system call to determine color is getResources().getColor; otherwise, use getColor() instead
    * 
    * @param   Context    _context
    * @param   int        _androidColor
    * @return  int
    *
    */
   public  static int getColor(final Context _context, final int _androidColor)
   {
      // Context.getColor exists only from API 23. Older versions go through Resources.
      return ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? _context.getColor(_androidColor) : _context.getResources().getColor(_androidColor) );
   }


   //--------------------------------------------------------------------------------------------------------------------------------------------------

   /**
    * append getAttributeColor()
    *
    * reads a color attribute from the theme, falling back to the given color resource
    *
    * any Exception or Error while reading the attribute also falls back to the given color resource
    *
    * @param   Context       _context
    * @param   int           _attributeId
    * @param   int           _defaultAndroidColor
    * @return  int
    *
    */
   public  static int getAttributeColor(final Context _context, final int _attributeId, final int _defaultAndroidColor)
   {
      int    color         = _defaultAndroidColor;
      int    defaultColor  = getColor(_context, _defaultAndroidColor);
      int [] attr          = {_attributeId};

      try
      {
         // The attribute array has one entry, so its color is at index 0. If the theme lacks the
         // attribute, the converted default color is used.
         TypedArray ta  = _context.obtainStyledAttributes(attr);

         //  if we can't find color, we will use default android color
         //   but if we can find it, we will use that
         color = ta.getColor(0, defaultColor);

         //   recycle data
         ta.recycle();

      }  //  END TRY
      catch (Exception e)
      {
         //  use default android color

         color = defaultColor;

      }  //   END Exception
      catch (Error e)
      {
         //  use default android color

         color = defaultColor;

      }  //   END Error

      //  return color
      return( color );

   }  //   END getAttributeColor()


   //--------------------------------------------------------------------------------------------------------------------------------------------------

   /**
    * append getDrawable()
    *
    * wrapper around new system calls and old system calls to detect drawable
    *
    * if android is less than 5.0, use old system call of getResources().getDrawable; otherwise, use getDrawable() instead
    *
    * @param   Context    _context
    * @param   int        _androidDrawable
    * @return  Drawable
    *
    */
   public  static Drawable getDrawable(final Context _context, final int _androidDrawable)
   {
      // Context.getDrawable exists only from API 21. Older versions go through Resources.
      return( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? _context.getDrawable(_androidDrawable) : _context.getResources().getDrawable(_androidDrawable) );

   }


   //--------------------------------------------------------------------------------------------------------------------------------------------------

   /**
    * append getSnackVerticalOffset()
    *
    * this is for supporting calculation of snack vertical offset
    *
    * @param   Context    _context
    * @return  int
    *
    */
   public  static int getSnackVerticalOffset(final Context _context)
   {
      //  calculate offset (this value is taken from a previous toast)

      return( _context.getSharedPreferences(TabletSearchActivity.appName, Context.MODE_PRIVATE).getInt(TabletSearchActivity.SNACK_OFFSET_Y, 0) );

   }


   //--------------------------------------------------------------------------------------------------------------------------------------------------

   /**
    * append updateSnackVerticalOffset()
    *
    * this is for supporting update of snack vertical offset
    *
    * @param   Context    _context
    * @param   Snack      _toast
    * @param   int        _toastBottomOffsetToGetTopPosition
    *
    */
   public  static void updateSnackVerticalOffset(final Context _context, final Snack _toast, final int _toastBottomOffsetToGetTopPosition)
   {
      //  calculate offset (this value is taken from a previous toast)
      final View view = _toast.getToast().getView();
      // With no view there is nothing to measure, so the stored offset stays as it was.
      if (view != null)
      {
         // A 100 ms delay gives the toast time to be laid out and placed on screen before its
         // position is read.
         view.postDelayed(new Runnable()
                          {  //  BEGIN METHOD run()
                             @Override
                             public void run()
                             {
                                //  if view is not shown, do not bother with changing offset
                                if (view.isShown())
                                {
                                   //  we are interested in the positioning of the y on the screen, not relative to the parent view
                                   final int []loc  = new int[2];

                                   //  get location of y on the screen
                                   view.getLocationOnScreen(loc);

                                   //  if offset turns to being a positive number, then we can use it
                                   if (loc[1] > 0)
                                   {
                                      // The stored value is the toast's top edge minus the given
                                      // offset, clamped at 0. For example, y = 1700 and offset 150
                                      // store 1550, and y = 100 with offset 150 stores 0. A y of 0
                                      // or less is never stored.
                                      _context.getSharedPreferences(TabletSearchActivity.appName, Context.MODE_PRIVATE).edit().putInt(TabletSearchActivity.SNACK_OFFSET_Y, Math.max((loc[1] - _toastBottomOffsetToGetTopPosition), 0)).commit();

                                   }  //  END IF

                                }  //  END IF

                             }  //  END METHOD run()

                          }, 100);

      }  //   END IF

   }  //   END updateSnackVerticalOffset()


   //--------------------------------------------------------------------------------------------------------------------------------------------------

   /**
    * overrides onCreateLoader()
    *
    * @param   final int     _loaderID
    * @param   final Bundle  _bundle
    * @return  final Loader
    *
    */
   @Override
   public Loader<Cursor> onCreateLoader(final int _loaderID, final Bundle _bundle)
   {  //  BEGIN METHOD onCreateLoader()

      Loader<Cursor> loader   = null;
      // Only SEARCH_LOADER is known. Any other id returns null.
      switch (_loaderID)
      {
         case (TabletSearchActivity.SEARCH_LOADER):
         {  //   BEGIN case tabletSearchActivity.SEARCH_LOADER
            Uri uri  = Uri.parse(TabletSearchContentProvider.uriString).buildUpon().appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).appendPath(queryString).appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, "50").build();
            // No projection, selection or sort order is passed; the query sits entirely in the URI
            // path and the limit parameter.
            loader = new CursorLoader(this, uri, null, null, null, null);

            break;

         }  //   END case tabletSearchActivity.SEARCH_LOADER

      }  //   END SWITCH

      return(loader);

   }  //   END METHOD onCreateLoader()


   //--------------------------------------------------------------------------------------------------------------------------------------------------

   /**
    * overrides onLoadFinished()
    *
    * @param   final Loader  _loader
    * @param   final Cursor  _cursor
    *
    */
   @Override
   public void onLoadFinished(final Loader<Cursor> _loader, final Cursor _cursor)
   {  //  BEGIN METHOD onLoadFinished()

      // changeCursor closes the previous cursor, so no old cursor stays open when the results
      // change.
      tabletSearchAdapter.changeCursor(_cursor);

   }  //  END METHOD onLoadFinished()


   //--------------------------------------------------------------------------------------------------------------------------------------------------

   /**
    * overrides onLoaderReset()
    *
    * @param   final Loader  _loader
    *
    */
   @Override
   public void onLoaderReset(Loader<Cursor> _loader)
   {  //  BEGIN METHOD onLoaderReset()

      // Releases the current cursor when the loader is reset, so the adapter holds no closed
      // cursor.
      tabletSearchAdapter.changeCursor(null);

   }  //  END METHOD onLoaderReset()


   //--------------------------------------------------------------------------------------------------------------------------------------------------

   /**
    * append setUpListView()
    *
    * @param   None
    * @return  None
    *
    */
   private void setUpListView()
   {

      // Sets up the list, the row click handling, the view binder and the search loader. It must
      // run after setContentView, because it looks up the list view in the inflated layout.
      tabletSearchListView = this.findViewById(R.id.tabletsearch_listview);
      tabletSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                                  {
                                                     public void onItemClick(AdapterView<?> _parent, View _v, int _position, long _id)
                                                     {
                                                        // Clicks are dropped unless the activity has passed
                                                        // onResume. The flag is false from onCreate until
                                                        // onResume ends, and again from onPause.
                                                        if ( (acceptSelectedEvents == true) && (_v != null) )
                                                        {
                                                           TextView tvIntentData         = _v.findViewById(R.id.tabletsearchadapter_intent_data);
                                                           TextView tvIntentDataId       = _v.findViewById(R.id.tabletsearchadapter_intent_data_id);
                                                           TextView tvQueryString        = _v.findViewById(R.id.tabletsearchadapter_query);
                                                           TextView tvPackageName        = _v.findViewById(R.id.tabletsearchadapter_package_name);
                                                           TextView tvClassName          = _v.findViewById(R.id.tabletsearchadapter_class_name);
                                                           TextView tvBaseIntentAction   = _v.findViewById(R.id.tabletsearchadapter_intent_base_action);
                                                           TextView tvBaseIntentData     = _v.findViewById(R.id.tabletsearchadapter_intent_base_data);

                                                           // All seven views must exist in the row layout. If
                                                           // any is missing, the click is ignored without a
                                                           // message.
                                                           if ( (tvIntentData != null) && (tvIntentDataId != null) && (tvQueryString != null) && (tvPackageName != null) && (tvClassName != null) && (tvBaseIntentAction != null) && (tvBaseIntentData != null) )
                                                           {
                                                              //  hide virtual keyboard
                                                              Communication.hideSoftKeyboard(TabletSearchActivity.this);

                                                              String   intentData        = tvIntentData.getText().toString();
                                                              String   intentDataId      = tvIntentDataId.getText().toString();
                                                              String   query             = tvQueryString.getText().toString();
                                                              String   packageName       = tvPackageName.getText().toString();
                                                              String   className         = tvClassName.getText().toString();
                                                              String   baseIntentAction  = tvBaseIntentAction.getText().toString();
                                                              String   baseIntentData    = tvBaseIntentData.getText().toString();

                                                              // A row without its own query falls back to the text
                                                              // currently typed in the search field.
                                                              if (query.equals(""))
                                                              {  //  if query string is empty, use same query string as search
                                                                 query = TabletSearchActivity.this.queryString;

                                                              }  //   if (query.equals(""))

                                                              // A row without its own intent data falls back to
                                                              // the base data column of the same row.
                                                              if (intentData.equals(""))
                                                              {  //  if intent data is empty, use the base intent

                                                                 intentData = baseIntentData;

                                                              }  //  END IF (intentData.equals(""))

                                                              // create new uri from intent data; if intent data is empty, this is a force use of the query string
                                                              Uri uri  = null;
                                                              // When both the row data and the base data are
                                                              // empty, the query text itself is parsed as the URI.
                                                              if (intentData.equals(""))
                                                              {  // if it is empty for reason of force use

                                                                 uri = Uri.parse(query);

                                                              }  //  END IF (intentData.equals(""))
                                                              else
                                                              if (intentData.startsWith("content://") == true)
                                                              {  //   if this is a content provider

                                                                 Uri uriNew  = Uri.parse(intentData + "/");
                                                                 uri = uriNew.buildUpon().appendPath(intentDataId).build();

                                                              }  //  END IF (intentData.equals(""))
                                                              else
                                                              {  // if it is not empty

                                                                 uri = Uri.parse(intentData);

                                                              }  //  END ELSE, IF (intentData.equals(""))

                                                              // create new intent
                                                              if (baseIntentAction.equals(""))
                                                              {  //  if action is empty

                                                                 // With no action from the row, the intent becomes a
                                                                 // search intent, so the target receives
                                                                 // ACTION_SEARCH with the query extra.
                                                                 baseIntentAction = Intent.ACTION_SEARCH;

                                                              }  //   END IF baseIntentAction.equals("")

                                                              // create intent
                                                              Intent intent  = new Intent(baseIntentAction);
                                                              // An explicit package and class are set, so only
                                                              // that activity can receive the intent.
                                                              intent.setClassName(packageName, className);
                                                              intent.setData(uri);
                                                              intent.putExtra(SearchManager.QUERY, query);
                                                              // NEW_TASK together with CLEAR_TASK clears any
                                                              // existing task of the target before the activity
                                                              // starts, so it opens fresh on top of an empty task.
                                                              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                                              // execute the intent, guarded against failures
                                                              try
                                                              {
                                                                 // Any failure to start, including a missing or
                                                                 // non-exported activity, shows an error snack
                                                                 // instead of crashing the list.
                                                                 startActivity(intent);

                                                              }     //   END TRY
                                                              catch (Exception e)
                                                              {
                                                                 Snack.makeText(TabletSearchActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

                                                              }     //   END catch (Exception e)
                                                              catch (Error e)
                                                              {
                                                                 Snack.makeText(TabletSearchActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

                                                              }     //   END catch (Error e)

                                                           }  //   END IF

                                                        }  //   END IF

                                                     }  //   END METHOD public void onItemClick(AdapterView<?> _parent, View _v, int _position, long _id)

                                                  });


      // The adapter starts without a cursor. Rows appear only when onLoadFinished delivers one.
      tabletSearchAdapter  = new SimpleCursorAdapter(this, R.layout.tabletsearchadapter_layout, null, fromColumns, toFields, 0);
      tabletSearchAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
                                        {  //  START METHOD setViewValue()

                                           @Override
                                           public boolean setViewValue(View _view, Cursor _cursor, int _columnIndex)
                                           {
                                              boolean setValue  = false;

                                                 String packageName      = "";

                                                 switch (_view.getId())
                                                 {
                                                    case (R.id.tabletsearchadapter_app_icon):
                                                    case (R.id.tabletsearchadapter_app_name):
                                                    {  //   BEGIN case R.id.tabletsearchadapter_app_icon, R.id.tabletsearchadapter_app_name
                                                       // --------------------------------------------------------------------------------------
                                                       // use the package name to retrieve the app icon or the app name
                                                       // --------------------------------------------------------------------------------------
                                                       // guard reading from the cursor
                                                       try
                                                       {
                                                          // If the column cannot be read, packageName stays ""
                                                          // and the row shows no icon and an empty name.
                                                          packageName = _cursor.getString(_columnIndex);

                                                       }  //   END TRY
                                                       catch (Exception e)
                                                       {
                                                       }
                                                       catch (Error e)
                                                       {
                                                       }

                                                       // the package might not be installed anymore
                                                       PackageManager packageManager    = TabletSearchActivity.this.getPackageManager();
                                                       ApplicationInfo applicationInfo  = null;

                                                       // An empty package name skips the lookup, so
                                                       // applicationInfo stays null.
                                                       if (packageName.equals("") == false)
                                                       {
                                                          try
                                                          {
                                                             // An uninstalled package throws
                                                             // NameNotFoundException. It is treated as not found,
                                                             // and the row falls back to no icon and the raw
                                                             // package name.
                                                             applicationInfo = packageManager.getApplicationInfo(packageName, 0);

                                                          }     //   END TRY
                                                          catch (PackageManager.NameNotFoundException e)
                                                          {
                                                             // package not found: no application info

                                                          }     //   END catch (NameNotFoundException e)
                                                          catch (Exception e)
                                                          {

                                                          }     //   END catch (Exception e)
                                                          catch (Error e)
                                                          {

                                                          }     //   END catch (Error e)

                                                       }  //   END IF

                                                       // The icon view and the name view share the package
                                                       // lookup above. Only the view type decides what is
                                                       // shown.
                                                       if (_view.getId() == R.id.tabletsearchadapter_app_icon)
                                                       {  //   BEGIN IF
                                                          ImageView imageView  = (ImageView)_view;
                                                          if (applicationInfo != null)
                                                          {
                                                             Drawable drawable = applicationInfo.loadIcon(packageManager);

                                                             imageView.setImageDrawable(drawable);
                                                             imageView.setVisibility(View.VISIBLE);

                                                          }  //   END IF
                                                          else
                                                          {
                                                             // GONE rather than INVISIBLE, so a row without an
                                                             // installed app takes no space for the icon.
                                                             imageView.setVisibility(View.GONE);

                                                          }

                                                       }  //   END IF
                                                       else
                                                       {  // BEGIN ELSE
                                                          TextView textView    = (TextView)_view;
                                                          if (applicationInfo != null)
                                                          {
                                                             // The label comes from the installed app. Without
                                                             // it, the raw package name from the cursor is shown.
                                                             textView.setText(packageManager.getApplicationLabel(applicationInfo).toString());

                                                          }  //   END IF
                                                          else
                                                          {
                                                             //  no application info found, so show the package name itself
                                                             textView.setText(packageName);

                                                          }  //   END ELSE

                                                       }  //   END ELSE

                                                       // Returning true tells SimpleCursorAdapter this view
                                                       // is already bound. Without it, the default binding
                                                       // would write the raw package name as text, or treat
                                                       // it as an image value for the icon.
                                                       setValue = true;

                                                       break;

                                                    }  //   END case R.id.tabletsearchadapter_app_icon, R.id.tabletsearchadapter_app_name
                                                    // always default
                                                    default:
                                                    {  //   BEGIN default

                                                       break;

                                                    }  //   END default

                                                 }  //   END switch (_view.getId())

                                              // False for every other view, so the adapter's
                                              // default text binding fills them from the cursor.
                                              return(setValue);

                                           }  //   END METHOD setViewValue()

                                        });
      // The list view gets its adapter only after the view binder is set, so rows are always bound
      // through it.
      tabletSearchListView.setAdapter(tabletSearchAdapter);

      // initLoader with the same id returns the existing loader, so the later call in onResume
      // reconnects to it without running a new query.
      getLoaderManager().initLoader(TabletSearchActivity.SEARCH_LOADER, null, this);

   }

   //--------------------------------------------------------------------------------------------------------------------------------------------------

   /**
    * append getAllAuthoritiesWithSearch()
    *
    * @param   None
    * @return  None
    *
    */
   private void getAllAuthoritiesWithSearch()
   {
      // define set
      final HashSet<String>            authorities                   =  new HashSet<String>();
      // this is the path for search if the path is separate away from search_suggest_query
      final HashMap<String, String>    pathByAuthority               =  new HashMap<String, String>();
      // this is a special selection
      final HashMap<String, String>    selectionByAuthority          =  new HashMap<String, String>();
      // this is a special intent action
      final HashMap<String, String>    intentActionByAuthority       =  new HashMap<String, String>();
      // this is an intent data
      final HashMap<String, String>    intentDataByAuthority         =  new HashMap<String, String>();
      // this is the threshold for querying
      final HashMap<String, Integer>   thresholdByAuthority          =  new HashMap<String, Integer>();
      // this is the description
      final HashMap<String, String>    descriptionByAuthority        =  new HashMap<String, String>();
      // this is the package name
      final HashMap<String, String>    packageNameByAuthority        =  new HashMap<String, String>();
      // this is the class name
      final HashMap<String, String>    classNameByAuthority          =  new HashMap<String, String>();
      // this is the application name
      final HashMap<String, String>    applicationNameByAuthority    =  new HashMap<String, String>();
      // get package manager
      final PackageManager             packageManager                =  getPackageManager();
      // get list of installed packages
      final List<PackageInfo>          packageInfoList               =  packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES|PackageManager.GET_PROVIDERS);

      // init async task
      class GetAllAuthoritiesWithSearch extends AsyncTask<Integer, Void, Boolean>
      {  // BEGIN CLASS GetAllAuthoritiesWithSearch
         /**
          * Runs off the main thread. Only the local maps and set are written here. Preferences are
          * written later in onPostExecute.
          */
         @Override
         public Boolean doInBackground(Integer... _argument)
         {  // BEGIN METHOD doInBackground(Integer... _argument)

            // loop through the packages
            for (PackageInfo packageInfo: packageInfoList)
            {  // BEGIN FOR

               final ActivityInfo[]             activitiesInfo =  packageInfo.activities;
               final ProviderInfo[]             providersInfo  =  packageInfo.providers;
               // A package needs both activities and providers, because the searchable authority
               // must match a provider declared in the same package. Packages with only one of the
               // two are skipped.
               if ( (activitiesInfo != null) && (providersInfo != null) )
               {  // BEGIN IF

                  // loop through the activities within the package
                  for (int j = 0; j < activitiesInfo.length; j++)
                  {  // BEGIN FOR

                     // The searchable XML's parser, closed in finally below.
                     XmlResourceParser xmlPullParser  = null;

                     try
                     {  // BEGIN TRY

                        // Activity info is re-read with GET_META_DATA because the
                        // installed-package list was fetched without meta-data.
                        final ComponentName  componentName  = new ComponentName(packageInfo.packageName, activitiesInfo[j].name);
                        // NameNotFoundException here, or any failure while parsing this activity's
                        // XML, is caught below and only skips this one activity.
                        final ActivityInfo   activityInfo   = packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA);

                        if (activityInfo.metaData != null)
                        {  // BEGIN IF

                           // Only activities that declare "android.app.searchable" meta-data are
                           // parsed.
                           if (activityInfo.metaData.keySet().contains("android.app.searchable") == true)
                           {  // BEGIN IF

                              // The meta-data value is the resource id of the searchable XML in
                              // the other app. It is read through that app's resources, not this
                              // one's.
                              final int   xmlId          = activityInfo.metaData.getInt("android.app.searchable");
                              final Resources resources  = packageManager.getResourcesForActivity(componentName);
                              // Only attributes are read. Every START_TAG is scanned, so a later
                              // tag carrying the same attribute name overrides an earlier one.
                              xmlPullParser  = resources.getXml(xmlId);
                              int             eventType        = -1;

                              String   authority               = null;
                              String   path                    = null;
                              String   selection               = null;
                              String   intentAction            = null;
                              String   intentData              = null;
                              String   thresholdAsString       = null;
                              String   descriptionAsString     = null;

                              // START PARSING PROCESS
                              // Begin to read the xml file
                              eventType   = xmlPullParser.getEventType();

                              // while we have not reached end of the document
                              while (eventType != XmlResourceParser.END_DOCUMENT)
                              {  // BEGIN WHILE

                                 switch (eventType)
                                 {  // BEGIN SWITCH

                                    // BEGIN START TAG
                                    case XmlResourceParser.START_TAG:
                                    {  // BEGIN CASE START TAG

                                       // Attribute names are compared without a namespace prefix.
                                       // Any attribute with these local names on any tag is taken.
                                       for (int k = 0; k < xmlPullParser.getAttributeCount(); k++)
                                       {  // BEGIN FOR

                                          if ( (xmlPullParser.getAttributeName(k).equals("searchSuggestAuthority") == true) )
                                          {  // BEGIN IF

                                             authority = xmlPullParser.getAttributeValue(k);

                                          }  // END IF
                                          else
                                          if (xmlPullParser.getAttributeName(k).equals("searchSuggestPath") == true)
                                          {  // BEGIN ELSE, IF

                                             path = xmlPullParser.getAttributeValue(k);

                                          }  // END ELSE, IF
                                          else
                                          if (xmlPullParser.getAttributeName(k).equals("searchSuggestSelection") == true)
                                          {  // BEGIN ELSE, IF

                                             selection = xmlPullParser.getAttributeValue(k);

                                          }  // END ELSE, IF
                                          else
                                          if (xmlPullParser.getAttributeName(k).equals("searchSuggestIntentAction") == true)
                                          {  // BEGIN ELSE, IF

                                             intentAction = xmlPullParser.getAttributeValue(k);

                                          }  // END ELSE, IF
                                          else
                                          if (xmlPullParser.getAttributeName(k).equals("searchSuggestIntentData") == true)
                                          {  // BEGIN ELSE, IF

                                             intentData = xmlPullParser.getAttributeValue(k);

                                          }  // END ELSE, IF
                                          else
                                          if (xmlPullParser.getAttributeName(k).equals("searchSuggestThreshold") == true)
                                          {  // BEGIN ELSE, IF

                                             thresholdAsString = xmlPullParser.getAttributeValue(k);

                                          }  // END ELSE, IF
                                          else
                                          if (xmlPullParser.getAttributeName(k).equals("searchSettingsDescription") == true)
                                          {  // BEGIN ELSE, IF

                                             descriptionAsString = xmlPullParser.getAttributeValue(k);

                                          }  // END ELSE, IF

                                       }  // END FOR

                                       break;

                                    }  // END CASE START TAG

                                 }  // END SWITCH

                                 // go to the next element regardless
                                 eventType   = xmlPullParser.next();

                              }  // END WHILE

                              // Activities whose searchable XML declares no suggest authority
                              // contribute nothing.
                              if (authority != null)
                              {  // BEGIN IF

                                 for (int k = 0; k < providersInfo.length; k++)
                                 {  // BEGIN FOR

                                    // An authority is accepted only when this same package
                                    // declares a provider with exactly that authority string,
                                    // exports it, and sets no read permission on the provider as a
                                    // whole.
                                    if ( (authority.equals(providersInfo[k].authority) == true) && (providersInfo[k].exported) && (providersInfo[k].readPermission == null) )
                                    {  // BEGIN IF

                                       // But first, the iterary will go through the path permission to determine if search_suggest_query is in the path
                                       boolean hasQueryPathPermissionSuggest  = false;
                                       if (providersInfo[k].pathPermissions != null)
                                       {
                                          // The loop stops at the first path permission that
                                          // guards the suggestion path with a read permission. The
                                          // four tests cover the path equal to
                                          // "search_suggest_query", containing
                                          // "/search_suggest_query/", ending in
                                          // "/search_suggest_query", or starting with
                                          // "search_suggest_query/". For example,
                                          // "/x/search_suggest_query" matches the third test, and
                                          // "search_suggest_query/abc" matches the fourth.
                                          for (int l = 0;  (hasQueryPathPermissionSuggest == false) && (l < providersInfo[k].pathPermissions.length); l++)
                                          {  //   BEGIN FOR
                                             // search_suggest_query (if this is present, it is asking for permission)
                                             hasQueryPathPermissionSuggest |= ( (providersInfo[k].pathPermissions[l].getReadPermission() != null) && ( (providersInfo[k].pathPermissions[l].getPath().equals("search_suggest_query") == true) || (providersInfo[k].pathPermissions[l].getPath().contains("/search_suggest_query/") == true) || (providersInfo[k].pathPermissions[l].getPath().matches("^.*/search_suggest_query$") == true) || (providersInfo[k].pathPermissions[l].getPath().matches("^search_suggest_query/.*$") == true) ) );

                                          }  //   END FOR

                                       }  //   END IF

                                       // If search_suggest_query is found, then ignore the whole thing. Go to next.
                                       if (hasQueryPathPermissionSuggest == false)
                                       {  // BEGIN IF
                                          // else, it is okay to add
                                          authorities.add(authority);

                                          if (path != null)
                                          {         //   BEGIN IF
                                             pathByAuthority.put(authority, path);

                                          }  // END IF

                                          if (selection != null)
                                          {         //   BEGIN IF
                                             selectionByAuthority.put(authority, selection);

                                          }  // END IF

                                          if (intentAction != null)
                                          {         //   BEGIN IF
                                             intentActionByAuthority.put(authority, intentAction);

                                          }  // END IF

                                          if (intentData != null)
                                          {         //   BEGIN IF
                                             intentDataByAuthority.put(authority, intentData);

                                          }  // END IF

                                          // A threshold that does not parse as an int becomes 0,
                                          // and 0 is never stored. For example, "3" is stored as 3
                                          // under authority + "_threshold", while "abc" and "0"
                                          // leave no key.
                                          if (thresholdAsString != null)
                                          {         //   BEGIN IF
                                             int threshold  = 0;
                                             try
                                             {
                                                threshold  = Integer.parseInt(thresholdAsString);

                                             }     //   END TRY
                                             catch (NumberFormatException e)
                                             {
                                                // not a number: treat as no threshold

                                                threshold  = 0;

                                             }     //   END catch (NumberFormatException e)
                                             catch (Exception e)
                                             {
                                                // not a number: treat as no threshold

                                                threshold  = 0;

                                             }     //   END catch (Exception e)
                                             catch (Error e)
                                             {
                                                // not a number: treat as no threshold

                                                threshold  = 0;

                                             }     //   END catch (Error e)

                                             // if this is not zero, then we will store this into the HashMap
                                             if (threshold != 0)
                                             {     //   BEGIN IF
                                                thresholdByAuthority.put(authority, threshold);

                                             }     //   END IF

                                          }  // END IF

                                          // A description starting with "@" is treated as a
                                          // resource id of the providing app: "@123" is looked up
                                          // as id 123 in that app's resources. If the text after
                                          // removing every "@" does not parse, such as
                                          // "@string/x", the literal text is stored unchanged.
                                          if (descriptionAsString != null)
                                          {         //   BEGIN IF
                                             // the descripton could be a string OR could be a resource identifier written as "@<number>"
                                             // if this is an identifier, then we will use resources.getString
                                             if (descriptionAsString.startsWith("@") == true)
                                             {  //   BEGIN IF
                                                int   descriptionAsIdentifier = -1;
                                                try
                                                {
                                                   // string description as identifier
                                                   descriptionAsIdentifier = Integer.parseInt(descriptionAsString.replace("@", ""));

                                                }  // END TRY
                                                catch (NumberFormatException e)
                                                {
                                                   // -1 indicates that this is not a number found

                                                   descriptionAsIdentifier = -1;

                                                }     //   END catch (NumberFormatException e)
                                                catch (Exception e)
                                                {
                                                   // -1 indicates that this is not a number found

                                                   descriptionAsIdentifier = -1;


                                                }     //   END catch (Exception e)
                                                catch (Error e)
                                                {
                                                   // -1 indicates that this is not a number found

                                                   descriptionAsIdentifier = -1;

                                                }     //   END catch (Error e)

                                                // if this is not -1, then we will retrieve the string
                                                if (descriptionAsIdentifier != -1)
                                                {     //   BEGIN IF
                                                   descriptionAsString = resources.getString(descriptionAsIdentifier);

                                                }  // END IF

                                             }  // END IF

                                             descriptionByAuthority.put(authority, descriptionAsString);

                                          }  // END IF

                                          // get package name and class name
                                          packageNameByAuthority.put(authority, packageInfo.packageName);
                                          // The launch target for an authority is the activity
                                          // whose searchable XML named it, not the provider class.
                                          classNameByAuthority.put(authority, activitiesInfo[j].name);

                                          // get application information to use for application name
                                          try
                                          {
                                             final String   packageName    = packageInfo.packageName;

                                             // If the label lookup fails, the authority stays in
                                             // the set without an "_applicationname" key.
                                             final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);

                                             final String applicationName  = packageManager.getApplicationLabel(applicationInfo).toString();

                                             applicationNameByAuthority.put(authority, applicationName);

                                          }  // END TRY
                                          catch (PackageManager.NameNotFoundException e)
                                          {
                                             // ignore; the application name stays unset


                                          }  // END catch (NameNotFoundException e)
                                          catch (Exception e)
                                          {
                                             // ignore; the application name stays unset


                                          }  // END catch (Exception e)
                                          catch (Error e)
                                          {
                                             // ignore; the application name stays unset


                                          }  // END catch (Error e)

                                       }  // END IF

                                    }  // END IF

                                 }  // END FOR

                              }  // END IF

                           }  // END IF

                        }  // END IF

                     }  // END TRY
                     // if there is no activitity by that name, then just move ON
                     catch (PackageManager.NameNotFoundException e)
                     {
                        // ignore

                     }     //   END NameNotFoundException e
                     // use exception to suppress error
                     catch (Exception e)
                     {
                        // ignore

                     }     //   END Exception e
                     catch (Error e)
                     {
                        // ignore

                     }     //   END Error e
                     finally
                     {
                        // The parser is closed after a parse failure as well as after success.
                        if (xmlPullParser != null)
                        {
                           xmlPullParser.close();

                        }  // END IF

                     }     //   END finally

                  }  // END FOR

               }  // END IF

            }  // END FOR

            // Always true. The result is not used by onPostExecute.
            return(true);

         }  // END METHOD doInBackground(Integer... _argument)

         @Override
         public void onPostExecute(Boolean _result)
         {
            // onPostExecute runs on the main thread after doInBackground returns, so the maps
            // filled in the background are complete and visible by the time they are read here.
            SharedPreferences.Editor editor = getSharedPreferences(TabletSearchActivity.appName, Context.MODE_PRIVATE).edit();
            // The authority set is replaced as a whole. The per-authority keys below are only
            // added or overwritten, so keys from authorities that are missing this time remain in
            // the file, and readers go by this set.
            editor.putStringSet(TabletSearchActivity.AUTHORITIES, authorities);

            // Keys are the authority followed by a suffix. For example, authority "a.b" with path
            // "p" is stored as "a.b_path" = "p".
            for (String authority: pathByAuthority.keySet())
            {  //  BEGIN FOR
               if (pathByAuthority.get(authority) != null)
               {     //   BEGIN IF
                  editor.putString(authority + TabletSearchActivity.PATH, pathByAuthority.get(authority));

               }  //   END IF

            }

            for (String authority: selectionByAuthority.keySet())
            {  //  BEGIN FOR
               if (selectionByAuthority.get(authority) != null)
               {     //   BEGIN IF
                  editor.putString(authority + TabletSearchActivity.SELECTION, selectionByAuthority.get(authority));

               }  //   END IF

            }

            for (String authority: intentActionByAuthority.keySet())
            {  //  BEGIN FOR
               if (intentActionByAuthority.get(authority) != null)
               {     //   BEGIN IF
                  editor.putString(authority + TabletSearchActivity.INTENT_ACTION, intentActionByAuthority.get(authority));

               }  //   END IF

            }

            for (String authority: intentDataByAuthority.keySet())
            {  //  BEGIN FOR
               if (intentDataByAuthority.get(authority) != null)
               {     //   BEGIN IF
                  editor.putString(authority + TabletSearchActivity.INTENT_DATA, intentDataByAuthority.get(authority));

               }  //   END IF

            }

            for (String authority: thresholdByAuthority.keySet())
            {  //  BEGIN FOR
               if (thresholdByAuthority.get(authority) != null)
               {     //   BEGIN IF
                  editor.putInt(authority + TabletSearchActivity.THRESHOLD, thresholdByAuthority.get(authority));

               }  //   END IF

            }

            for (String authority: descriptionByAuthority.keySet())
            {  //  BEGIN FOR
               if (descriptionByAuthority.get(authority) != null)
               {     //   BEGIN IF
                  editor.putString(authority + TabletSearchActivity.DESCRIPTION, descriptionByAuthority.get(authority));

               }  //   END IF

            }

            for (String authority: packageNameByAuthority.keySet())
            {  //  BEGIN FOR
               editor.putString(authority + TabletSearchActivity.PACKAGE_NAME, packageNameByAuthority.get(authority));

            }

            for (String authority: classNameByAuthority.keySet())
            {  //  BEGIN FOR
               editor.putString(authority + TabletSearchActivity.CLASS_NAME, classNameByAuthority.get(authority));

            }

            for (String authority: applicationNameByAuthority.keySet())
            {  //  BEGIN FOR
               editor.putString(authority + TabletSearchActivity.APPLICATION_NAME, applicationNameByAuthority.get(authority));

            }

            // mark every found authority as valid
            for (String authority: authorities)
            {
               // Every authority in the set gets "_valid" = true. Optional fields are written only
               // when they were found.
               editor.putBoolean(authority + TabletSearchActivity.VALID, true);

            }

            // when we are done adding, commit all values
            editor.commit();

         }  // END METHOD onPostExecute(Boolean result)

      }  // END CLASS GetAllAuthoritiesWithSearch

      // instantiate the object and execute it
      final GetAllAuthoritiesWithSearch   getAllAuthoritiesWithSearch   =  new GetAllAuthoritiesWithSearch();
      // The package list above was fetched on the main thread before this point. Only the
      // per-activity scanning runs in the background.
      getAllAuthoritiesWithSearch.execute();

   }  // END METHOD getAllAuthoritiesWithSearch()


   //--------------------------------------------------------------------------------------------------------------------------------------------------
   
   /**
    * overrides onCreate()
    *
    * @param   final Bundle  _savedInstanceState
    * @return  None
    *
    */
   @Override
   public void onCreate(final Bundle _savedInstanceState)
   {  //  BEGIN METHOD onCreate()

      super.onCreate(_savedInstanceState);

      // Events stay blocked through creation. Only the end of onResume enables them.
      acceptSelectedEvents  = false;
      //
      //  get and set dark theme
      //
      useDarkTheme   = TabletSearchPrefs.getUseDarkTheme(this);
      if (useDarkTheme)
      {
         // The theme must be set before setContentView inflates any views, or those views keep the
         // default theme.
         setTheme(R.style.Theme_Holo_Dark_Black);

      }

      // The same package manager serves the feature check and the installer lookup below.
      final PackageManager packageManager = getPackageManager();
      //
      //  take note of whether we are running on a chromebook
      //
      final boolean  chromebookDevice    = packageManager.hasSystemFeature("org.chromium.arc.device_management");
      //
      //  make sure that we keep track of the fact that this is a chromebook or not
      //
      getSharedPreferences(TabletSearchActivity.appName, Context.MODE_PRIVATE).edit().putBoolean(TabletSearchActivity.CHROMEBOOK_DEVICE, chromebookDevice).commit();
      //
      //  inflate the view
      //
      try
      {  //  BEGIN TRY
         // If inflation fails, the activity finishes and returns before setUpListView, so the
         // list, the adapter and the loader are never created.
         setContentView(R.layout.tabletsearch_layout);

      }  //  END TRY
      catch (InflateException e)
      {  //  BEGIN catch (InflateException e)
         try
         {
            // Showing the snack is guarded separately, so a failure here cannot skip finish().
            Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();

         }
         catch (Exception imE)
         {
         }
         catch (Error imE)
         {
         }

         //  finish and return

         finish();
         return;

      }  //  END catch (InflateException e)
      catch (Exception e)
      {  //  BEGIN catch (Exception e)
         try
         {
            Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();

         }
         catch (Exception imE)
         {
         }
         catch (Error imE)
         {
         }

         //  finish and return

         finish();
         return;

      }  //  END catch (Exception e)
      catch (Error e)
      {  //  BEGIN catch (Error e)
         try
         {
            Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();

         }
         catch (Exception imE)
         {
         }
         catch (Error imE)
         {
         }

         //  finish and return

         finish();
         return;

      }  //  END catch (Error e)
      //
      //  setup list view
      //
      setUpListView();

      // Get authorities with access to search_suggest_query
      getAllAuthoritiesWithSearch();
      //
      //  get piece of information on install package for use
      //
      String   installer  = TabletSearchActivity.INSTALLER_UNKNOWN;
      try
      {     //   BEGIN TRY
         final ApplicationInfo applicationInfo  = packageManager.getApplicationInfo(getPackageName(), 0);
         // The installer of this app decides which store the rating dialog later targets. A null
         // installer, such as a sideload, leaves INSTALLER_UNKNOWN.
         final String   installerPackageName       = packageManager.getInstallerPackageName(applicationInfo.packageName);

         //
         //  either Google, Amazon or Sahara
         //
         if (installerPackageName != null)
         {     //   BEGIN IF
            // Installer package names map to fixed labels stored under INSTALLER, which onResume
            // reads back to pick the store.
            if (installerPackageName.equals(TabletSearchActivity.STORE_PACKAGE_GOOGLE))
            {     //   BEGIN IF
               installer   = TabletSearchActivity.INSTALLER_GOOGLE;

            }     //   END IF
            else
            if (installerPackageName.equals(TabletSearchActivity.STORE_PACKAGE_AMAZON))
            {     //   BEGIN IF
               installer   = TabletSearchActivity.INSTALLER_AMAZON;

            }     //   END IF
            else
            if (installerPackageName.equals(TabletSearchActivity.STORE_PACKAGE_SAHARA))
            {     //   BEGIN IF
               installer   = TabletSearchActivity.INSTALLER_SAHARA;

            }     //   END IF

         }  //   END IF

      }     //   END TRY
      catch (PackageManager.NameNotFoundException e)
      {     //   BEGIN CATCH
         // ignore; the installer stays unknown

      }     //   END CATCH
      catch (Exception e)
      {
         // ignore; the installer stays unknown

      }
      catch (Error e)
      {
         // ignore; the installer stays unknown

      }
      //
      //  set installer
      //
      getSharedPreferences(TabletSearchActivity.appName, Context.MODE_PRIVATE).edit().putString(TabletSearchActivity.INSTALLER, installer).commit();
      //
      //  set start time of first start (used for setting up the rating dialog)
      //
      if (getSharedPreferences(TabletSearchActivity.appName, Context.MODE_PRIVATE).getLong(TabletSearchActivity.FIRST_START_TIME, 0) == 0)
      {  //  BEGIN IF
         // Written only while the stored value is still 0, so the first start time is kept across
         // later starts.
         getSharedPreferences(TabletSearchActivity.appName, Context.MODE_PRIVATE).edit().putLong(TabletSearchActivity.FIRST_START_TIME, System.currentTimeMillis()).commit();

      }  //  END IF

   }  //  END METHOD onCreate()


   //--------------------------------------------------------------------------------------------------------------------------------------------------
   
   /**
    * overrides onPause()
    *
    * @param   None
    * @return  None
    *
    */
   @Override
   public void onPause()
   {  //  BEGIN METHOD onPause()

      //  reject events for any further input
      acceptSelectedEvents  = false;

      //  call super.onPause()
      super.onPause();

      //  dismiss a dialog still shown
      if (communicationShown != null)
      {
         // A dialog left open across a pause is dismissed, and the reference is cleared so
         // onResume may show a new one.
         communicationShown.dismiss();
         communicationShown = null;

      }

   }  //  END METHOD onPause()


   //--------------------------------------------------------------------------------------------------------------------------------------------------

   /**
    * overrides onResume()
    *
    * @param   None
    * @return  None
    *
    */
   @Override
   public void onResume()
   {  //  BEGIN METHOD onResume()
      //  reject events until resumed
      acceptSelectedEvents  = false;

      //  call super.onResume()
      super.onResume();

      // Because the loader already exists from setUpListView, this delivers the last result again,
      // or starts a load if none has run yet.
      getLoaderManager().initLoader(TabletSearchActivity.SEARCH_LOADER, null, this);

      //  accept events
      acceptSelectedEvents  = true;
      //
      //  get installer
      //
      final String   installer   = getSharedPreferences(TabletSearchActivity.appName, Context.MODE_PRIVATE).getString(TabletSearchActivity.INSTALLER, TabletSearchActivity.INSTALLER_UNKNOWN);
      //
      //  display rating (if we haven't yet, and at least ten days after the first start)
      //
      if ( (getSharedPreferences(TabletSearchActivity.appName, Context.MODE_PRIVATE).getBoolean(TabletSearchActivity.MARKET, false) == false) && (System.currentTimeMillis() - getSharedPreferences(TabletSearchActivity.appName, Context.MODE_PRIVATE).getLong(TabletSearchActivity.FIRST_START_TIME, 0) > (1000 * 60 * 60 * 24 * 10)) && (communicationShown == null) )
      {  //  BEGIN IF
         // mark that we showed the rating dialog already
         getSharedPreferences(TabletSearchActivity.appName, Context.MODE_PRIVATE).edit().putBoolean(TabletSearchActivity.MARKET, true).commit();
         //
         //  determine if google or amazon or sahara
         //
         boolean  process  = false;
         // MARKET was set to true just above, before any store check. The rating prompt is
         // therefore considered only once, even when no dialog ends up shown.
         if (installer.equals(TabletSearchActivity.INSTALLER_GOOGLE) == true)
         {  //  BEGIN IF
            final PackageManager packageManager = getPackageManager();
            // GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, so such a
            // store package still counts as present.
            final List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

            // check to make sure there is an application for google play
            final Iterator<PackageInfo> iterator    =  packageList.iterator();
            PackageInfo packageInfo;
            // The loop stops as soon as the store package is found.
            while ( (iterator.hasNext() == true) && (process == false) )
            {
               packageInfo =  iterator.next();

               if (packageInfo.packageName.equals(TabletSearchActivity.STORE_PACKAGE_GOOGLE))
               {     //   BEGIN IF
                  process  = true;

               }     //   END IF

            }

         }     //   END IF
         else
         if (installer.equals(TabletSearchActivity.INSTALLER_AMAZON) == true)
         {     //   BEGIN ELSE, IF
            final PackageManager packageManager = getPackageManager();
            final List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

            // check to make sure there is an application for amazon
            final Iterator<PackageInfo> iterator    =  packageList.iterator();
            PackageInfo packageInfo;
            while ( (iterator.hasNext() == true) && (process == false) )
            {
               packageInfo =  iterator.next();

               if (packageInfo.packageName.equals(TabletSearchActivity.STORE_PACKAGE_AMAZON))
               {     //   BEGIN IF
                  process  = true;

               }     //   END IF

            }

         }  //  END ELSE
         else
         if (installer.equals(TabletSearchActivity.INSTALLER_SAHARA) == true)
         {     //   BEGIN ELSE, IF
            final PackageManager packageManager = getPackageManager();
            final List<PackageInfo> packageList = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

            // check to make sure there is an application for sahara
            final Iterator<PackageInfo> iterator    =  packageList.iterator();
            PackageInfo packageInfo;
            while ( (iterator.hasNext() == true) && (process == false) )
            {
               packageInfo =  iterator.next();

               if (packageInfo.packageName.equals(TabletSearchActivity.STORE_PACKAGE_SAHARA))
               {     //   BEGIN IF
                  process  = true;

               }     //   END IF

            }

            // the rating dialog is not offered for sahara
            process  = false;

         }  //  END ELSE
         //
         //  we display the rating app if
         //
         if (process == true)
         {     //   BEGIN IF
            final Resources resources  = getResources();
            final DisplayMetrics metrics  = resources.getDisplayMetrics();

            // create the string array
            final int []choices  = {  R.string.tabletsearch_rating_love_it,
                                      R.string.tabletsearch_rating_like_it,
                                      R.string.tabletsearch_rating_not_crazy_about_it,
                                      R.string.tabletsearch_rating_hate_it};
            final TextView []choicesTextView   = new TextView[choices.length];
            // 8 dp converted to pixels. For example, at density 2.0 this gives 16 px.
            final int   padding  = (int)(8f * metrics.density);
            // initialize all the strings
            for (int j = 0; j < choices.length; j++)
            {
               choicesTextView[j]   = new TextView(this);
               choicesTextView[j].setText(getString(choices[j]));
               choicesTextView[j].setTextSize(TabletSearchActivity.textSize);
               choicesTextView[j].setPadding(padding, padding, padding, padding);

            }

            // create list view
            final ListView listViewMarket    = new ListView(this);
            // Weight 0.1 with MATCH_PARENT lets the list take the space in the vertical
            // LinearLayout it is added to.
            final LinearLayout.LayoutParams listViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.1f);
            listViewMarket.setLayoutParams(listViewLayoutParams);
            listViewMarket.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
            listViewMarket.setTag(Communication.TAG_LISTVIEW_FULLY_EXPAND);
            // Each choice is shown as the TextView created above. The click handler compares
            // against these exact instances.
            final ViewAdapter  listAdapter   = new ViewAdapter(this, choicesTextView);
            listViewMarket.setAdapter(listAdapter);
            // create message holder and add the list view
            final ViewGroup.LayoutParams viewGroupLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final LinearLayout linearLayoutMarket = new LinearLayout(this);
            linearLayoutMarket.setLayoutParams(viewGroupLayoutParams);
            linearLayoutMarket.setOrientation(LinearLayout.VERTICAL);
            linearLayoutMarket.addView(listViewMarket);
            // initialize a dialog to ask for the rating
            final Communication.Builder communicationBuilderMarket  = new Communication.Builder(this);
            // Cancel and back both only clear the reference. The dialog closes itself.
            communicationBuilderMarket.setCancelable(true)
                                      .setNegativeButton(R.string.general_cancel,
                                                         new DialogInterface.OnClickListener()
                                                         {  //  BEGIN METHOD onClick(DialogInterface dialog, int id)
                                                            public void onClick(DialogInterface _dialog, int _id)
                                                            {
                                                               communicationShown   = null;
                                                            }  //  END METHOD onClick(DialogInterface dialog, int id)
                                                         })
                                      .setOnCancelListener(new DialogInterface.OnCancelListener()
                                                           {  //  BEGIN METHOD onCancel(DialogInterface dialog)
                                                              public void onCancel(DialogInterface _dialog)
                                                              {
                                                                 communicationShown   = null;
                                                              }  //  END METHOD onCancel(DialogInterface dialog)
                                                           });

            // Generate and display the alert dialog
            final Communication communicationMarket  = communicationBuilderMarket.create();
            communicationMarket.setTitle(R.string.tabletsearch_rating_title);
            communicationMarket.setView(linearLayoutMarket);
            // set listview item click to get the market link
            listViewMarket.setOnItemClickListener(new AdapterView.OnItemClickListener()
                                                  {  //  BEGIN METHOD onItemClick(AdapterView<?> parent, View v, int position, long id)
                                                     @Override
                                                     public void onItemClick(AdapterView<?> parent, View v, int _position, long _id)
                                                     {  //  BEGIN METHOD onItemClick(AdapterView<?> parent, View v, int position, long id)
                                                        // The choice dialog is closed first, so at most one
                                                        // dialog is held in communicationShown at a time.
                                                        communicationMarket.dismiss();
                                                        communicationShown   = null;

                                                        final TextView itemSelected   = (TextView)v;
                                                        // var to indicate if we should display this alertdialog
                                                        boolean  display  = false;
                                                        // This relies on the clicked view being one of the
                                                        // TextViews passed to the adapter. Only the first
                                                        // two choices, love it and like it, lead to the
                                                        // store dialog. The other two just close the dialog.
                                                        if  (
                                                                  itemSelected.equals(choicesTextView[0])
                                                                                                       ||
                                                                  itemSelected.equals(choicesTextView[1])
                                                            )
                                                        {
                                                           // the first two choices lead to the market rating request

                                                           display  = true;

                                                        }  //  END IF

                                                        // if this is true, we will use the display process
                                                        if (display == true)
                                                        {  //  BEGIN IF
                                                           // A second dialog asks whether to open the store. No
                                                           // and later only clear the reference.
                                                           final Communication.Builder communicationBuilder   = new Communication.Builder(TabletSearchActivity.this);
                                                           communicationBuilder.setCancelable(true)
                                                                               .setNegativeButton(R.string.general_no,
                                                                                                  new DialogInterface.OnClickListener()
                                                                                                  {  //  BEGIN METHOD onClick(DialogInterface dialog, int id)
                                                                                                     public void onClick(DialogInterface _dialog, int _id)
                                                                                                     {  //  BEGIN METHOD onClick(DialogInterface dialog, int id)
                                                                                                        communicationShown   = null;

                                                                                                     }  //  END METHOD onClick(DialogInterface dialog, int id)
                                                                                                  })
                                                                               .setNeutralButton(R.string.tabletsearch_market_later,
                                                                                                 new DialogInterface.OnClickListener()
                                                                                                  {  //  BEGIN METHOD onClick(DialogInterface dialog, int id)
                                                                                                     public void onClick(DialogInterface _dialog, int _id)
                                                                                                     {  //  BEGIN METHOD onClick(DialogInterface dialog, int id)
                                                                                                        communicationShown   = null;

                                                                                                     }  //  END METHOD onClick(DialogInterface dialog, int id)
                                                                                                  })
                                                                               .setPositiveButton(R.string.general_yes,
                                                                                                  new DialogInterface.OnClickListener()
                                                                                                  {  //  BEGIN METHOD onClick(DialogInterface dialog, int id)
                                                                                                     public void onClick(DialogInterface _dialog, int _id)
                                                                                                     {  //  BEGIN METHOD onClick(DialogInterface dialog, int id)
                                                                                                        communicationShown   = null;

                                                                                                        Intent intent  = null;

                                                                                                        // no market link for sahara
                                                                                                        Uri rateUri = null;
                                                                                                        // Only Google and Amazon installs get a store link.
                                                                                                        // Any other installer leaves rateUri null, and the
                                                                                                        // error snack below is shown.
                                                                                                        if (installer.equals(TabletSearchActivity.INSTALLER_GOOGLE) == true)
                                                                                                        {  //  BEGIN IF
                                                                                                           rateUri  = Uri.parse("market://details?id=com.cydario.tabletsearch");

                                                                                                        }  //  END IF
                                                                                                        else
                                                                                                        if (installer.equals(TabletSearchActivity.INSTALLER_AMAZON) == true)
                                                                                                        {  //  BEGIN ELSE, IF
                                                                                                           rateUri  = Uri.parse("amzn://apps/android?p=com.cydario.tabletsearch");

                                                                                                        }  //  END ELSE
                                                                                                        else
                                                                                                        if (installer.equals(TabletSearchActivity.INSTALLER_SAHARA) == true)
                                                                                                        {     //   BEGIN ELSE, IF
                                                                                                           rateUri  = null;

                                                                                                        }     //   END ELSE

                                                                                                        // Without a link there is no intent, and the check
                                                                                                        // below falls through to the error snack.
                                                                                                        if (rateUri != null)
                                                                                                        {  //  BEGIN IF
                                                                                                           intent = new Intent(Intent.ACTION_VIEW, rateUri);

                                                                                                        }  //  END IF

                                                                                                        // Ask Android  to startActivity
                                                                                                        // only if an app exists to handle it
                                                                                                        if  (
                                                                                                                 (intent != null)
                                                                                                                                  &&
                                                                                                                 (getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
                                                                                                              )
                                                                                                        {  //  BEGIN IF
                                                                                                           // guard the start against failures
                                                                                                           try
                                                                                                           {
                                                                                                              // The handler check above avoids an empty chooser. A
                                                                                                              // start failure after that still shows the error
                                                                                                              // snack.
                                                                                                              startActivity(Intent.createChooser(intent, getString(R.string.general_view_link_title)));

                                                                                                           }  //  END TRY
                                                                                                           catch (ActivityNotFoundException e)
                                                                                                           {  //  BEGIN catch (ActivityNotFoundException e)
                                                                                                              Snack.makeText(TabletSearchActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

                                                                                                           }  //  END catch (ActivityNotFoundException e)
                                                                                                           catch (Exception e)
                                                                                                           {  //  BEGIN catch (Exception e)
                                                                                                              Snack.makeText(TabletSearchActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

                                                                                                           }  //  END catch (Exception e)
                                                                                                           catch (Error e)
                                                                                                           {  //  BEGIN catch (Error e)
                                                                                                              Snack.makeText(TabletSearchActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

                                                                                                           }  //  END catch (Error e)

                                                                                                        }  //  END IF
                                                                                                        else
                                                                                                        {  //  BEGIN ELSE
                                                                                                           Snack.makeText(TabletSearchActivity.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

                                                                                                        }  //  end else

                                                                                                     }  //  END METHOD onClick(DialogInterface dialog, int id)
                                                                                                  })
                                                                               .setOnCancelListener(new DialogInterface.OnCancelListener()
                                                                                                    {  //  BEGIN METHOD onCancel(DialogInterface dialog)
                                                                                                       public void onCancel(DialogInterface _dialog)
                                                                                                       {
                                                                                                          communicationShown   = null;

                                                                                                       }  //  END METHOD onCancel(DialogInterface dialog)
                                                                                                    });

                                                           // generate communication
                                                           final Communication  communication  = communicationBuilder.create();
                                                           communication.setTitle(R.string.tabletsearch_market_title);
                                                           communication.setMessage(R.string.tabletsearch_market_message);

                                                           // show communication
                                                           communicationShown   = communication;
                                                           // The store dialog replaces the closed choice dialog
                                                           // as the one onPause will dismiss.
                                                           communication.show();

                                                        }

                                                     }  //  END METHOD onItemClick(AdapterView<?> parent, View v, int position, long id)

                                                  });
            // Set before show(), so onPause can dismiss the dialog even if it appears just before
            // a pause.
            communicationShown   = communicationMarket;
            // show dialog, guarded against failures
            try
            {     //   BEGIN TRY
               // A failure to show is ignored. communicationShown still holds the dialog until
               // onPause clears it.
               communicationMarket.show();

            }     //   END TRY
            catch (Exception e)
            {     //   BEGIN CATCH
            }
            catch (Error e)
            {     //   BEGIN CATCH
            }


         }     //   END IF

      }     //  END IF

   }  //  END METHOD onResume()


   //--------------------------------------------------------------------------------------------------------------------------------------------------
   
   /**
    * overrides onConfigurationChanged()
    *
    * @param   final Configuration  _configuration
    * @return  None
    *
    */
   @Override
   public void onConfigurationChanged(final Configuration _configuration)
   {  //  BEGIN METHOD onConfigurationChanged()
      //  call super.onConfigurationChanged()

      super.onConfigurationChanged(_configuration);

   }  //  END METHOD onConfigurationChanged()


   //--------------------------------------------------------------------------------------------------------------------------------------------------
   
   /**
    * overrides onOptionsItemSelected()
    *
    * @param   final MenuItem  _menuItem
    * @return  boolean
    *
    */
   @Override
   public boolean onOptionsItemSelected(final MenuItem _menuItem)
   {  //  BEGIN METHOD onOptionsItemSelected()

      boolean  processed   = false;

      // While events are blocked, every item returns false and nothing is started.
      if (acceptSelectedEvents)
      {
         switch (_menuItem.getItemId())
         {  //  BEGIN SWITCH
            case (R.id.tabletsearch_settings):
            {  //  BEGIN case R.id.tabletsearch_settings
               //  hide virtual keyboard
               Communication.hideSoftKeyboard(TabletSearchActivity.this);

               //  Start settings

               try
               {  //  BEGIN TRY
                  // The settings screen variant follows the theme chosen in onCreate.
                  startActivity(new Intent(this, this.useDarkTheme ? TabletSearchPrefsDark.class : TabletSearchPrefs.class));

               }  //  END TRY
               catch (Exception e)
               {  //  BEGIN catch (Exception e)
                  Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

               }  //  END catch (Exception e)
               catch (Error e)
               {  //  BEGIN catch (Error e)
                  Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

               }  //  END catch (Error e)

               // The item counts as handled even when starting the activity failed, because the
               // error was already reported by the snack.
               processed   = true;

               break;

            }  //  END case R.id.tabletsearch_settings
            case (R.id.tabletsearch_about):
            {  //  BEGIN case R.id.tabletsearch_about
               //  hide virtual keyboard
               Communication.hideSoftKeyboard(TabletSearchActivity.this);

               //  Start activity about
               try
               {  // BEGIN TRY
                  startActivity(new Intent(this, AboutActivity.class));

               }  // END TRY
               catch (Exception e)
               {  // BEGIN catch (Exception e)
                  Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

               }  //  END catch (Exception e)
               catch (Error e)
               {  // BEGIN catch (Error e)
                  Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();

               }  //  END catch (Error e)

               processed   = true;

               break;

            }  //  END case R.id.tabletsearch_about
            default:
            {  // BEGIN default
               break;

            }  // END default

         }  //  END SWITCH

      }

      return (processed);

   }  //  END METHOD onOptionsItemSelected()


   //--------------------------------------------------------------------------------------------------------------------------------------------------
    
   /**
    * overrides onCreateOptionsMenu()
    *
    * @param   final Menu  _menu
    * @return  boolean
    *
    */
   @Override
   public boolean onCreateOptionsMenu(Menu _menu)
   {  //  BEGIN METHOD onCreateOptionsMenu()

      boolean  processed   = true;

      // The base menu is set up first, and this menu is inflated into it.
      super.onCreateOptionsMenu(_menu);
      //
      //   inflate actionbar menu
      //
      try
      {     //   BEGIN TRY
         // The menu is inflated into the menu passed in by the system, after
         // super.onCreateOptionsMenu.
         getMenuInflater().inflate(R.menu.tabletsearch_menu, _menu);

      }     //   END TRY
      catch (InflateException e)
      {     //   BEGIN CATCH (INFLATEEXCEPTION)
         try
         {
            Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();

         }
         catch (Exception imE)
         {
         }
         catch (Error imE)
         {
         }

         //  finish and return false

         finish();
         // A menu that cannot be inflated finishes the activity, and false keeps the menu from
         // being shown.
         return(false);

      }     //   END CATCH (INFLATEEXCEPTION)
      catch (Exception e)
      {     //   BEGIN CATCH (EXCEPTION)
         try
         {
            Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();

         }
         catch (Exception imE)
         {
         }
         catch (Error imE)
         {
         }

         //  finish and return false

         finish();
         return(false);

      }     //   END CATCH (EXCEPTION)
      catch (Error e)
      {     //   BEGIN CATCH (ERROR)
         try
         {
            Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Snack.Type.Error).show();

         }
         catch (Exception imE)
         {
         }
         catch (Error imE)
         {
         }

         //  finish and return false

         finish();
         return(false);

      }     //   END CATCH (ERROR)
      //
      //   inflate actionbar view
      //
      try
      {     //   BEGIN TRY
         // get action bar
         final ActionBar actionBar  = getActionBar();

         // Any failure from here on, including a missing action bar, lands in the catches below,
         // which finish the activity and return false.
         actionBar.setCustomView(R.layout.tabletsearchmenu_layout);
         actionBar.setDisplayShowCustomEnabled(true);
         //
         //  override key input to capture string
         //
         final EditText searchTextItem  = actionBar.getCustomView().findViewById(R.id.tabletsearch_text);
         // The loader is driven by this watcher on each edit, not by a submit key.
         searchTextItem.addTextChangedListener(new TextWatcher()
                                               {  //  BEGIN CLASS ()
                                               @Override
                                               public void afterTextChanged(Editable _editable)
                                               {  //  BEGIN METHOD afterTextChanged(Editable editable)
                                                  final String query   = _editable.toString();

                                                  if (query != null)
                                                  {  //  BEGIN IF
                                                     // only if query is different will we process this
                                                     if (TabletSearchActivity.this.queryString.equals(query) == false)
                                                     {  //  BEGIN IF
                                                        // The field is updated before restartLoader because
                                                        // onCreateLoader builds the URI from queryString at
                                                        // creation time. Swapping these two lines would
                                                        // query for the previous text.
                                                        TabletSearchActivity.this.queryString = query;
                                                        // restartLoader drops the running load and starts a
                                                        // new one for the new text. initLoader would reuse
                                                        // the old loader and keep showing the old query.
                                                        getLoaderManager().restartLoader(TabletSearchActivity.SEARCH_LOADER, null, TabletSearchActivity.this);

                                                     }  //  END IF

                                                  }  //  END IF

                                                  // Focus is requested again after each edit so typing
                                                  // keeps going to the search field.
                                                  searchTextItem.requestFocus();

               }  //  END METHOD afterTextChanged(Editable editable)


               @Override
               public void beforeTextChanged(CharSequence _charSequence, int _start, int _count, int _after)
               {  //  BEGIN METHOD beforeTextChanged(CharSequence s, int start, int count, int after)

               }  //  END METHOD beforeTextChanged(CharSequence s, int start, int count, int after)


               @Override
               public void onTextChanged(CharSequence _charSequence, int _start, int _before, int _count)
               {  //  BEGIN METHOD onTextChanged(CharSequence s, int start, int before, int count)

               }  //  END METHOD onTextChanged(CharSequence s, int start, int before, int count)

               }  //  END CLASS ()
         );


      }     //   END TRY
      catch (InflateException e)
      {     //   BEGIN CATCH (INFLATEEXCEPTION)
         try
         {
            Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();

         }
         catch (Exception imE)
         {
         }
         catch (Error imE)
         {
         }

         //  finish and return false

         finish();
         // Here the activity has already been told to finish, and returning false keeps the menu
         // hidden.
         processed   = false;

      }     //   END CATCH (INFLATEEXCEPTION)
      catch (Exception e)
      {     //   BEGIN CATCH (EXCEPTION)
         try
         {
            Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();

         }
         catch (Exception imE)
         {
         }
         catch (Error imE)
         {
         }

         //  finish and return false

         finish();
         processed   = false;

      }     //   END CATCH (EXCEPTION)
      catch (Error e)
      {     //   BEGIN CATCH (ERROR)
         try
         {
            Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();

         }
         catch (Exception imE)
         {
         }
         catch (Error imE)
         {
         }

         //  finish and return false

         finish();
         processed   = false;

      }     //   END CATCH (ERROR)

      // True only when both the menu and the action bar view were set up.
      return(processed);

   }  //  END METHOD onCreateOptionsMenu()

}
