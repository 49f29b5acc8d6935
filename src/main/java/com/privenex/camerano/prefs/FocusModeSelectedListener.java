/*
 * Turns a spinner selection into the stored video focus mode for the fragment's camera. The
 * position indexes the string list given at construction, that string becomes an integer, and the
 * integer is parsed into a focus mode.
 */
package com.privenex.camerano.prefs;

import android.view.View;
import android.widget.AdapterView;

import com.privenex.camerano.App;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.taflib.helpers.LangHelper;

import java.util.List;

class FocusModeSelectedListener implements AdapterView.OnItemSelectedListener{
	final VideoSettingsFragment fragment;
	final List values;
	
	FocusModeSelectedListener(final VideoSettingsFragment fragment, List values ){
		this.fragment = fragment;
		this.values = values;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// values must hold numeric strings in the same order as the spinner items; the cast throws
		// on any element that is not a String.
		Integer intVal = LangHelper.toInt((String) values.get(position)); 
		
		CameraCapabilities.FocusMode mode = CameraCapabilities.FocusMode.parse(intVal);
		// mCamId is read at selection time, and stays null if the fragment found no camera
		// capabilities in onCreate.
		App.getSettings().setVideoFocusMode(fragment.mCamId, mode);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
}
