/*
 * Replaces part of the vendor UI library (not available): the vendor preference activity, a
 * plain android.preference.PreferenceActivity.
 */
package com.talletia.mifavor.preference;

public class PreferenceActivity extends android.preference.PreferenceActivity {
}
