/*
 * Shows the app's about page in a WebView and lets the user search within it. onCreate applies the
 * theme, inflates the layout, hooks up a find-result listener and starts ReadHTML, which shows a
 * blank placeholder, builds the page from four HTML assets on a background thread, then loads it.
 * The options menu opens either an action-bar search bar (showSearchDialog) or the WebView's own
 * find dialog, or opens the settings screen. The search views and searchCustomMenuItemsSet are
 * shared state: onConfigurationChanged reads them to rebuild the bar when the width class changes,
 * and hideSearchDialog resets the flag. Clicked links never navigate; AboutWebViewClient maps a
 * link's last path segment to an external intent.
 */
package com.cydario.tabletsearch;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InflateException;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnHoverListener;
import android.view.View.OnLongClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydario.tabletsearch.Snack.Type;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Locale;

public class AboutActivity extends Activity {

	/**
	 * Chooses the search-bar layout. Small picks a scrolling layout, Wide a full-width one, and
	 * Unknown makes showSearchDialog measure the WebView itself.
	 */
	private enum SearchMenuWidth {
		Unknown,
		Small,
		Wide
	}

	private static final boolean log = false;
	private static final String appName = "TabletSearch";
	private static final String TAG = appName;

	/**
	 * The final page is loaded with this base, so relative references in the HTML resolve against
	 * the app's drawable resources; the placeholder uses dummyBaseURL instead.
	 */
	private static final String baseURL = "file:///android_res/drawable/";
	private static final String dummyBaseURL = "file:///dummy/";
	/**
	 * Empty placeholder page loaded while the assets are read; its black text colour is swapped to
	 * white under the dark theme, like the real page.
	 */
	private static final String dummyString = "<div style=\"color:#000000\"></div>";
	private static final String headHTMLFilename = "head.html";
	private static final String tailHTMLFilename = "tail.html";
	private static final String changeLogHTMLFilename = "changelog.html";
	private static final String aboutHTMLFilename = "about.html";
	private static final String URI_WEB = "https://www.vendor.example/";
	private static final String URI_AGREEMENT = "https://www.vendor.example/agreement/";
	private static final String URI_EMAIL = "mailto:devel@vendor.example";

	private boolean useDarkTheme = false;
	private boolean chromebookDevice = false;
	private WebView webView = null;
	private ProgressBar progressBar = null;
	/**
	 * Written in onPreExecute on the UI thread and in doInBackground on the worker thread, then
	 * read in onPostExecute; null means reading the assets failed.
	 */
	private String aboutString = null;

	private TextView searchDoneItem = null;
	private EditText searchTextItem = null;
	private TextView searchResultItem = null;
	private ImageView searchForwardItem = null;
	private ImageView searchBackwardItem = null;
	/**
	 * True only once showSearchDialog has wired every search view, and false again after
	 * hideSearchDialog; onConfigurationChanged rebuilds the bar only while it is true.
	 */
	private boolean searchCustomMenuItemsSet = false;

	// Called when the activity is first created.
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme must be set before setContentView so that the inflated views pick it up.
		useDarkTheme = TabletSearchPrefs.getUseDarkTheme(this);
		if (useDarkTheme) {
			setTheme(R.style.Theme_Holo_Dark_Black);
		}

