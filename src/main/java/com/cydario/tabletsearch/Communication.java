/*
 * Builds and shows AlertDialogs that switch to a full-screen theme when their message or custom
 * view would not fit, and keeps such dialogs usable while the soft keyboard, system bars or window
 * size change. Callers fill a Builder, call create(), may adjust the resulting Communication, and
 * then call show(). show() settles full screen through willShowFullScreen(), creates the platform
 * dialog and, when full screen, attaches a global-layout controller through setViewController().
 * During each relayout that controller hides the content for 200 ms behind a recorded picture of
 * itself while it re-pads the panels. Static helpers expose the same sizing, padding, theme and
 * controller logic for dialogs built elsewhere. Setters write into the Builder, which show() drops
 * at its end, so they must run before show().
 */
package com.cydario.tabletsearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Owns one Builder and, after show(), one AlertDialog. Instance state keeps the full-screen
 * decision, the tagged EditText found while making that decision, and the listeners that pause()
 * and configurationChanged() forward to.
 */
public class Communication {

    private static final String TAG = "TabletSearch";
    private static final boolean log = false;

    /**
     * Collects the dialog settings. The int overloads resolve their text at once through
     * context.getText, so they rely on the context passed to the constructor. The Builder object
     * itself is handed to Communication, whose setters keep writing into these same fields until
     * show() runs.
     */
    public static class Builder {
        private Context context = null;
        /**
         * Zero means no icon resource; show() applies the value only when it is above zero.
         */
        private int iconResId = 0;
        private Drawable icon = null;
        private CharSequence title = null;
        private CharSequence message = null;
        /**
         * Layout resource that show() inflates when it is above zero; the setView overloads keep
         * at most one of viewResId and view set.
         */
        private int viewResId = 0;
        private View view = null;
        /**
         * Defaults to false, so the dialog cannot be cancelled with back or by an outside touch
         * unless setCancelable(true) is called.
         */
        private boolean cancelable = false;
        private DialogInterface.OnCancelListener onCancelListener = null;
        private DialogInterface.OnDismissListener onDismissListener = null;
        private CharSequence positiveButtonText = null;
        private DialogInterface.OnClickListener positiveButtonOnClickListener = null;
        private CharSequence neutralButtonText = null;
        private DialogInterface.OnClickListener neutralButtonOnClickListener = null;
        private CharSequence negativeButtonText = null;
        private DialogInterface.OnClickListener negativeButtonOnClickListener = null;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            this.title = this.context.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.message = this.context.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * Clears any View given earlier, so that show() inflates this layout instead.
         */
        public Builder setView(int viewResId) {
            this.viewResId = viewResId;
            this.view = null;
            return this;
        }

        /**
         * Clears viewResId, so this View is used as is and nothing is inflated.
         */
        public Builder setView(View view) {
            this.viewResId = 0;
            this.view = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            this.onCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = this.context.getText(textId);
            this.positiveButtonOnClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = text;
            this.positiveButtonOnClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            this.neutralButtonText = this.context.getText(textId);
            this.neutralButtonOnClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.neutralButtonText = text;
            this.neutralButtonOnClickListener = listener;
            return this;
        }

