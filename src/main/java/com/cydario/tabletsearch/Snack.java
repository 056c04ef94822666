/*
 * Wraps Android's Toast so that a rapid series of messages appears as one toast instead of a
 * queue. Each Snack builds its toast once in the constructor, styled by Type. show() compares that
 * toast with the one last shown, which is held in static fields shared by all instances. Depending
 * on both types and on whether the previous toast is still visible, show() drops the new message,
 * replaces the old toast, or puts the old text above the new one before replacing it. cancel()
 * clears that shared record for one type.
 */
package com.cydario.tabletsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.DrawableMarginSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

@SuppressLint("ShowToast")
public class Snack {
    private static final String TAG = "TabletSearch";
    private static final boolean log = false;
    /**
     * A previous toast counts as still visible for this many milliseconds after its show(), even
     * when its view is null or not shown.
     */
    private static final long maxWaitingTime = 300 /*ms*/;
    public enum Duration {
        Long,
        Short;
    }
    public enum Type {
        Standard,
        Error,
        Info,
        Custom;
    }

    /**
     * Record of the toast most recently shown by any Snack; show() reads these four fields and
     * overwrites them together, and timeStampShown 0 means no show time is recorded.
     */
    private static volatile Toast toastShown = null;
    private static volatile CharSequence textShown = null;
    private static volatile Type typeShown = Type.Standard;
    private static volatile long timeStampShown = 0;
    private Toast toast = null;
    private CharSequence text = null;
    /**
     * When the text on screen equals hideText, show() replaces that text instead of putting this
     * message below it; null turns the check off.
     */
    private CharSequence hideText = null;
    private Type type = Type.Standard;

    /**
     * Builds the toast right away: Error swaps its text for a spanned copy with an icon, Info gets
     * its own TextView, and Standard and Custom keep the plain toast.
     */
    private Snack(Context context, CharSequence text, CharSequence hideText, Type type, Duration duration) {
        this.toast = Toast.makeText(context, text, (duration == Duration.Short ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG));
        this.text = text;
        this.hideText = hideText;
        this.type = type;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        switch (type) {
            case Error:
                final Drawable errorDrawable = TabletSearchActivity.getDrawable(context, R.drawable.ic_menu_error_active);
                final int errorDrawableWidth = errorDrawable.getIntrinsicWidth();
                final int errorDrawableHeight = errorDrawable.getIntrinsicHeight();
                // Pixel offsets scale with density: at density 1.5, 2 dp gives (int)3.0 = 3 px and
                // 4 dp gives 6 px.
                final int singleLineUp = (int)(2 * dm.density);
                final int multipleLinesDown = (int)(4 * dm.density);
                // Prepare first line displaying error icon instead of bullet
                SpannableString ss = new SpannableString(text);
                // The span covers the whole text with an 8 dp gap, but the overridden
                // drawLeadingMargin paints the icon only when first is true, so later lines get no
                // icon.
                ss.setSpan(new DrawableMarginSpan(errorDrawable, (int)(8 * dm.density)) {
                    @Override
                    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start, int end, boolean first, Layout layout) {
                        if (first) {
                            // A line counts as single when it ends the text or is followed
                            // directly by a newline; then the icon moves up 2 dp, otherwise it
                            // moves down 4 dp.
                            boolean singleLine = (end >= text.length()) || (text.subSequence(end, end + 1).toString().equals("\n"));
                            // Reposition the vertical alignment of the drawable image
                            final int offset = singleLine ? -singleLineUp : multipleLinesDown;
                            errorDrawable.setBounds(x, top + offset, x + errorDrawableWidth, top + offset + errorDrawableHeight);
                            errorDrawable.draw(c);
                        }
                    }
                }, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The spanned copy is what show() later stores in textShown; comparisons there use
                // toString(), so the span does not affect equality.
                this.text = ss;
                toast.setText(ss);
                break;
            case Info:
                // Using view with specific theme colors
                TextView view = new TextView(context);
                // Info text is 14 sp, white on the info background colour, with 16 dp horizontal
                // and 8 dp vertical padding.
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                view.setGravity(Gravity.CENTER_VERTICAL);
                view.setPadding((int)(16 * dm.density), (int)(8 * dm.density), (int)(16 * dm.density), (int)(8 * dm.density));
                view.setTextColor(TabletSearchActivity.getColor(context, R.color.white));
                view.setBackgroundColor(TabletSearchActivity.getColor(context, R.color.theme_info_toast_background));
                view.setText(text);
                toast.setView(view);
                break;
        }
    }

    /**
     * Overloads that leave out type or duration default to Type.Standard and Duration.Long, and
     * resource ids are turned into text through context.getText.
     */
    public static Snack makeText(Context context, int resId) {
        return new Snack(context, context.getText(resId), null, Type.Standard, Duration.Long);
    }

    public static Snack makeText(Context context, int resId, Type type) {
        return new Snack(context, context.getText(resId), null, type, Duration.Long);
    }

    public static Snack makeText(Context context, int resId, Type type, Duration duration) {
        return new Snack(context, context.getText(resId), null, type, duration);
    }

    public static Snack makeText(Context context, CharSequence text) {
        return new Snack(context, text, null, Type.Standard, Duration.Long);
    }

    public static Snack makeText(Context context, CharSequence text, Type type) {
        return new Snack(context, text, null, type, Duration.Long);
    }

    public static Snack makeText(Context context, CharSequence text, Type type, Duration duration) {
        return new Snack(context, text, null, type, duration);
    }

