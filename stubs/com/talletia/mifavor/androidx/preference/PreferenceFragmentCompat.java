/*
 * Replaces part of the vendor UI library (not available): the vendor preference fragment, an
 * androidx PreferenceFragmentCompat whose list rows are styled by the vendor
 * PreferenceGroupAdapter (cards, dividers, row heights).
 */
package com.talletia.mifavor.androidx.preference;

import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PreferenceFragmentCompat extends androidx.preference.PreferenceFragmentCompat {
    @Override
    protected RecyclerView.Adapter onCreateAdapter(PreferenceScreen preferenceScreen) {
        return new PreferenceGroupAdapter(preferenceScreen);
    }
}