        /**
         * Below LOLLIPOP this leaves the neutral button unset, so no neutral button appears. The
         * marker text is how show() later recognizes this button and passes it to
         * handleFullScreenNeutralButton, which either hides it or turns it into an icon-only
         * button.
         */
        public Builder setFullScreenNeutralButton(DialogInterface.OnClickListener listener) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.neutralButtonText = fullScreenNeutralButtonText;
                this.neutralButtonOnClickListener = listener;
            }
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = this.context.getText(textId);
            this.negativeButtonOnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = text;
            this.negativeButtonOnClickListener = listener;
            return this;
        }

        /**
         * Only resolves the panel IDs through the constructor; nothing is shown until show().
         */
        public Communication create() {
            return new Communication(this);
        }
    }


    /**
     * Forwarded only through pause(); nothing in this class calls pause() on its own.
     */
    public interface OnPauseListener {
        void onPause();
    }

    /**
     * Reached only through configurationChanged(), which may replace the screen size in the
     * Configuration with the activity window's size.
     */
    public interface OnConfigurationChangedListener {
        void onConfigurationChanged(Configuration newConfiguration);
    }

    /**
     * Marker label for the full-screen neutral button. show() compares neutralButtonText with it
     * using equals, so a neutral button with any other text is left as the platform made it.
     */
    private static final String fullScreenNeutralButtonText = "\u200b\u200b\u200b";

    /**
     * Fully qualified platform resource names resolved with Resources.getIdentifier; a name that
     * cannot be resolved yields 0.
     */
    private static final String PARENT_PANEL = "android:id/parentPanel";
    private static final String TOP_PANEL = "android:id/topPanel";
    private static final String CONTENT_PANEL = "android:id/contentPanel";
    private static final String CUSTOM_PANEL = "android:id/customPanel";
    private static final String BUTTON_PANEL = "android:id/buttonPanel";
    /**
     * Read by setViewController; when a name cannot be resolved it falls back to 48 dp for the
     * navigation bar and 24 dp for the status bar.
     */
    private static final String NAVIGATION_BAR_HEIGHT = "android:dimen/navigation_bar_height";
    private static final String STATUS_BAR_HEIGHT = "android:dimen/status_bar_height";

    /**
     * Tags that callers put on views inside a custom view to steer the full-screen decision. A
     * view matches only when its tag equals the string and its class is exactly TextView, EditText
     * or ListView respectively.
     */
    public static final String TAG_TEXTVIEW_LONG_TEXT = "TAG_TEXTVIEW_LONG_TEXT";
    public static final String TAG_EDITTEXT_FULL_SCREEN = "TAG_EDITTEXT_FULL_SCREEN";
    public static final String TAG_LISTVIEW_FULLY_EXPAND = "TAG_LISTVIEW_FULLY_EXPAND";
    public static final String TAG_LISTVIEW_PARTIALLY_EXPAND = "TAG_LISTVIEW_PARTIALLY_EXPAND";

    /**
     * With these fractions textSize holds 18, 13.5 and 9. Index 0 is used both when
     * willShowFullScreen measures a message and when show() sizes the shown message, so the
     * measured and the displayed text agree.
     */
    public static final float[] dialogSizeFraction = {1, 0.75f, 0.5f};
    public static final float[] textSize = {18f * dialogSizeFraction[0], 18f * dialogSizeFraction[1], 18f * dialogSizeFraction[2]};

    /**
     * Resolved once per instance in the constructor and passed into the static helpers, which look
     * the panels up in the created dialog.
     */
    private int buttonPanelId;
    private int customPanelId;
    private int contentPanelId;
    private int topPanelId;
    private int parentPanelId;

    /**
     * Depth-first search below viewParent. A matching ViewGroup is added after any matches among
     * its own descendants, so deeper views come first in the list. The class test uses equals, so
     * an instance of a subclass of elementClass does not match, and views without a tag are
     * skipped.
     */
    private static <T extends View> List<T> getViewsWithClassAndTagRecursive(ViewGroup viewParent, Class<T> elementClass, Object tag) {
        ArrayList<T> list = new ArrayList<T>();
        // process children
        for (int i = 0; i < viewParent.getChildCount(); i++) {
            View child = viewParent.getChildAt(i);
            if (child != null) {
                if (child instanceof ViewGroup) {
                    list.addAll(getViewsWithClassAndTagRecursive((ViewGroup) child, elementClass, tag));
                }
                if ((child.getTag() != null) && (child.getClass().equals(elementClass))) {
                    if (child.getTag().equals(tag)) {
                        list.add((T) child);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Same search, but viewParent itself is also tested and, when it matches, appended after all
     * its descendants.
     */
    private static <T extends View> List<T> getViewsWithClassAndTag(ViewGroup viewParent, Class<T> elementClass, Object tag) {
        ArrayList<T> list = new ArrayList<T>();
        // process children
        list.addAll(getViewsWithClassAndTagRecursive(viewParent, elementClass, tag));
        // process parent
        if ((viewParent.getTag() != null) && (viewParent.getClass().equals(elementClass))) {
            if (viewParent.getTag().equals(tag)) {
                list.add((T) viewParent);
            }
        }
        return list;
    }

    /**
     * Returns the first entry in the order built above, or null when nothing matches; with a
     * single tagged view this is simply that view.
     */
    private static <T extends View> T getViewWithClassAndTag(ViewGroup viewParent, Class<T> elementClass, Object tag) {
        List<T> list = getViewsWithClassAndTag(viewParent, elementClass, tag);
        if (list.size() > 0)
            return list.get(0);
        else
            return null;

    }

    /**
     * True only from API N on and only when the package manager reports the named system feature.
     * When true, willShowFullScreen uses 24 dp instead of 72 dp of vertical chrome and also caps
     * the size by the configured screen size, and handleFullScreenAlertDialogBackground swaps the
     * window background.
     */
    private static boolean isChromebookDevice(Context context) {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * Set by the constructor and cleared at the end of show(). The setters and the undecided path
     * of willShowFullScreen() dereference it, so they fail once show() has run.
     */
    private Builder builder = null;

    /**
     * Undecided means willShowFullScreen() still has to compute; Will and Wont are final answers
     * that later calls return unchanged.
     */
    private enum FullScreen {
        Will,
        Undecided,
        Wont
    }

    /**
     * Because this is Wont, both setIcon overloads force fullScreen to Wont, overriding an earlier
     * showFullScreen(true).
     */
    private static final FullScreen fullScreenWithIcon = FullScreen.Wont;

    private FullScreen fullScreen = FullScreen.Undecided;

    /**
     * Set by willShowFullScreen() when the custom view holds an EditText tagged
     * TAG_EDITTEXT_FULL_SCREEN. A non-null value makes the layout controller run in EditText mode
     * instead of View mode.
     */
    private EditText editTextFullScreen = null;

    /**
     * View mode re-pads and redraws a content view as the window changes; EditText mode only
     * re-pads the button panel and nudges the caret.
     */
    enum ControlMode { View, EditText }

    /**
     * Null until show(). dismiss() and cancel() called before then hit null, and the catch blocks
     * turn that into a no-op.
     */
    private AlertDialog alertDialog = null;

    private OnPauseListener onPauseListener = null;

    /**
     * Kept only when the builder context is an Activity; configurationChanged() reads this
     * window's explicit size.
     */
    private Activity onConfigurationChangedActivity = null;
    private OnConfigurationChangedListener onConfigurationChangedListener = null;

    /**
     * While true, setSoftInputMode adds SOFT_INPUT_STATE_ALWAYS_HIDDEN to the resize mode.
     */
    private boolean hideSoftKeyboard = true;
    /**
     * Passed to setViewController; when true the system bar padding logic is switched off.
     */
    private boolean noSystemUI = false;

    /**
     * Stores the builder and resolves the five panel IDs from its context; create() is the usual
     * way in.
     */
    public Communication(Builder builder) {
        this.builder = builder;
        // get resources
        Resources resources = builder.context.getResources();
        // find panels
        this.parentPanelId = resources.getIdentifier(PARENT_PANEL, null, null);
        this.topPanelId = resources.getIdentifier(TOP_PANEL, null, null);
        this.contentPanelId = resources.getIdentifier(CONTENT_PANEL, null, null);
        this.customPanelId = resources.getIdentifier(CUSTOM_PANEL, null, null);
        this.buttonPanelId = resources.getIdentifier(BUTTON_PANEL, null, null);
    }

    /**
     * Besides storing the icon this forces fullScreen to Wont, because fullScreenWithIcon is Wont.
     */
    public void setIcon(int iconResId) {
        this.builder.iconResId = iconResId;
        this.builder.icon = null;
        if (fullScreenWithIcon != FullScreen.Undecided)
            fullScreen = fullScreenWithIcon;
    }

    /**
     * Same as the resource overload: clears the resource ID and forces the Wont decision.
     */
    public void setIcon(Drawable icon) {
        this.builder.iconResId = 0;
        this.builder.icon = icon;
        if (fullScreenWithIcon != FullScreen.Undecided)
            fullScreen = fullScreenWithIcon;
    }

    public void setTitle(int titleId) {
        this.builder.title = this.builder.context.getText(titleId);
    }

    public void setTitle(CharSequence title) {
        this.builder.title = title;
    }

    public void setMessage(int messageId) {
        this.builder.message = this.builder.context.getText(messageId);
    }

    public void setMessage(CharSequence message) {
        this.builder.message = message;
    }

    public void setView(View view) {
        this.builder.viewResId = 0;
        this.builder.view = view;
    }

    public void setCancelable(boolean cancelable) {
        this.builder.cancelable = cancelable;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        this.builder.onCancelListener = onCancelListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.builder.onDismissListener = onDismissListener;
    }

    public void setOnPauseListener(OnPauseListener onPauseListener) {
        this.onPauseListener = onPauseListener;
    }

    /**
     * Only an Activity context is kept for the window-size substitution; with any other context
     * configurationChanged() always passes newConfig through unchanged.
     */
    public void setOnConfigurationChangedListener(OnConfigurationChangedListener onConfigurationChangedListener) {
        this.onConfigurationChangedListener = onConfigurationChangedListener;
        if (this.builder.context instanceof Activity) {
            this.onConfigurationChangedActivity = (Activity) this.builder.context;
        }
    }

    /**
     * Fixes the decision so willShowFullScreen() skips measuring; a later setIcon still switches
     * it to Wont.
     */
    public void showFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen ? FullScreen.Will : FullScreen.Wont;
    }

    public void hideSoftKeyboard(boolean hide) {
        this.hideSoftKeyboard = hide;
    }

    /**
     * One-way switch; no method in this class clears it again.
     */
    public void noSystemUI() {
        this.noSystemUI = true;
    }

    /**
     * Decides whether a plain text message needs a full-screen dialog by laying it out in a
     * throwaway TextView at textSize[0]. The available size realMaxSize is narrowed step by step
     * by split-screen, device and window limits; the text height plus fixed dialog chrome is then
     * compared with it.
     */
    public static boolean willShowFullScreen(Context context, CharSequence text) {

        // detect Chromebook device
        boolean isChromebookDevice = isChromebookDevice(context);
        // get display metrics
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // calculate realMaxSize
        int realMaxSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels); // based on landscape
        // get real display metrics
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(realDisplayMetrics);
            // calculate realSize and maximum based on multi-screen
            int maxSingleScreenLandscape = Math.max(realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels);
            int minSingleScreenLandscape = Math.min(realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels);
            int realMaxSizeSingleScreen = Math.min(minSingleScreenLandscape, maxSingleScreenLandscape / 2);
            if (realMaxSizeSingleScreen < realMaxSize)
                realMaxSize = realMaxSizeSingleScreen;
            // check for Chromebook
            if (isChromebookDevice) {
                Configuration configuration = resources.getConfiguration();
                int displayWidth = (int) (configuration.screenWidthDp * displayMetrics.density);
                int displayHeight = (int) (configuration.screenHeightDp * displayMetrics.density);
                int displaySize = Math.min(displayWidth, displayHeight);
                if (displaySize < realMaxSize)
                    realMaxSize = displaySize;
            }
        }
        // check activity window attributes
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (lp != null) {
                    int activityWidth = lp.width;
                    int activityHeight = lp.height;
                    if ((activityWidth > 0) && (activityHeight > 0)) {
                        int activitySize = Math.min(activityWidth, activityHeight);
                        if (activitySize < realMaxSize)
                            realMaxSize = activitySize;
                    }
                }
            }
        }

        // build the textView and measure the height needed for text

        // padding: buttons x 1, margins x 1
        int horizontalExtra = (int) (64.f * displayMetrics.density);
        // view initialization with natural width and maximum size
        TextView messageView = new TextView(context);
        // Wrapping is bounded by both the AT_MOST width and setMaxWidth, so long lines break
        // instead of widening the view.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(View.MeasureSpec.makeMeasureSpec(realMaxSize - horizontalExtra, View.MeasureSpec.AT_MOST), ViewGroup.LayoutParams.WRAP_CONTENT);
        messageView.setLayoutParams(lp);
        messageView.setMaxWidth(realMaxSize - horizontalExtra);
        messageView.setSingleLine(false);
        // set font size
        messageView.setTextSize(textSize[0]);
        // set text
        messageView.setText(text);
        // measure
        messageView.measure(View.MeasureSpec.makeMeasureSpec(realMaxSize - horizontalExtra, View.MeasureSpec.AT_MOST), ViewGroup.LayoutParams.WRAP_CONTENT);

        // calculate required displayHeight and do the comparison
        int displaySize = messageView.getMeasuredHeight() + (int) (((isChromebookDevice ? 24.f : 72.f) + 140.f) * displayMetrics.density);
        if (displaySize > realMaxSize)
            return true;

        return false;

    }

    /**
     * Same size limit as the text variant, then it measures the given view itself, which also
     * replaces that view's layout params with WRAP_CONTENT ones. It returns true when the view's
     * width plus 64 dp reaches the smaller of realMaxSize and 720 dp, or when its height plus
     * dialog chrome and any expanded list rows exceeds realMaxSize.
     */
    public static boolean willShowFullScreen(View view) {

        // detect Chromebook device
        Context context = view.getContext();
        boolean isChromebookDevice = isChromebookDevice(context);
        // get display metrics
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // calculate realMaxSize
        int realMaxSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels); // based on landscape
        // get real display metrics
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(realDisplayMetrics);
            // calculate realSize and maximum based on multi-screen
            int maxSingleScreenLandscape = Math.max(realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels);
            int minSingleScreenLandscape = Math.min(realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels);
            int realMaxSizeSingleScreen = Math.min(minSingleScreenLandscape, maxSingleScreenLandscape / 2);
            if (realMaxSizeSingleScreen < realMaxSize)
                realMaxSize = realMaxSizeSingleScreen;
            // check for Chromebook
            if (isChromebookDevice) {
                Configuration configuration = resources.getConfiguration();
                int displayWidth = (int) (configuration.screenWidthDp * displayMetrics.density);
                int displayHeight = (int) (configuration.screenHeightDp * displayMetrics.density);
                int displaySize = Math.min(displayWidth, displayHeight);
                if (displaySize < realMaxSize)
                    realMaxSize = displaySize;
            }
        }
        // check activity window attributes
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                if (lp != null) {
                    int activityWidth = lp.width;
                    int activityHeight = lp.height;
                    if ((activityWidth > 0) && (activityHeight > 0)) {
                        int displaySize = Math.min(activityWidth, activityHeight);
                        if (displaySize < realMaxSize)
                            realMaxSize = displaySize;
                    }
                }
            }
        }
        // Tagged long-text TextViews are capped at 600 dp only for this measurement, so their text
        // wraps instead of stretching the view to one line, and are uncapped right after. At
        // density 2 the cap is 1200 px.
        List<TextView> longTextViewList = null;
        if (view instanceof ViewGroup) {
            longTextViewList = getViewsWithClassAndTag((ViewGroup) view, TextView.class, TAG_TEXTVIEW_LONG_TEXT);
            if (longTextViewList.size() > 0) {
                for (TextView textView : longTextViewList) {
                    // width: 600dp
                    textView.setMaxWidth((int) (600.0f * displayMetrics.density));
                }
            }
        }
        // measure
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Restores an unlimited width, so the cap does not stay on the views once they are shown.
        if (view instanceof ViewGroup) {
            if ((longTextViewList != null) && (longTextViewList.size() > 0)) {
                for (TextView textView : longTextViewList) {
                    textView.setMaxWidth(Integer.MAX_VALUE);
                }
            }
        }

        // padding: buttons x 1, margins x 1
        int horizontalExtra = (int) (64.f * displayMetrics.density);
        // calculate required width and do the comparison
        int displayWidth = view.getMeasuredWidth() + horizontalExtra;
        // At density 2 with realMaxSize 960 the threshold is min(960, 1440) = 960, so a view
        // measured at 850 px plus 128 px of margins (978 px) already goes full screen without any
        // height check.
        if (displayWidth >= Math.min(realMaxSize, 720.0f * displayMetrics.density))
            return true;
        else {
            // calculate required displayHeight
            int displaySize = view.getMeasuredHeight() + (int) (((isChromebookDevice ? 24.f : 72.f) + 140.f) * displayMetrics.density);
            if (view instanceof ViewGroup) {
                // A measured ListView shows only part of its rows, so the height of the rest is
                // estimated. The measured height minus list padding and both fading edges, plus
                // one divider, counts as one row and is added once per further item; 96 px per row
                // and 10 items add 96 * 9 = 864 px.
                List<ListView> listViewFullyList = getViewsWithClassAndTag((ViewGroup) view, ListView.class, TAG_LISTVIEW_FULLY_EXPAND);
                if (listViewFullyList.size() > 0) {
                    for (ListView listView : listViewFullyList) {
                        ListAdapter adapter = listView.getAdapter();
                        if ((adapter != null) && (adapter.getCount() > 1))
                            // add the height of all further rows
                            displaySize += (listView.getMeasuredHeight() - listView.getListPaddingTop() - listView.getListPaddingBottom() - listView.getVerticalFadingEdgeLength() * 2 + listView.getDividerHeight()) * (adapter.getCount() - 1);
                    }
                }
                // Counts at most five items in total: with 10 items and 96 px per row this adds 96
                // * 4 = 384 px. A missing adapter, zero items or one item adds nothing.
                List<ListView> listViewPartiallyList = getViewsWithClassAndTag((ViewGroup) view, ListView.class, TAG_LISTVIEW_PARTIALLY_EXPAND);
                if (listViewPartiallyList.size() > 0) {
                    for (ListView listView : listViewPartiallyList) {
                        ListAdapter adapter = listView.getAdapter();
                        if ((adapter != null) && (adapter.getCount() > 1))
                            // add the height of further rows, up to five rows in total
                            displaySize += (listView.getMeasuredHeight() - listView.getListPaddingTop() - listView.getListPaddingBottom() - listView.getVerticalFadingEdgeLength() * 2 + listView.getDividerHeight()) * (Math.min(adapter.getCount(), 5) - 1);
                    }
                }
            }
            if (displaySize > realMaxSize)
                return true;
        }

        return false;

    }

    /**
     * Settles the decision once and caches it. A message is measured first. A custom view
     * containing a tagged EditText then forces Will even over a Wont from the message; otherwise
     * the view is measured only if the state is still Undecided. As a side effect
     * editTextFullScreen is set, and that selects the controller mode.
     */
    public boolean willShowFullScreen() {
        if (this.fullScreen == FullScreen.Undecided) {
            if (this.builder.message != null) {
                this.fullScreen =  Communication.willShowFullScreen(this.builder.context, this.builder.message) ? FullScreen.Will : FullScreen.Wont;
            }
            if (this.builder.view != null) {
                if (this.builder.view instanceof ViewGroup) {
                    this.editTextFullScreen = getViewWithClassAndTag((ViewGroup) this.builder.view, EditText.class, TAG_EDITTEXT_FULL_SCREEN);
                    if (this.editTextFullScreen != null)
                        this.fullScreen = FullScreen.Will;
                }
                if (this.fullScreen == FullScreen.Undecided) {
                    this.fullScreen =  Communication.willShowFullScreen(this.builder.view) ? FullScreen.Will : FullScreen.Wont;
                }
            }
        }
        // With neither a message nor a view the state stays Undecided and this returns false,
        // recomputing on every call.
        return (this.fullScreen == FullScreen.Will);
    }

    /**
     * Needs alertDialog to exist, so show() calls it right after create(). Any failure, such as a
     * missing window, leaves the dialog with its default soft input mode.
     */
    private void setSoftInputMode() {
        // Window.setSoftInputMode
        try {
            if (this.hideSoftKeyboard)
                this.alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            else
                this.alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception ignore) {
        } catch (Error ignore) {
        }
    }

    /**
     * Attaches a global-layout listener to the dialog's parent panel that keeps a full-screen
     * dialog usable. On each layout pass it compares the root, parent and outer heights and the
     * visible frame with values remembered from earlier passes. It pads the controlled view to
     * fill spare height, pads the button panel above a software keyboard, and pads the parent
     * panel for system bars. Every re-pad is masked by a recorded picture of the content for 200
     * ms. Any exception during setup leaves no listener attached.
     */
    private static void setViewController(final AlertDialog alertDialog, final View view, final HorizontalScrollView horizontalScrollView, final EditText editTextFullScreen, final int parentPanelId, final int contentPanelId, final int buttonPanelId, boolean noSystemUI) {
        try {
            // window manager
            final Context context = alertDialog.getContext();
            final boolean useDarkTheme = TabletSearchPrefs.getUseDarkTheme(context);
            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // get metrics
            Resources resources = context.getResources();
            final float screenDensityScale = resources.getDisplayMetrics().density;

            // status bar and navigation bar heights
            int resourceId;
            final int statusBarHeight;
            if ((resourceId = resources.getIdentifier(STATUS_BAR_HEIGHT, null, null)) > 0) {
                statusBarHeight = resources.getDimensionPixelOffset(resourceId);
            } else {
                statusBarHeight = (int) (24.0f * screenDensityScale);
            }
            final int navigationBarHeight;
            if ((resourceId = resources.getIdentifier(NAVIGATION_BAR_HEIGHT, null, null)) > 0) {
                navigationBarHeight = resources.getDimensionPixelOffset(resourceId);
            } else {
                navigationBarHeight = (int) (48.0f * screenDensityScale);
            }

            // system ui group
            final boolean systemUIVisible = (!noSystemUI) ? (statusBarHeight > 0 || navigationBarHeight > 0) : false;

            // height difference above which a software keyboard is assumed
            final int usbKeyboardMaxSize = (int) (192.0f * screenDensityScale);

            // full screen dialog padding
            final int fullScreenDialogPaddingLeftRight = (int) ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 16.f : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 16.f : 8.f)) * screenDensityScale);
            final int fullScreenDialogPaddingBottom = (int) (0.f * screenDensityScale);

            // get theme backgrounds
            final Drawable themeSystemUIBackground = TabletSearchActivity.getDrawable(context, R.drawable.theme_systemui_background);
            final Drawable themeBackground;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // drawable
                themeBackground = TabletSearchActivity.getDrawable(context, R.drawable.theme_background);
            }
            else {
                // color
                themeBackground = new ColorDrawable(TabletSearchActivity.getAttributeColor(context, android.R.attr.colorBackground, useDarkTheme ? R.color.theme_black_background : R.color.theme_light_gray_background));
            }

            // Without a given view the message's content panel is controlled, and the horizontal
            // scroll view is ignored. A non-null EditText selects EditText mode whatever view is
            // passed.
            final View buttonPanelView = alertDialog.findViewById(buttonPanelId);
            final View controlledView = (view != null) ? view : alertDialog.findViewById(contentPanelId);
            final HorizontalScrollView controlledHorizontalScrollView = (view != null) ? horizontalScrollView : null;
            final EditText controlledEditText = editTextFullScreen;
            final ControlMode mode = (controlledEditText != null) ? ControlMode.EditText : ControlMode.View;

            // The parent panel is dereferenced here, so a dialog without it throws, and the outer
            // catch leaves no listener attached.
            final View parentPanelView = alertDialog.findViewById(parentPanelId);
            final View outerView = (View) parentPanelView.getParent();
            final View rootView = parentPanelView.getRootView();
            ViewTreeObserver viewTreeObserver = parentPanelView.getViewTreeObserver();
            // The listener's fields below hold the state shared between layout passes; all of them
            // are touched only from layout callbacks and posted runnables.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                // Saved on the first pass and put back by each delayed restore, after a snapshot
                // has temporarily replaced them.
                Drawable buttonPanelBackground = null;
                Drawable parentPanelBackground = null;
                private int buttonPanelPaddingLeft = 0;
                private int buttonPanelPaddingTop = 0;
                private int buttonPanelPaddingRight = 0;
                private int buttonPanelPaddingBottom = 0;
                private int parentPanelPaddingLeft = 0;
                private int parentPanelPaddingTop = 0;
                private int parentPanelPaddingRight = 0;
                private int parentPanelPaddingBottom = 0;
                // Extra padding for system bars, added on top of the saved parent panel padding;
                // handleOuterViewBackground also insets the theme layer by these amounts.
                private boolean parentPanelPaddingAdjust = false;
                private int parentPanelPaddingAdjustLeft = 0;
                private int parentPanelPaddingAdjustTop = 0;
                private int parentPanelPaddingAdjustRight = 0;
                private int parentPanelPaddingAdjustBottom = 0;
                private int controlledViewPaddingLeft = 0;
                private int controlledViewPaddingTop = 0;
                private int controlledViewPaddingRight = 0;
                private int controlledViewPaddingBottom = 0;
                // -1 in both means not measured; the delayed restore resets them to -1.
                int controlledViewPictureOffsetLeft = -1;
                int controlledViewPictureOffsetTop = -1;
                // Display size used for the last clip. A change forces a fresh full clip instead
                // of the scroll-window clip.
                private int controlledViewPictureMaxWidth = -1;
                private int controlledViewPictureMaxHeight = -1;
                Drawable controlledViewPictureDrawable = null;
                // Set on a root height change in View mode so that the delayed restore scrolls the
                // horizontal scroll view back to its start.
                boolean controlledHorizontalScrollViewScroll = false;

                // -1 marks that the first layout pass has not happened yet. A parentPanelHeight of
                // 0 makes the next pass take the growth branch and recompute padding from scratch.
                private int rootHeight = -1;
                private int naturalDifference = 0;
                private int parentPanelHeight = 0;
                private Rect rect = new Rect(); // we need to reuse this object

                // Each handler bumps its counter and posts a runnable with the value it saw; only
                // the runnable whose value is still current acts, so the last of several quick
                // calls wins.
                long buttonPanelCounter = 0L;
                long controlledViewCounter = 0L;
                long controlledEditTextCounter = 0L;

                // Does nothing until handleSystemUIVisibility has set parentPanelPaddingAdjust.
                // The system UI drawable fills the outer view and the theme background is inset by
                // the bar paddings, so only the bar strips show the first layer.
                final void handleOuterViewBackground() {
                    if (parentPanelPaddingAdjust) {
                        try {
                            LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{themeSystemUIBackground, themeBackground});
                            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
                            layerDrawable.setLayerInset(1, parentPanelPaddingAdjustLeft, parentPanelPaddingAdjustTop, parentPanelPaddingAdjustRight, parentPanelPaddingAdjustBottom);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                outerView.setBackground(layerDrawable);
                            else
                                outerView.setBackgroundDrawable(layerDrawable);
                        } catch (Exception ignore) {
                        } catch (Error ignore) {
                        }
                    }
                }

                // Detects a window reaching under the system bars by comparing the outer view's
                // on-screen rectangle with the real display size, from API N on, or with the app
                // display metrics before that. When it does, the parent panel gets extra padding
                // for the status bar at the top and the navigation bar at the right or bottom. The
                // picture offsets stored here are reused by the next
                // handleControlledViewVisibility, which measures only when both are -1.
                private void handleSystemUIVisibility() {
                    if (systemUIVisible) {
                        // display metrics
                        DisplayMetrics displayMetrics;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            displayMetrics = new DisplayMetrics();
                            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
                        }
                        else {
                            displayMetrics = context.getResources().getDisplayMetrics();
                        }
                        // get outerView rectangle
                        outerView.getGlobalVisibleRect(rect);

                        // do the calculations for system ui visibility thing
                        boolean horizontalSystemUIFlag = (navigationBarHeight > 0) && (rect.right > displayMetrics.widthPixels);
                        boolean verticalSystemUIFlag = (navigationBarHeight > 0) && (rect.bottom > displayMetrics.heightPixels);

                        // case: full screen (system ui is now visible) - activity-like dialog
                        if (horizontalSystemUIFlag || verticalSystemUIFlag) {

                            // check top
                            boolean topSystemUIFlag = (statusBarHeight > 0) && (rect.top == 0);

                            // hide the button panel for a moment
                            handleButtonPanelVisibility();

                            // get clipped view picture offsets and store them
                            if (parentPanelView instanceof ViewGroup) {
                                // get the drawing rect
                                controlledView.getDrawingRect(rect);
                                // do the offset
                                ((ViewGroup) parentPanelView).offsetDescendantRectToMyCoords(controlledView, rect);
                                controlledViewPictureOffsetLeft = rect.left;
                                controlledViewPictureOffsetTop = rect.top;
                            }
                            else {
                                // get controlledView location on screen
                                int[] controlledViewScreenPosition = new int[2];
                                controlledView.getLocationOnScreen(controlledViewScreenPosition);
                                // get parentPanelView location on screen
                                int[] parentViewScreenPosition = new int[2];
                                parentPanelView.getLocationOnScreen(parentViewScreenPosition);
                                // set offsets
                                controlledViewPictureOffsetLeft = controlledViewScreenPosition[0] - parentViewScreenPosition[0];
                                controlledViewPictureOffsetTop = controlledViewScreenPosition[1] - parentViewScreenPosition[1];
                            }
                            // revert the previous block padding
                            controlledViewPictureOffsetLeft -= parentPanelPaddingAdjustLeft;
                            controlledViewPictureOffsetTop -= parentPanelPaddingAdjustTop;

                            // parentPanelView padding group
                            parentPanelPaddingAdjust = true;
                            parentPanelPaddingAdjustLeft = 0;
                            parentPanelPaddingAdjustTop = (topSystemUIFlag ? statusBarHeight : 0);
                            parentPanelPaddingAdjustRight = (horizontalSystemUIFlag ? navigationBarHeight : 0);
                            parentPanelPaddingAdjustBottom = (verticalSystemUIFlag ? navigationBarHeight : 0);

                            // adjust the offsets
                            controlledViewPictureOffsetLeft += parentPanelPaddingAdjustLeft;
                            controlledViewPictureOffsetTop += parentPanelPaddingAdjustTop;
                            // set the padding
                            parentPanelView.setPadding(parentPanelPaddingLeft + parentPanelPaddingAdjustLeft, parentPanelPaddingTop + parentPanelPaddingAdjustTop, parentPanelPaddingRight + parentPanelPaddingAdjustRight, parentPanelPaddingBottom + parentPanelPaddingAdjustBottom);
                            parentPanelView.requestLayout();

                            // set the background
                            handleOuterViewBackground();

                        }
                    }
                }

                // Hides the button panel right away and shows it again 200 ms after the last of
                // several quick calls, so re-padding is not seen half done.
                private void handleButtonPanelVisibility() {
                    // increment the counter
                    buttonPanelCounter ++;
                    // make it invisible
                    buttonPanelView.setVisibility(View.INVISIBLE);
                    // set the restore routine
                    final long actionButtonPanelCounter = buttonPanelCounter;
                    buttonPanelView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (actionButtonPanelCounter == buttonPanelCounter) {
                                buttonPanelView.setVisibility(View.VISIBLE);
                            }
                        }
                    },200);
                }

                // When the controlled view is visible, records a clipped Picture of it, layers
                // that picture onto the parent panel background at the view's offset, and hides
                // the real view. If a snapshot is already showing, only the layer is moved when
                // the offsets changed. In both cases the view and the saved backgrounds come back
                // 200 ms after the last call.
                private void handleControlledViewVisibility() {
                    // increment the counter
                    controlledViewCounter ++;
                    // check visibility
                    if (controlledView.getVisibility() == View.VISIBLE) {
                        try {
                            // button panel - match the parent dialog background
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                buttonPanelView.setBackground(themeBackground);
                            else
                                buttonPanelView.setBackgroundDrawable(themeBackground);

                            // get controlledView location on screen
                            if ((controlledViewPictureOffsetLeft == -1) && (controlledViewPictureOffsetTop == -1)) {
                                if (parentPanelView instanceof ViewGroup) {
                                    // get the drawing rect
                                    controlledView.getDrawingRect(rect);
                                    // do the offset
                                    ((ViewGroup) parentPanelView).offsetDescendantRectToMyCoords(controlledView, rect);
                                    controlledViewPictureOffsetLeft = rect.left;
                                    controlledViewPictureOffsetTop = rect.top;
                                } else {
                                    // get controlledView location on screen
                                    int[] controlledViewScreenPosition = new int[2];
                                    controlledView.getLocationOnScreen(controlledViewScreenPosition);
                                    // get parentPanelView location on screen
                                    int[] parentViewScreenPosition = new int[2];
                                    parentPanelView.getLocationOnScreen(parentViewScreenPosition);
                                    // set offsets
                                    controlledViewPictureOffsetLeft = controlledViewScreenPosition[0] - parentViewScreenPosition[0];
                                    controlledViewPictureOffsetTop = controlledViewScreenPosition[1] - parentViewScreenPosition[1];
                                }
                            }

                            // get current display metrics
                            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                            int displayWidth = displayMetrics.widthPixels;
                            int displayHeight = displayMetrics.heightPixels;

                            // calculate clipRight and clipBottom
                            boolean updateMeasurements = (displayWidth != controlledViewPictureMaxWidth) || (displayHeight != controlledViewPictureMaxHeight);
                            if (updateMeasurements) {
                                controlledViewPictureMaxWidth = displayWidth;
                                controlledViewPictureMaxHeight = displayHeight;
                            }

                            // Keeps the picture inside the display minus the side padding; on a
                            // 1600 px wide display with offset 32 and padding 32, clipRight is
                            // 1536.
                            int clipRight = controlledViewPictureMaxWidth  - controlledViewPictureOffsetLeft - fullScreenDialogPaddingLeftRight;
                            int clipBottom = controlledViewPictureMaxHeight - controlledViewPictureOffsetTop - fullScreenDialogPaddingBottom;

                            // record a picture of the controlled view
                            Picture controlledViewPicture = new Picture();
                            Canvas canvas = controlledViewPicture.beginRecording(controlledView.getWidth(), controlledView.getHeight());
                            // For horizontally scrolled content only the visible scroll window is
                            // drawn: with scrollX 300 and a 1000 px wide scroll view it clips x to
                            // 300..min(1300, clipRight).
                            if ((controlledHorizontalScrollView != null) && (!updateMeasurements)) {
                                int scrollX = controlledHorizontalScrollView.getScrollX();
                                int controlledHorizontalScrollViewRight = scrollX + controlledHorizontalScrollView.getWidth();
                                int right = Math.min(controlledHorizontalScrollViewRight, clipRight);
                                int bottom = Math.min(controlledView.getHeight(), clipBottom);
                                canvas.clipRect(scrollX, 0, right, bottom);
                            } else {
                                canvas.clipRect(0, 0, clipRight, clipBottom);
                            }
                            controlledView.draw(canvas);
                            controlledViewPicture.endRecording();
                            controlledViewPictureDrawable = new PictureDrawable(controlledViewPicture);

                            // The saved panel background stays the bottom layer when there is one,
                            // so the picture sits on the normal dialog background.
                            LayerDrawable layerDrawable;
                            if (parentPanelBackground != null) {
                                layerDrawable = new LayerDrawable(new Drawable[]{parentPanelBackground, controlledViewPictureDrawable});
                                layerDrawable.setLayerInset(0, 0, 0, 0, 0);
                                layerDrawable.setLayerInset(1, controlledViewPictureOffsetLeft, controlledViewPictureOffsetTop, 0, 0);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    parentPanelView.setBackground(layerDrawable);
                                else
                                    parentPanelView.setBackgroundDrawable(layerDrawable);
                            } else {
                                layerDrawable = new LayerDrawable(new Drawable[]{controlledViewPictureDrawable});
                                layerDrawable.setLayerInset(0, controlledViewPictureOffsetLeft, controlledViewPictureOffsetTop, 0, 0);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                    parentPanelView.setBackground(layerDrawable);
                                else
                                    parentPanelView.setBackgroundDrawable(layerDrawable);
                            }
                        } catch (Exception ignore) {
                        } catch (Error ignore) {
                        }

                        // make it invisible
                        controlledView.setVisibility(View.INVISIBLE);
                    } else {
                        // A snapshot is already on screen; the view may have moved during the new
                        // layout, so the same picture is re-layered when its offsets differ.
                        try {
                            // get controlledView location on screen
                            boolean updateMeasurements = false;
                            int contentOffsetLeft = -1;
                            int contentOffsetTop = -1;
                            if (parentPanelView instanceof ViewGroup) {
                                // get the drawing rect
                                controlledView.getDrawingRect(rect);
                                // do the offset
                                ((ViewGroup) parentPanelView).offsetDescendantRectToMyCoords(controlledView, rect);
                                updateMeasurements = (rect.left != controlledViewPictureOffsetLeft) || (rect.top != controlledViewPictureOffsetTop);
                                if (updateMeasurements) {
                                    controlledViewPictureOffsetLeft = rect.left;
                                    controlledViewPictureOffsetTop = rect.top;
                                }
                            } else {
                                // get controlledView location on screen
                                int[] controlledViewScreenPosition = new int[2];
                                controlledView.getLocationOnScreen(controlledViewScreenPosition);
                                // get parentPanelView location on screen
                                int[] parentViewScreenPosition = new int[2];
                                parentPanelView.getLocationOnScreen(parentViewScreenPosition);
                                // set offsets
                                contentOffsetLeft = controlledViewScreenPosition[0] - parentViewScreenPosition[0];
                                contentOffsetTop = controlledViewScreenPosition[1] - parentViewScreenPosition[1];
                                updateMeasurements = (contentOffsetLeft != controlledViewPictureOffsetLeft) || (contentOffsetTop != controlledViewPictureOffsetTop);
                                if (updateMeasurements) {
                                    controlledViewPictureOffsetLeft = contentOffsetLeft;
                                    controlledViewPictureOffsetTop = contentOffsetTop;
                                }
                            }
                            if (updateMeasurements) {
                                LayerDrawable layerDrawable;
                                if (parentPanelBackground != null) {
                                    layerDrawable = new LayerDrawable(new Drawable[]{parentPanelBackground, controlledViewPictureDrawable});
                                    layerDrawable.setLayerInset(0, 0, 0, 0, 0);
                                    layerDrawable.setLayerInset(1, controlledViewPictureOffsetLeft, controlledViewPictureOffsetTop, 0, 0);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                        parentPanelView.setBackground(layerDrawable);
                                    else
                                        parentPanelView.setBackgroundDrawable(layerDrawable);
                                } else {
                                    layerDrawable = new LayerDrawable(new Drawable[]{controlledViewPictureDrawable});
                                    layerDrawable.setLayerInset(0, controlledViewPictureOffsetLeft, controlledViewPictureOffsetTop, 0, 0);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                                        parentPanelView.setBackground(layerDrawable);
                                    else
                                        parentPanelView.setBackgroundDrawable(layerDrawable);
                                }
                            }
                        } catch (Exception ignore) {
                        } catch (Error ignore) {
                        }
                    }
                    // delay the restore routine
                    final long actionControlledViewCounter = controlledViewCounter;
                    controlledView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (actionControlledViewCounter == controlledViewCounter) {
                                controlledView.setVisibility(View.VISIBLE);
                                try {
                                    // restore the background
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        parentPanelView.setBackground(parentPanelBackground);
                                        buttonPanelView.setBackground(buttonPanelBackground);
                                    } else {
                                        parentPanelView.setBackgroundDrawable(parentPanelBackground);
                                        buttonPanelView.setBackgroundDrawable(buttonPanelBackground);
                                    }
                                } catch (Exception ignore) {
                                } catch (Error ignore) {
                                }
                                // handle the outer view background
                                handleOuterViewBackground();
                                // reset the drawable and the picture offsets
                                controlledViewPictureDrawable = null;
                                controlledViewPictureOffsetLeft = -1;
                                controlledViewPictureOffsetTop = -1;
                                // scroll the horizontalScrollView back to the start
                                if (controlledHorizontalScrollView != null && controlledHorizontalScrollViewScroll) {
                                    controlledHorizontalScrollView.scrollTo(0, 0);
                                }
                                controlledHorizontalScrollViewScroll = false;
                            }
                        }
                    }, 200);
                }

                // After 200 ms, if no newer call came, moves the caret one step back and then
                // restores the original selection, leaving the selection as it was; with the
                // selection end at 0 nothing is done.
                private void handleControlledEditTextCursorVisibility() {
                    controlledEditTextCounter ++;
                    final long actionControlledEditTextPanelCounter = controlledEditTextCounter;
                    controlledEditText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (actionControlledEditTextPanelCounter == controlledEditTextCounter) {
                                int selectionStart = controlledEditText.getSelectionStart();
                                int selectionEnd = controlledEditText.getSelectionEnd();
                                if (controlledEditText.getSelectionEnd() > 0) {
                                    controlledEditText.setSelection(controlledEditText.getSelectionEnd() - 1);
                                    controlledEditText.setSelection(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd));
                                }
                            }
                        }
                    },200);
                }

                // Runs after every layout pass of the dialog's view tree. Everything is wrapped,
                // so a failure in one pass is dropped and the next pass tries again.
                @Override
                public void onGlobalLayout() {

                    try {

                        // The first pass records the base sizes, backgrounds and paddings that
                        // later passes compare against and restore to.
                        if (rootHeight == -1) {

                            rootHeight = rootView.getHeight();

                            buttonPanelBackground = buttonPanelView.getBackground();
                            parentPanelBackground = parentPanelView.getBackground();

                            buttonPanelPaddingLeft = buttonPanelView.getPaddingLeft();
                            buttonPanelPaddingTop = buttonPanelView.getPaddingTop();
                            buttonPanelPaddingRight = buttonPanelView.getPaddingRight();
                            buttonPanelPaddingBottom = buttonPanelView.getPaddingBottom();
                            parentPanelPaddingLeft = parentPanelView.getPaddingLeft();
                            parentPanelPaddingTop = parentPanelView.getPaddingTop();
                            parentPanelPaddingRight = parentPanelView.getPaddingRight();
                            parentPanelPaddingBottom = parentPanelView.getPaddingBottom();

                            parentPanelPaddingAdjustLeft = 0;
                            parentPanelPaddingAdjustTop = 0;
                            parentPanelPaddingAdjustRight = 0;
                            parentPanelPaddingAdjustBottom = 0;

                            controlledViewPaddingLeft = controlledView.getPaddingLeft();
                            controlledViewPaddingTop = controlledView.getPaddingTop();
                            controlledViewPaddingRight = controlledView.getPaddingRight();
                            controlledViewPaddingBottom = controlledView.getPaddingBottom();

                            // call handleSystemUIVisibility to check if you are launching a full screen dialog
                            handleSystemUIVisibility();
                        }

                        switch (mode) {
                            case View:
                                // detect rootView change
                                if (rootView.getHeight() != rootHeight) {
                                    // scroll the horizontal scroll view back when the controlled view is restored
                                    controlledHorizontalScrollViewScroll = true;
                                    // store new rootHeight
                                    rootHeight = rootView.getHeight();
                                    // handle navigation bar
                                    handleSystemUIVisibility();

                                    // reset naturalDifference and recalculate delta padding
                                    naturalDifference = 0;
                                    parentPanelHeight = 0;

                                    // hide/show the fixed contents
                                    handleButtonPanelVisibility();
                                    handleControlledViewVisibility();

                                    // reset padding
                                    controlledView.setPadding(controlledViewPaddingLeft, controlledViewPaddingTop, controlledViewPaddingRight, controlledViewPaddingBottom);
                                    controlledView.requestLayout();
                                    buttonPanelView.setPadding(buttonPanelPaddingLeft, buttonPanelPaddingTop, buttonPanelPaddingRight, buttonPanelPaddingBottom);
                                    buttonPanelView.requestLayout();
                                }
                                // not rootView
                                else {
                                    // detect parent view height change
                                    if (parentPanelView.getHeight() != parentPanelHeight) {
                                        // Shrinking resets the padding to base; parentPanelHeight
                                        // 0 then makes the next pass grow again.
                                        if (parentPanelView.getHeight() < parentPanelHeight) {
                                            // reset software keyboard management
                                            naturalDifference = 0;
                                            parentPanelHeight = 0;

                                            // hide/show the fixed contents
                                            handleButtonPanelVisibility();
                                            handleControlledViewVisibility();

                                            // reset padding
                                            controlledView.setPadding(controlledViewPaddingLeft, controlledViewPaddingTop, controlledViewPaddingRight, controlledViewPaddingBottom);
                                            controlledView.requestLayout();
                                        } else {
                                            parentPanelHeight = parentPanelView.getHeight();
                                            // do the calculations
                                            int tempDifference = outerView.getHeight() - outerView.getPaddingTop() - outerView.getPaddingBottom() - (parentPanelView.getHeight() - parentPanelView.getPaddingTop() - parentPanelView.getPaddingBottom()) - naturalDifference;
                                            int newPaddingBottom = Math.max(controlledView.getPaddingBottom() + tempDifference, controlledViewPaddingBottom);
                                            if (newPaddingBottom != controlledView.getPaddingBottom()) {
                                                // hide/show the fixed contents
                                                handleButtonPanelVisibility();
                                                handleControlledViewVisibility();
                                                // assign padding
                                                controlledView.setPadding(controlledViewPaddingLeft, controlledViewPaddingTop, controlledViewPaddingRight, newPaddingBottom);
                                                controlledView.requestLayout();
                                            }
                                        }
                                    }
                                    // parent view height has not changed
                                    else {
                                        // With the parent panel stable, a change in the gap
                                        // between the outer view and the panel is either a new
                                        // natural gap or a keyboard change.
                                        int tempNatDifference = outerView.getHeight() - outerView.getPaddingTop() - outerView.getPaddingBottom() - (parentPanelView.getHeight() - parentPanelView.getPaddingTop() - parentPanelView.getPaddingBottom());
                                        // do the difference
                                        if (tempNatDifference != naturalDifference) {
                                            // a large jump means the software keyboard is hiding
                                            if ((tempNatDifference - naturalDifference) > usbKeyboardMaxSize) {
                                                naturalDifference = 0;
                                            }
                                            else {
                                                naturalDifference = tempNatDifference;
                                            }
                                            parentPanelHeight = 0;

                                            // hide/show the fixed contents
                                            handleButtonPanelVisibility();
                                            handleControlledViewVisibility();

                                            // reset padding
                                            controlledView.setPadding(controlledViewPaddingLeft, controlledViewPaddingTop, controlledViewPaddingRight, controlledViewPaddingBottom);
                                            controlledView.requestLayout();
                                        }
                                        else {
                                            // button panel alters its padding: software keyboard is showing
                                            outerView.getWindowVisibleDisplayFrame(rect);
                                            int tempDifference = outerView.getHeight() - rect.bottom - (parentPanelView.getPaddingBottom() - parentPanelPaddingBottom) - (buttonPanelView.getPaddingBottom() - buttonPanelPaddingBottom);
                                            // do the calculations
                                            int newPaddingBottom = Math.max(buttonPanelView.getPaddingBottom() + tempDifference, buttonPanelPaddingBottom);
                                            if (newPaddingBottom != buttonPanelView.getPaddingBottom()) {
                                                // hide/show fixed contents
                                                handleButtonPanelVisibility();
                                                // assign padding
                                                buttonPanelView.setPadding(buttonPanelPaddingLeft, buttonPanelPaddingTop, buttonPanelPaddingRight, newPaddingBottom);
                                                buttonPanelView.requestLayout();
                                                // if software keyboard is showing
                                                if (tempDifference > usbKeyboardMaxSize) {
                                                    // reset naturalDifference and recalculate delta padding
                                                    naturalDifference = 0;
                                                    parentPanelHeight = 0;

                                                    // hide/show the variable contents
                                                    handleControlledViewVisibility();

                                                    // reset padding
                                                    controlledView.setPadding(controlledViewPaddingLeft, controlledViewPaddingTop, controlledViewPaddingRight, controlledViewPaddingBottom);
                                                    controlledView.requestLayout();
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            case EditText:
                                // EditText mode leaves the content alone and only keeps the button
                                // panel above the keyboard.
                                if (rootView.getHeight() != rootHeight) {
                                    // save new rootHeight
                                    rootHeight = rootView.getHeight();
                                    // handle navigation bar
                                    handleSystemUIVisibility();
                                    // hide/show the fixed contents
                                    handleButtonPanelVisibility();
                                    // reset padding
                                    buttonPanelView.setPadding(buttonPanelPaddingLeft, buttonPanelPaddingTop, buttonPanelPaddingRight, buttonPanelPaddingBottom);
                                    buttonPanelView.requestLayout();
                                }
                                else {
                                    // button panel alters its padding (software keyboard is showing)
                                    outerView.getWindowVisibleDisplayFrame(rect);
                                    // Same calculation as in View mode; when the keyboard adds
                                    // more than the threshold, the caret nudge follows instead of
                                    // a content reset.
                                    int tempDifference = outerView.getHeight() - rect.bottom - (parentPanelView.getPaddingBottom() - parentPanelPaddingBottom) - (buttonPanelView.getPaddingBottom() - buttonPanelPaddingBottom);
                                    // do the calculations
                                    int newPaddingBottom = Math.max(buttonPanelView.getPaddingBottom() + tempDifference, buttonPanelPaddingBottom);
                                    if (newPaddingBottom != buttonPanelView.getPaddingBottom()) {
                                        // hide/show fixed contents
                                        handleButtonPanelVisibility();
                                        // assign padding
                                        buttonPanelView.setPadding(buttonPanelPaddingLeft, buttonPanelPaddingTop, buttonPanelPaddingRight, newPaddingBottom);
                                        buttonPanelView.requestLayout();
                                        // if software keyboard is showing - move cursor
                                        if (tempDifference > usbKeyboardMaxSize) {
                                            handleControlledEditTextCursorVisibility();
                                        }
                                    }
                                }
                                break;
                        }
                    } catch (Exception ignore) {
                    } catch (Error ignore) {
                    }

                }

            });

        } catch (Exception ignore) {
        } catch (Error ignore) {
        }
    }

    /**
     * Instance shortcuts that supply the dialog, the tagged EditText, the panel IDs and the
     * noSystemUI flag; all of them need alertDialog to be created and shown.
     */
    private void setViewController(View view, HorizontalScrollView horizontalScrollView) {
        setViewController(this.alertDialog, view, horizontalScrollView, this.editTextFullScreen, this.parentPanelId, this.contentPanelId, this.buttonPanelId, this.noSystemUI);
    }

    private void setViewController(View view) {
        setViewController(this.alertDialog, view, null, this.editTextFullScreen, this.parentPanelId, this.contentPanelId, this.buttonPanelId, this.noSystemUI);
    }

    private void setViewController() {
        setViewController(this.alertDialog, null, null, this.editTextFullScreen, this.parentPanelId, this.contentPanelId, this.buttonPanelId, this.noSystemUI);
    }

    /**
     * From LOLLIPOP on: in a full-screen dialog the marker button is hidden, otherwise it gets the
     * theme's full-screen icon and a left padding that centers it.
     */
    private void handleFullScreenNeutralButton() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            try {
                Button neutralButton = this.alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                if (this.willShowFullScreen()) {
                    neutralButton.setVisibility(View.INVISIBLE);
                }
                else {
                    boolean useDarkTheme = TabletSearchPrefs.getUseDarkTheme(this.alertDialog.getContext());
                    neutralButton.setCompoundDrawablesWithIntrinsicBounds((useDarkTheme ? R.drawable.ic_menu_fullscreen_dark : R.drawable.ic_menu_fullscreen), 0, 0, 0);
                    neutralButton.setCompoundDrawablePadding(0);
                    Drawable drawables[] = neutralButton.getCompoundDrawables();
                    neutralButton.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Left padding is half the width left over beside the icon: a 200 px wide
                    // button with a 48 px icon gets 76 px.
                    neutralButton.setPadding(((neutralButton.getMeasuredWidth() - drawables[0].getBounds().width()) / 2), neutralButton.getPaddingTop(), neutralButton.getPaddingRight(), neutralButton.getPaddingBottom());
                }
            } catch (Exception ignore) {
            } catch (Error ignore) {
            }
        }
    }

    /**
     * Builds and shows the dialog in a fixed order. The soft keyboard is hidden and the layout
     * inflated, then full screen is decided so the theme can be picked, and only then is the
     * dialog created, padded and shown. Panel-dependent work (text size, layout controller,
     * backgrounds, neutral button) comes after show(), when the panels can be found. Finally the
     * builder is released.
     */
    public void show() {
        // hide virtual keyboard
        if (this.builder.context instanceof Activity) {
            hideSoftKeyboard((Activity) this.builder.context);
        }

        boolean useDarkTheme = TabletSearchPrefs.getUseDarkTheme(this.builder.context);

        // inflate view
        if (this.builder.viewResId > 0) {
            try {
                LayoutInflater layoutInflater = (LayoutInflater) this.builder.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                this.builder.view = layoutInflater.inflate(this.builder.viewResId, null);
                this.builder.viewResId = 0;
            } catch (InflateException e) {
                this.builder.view = null;
            } catch (Exception e) {
                this.builder.view = null;
            } catch (Error e) {
                this.builder.view = null;
            }
        }

        // check full screen
        int theme;
        // Decided after inflation so that a layout resource is measured too.
        if (this.willShowFullScreen()) {
            theme = useDarkTheme ? R.style.Dialog_Alert_FullScreen: R.style.Dialog_Alert_Light_FullScreen;
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                theme = useDarkTheme ? R.style.Theme_Material_Dialog_Alert_Blue : R.style.Theme_Material_Light_Dialog_Alert_Blue;
            } else {
                theme = useDarkTheme ? AlertDialog.THEME_HOLO_DARK : AlertDialog.THEME_HOLO_LIGHT;
            }
        }

        // create the dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this.builder.context, theme);
        if (this.builder.title != null) builder.setTitle(this.builder.title);
        if (this.builder.message != null) builder.setMessage(this.builder.message);
        builder.setCancelable(this.builder.cancelable);
        if (this.builder.onCancelListener != null) builder.setOnCancelListener(this.builder.onCancelListener);
        if (this.builder.positiveButtonText != null) builder.setPositiveButton(this.builder.positiveButtonText, this.builder.positiveButtonOnClickListener);
        if (this.builder.neutralButtonText != null) builder.setNeutralButton(this.builder.neutralButtonText, this.builder.neutralButtonOnClickListener);
        if (this.builder.negativeButtonText != null) builder.setNegativeButton(this.builder.negativeButtonText, this.builder.negativeButtonOnClickListener);

        // create the alert dialog
        this.alertDialog = builder.create();

        // handle icon
        if (this.builder.iconResId > 0) this.alertDialog.setIcon(this.builder.iconResId);
        if (this.builder.icon != null) this.alertDialog.setIcon(this.builder.icon);

        // handle on dismiss listener
        if (this.builder.onDismissListener != null) this.alertDialog.setOnDismissListener(this.builder.onDismissListener);

        // Needs alertDialog, so it comes right after create().
        setSoftInputMode();

        try {

            // display metrics
            DisplayMetrics displayMetrics = this.builder.context.getResources().getDisplayMetrics();

            // set view
            if (this.builder.view != null) {

                // dialog padding
                if (this.willShowFullScreen())
                    setFullScreenDialogPadding(this.builder.view, displayMetrics.density);
                else
                    setDialogPadding(this.builder.view, displayMetrics.density);

                // update dialog view
                alertDialog.setView(this.builder.view);

            }

            // show the dialog
            this.alertDialog.show();

            // Messages are sized at textSize[0], the same size used when the message was measured.
            if (this.builder.message != null) {

                // text size
                setAlertDialogMessageTextSize(this.alertDialog, 0);

                if (this.willShowFullScreen()) {
                    // With no view given, the controller works on the message content panel.
                    setViewController();
                }

            }

            // check view
            if (this.builder.view != null) {

                if (this.willShowFullScreen()) {

                    // horizontal scroll view
                    try {
                        boolean standardViewController = true;
                        // A ScrollView holding a HorizontalScrollView holding a LinearLayout is
                        // rebuilt with the LinearLayout between two zero-width weight-1 spacers,
                        // and fillViewport set, so narrow content is centered. The controller then
                        // snapshots the LinearLayout inside its scroll window.
                        if (this.builder.view instanceof ScrollView) {
                            ScrollView scrollParent = (ScrollView) this.builder.view;
                            View scrollChild = scrollParent.getChildAt(0);
                            if ((scrollChild != null) && (scrollChild instanceof HorizontalScrollView)) {
                                HorizontalScrollView horizontalScrollView = (HorizontalScrollView) scrollChild;
                                View horizontalScrollChild = horizontalScrollView.getChildAt(0);
                                if ((horizontalScrollChild != null) && (horizontalScrollChild instanceof LinearLayout)) {
                                    LinearLayout linearLayout = (LinearLayout) horizontalScrollChild;
                                    horizontalScrollView.removeView(linearLayout);
                                    LinearLayout linearLayout2 = new LinearLayout(this.builder.context);
                                    LinearLayout.LayoutParams llLp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    linearLayout2.setLayoutParams(llLp2);
                                    linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                                    View gravityMiddleStubLeft = new View(this.builder.context);
                                    View gravityMiddleStubRight = new View(this.builder.context);
                                    LinearLayout.LayoutParams llLpStub = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                                    gravityMiddleStubLeft.setLayoutParams(llLpStub);
                                    gravityMiddleStubRight.setLayoutParams(llLpStub);
                                    linearLayout2.addView(gravityMiddleStubLeft);
                                    linearLayout2.addView(linearLayout);
                                    linearLayout2.addView(gravityMiddleStubRight);
                                    // center the content horizontally
                                    horizontalScrollView.addView(linearLayout2);
                                    horizontalScrollView.setFillViewport(true);
                                    // view controller
                                    setViewController(horizontalScrollChild, horizontalScrollView);

                                    standardViewController = false;

                                }
                            }

                        }
                        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // From LOLLIPOP on, a GridView's top padding is moved onto the custom
                            // panel and its vertical padding cleared.
                            if (this.builder.view instanceof GridView) {
                                View customPanel = alertDialog.findViewById(customPanelId);
                                customPanel.setPadding(customPanel.getPaddingLeft(), customPanel.getPaddingTop() + this.builder.view.getPaddingTop(), customPanel.getPaddingRight(), customPanel.getPaddingBottom());
                                this.builder.view.setPadding(this.builder.view.getPaddingLeft(), 0, this.builder.view.getPaddingRight(), 0);
                            }
                        }

                        if (standardViewController) {
                            setViewController(this.builder.view);
                        }

                    }  catch (Exception ignore) {
                    } catch (Error ignore) {
                    }

                }

                // Posted rather than run now, so the scroll reset happens after show() has
                // returned, through the view's message queue.
                if (this.builder.view instanceof ScrollView) {
                    final View view = this.builder.view;
                    this.builder.view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.scrollTo(0, 0);
                        }
                    });
                }

            }

            // Only full-screen dialogs get their panel backgrounds replaced.
            if (this.willShowFullScreen()) {
                handleFullScreenAlertDialogBackground(this.alertDialog, this.parentPanelId, this.topPanelId, this.contentPanelId, this.customPanelId, this.buttonPanelId);
            }

            // handle the neutral button for full screen dialog - show with icon
            if ((this.builder.neutralButtonText != null) && (this.builder.neutralButtonText.equals(fullScreenNeutralButtonText))) {
                handleFullScreenNeutralButton();
            }

        } catch (Exception e) {
        } catch (Error e) {
        }

        // Releases the settings; from here on only dismiss, cancel, pause and configurationChanged
        // are meant to be used.
        this.builder = null;

    }

    public void dismiss() {
        try {
            this.alertDialog.dismiss();
        } catch (Exception ignore) {
        } catch (Error ignore) {
        }
    }

    public void cancel() {
        try {
            this.alertDialog.cancel();
        } catch (Exception ignore) {
        } catch (Error ignore) {
        }
    }

    /**
     * Forwards only when a listener is set.
     */
    public void pause() {
        if (this.onPauseListener != null) this.onPauseListener.onPause();
    }

    /**
     * Forwards configuration changes to the listener. A full-screen dialog whose activity has an
     * explicit window size that fits inside the new screen receives a copy with that window size
     * and orientation; all other cases receive newConfig unchanged. The dp comparison is only done
     * from HONEYCOMB_MR2 on.
     */
    public void configurationChanged(Configuration newConfig) {

        if (this.onConfigurationChangedListener != null) {

            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) || (this.fullScreen != FullScreen.Will) || (this.onConfigurationChangedActivity == null)) {
                this.onConfigurationChangedListener.onConfigurationChanged(newConfig);
            }
            else {

                Window window = this.onConfigurationChangedActivity.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams lp = window.getAttributes();
                    if (lp != null) {
                        int activityWidth = lp.width;
                        int activityHeight = lp.height;
                        if ((activityWidth > 0) && (activityHeight > 0)) {
                            Resources resources = this.onConfigurationChangedActivity.getResources();
                            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                            // A 1200x800 px window at density 2 is 600x400 dp; inside a 960x600 dp
                            // screen the listener gets 600x400 dp with landscape orientation.
                            int activityWidthDp = (int) (activityWidth / displayMetrics.density);
                            int activityHeightDp = (int) (activityHeight / displayMetrics.density);
                            if ((activityWidthDp <= newConfig.screenWidthDp) && (activityHeightDp <= newConfig.screenHeightDp)) {

                                Configuration configuration = new Configuration(newConfig);
                                int orientation = (activityWidthDp > activityHeightDp) ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
                                configuration.orientation = orientation;
                                configuration.screenWidthDp = activityWidthDp;
                                configuration.screenHeightDp = activityHeightDp;

                                // notify with the window configuration
                                this.onConfigurationChangedListener.onConfigurationChanged(configuration);

                                return;

                            }

                        }
                    }
                }

                this.onConfigurationChangedListener.onConfigurationChanged(newConfig);

            }

        }
    }

    /**
     * On devices where isChromebookDevice is true, the outer view gets the theme background and
     * the window background becomes transparent. Below LOLLIPOP, the nine-patch backgrounds of the
     * four panels are made transparent instead; other drawables stay. Failures are dropped.
     */
    private static void handleFullScreenAlertDialogBackground(AlertDialog alertDialog, int parentPanelId, int topPanelId, int contentPanelId, int customPanelId, int buttonPanelId) {

        try {

            if (isChromebookDevice(alertDialog.getContext())) {
                View parentPanel = alertDialog.findViewById(parentPanelId);
                ((View) parentPanel.getParent()).setBackgroundResource(R.drawable.theme_background);
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            else {
                // compatibility mode
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    // make the nine patch panel backgrounds transparent
                    int panelId[] = {topPanelId, contentPanelId, customPanelId, buttonPanelId};
                    for (int i = 0; i < panelId.length; i ++) {
                        // get panel view
                        View panel = alertDialog.findViewById(panelId[i]);
                        // do nothing if null
                        if (panel != null) {
                            // get panel background
                            Drawable background = panel.getBackground();
                            // do nothing if null
                            if (background != null) {
                                // check for nine patch drawable
                                if (background instanceof NinePatchDrawable) {
                                    // set background resource
                                    panel.setBackgroundResource(android.R.color.transparent);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ignore) {
        } catch (Error ignore) {
        }
    }

    /**
     * Normal dialog padding: from LOLLIPOP on 24 dp sides, 16 dp top and 0 bottom, which is 48,
     * 32, 48, 0 px at density 2; below ICE_CREAM_SANDWICH no side padding and 10 dp top and
     * bottom.
     */
    public static void setDialogPadding(View view, float screenDensityScale) {

        try {

            int paddingLeftRight = (int) ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 24.f : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 16.f : 0.f)) * screenDensityScale);
            float paddingTopDp = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 16.f : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 10.f : 10.f));
            int paddingTop = (int) (paddingTopDp * screenDensityScale);
            float paddingBottomDp = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 0.f : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 10.f : 10.f));
            int paddingBottom = (int) (paddingBottomDp * screenDensityScale);

            view.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);

        } catch (Exception ignore) {
        } catch (Error ignore) {
        }

    }

    /**
     * Reads the density from the view's own context.
     */
    public static void setDialogPadding(View view) {
        float screenDensityScale = view.getContext().getResources().getDisplayMetrics().density;
        setDialogPadding(view, screenDensityScale);
    }

    /**
     * Full-screen padding: 16 dp sides (8 dp below ICE_CREAM_SANDWICH), 16 dp top from LOLLIPOP on
     * or 10 dp before, and no bottom padding, so the controller alone manages the bottom.
     */
    public static void setFullScreenDialogPadding(View view, float screenDensityScale) {

        try {

            int paddingLeftRight = (int) ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 16.f : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 16.f : 8.f)) * screenDensityScale);
            float paddingTopDp = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 16.f : (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 10.f : 10.f));
            int paddingTop = (int) (paddingTopDp * screenDensityScale);
            int paddingBottom = (int) (0.f  * screenDensityScale);

            view.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);

        } catch (Exception ignore) {
        } catch (Error ignore) {
        }

    }

    public static void setFullScreenDialogPadding(View view) {
        float screenDensityScale = view.getContext().getResources().getDisplayMetrics().density;
        setFullScreenDialogPadding(view, screenDensityScale);
    }

    /**
     * dialogSize indexes textSize, so it must be 0, 1 or 2; another value throws and is dropped,
     * leaving the text size unchanged.
     */
    public static void setAlertDialogMessageTextSize(AlertDialog alertDialog, int dialogSize) {
        try {
            TextView messageView = alertDialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setTextSize(textSize[dialogSize]);
            }
        } catch (Exception ignore) {
        } catch (Error ignore) {
        }
    }

    public static void setAlertDialogMessageTextSize(AlertDialog alertDialog) {
        setAlertDialogMessageTextSize(alertDialog, 0);
    }

    /**
     * Applies the full-screen controller and backgrounds to a dialog built elsewhere, which must
     * already be shown so its panels exist. The custom panel's first child, or that child's own
     * first child when it is a FrameLayout, is controlled. The centering rewrap for scrolled
     * content is the same as in show(). No EditText is passed and noSystemUI is false, so this
     * always runs in View mode with system bar handling.
     */
    public static void setFullScreenAlertDialogController(AlertDialog alertDialog) {

        try {

            Context context = alertDialog.getContext();

            // panels
            Resources resources = context.getResources();
            int parentPanelId = resources.getIdentifier(PARENT_PANEL, null, null);
            int topPanelId = resources.getIdentifier(TOP_PANEL, null, null);
            int contentPanelId = resources.getIdentifier(CONTENT_PANEL, null, null);
            int customPanelId = resources.getIdentifier(CUSTOM_PANEL, null, null);
            int buttonPanelId = resources.getIdentifier(BUTTON_PANEL, null, null);

            // customPanel
            Object customView = ((ViewGroup) alertDialog.findViewById(customPanelId)).getChildAt(0);

            // unwrap the frame layout around the custom view
            if (customView instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) customView;
                customView = frameLayout.getChildAt(0);
            }

            boolean standardViewController = true;
            if (customView instanceof ScrollView) {
                ScrollView scrollParent = (ScrollView) customView;
                View scrollChild = scrollParent.getChildAt(0);
                if ((scrollChild != null) && (scrollChild instanceof HorizontalScrollView)) {
                    HorizontalScrollView horizontalScrollView = (HorizontalScrollView) scrollChild;
                    View horizontalScrollChild = horizontalScrollView.getChildAt(0);
                    if ((horizontalScrollChild != null) && (horizontalScrollChild instanceof LinearLayout)) {
                        LinearLayout linearLayout = (LinearLayout) horizontalScrollChild;
                        horizontalScrollView.removeView(linearLayout);
                        LinearLayout linearLayout2 = new LinearLayout(context);
                        LinearLayout.LayoutParams llLp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        linearLayout2.setLayoutParams(llLp2);
                        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
                        View gravityMiddleStubLeft = new View(context);
                        View gravityMiddleStubRight = new View(context);
                        LinearLayout.LayoutParams llLpStub = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                        gravityMiddleStubLeft.setLayoutParams(llLpStub);
                        gravityMiddleStubRight.setLayoutParams(llLpStub);
                        linearLayout2.addView(gravityMiddleStubLeft);
                        linearLayout2.addView(linearLayout);
                        linearLayout2.addView(gravityMiddleStubRight);
                        // center the content horizontally
                        horizontalScrollView.addView(linearLayout2);
                        horizontalScrollView.setFillViewport(true);
                        // view controller
                        setViewController(alertDialog, horizontalScrollChild, horizontalScrollView, null, parentPanelId, contentPanelId, buttonPanelId, false);

                        standardViewController = false;

                    }
                }

            }

            if (standardViewController) {

                setViewController(alertDialog, (View) customView, null, null, parentPanelId, contentPanelId, buttonPanelId, false);

            }

            handleFullScreenAlertDialogBackground(alertDialog, parentPanelId, topPanelId, contentPanelId, customPanelId, buttonPanelId);

        }  catch (Exception ignore) {
        } catch (Error ignore) {
        }
    }

    /**
     * Only AlertDialogs are handled; any other Dialog is left untouched.
     */
    public static void setFullScreenPreferenceDialogController(Dialog dialog) {
        if (dialog instanceof AlertDialog) setFullScreenAlertDialogController((AlertDialog) dialog);
    }

    /**
     * From LOLLIPOP on, sets the normal dark or light dialog theme on the builder's context; below
     * that it does nothing.
     */
    public static void setAlertDialogBuilderTheme(AlertDialog.Builder alertDialogBuilder) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                boolean useDarkTheme = TabletSearchPrefs.getUseDarkTheme(alertDialogBuilder.getContext());
                alertDialogBuilder.getContext().setTheme(useDarkTheme ? R.style.Theme_Material_Dialog_Alert_Blue : R.style.Theme_Material_Light_Dialog_Alert_Blue);
            }
        } catch (Exception ignore) {
        } catch (Error ignore) {
        }
    }

    /**
     * Sets the full-screen theme on all API levels, matching the themes show() picks for
     * full-screen dialogs.
     */
    public static void setFullScreenAlertDialogBuilderTheme(AlertDialog.Builder alertDialogBuilder) {
        try {
            boolean useDarkTheme = TabletSearchPrefs.getUseDarkTheme(alertDialogBuilder.getContext());
            alertDialogBuilder.getContext().setTheme(useDarkTheme ? R.style.Dialog_Alert_FullScreen : R.style.Dialog_Alert_Light_FullScreen);
        } catch (Exception ignore) {
        } catch (Error ignore) {
        }
    }

    /**
     * Hides the keyboard only through the focused view's window token; with no focused view or no
     * token nothing happens.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View view = activity.getCurrentFocus();
                if (view != null) {
                    IBinder iBinder = view.getWindowToken();
                    if (iBinder != null) {
                        imm.hideSoftInputFromWindow(iBinder, 0);
                    }
                }
            }
        } catch (Exception ignore) {
        } catch (Error ignore) {
        }
    }

}