    /**
     * Same defaults as above, with a second resource read as hideText.
     */
    public static Snack makeText(Context context, int resId, int hideResId) {
        return new Snack(context, context.getText(resId), context.getText(hideResId), Type.Standard, Duration.Long);
    }

    public static Snack makeText(Context context, int resId, int hideResId, Type type) {
        return new Snack(context, context.getText(resId), context.getText(hideResId), type, Duration.Long);
    }

    public static Snack makeText(Context context, int resId, int hideResId, Type type, Duration duration) {
        return new Snack(context, context.getText(resId), context.getText(hideResId), type, duration);
    }

    public static Snack makeText(Context context, CharSequence text, CharSequence hideText) {
        return new Snack(context, text, hideText, Type.Standard, Duration.Long);
    }

    public static Snack makeText(Context context, CharSequence text, CharSequence hideText, Type type) {
        return new Snack(context, text, hideText, type, Duration.Long);
    }

    public static Snack makeText(Context context, CharSequence text, CharSequence hideText, Type type, Duration duration) {
        return new Snack(context, text, hideText, type, duration);
    }

    /**
     * Cancels only when the tracked toast has the given type, so cancel(Type.Info) leaves a shown
     * Standard toast alone; afterwards the next show() takes the first-message path.
     */
    public static void cancel(Type type) {
        if ((toastShown != null) && (typeShown == type)) {
            toastShown.cancel();
            toastShown = null;
            textShown = null;
            typeShown = Type.Standard;
            timeStampShown = 0;
        }
        return;
    }

    public void setGravity(int gravity, int xOffset, int yOffset) {
        toast.setGravity(gravity, xOffset, yOffset);
        return;
    }

    /**
     * The constructor applies no styling for Type.Custom, so this getter is the way to adjust that
     * toast further.
     */
    public Toast getToast() {
        return toast;
    }

    /**
     * Each path that shows the toast first cancels the previous one and records this Snack in the
     * static fields; the do-nothing paths leave the new message unshown and the old record
     * unchanged.
     */
    public void show() {
        if (toastShown != null) {
            View view = toastShown.getView();
            switch (typeShown) {
                /* A shown Type.Info message is replaced, never merged */
                case Info:
                    // Still visible means the view exists and is shown, or the last show() was
                    // under 300 ms ago; a timestamp of 0 never counts.
                    if (((view != null) && (view.isShown())) || ((timeStampShown > 0) && ((System.currentTimeMillis() - timeStampShown) < maxWaitingTime))) {
                        // Over a visible Info message, a Custom snack is dropped and any other
                        // type replaces it without merging.
                        switch (type) {
                            case Custom:
                                /* Do nothing */
                                break;
                            default:
                                toastShown.cancel();
                                toast.show();
                                toastShown = toast;
                                textShown = text;
                                typeShown = type;
                                timeStampShown = System.currentTimeMillis();
                                break;
                        }
                    } else {
                        /* Previous message is gone, replace it */
                        toastShown.cancel();
                        toast.show();
                        toastShown = toast;
                        textShown = text;
                        typeShown = type;
                        timeStampShown = System.currentTimeMillis();
                    }
                    break;
                /* Custom type can never be merged with others since its text cannot be changed */
                case Custom:
                    // A tracked Custom toast is replaced whether or not it is still on screen.
                    toastShown.cancel();
                    toast.show();
                    toastShown = toast;
                    textShown = text;
                    typeShown = type;
                    timeStampShown = System.currentTimeMillis();
                    break;
                /* All other types have the same behavior */
                default:
                    if (((view != null) && (view.isShown())) || ((timeStampShown > 0) && ((System.currentTimeMillis() - timeStampShown) < maxWaitingTime))) {
                        // Over a visible Standard or Error message, Info and Custom snacks are
                        // dropped and the other types may merge.
                        switch (type) {
                            case Info:
                                /* Do nothing */
                                break;
                            /* Cannot merge texts on Type.Custom */
                            case Custom:
                                break;
                            /* All other cases, the most common and interesting use-case is Type.Standard */
                            default:
                                // Merge example: shown text "Saved" and new text "Sent" with no
                                // hideText give "Saved\n\nSent"; if hideText were "Saved", the
                                // toast would show just "Sent".
                                if (!text.toString().equals(textShown.toString())) {
                                    if ((hideText == null) || !(hideText.toString().equals(textShown.toString()))) {
                                        toast.setText(TextUtils.concat(textShown, "\n\n", text));
                                    }
                                } else {
                                    /* So if this Type.Standard message is shown over a same previous text message,
                                    *  but an Error message, let's keep the real standard message text and remove error icon */
                                    if ((type == Type.Standard) && (typeShown == Type.Error)) {
                                        toast.setText(text);
                                    }
                                }
                                // textShown receives this Snack's own text, not the merged string,
                                // so a third quick message "Done" gives "Sent\n\nDone".
                                toastShown.cancel();
                                toast.show();
                                toastShown = toast;
                                textShown = text;
                                typeShown = type;
                                timeStampShown = System.currentTimeMillis();
                                break;
                        }
                    } else {
                        /* Previous message is gone, replace it */
                        toastShown.cancel();
                        toast.show();
                        toastShown = toast;
                        textShown = text;
                        typeShown = type;
                        timeStampShown = System.currentTimeMillis();
                    }
                    break;
            }
        } else {
            /* First message to show, no one was shown before */
            toast.show();
            toastShown = toast;
            textShown = text;
            typeShown = type;
            timeStampShown = System.currentTimeMillis();
        }
        return;
    }

}
