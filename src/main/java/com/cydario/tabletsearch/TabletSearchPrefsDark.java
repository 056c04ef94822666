/*
 * Inherits all settings behaviour from TabletSearchPrefs under a separate activity class.
 */
package com.cydario.tabletsearch;

public class TabletSearchPrefsDark extends TabletSearchPrefs {
}
