/*
 * Removes character styling from an Editable in place by deleting every span of the
 * metric-affecting, underline and strikethrough kinds across the whole text.
 */
package com.cydario.tabletsearch;

import android.text.Editable;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

public class EditableTools {
    private static final String TAG = "TabletSearch";
    private static final boolean log = false;

    public static void removeSpans(Editable editable) {
        /* Remove spans that cause unwanted styling */
        Class<?>[] clearTypes = new Class<?>[] {
                MetricAffectingSpan.class,
                UnderlineSpan.class,
                StrikethroughSpan.class,
        };
        // Each span type is queried in its own try block, so a failure on one type is caught and
        // the loop goes on to the next type.
        for (int i=0; i<clearTypes.length; i++) try {
            CharacterStyle[] spans =
                    (CharacterStyle[]) editable.getSpans(
                            0, editable.length(), clearTypes[i]);
            if (spans.length > 0)
                for (CharacterStyle span : spans) editable.removeSpan(span);
        } catch (Error | Exception e) {
            // Logging needs both flags to be true, so with log set false the catch is silent.
            if (BuildConfig.DEBUG && log) Log.e(TAG, "No spans to remove (of "+clearTypes[i]+")", e);
        }
    }
}
