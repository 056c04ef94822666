/*
 * Holds shared string constants for the UTF-8 charset name and the HTML MIME type.
 */
package com.cydario.tabletsearch;

public class ContentTools {
    public static final String CHARSET_UTF8 = "UTF-8";
    public static final String MIME_HTML = "text/html";
}