		// Any inflation failure shows an error snack and closes the activity. The snack is itself
		// guarded because showing it can fail too, and the early return skips the findViewById
		// calls that would otherwise run on a missing layout.
		try {
			setContentView(R.layout.about_layout);
		}
		catch (InflateException e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Type.Error).show();
			} catch (Exception | Error ignored) {}
			finish();
			return;
		}
		catch (Exception e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Type.Error).show();
			} catch (Exception | Error ignored) {}
			finish();
			return;
		}
		catch (Error e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Type.Error).show();
			} catch (Exception | Error ignored) {}
			finish();
			return;
		}

		webView = findViewById(R.id.about_webview);
		if (useDarkTheme) {
			webView.setBackgroundColor(TabletSearchActivity.getColor(this, R.color.black));
		}
		// Lets the user pinch or zoom the about text.
		webView.getSettings().setBuiltInZoomControls(true);

		webView.setWebViewClient(new AboutWebViewClient());
		// The find listener needs API 16. onOptionsItemSelected uses the same version check, so
		// older devices fall back to showFindDialog and never use searchResultItem.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.setFindListener(
				new WebView.FindListener() {

					@Override
					public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {
						if (searchResultItem != null) {
							// activeMatchOrdinal is zero-based, so it is shifted by one and
							// clamped to the match count. For example, ordinal 2 of 5 shows 3 and
							// 5, while no matches (ordinal 0, count 0) gives min(1, 0) = 0 and
							// shows 0 and 0.
							searchResultItem.setText(getString(R.string.general_search_result_label,
							                                   Math.min(activeMatchOrdinal + 1, numberOfMatches),
						                                       numberOfMatches));
						}
					}

				}
			);
		}

		progressBar = findViewById(R.id.about_progress);

		// Started last so that webView and progressBar are assigned before onPreExecute touches
		// them.
		new ReadHTML().execute();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);

		// Check if the search dialog layout should be adjusted (Android >= 3.2)
		if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && searchCustomMenuItemsSet) {
			final SearchMenuWidth oldSearchMenuWidth = getSearchMenuWidth(-1);
			final SearchMenuWidth newSearchMenuWidth = getSearchMenuWidth(newConfiguration.screenWidthDp);
			if (newSearchMenuWidth != oldSearchMenuWidth) {
				// Old highlights are cleared because the rebuilt bar starts with an empty field.
				// setText then fires the new TextWatcher, which runs the search again. Selection
				// bounds are ordered with min/max because the start can exceed the end when text
				// was selected backwards.
				webView.clearMatches();
				final String searchText = searchTextItem.getText().toString();
				final int selStart = Math.min(searchTextItem.getSelectionStart(), searchTextItem.getSelectionEnd());
				final int selEnd = Math.max(searchTextItem.getSelectionStart(), searchTextItem.getSelectionEnd());
				showSearchDialog(newSearchMenuWidth);
				searchTextItem.setText(searchText);
				searchTextItem.setSelection(selStart, selEnd);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Check if Chromebook Device
		final SharedPreferences settings = getSharedPreferences(appName, MODE_PRIVATE);
		// showSearchDialog reads this flag when it builds its tooltip listeners, so the bar
		// reflects the value from the last resume.
		chromebookDevice = settings.getBoolean(TabletSearchActivity.CHROMEBOOK_DEVICE, false);
	}

	/**
	 * The bar is Wide when at least 540 dp are available (440 plus 100). For example, 600 dp
	 * leaves 160 and is Wide, while 500 dp leaves 60 and is Small. With a non-positive argument,
	 * the WebView's pixel width is converted to dp: 1080 px at density 2.0 gives 540 dp, which is
	 * just Wide. That path needs a non-null, laid-out webView.
	 */
	private SearchMenuWidth getSearchMenuWidth(int screenWidthDp) {
		if (screenWidthDp > 0) {
			return (screenWidthDp - 440.0f >= 100.0f ? SearchMenuWidth.Wide : SearchMenuWidth.Small);
		}
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (webView.getWidth() / metrics.density - 440.0f >= 100.0f ? SearchMenuWidth.Wide : SearchMenuWidth.Small);
	}

	@SuppressLint("NewApi")
	private void showSearchDialog(SearchMenuWidth searchMenuWidth) {

		// Every edit passes the text through EditableTools.removeSpans and then searches the whole
		// string again. Results arrive asynchronously through the FindListener set in onCreate,
		// and focus is returned to the field.
		final TextWatcher searchTextWatcher = new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				EditableTools.removeSpans(s);
				final String searchText = s.toString();

				if (webView != null) {
					webView.findAllAsync(searchText);
				}

				searchTextItem.requestFocus();
			}
		};

		// One listener serves all three buttons and dispatches by view id. Forward and backward
		// step through the matches and put focus back in the field so typing can continue.
		final OnClickListener searchClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.webviewsearch_done: {
						hideSearchDialog();
						break;
					}
					case R.id.webviewsearch_forward: {
						if (webView != null) {
							webView.findNext(true);
						}
						searchTextItem.requestFocus();
						break;
					}
					case R.id.webviewsearch_backward: {
						if (webView != null) {
							webView.findNext(false);
						}
						searchTextItem.requestFocus();
						break;
					}
				}
			}
		};

		// Before Android O there is no setTooltipText, so a long press shows the button's content
		// description as a snack near the button; from O onward this stays null and is never
		// attached. With TOP|RIGHT gravity, the offset is the distance from the screen's right
		// edge to the button centre: on a 1200 px screen, a 100 px button at x=1000 gives
		// 1200-50-1000 = 150. On Chromebooks from N onward the gravity is centred, so the offset
		// is taken from the screen centre: (100-1200)/2+1000 = 450.
		@SuppressLint("RtlHardcoded")
		final OnLongClickListener searchDoneLongClickListener = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				int offset = 0;
				final int gravity = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && chromebookDevice) ? (Gravity.TOP | Gravity.CENTER_HORIZONTAL) : (Gravity.TOP | Gravity.RIGHT);
				final int[] location = new int[2];
				v.getLocationOnScreen(location);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					final DisplayMetrics metrics = new DisplayMetrics();
					// From N onward the full real display width is used; older versions use the
					// app's display metrics.
					getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
					if (chromebookDevice) {
						offset = ((v.getWidth() - metrics.widthPixels) / 2) + location[0];
					}
					else {
						offset = metrics.widthPixels - (v.getWidth() / 2) - location[0];
					}
				}
				else {
					offset = getResources().getDisplayMetrics().widthPixels - (v.getWidth() / 2) - location[0];
				}
				// The snack is placed just below the button, corrected by the offset that
				// TabletSearchActivity keeps; that offset is updated again once the snack has been
				// shown.
				final int vOffset = location[1] + v.getHeight() - TabletSearchActivity.getSnackVerticalOffset(AboutActivity.this);
				final Snack snack = Snack.makeText(AboutActivity.this, v.getContentDescription(), Type.Custom);
				snack.setGravity(gravity, offset, vOffset);
				snack.show();
				TabletSearchActivity.updateSnackVerticalOffset(AboutActivity.this, snack, vOffset);
				return true;
			}

		} : null);

		// Same positioning as the done button's listener, used for the forward button.
		@SuppressLint("RtlHardcoded")
		final OnLongClickListener searchForwardLongClickListener = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? (new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				int offset = 0;
				final int gravity = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && chromebookDevice) ? (Gravity.TOP | Gravity.CENTER_HORIZONTAL) : (Gravity.TOP | Gravity.RIGHT);
				final int[] location = new int[2];
				v.getLocationOnScreen(location);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					final DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
					if (chromebookDevice) {
						offset = ((v.getWidth() - metrics.widthPixels) / 2) + location[0];
					}
					else {
						offset = metrics.widthPixels - (v.getWidth() / 2) - location[0];
					}
				}
				else {
					offset = getResources().getDisplayMetrics().widthPixels - (v.getWidth() / 2) - location[0];
				}
				final int vOffset = location[1] + v.getHeight() - TabletSearchActivity.getSnackVerticalOffset(AboutActivity.this);
				final Snack snack = Snack.makeText(AboutActivity.this, v.getContentDescription(), Type.Custom);
				snack.setGravity(gravity, offset, vOffset);
				snack.show();
				TabletSearchActivity.updateSnackVerticalOffset(AboutActivity.this, snack, vOffset);
				return true;
			}

		}) : null);

		// Same positioning as the done button's listener, used for the backward button.
		@SuppressLint("RtlHardcoded")
		final OnLongClickListener searchBackwardLongClickListener = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O) ? (new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				int offset = 0;
				final int gravity = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && chromebookDevice) ? (Gravity.TOP | Gravity.CENTER_HORIZONTAL) : (Gravity.TOP | Gravity.RIGHT);
				final int[] location = new int[2];
				v.getLocationOnScreen(location);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					final DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
					if (chromebookDevice) {
						offset = ((v.getWidth() - metrics.widthPixels) / 2) + location[0];
					}
					else {
						offset = metrics.widthPixels - (v.getWidth() / 2) - location[0];
					}
				}
				else {
					offset = getResources().getDisplayMetrics().widthPixels - (v.getWidth() / 2) - location[0];
				}
				final int vOffset = location[1] + v.getHeight() - TabletSearchActivity.getSnackVerticalOffset(AboutActivity.this);
				final Snack snack = Snack.makeText(AboutActivity.this, v.getContentDescription(), Type.Custom);
				snack.setGravity(gravity, offset, vOffset);
				snack.show();
				TabletSearchActivity.updateSnackVerticalOffset(AboutActivity.this, snack, vOffset);
				return true;
			}

		}) : null);

		// Only for Chromebooks before Android O. A single instance is shared by all three buttons,
		// so snackCounter counts mouse hover events across them.
		@SuppressLint("RtlHardcoded")
		final OnHoverListener chromeOnHoverListener = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.O && chromebookDevice) ? (new OnHoverListener() {

			private long snackCounter = 0;

			@Override
			public boolean onHover(View v, MotionEvent event) {
				// Only mouse-sourced enter and exit events count. Each one bumps the counter and
				// cancels any custom snack that is showing.
				final boolean isChromeHoverAction = ((event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER || event.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) && event.getSource() == InputDevice.SOURCE_MOUSE);
				final boolean isChromeHoverEnterAction = (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER && event.getSource() == InputDevice.SOURCE_MOUSE);
				if (isChromeHoverAction) {
					snackCounter++;
					Snack.cancel(Type.Custom);
				}
				if (isChromeHoverEnterAction) {
					int offset = 0;
					final int gravity = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && chromebookDevice) ? (Gravity.TOP | Gravity.CENTER_HORIZONTAL) : (Gravity.TOP | Gravity.RIGHT);
					final int[] location = new int[2];
					v.getLocationOnScreen(location);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						final DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
						if (chromebookDevice) {
							offset = ((v.getWidth() - metrics.widthPixels) / 2) + location[0];
						}
						else {
							offset = metrics.widthPixels - (v.getWidth() / 2) - location[0];
						}
					}
					else {
						offset = getResources().getDisplayMetrics().widthPixels - (v.getWidth() / 2) - location[0];
					}
					final int vOffset = location[1] + v.getHeight() - TabletSearchActivity.getSnackVerticalOffset(AboutActivity.this);
					// Bumped again so that the runnable below captures a value that any later
					// hover event will change.
					snackCounter++;
					final Snack snack = Snack.makeText(AboutActivity.this, v.getContentDescription(), Type.Custom);
					snack.setGravity(gravity, offset, vOffset);
					// The tooltip is shown after 500 ms only if no hover event arrived in between.
					// For example, an enter leaves the counter at 2 and the runnable captures 2;
					// an exit 300 ms later makes it 3, so the runnable sees a mismatch and shows
					// nothing.
					v.postDelayed(new Runnable() {

						private final long actionSnackCounter;

						private final Snack actionSnack;

						{
							actionSnack = snack;
							// The instance initialiser copies the counter at the moment the
							// runnable is created, not when it runs.
							actionSnackCounter = snackCounter;
						}

						@Override
						public void run() {
							if (actionSnackCounter == snackCounter && actionSnack != null) {
								actionSnack.show();
								TabletSearchActivity.updateSnackVerticalOffset(AboutActivity.this, actionSnack, vOffset);
							}
						}
					}, 500);
				}
				// Returning true consumes every hover event on these buttons, not just the mouse
				// ones handled above.
				return true;
			}

		}) : null);

		// Any failure in the block below, including a null action bar or a missing view id, leaves
		// this false, and the activity is then closed.
		boolean customMenuItemsSet = false;
		try {
			// Inflate search layout
			final ActionBar actionBar = getActionBar();
			if (searchMenuWidth == SearchMenuWidth.Unknown) {
				// Check if the search dialog layout should be wider
				searchMenuWidth = getSearchMenuWidth(-1);
			}
			final boolean wideSearchMenu = (searchMenuWidth == SearchMenuWidth.Wide);
			if (wideSearchMenu) {
				// The layout depends on both the width class and the API level: KitKat and later,
				// Ice Cream Sandwich to Jelly Bean, and anything older.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					actionBar.setCustomView(R.layout.webviewsearchmenu_layout);
				}
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					actionBar.setCustomView(R.layout.webviewsearchmenu_icsjblayout);
				}
				else {
					actionBar.setCustomView(R.layout.webviewsearchmenu_hclayout);
				}
			}
			else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					actionBar.setCustomView(R.layout.webviewsearchmenu_scrolllayout);
				}
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					actionBar.setCustomView(R.layout.webviewsearchmenu_icsjbscrolllayout);
				}
				else {
					actionBar.setCustomView(R.layout.webviewsearchmenu_hcscrolllayout);
				}
			}
			actionBar.setDisplayShowCustomEnabled(true);
			final View customActionBar = actionBar.getCustomView();

			searchDoneItem = customActionBar.findViewById(R.id.webviewsearch_done);
			searchDoneItem.setOnClickListener(searchClickListener);
			// From O onward a native tooltip is used. Before that, the long-press snack applies
			// from Ice Cream Sandwich and the hover snack only on Chromebooks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				searchDoneItem.setTooltipText(searchDoneItem.getContentDescription());
			}
			else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					searchDoneItem.setOnLongClickListener(searchDoneLongClickListener);
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && chromebookDevice) {
					searchDoneItem.setOnHoverListener(chromeOnHoverListener);
				}
			}

			searchTextItem = customActionBar.findViewById(R.id.webviewsearch_text);
			searchTextItem.addTextChangedListener(searchTextWatcher);

			searchResultItem = customActionBar.findViewById(R.id.webviewsearch_result);
			// Starts at 0 and 0 until the first find result arrives. Locale.ENGLISH fixes the
			// digit format here, while later updates in the FindListener use getString with the
			// default locale.
			searchResultItem.setText(String.format(Locale.ENGLISH, getString(R.string.general_search_result_label),
			                                       0, 0));

			searchBackwardItem = customActionBar.findViewById(R.id.webviewsearch_backward);
			searchBackwardItem.setOnClickListener(searchClickListener);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				searchBackwardItem.setTooltipText(searchBackwardItem.getContentDescription());
			}
			else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					searchBackwardItem.setOnLongClickListener(searchBackwardLongClickListener);
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && chromebookDevice) {
					searchBackwardItem.setOnHoverListener(chromeOnHoverListener);
				}
			}

			searchForwardItem = customActionBar.findViewById(R.id.webviewsearch_forward);
			searchForwardItem.setOnClickListener(searchClickListener);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				searchForwardItem.setTooltipText(searchForwardItem.getContentDescription());
			}
			else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					searchForwardItem.setOnLongClickListener(searchForwardLongClickListener);
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && chromebookDevice) {
					searchForwardItem.setOnHoverListener(chromeOnHoverListener);
				}
			}

			customMenuItemsSet = true;
		}
		catch (InflateException e) {
		}
		catch (Exception e) {
		}
		catch (Error e) {
		}
		if (!customMenuItemsSet) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Type.Error).show();
			} catch (Exception | Error ignored) {}
			finish();
			return;
		}

		// Swaps in dark-theme icons after wiring, with a separate icon set for versions before Ice
		// Cream Sandwich.
		if (useDarkTheme) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				searchDoneItem.setCompoundDrawablesWithIntrinsicBounds(TabletSearchActivity.getDrawable(this, R.drawable.ic_menu_tagger_dark), null, null, null);
				searchBackwardItem.setImageResource(R.drawable.ic_menu_backward_dark);
				searchForwardItem.setImageResource(R.drawable.ic_menu_forward_dark);
			}
			else {
				searchDoneItem.setCompoundDrawablesWithIntrinsicBounds(TabletSearchActivity.getDrawable(this, R.drawable.ic_menu_search_tagger_dark), null, null, null);
				searchBackwardItem.setImageResource(R.drawable.ic_menu_search_backward_dark);
				searchForwardItem.setImageResource(R.drawable.ic_menu_search_forward_dark);
			}
		}

		// Set only after every view has been wired and themed, so onConfigurationChanged never
		// rebuilds a half-built bar.
		searchCustomMenuItemsSet = true;
	}

	private void hideSearchDialog() {
		// Cleared first so that configuration changes stop rebuilding the bar. The custom view is
		// only hidden, and the search fields keep their references.
		searchCustomMenuItemsSet = false;
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(false);

		if (webView != null) {
			webView.clearMatches();
		}

		// Communication.hideSoftKeyboard is called last, after the highlights are cleared.
		Communication.hideSoftKeyboard(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Until webView is assigned, every item returns false and is left to default handling.
		if (webView != null) {
			switch (item.getItemId()) {
				case R.id.about_find_on_page: {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						showSearchDialog(SearchMenuWidth.Unknown);
					}
					else {
						webView.showFindDialog(null, true);
					}
					return true;
				}
				case R.id.about_general_settings: {
					try {
						// Opens the settings screen variant that matches the current theme.
						final Intent intent = new Intent(this, useDarkTheme ? TabletSearchPrefsDark.class : TabletSearchPrefs.class);
						startActivity(intent);
					}
					catch (Exception | Error e) {
						Snack.makeText(this, R.string.general_cannot_start_activity_toast, Type.Error).show();
					}
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false when inflation fails means no menu is shown, and the activity is being
		// finished anyway.
		super.onCreateOptionsMenu(menu);

		boolean inflated = false;
		try {
			final MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.about_menu, menu);
			inflated = true;
		}
		catch (InflateException e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Type.Error).show();
			} catch (Exception | Error ignored) {}
			finish();
		}
		catch (Exception e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Type.Error).show();
			} catch (Exception | Error ignored) {}
			finish();
		}
		catch (Error e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast, Type.Error).show();
			} catch (Exception | Error ignored) {}
			finish();
		}

		return inflated;
	}

	private class AboutWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			final int iSep = url.lastIndexOf(File.separator);
			final String uriPath = (iSep == -1 ? url : url.substring(iSep + 1));
			if (uriPath.equals("view_agreement") || uriPath.equals("view_web_site")) {
				final Intent intent = new Intent(Intent.ACTION_VIEW, (uriPath.equals("view_agreement") ? Uri.parse(URI_AGREEMENT)
				                                                                                      : Uri.parse(URI_WEB)));
				// Checks that some activity can handle the intent before showing the chooser, so a
				// device without a browser or mail app gets an error snack instead.
				final ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (info != null) {
					try {
						startActivity(Intent.createChooser(intent, getString(R.string.general_view_link_title)));
					}
					catch (android.content.ActivityNotFoundException e) {
						Snack.makeText(AboutActivity.this, R.string.general_view_link_abort_toast, Type.Error).show();
					}
					catch (Exception | Error e) {
						Snack.makeText(AboutActivity.this, R.string.general_view_link_abort_toast, Type.Error).show();
					}
				}
				else {
					Snack.makeText(AboutActivity.this, R.string.general_view_link_abort_toast, Type.Error).show();
				}
			}
			else if (uriPath.equals("send_email")) {
				// SENDTO with a mailto URI targets only email apps.
				final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(URI_EMAIL));
				final ResolveInfo info = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
				if (info != null) {
					try {
						startActivity(Intent.createChooser(intent, getString(R.string.general_send_email_title)));
					}
					catch (android.content.ActivityNotFoundException e) {
						Snack.makeText(AboutActivity.this, R.string.general_send_email_abort_toast, Type.Error).show();
					}
					catch (Exception | Error e) {
						Snack.makeText(AboutActivity.this, R.string.general_send_email_abort_toast, Type.Error).show();
					}
				}
				else {
					Snack.makeText(AboutActivity.this, R.string.general_send_email_abort_toast, Type.Error).show();
				}
			}
			// Return true to let the WebView skip this URL
			return true;
		}

	}

	/**
	 * Runs the about page load off the UI thread; the Integer parameters are not read.
	 */
	private class ReadHTML extends AsyncTask<Integer, Void, Boolean> {

		@Override
		public void onPreExecute() {

			// Shows the progress bar and loads the blank placeholder right away, before any asset
			// is read.
			progressBar.setVisibility(View.VISIBLE);

			aboutString = dummyString;
			if (useDarkTheme) {
				// replaceAll treats the first argument as a regular expression, which this literal
				// matches as written; every black text colour becomes white.
				aboutString = aboutString.replaceAll("color:#000000", "color:#FFFFFF");
			}
			webView.loadDataWithBaseURL(dummyBaseURL, aboutString, ContentTools.MIME_HTML, ContentTools.CHARSET_UTF8, null);
		}

		@Override
		public Boolean doInBackground(Integer... types) {

			// Reads the four assets one at a time in 1 KB chunks, each into its own byte buffer.
			final AssetManager asset = AboutActivity.this.getAssets();
			try {
				final byte[] byteBuffer = new byte[1024];

				final InputStream headStream = asset.open(headHTMLFilename);
				final ByteArrayOutputStream headBuf = new ByteArrayOutputStream();
				int nBytes = headStream.read(byteBuffer);
				while (nBytes != -1) {
					headBuf.write(byteBuffer, 0, nBytes);
					nBytes = headStream.read(byteBuffer);
				}
				headBuf.close();
				headStream.close();

				final InputStream tailStream = asset.open(tailHTMLFilename);
				final ByteArrayOutputStream tailBuf = new ByteArrayOutputStream();
				nBytes = tailStream.read(byteBuffer);
				while (nBytes != -1) {
					tailBuf.write(byteBuffer, 0, nBytes);
					nBytes = tailStream.read(byteBuffer);
				}
				tailBuf.close();
				tailStream.close();

				// Head, tail and changelog are decoded with the platform default charset; only the
				// about body is decoded explicitly as UTF-8.
				final String headStr = headBuf.toString();
				final String tailStr = tailBuf.toString();

				final InputStream changeLogStream = asset.open(changeLogHTMLFilename);
				final ByteArrayOutputStream changeLogBuf = new ByteArrayOutputStream();
				nBytes = changeLogStream.read(byteBuffer);
				while (nBytes != -1) {
					changeLogBuf.write(byteBuffer, 0, nBytes);
					nBytes = changeLogStream.read(byteBuffer);
				}
				changeLogBuf.close();
				changeLogStream.close();

				final String changeLogStr = changeLogBuf.toString();

				final InputStream aboutStream = asset.open(aboutHTMLFilename);
				final ByteArrayOutputStream aboutBuf = new ByteArrayOutputStream();
				nBytes = aboutStream.read(byteBuffer);
				while (nBytes != -1) {
					aboutBuf.write(byteBuffer, 0, nBytes);
					nBytes = aboutStream.read(byteBuffer);
				}
				aboutBuf.close();
				aboutStream.close();

				// The page is assembled in the order head, about body, changelog, tail.
				aboutString = headStr + aboutBuf.toString(ContentTools.CHARSET_UTF8) + changeLogStr + tailStr;
				if (useDarkTheme) {
					aboutString = aboutString.replaceAll("color:#000000", "color:#FFFFFF");
				}
			}
			catch (Exception | Error e) {
				// Any failure, such as a missing asset or a read error, discards the partial
				// result and reports failure.
				aboutString = null;
			}
			return (aboutString != null);
		}

		@Override
		public void onPostExecute(Boolean success) {

			// On failure nothing changes: the placeholder and the progress bar both stay on
			// screen.
			if (success) {
				webView.loadDataWithBaseURL(baseURL, aboutString, ContentTools.MIME_HTML, ContentTools.CHARSET_UTF8, null);
				webView.invalidate();

				progressBar.setVisibility(View.GONE);
			}
		}
	}

}
