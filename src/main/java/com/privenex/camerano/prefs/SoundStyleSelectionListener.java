/*
 * Spinner listener that turns a selected position into the matching string from the supplied value
 * list and stores it as the sound style.
 */
package com.privenex.camerano.prefs;

import android.view.View;
import android.widget.AdapterView;

import com.privenex.camerano.App;

import java.util.List;

class SoundStyleSelectionListener implements android.widget.AdapterView.OnItemSelectedListener {
    final GeneralSettingsFragment fragment;
    final List values;

    SoundStyleSelectionListener(GeneralSettingsFragment fragment, List values) {
        this.fragment = fragment;
        this.values = values;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The raw list is cast per item, so each entry must be a String and i must be a valid
        // index.
        String value = (String) values.get(i);
        App.getSettings().setSoundStyle(value);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
