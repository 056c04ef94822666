/*
 * Replaces the WebView's find-on-page methods under Robolectric with recorders. Each search
 * string, each step direction and whether matches were cleared go into fields the tests read. The
 * listener the activity sets is kept, so a test can call onFindResultReceived itself.
 */
package com.cydario.tabletsearch;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** A WebView shadow that records find-on-page calls and keeps the find listener, for the tests. */
@Implements(WebView.class)
public class FindingWebView extends ShadowWebView {
    final List<String> finds = new ArrayList<>();
    final List<Boolean> nexts = new ArrayList<>();
    WebView.FindListener findListener;
    boolean cleared;

    @Implementation
    protected void setFindListener(WebView.FindListener listener) {
        findListener = listener;
    }

    @Implementation
    protected void findAllAsync(String find) {
        finds.add(find);
    }

    @Implementation
    protected void findNext(boolean forward) {
        nexts.add(forward);
    }

    @Implementation
    protected void clearMatches() {
        cleared = true;
    }
}
