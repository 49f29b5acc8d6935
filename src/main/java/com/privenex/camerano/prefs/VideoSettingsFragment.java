/*
 * Builds the video settings screen for the camera that the host activity controls. onCreate must
 * run before onCreateView. It asks the activity for its camera controller and caches the
 * capabilities and camera id, and onCreateView then wires three controls from those fields. The
 * size spinner saves the chosen size per camera id, the focus mode controls are hidden, and the
 * audio radio pair writes one global record-audio flag. Without a controller or capabilities, the
 * size and focus controls stay as the layout defines them, but the audio setting is still wired.
 */
package com.privenex.camerano.prefs;

import android.content.Context;
import android.os.Bundle;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.privenex.camerano.App;
import com.privenex.camerano.AppController;
import com.privenex.camerano.R;
import com.privenex.camerano.camera.CamUtil;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.camerano.camera.ICameraController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoSettingsFragment extends Fragment {

	public static String TAG = VideoSettingsFragment.class.getSimpleName();
	Context mContext;
	String mCamId;
	CameraCapabilities mCameraCapabilities;
    ICameraController mCameraController;

	private void initView(View v){
		setupVideoQualityList(v);
		setupFocusModeList(v);
		setupRecordAudioSetting(v);
	}

	/**
	 * Labels keep the input order index for index, so a spinner position maps straight back to its
	 * Size; for example, 1920 by 1080 becomes "1920  x 1080", with two spaces before the x.
	 */
	private List<String> makeLabels(List<Size> values){
		List<String> labels = new ArrayList<String>();
		for(int i = 0; i<values.size(); i++){
			Size value = values.get(i);
			labels.add(value.getWidth() + "  x "+ value.getHeight());
		}
		return labels;
	}
	
	private void setupFocusModeList(View v){
		if(mCameraCapabilities == null)
			return;
		final AppCompatSpinner optionSpinner = v.findViewById(R.id.focus_modes);
		TextView label = v.findViewById(R.id.focus_modes_label);

		// Focus mode selection is not offered for video
		optionSpinner.setVisibility(View.GONE);
		// Both views are set to GONE rather than INVISIBLE, so they take no space in the layout.
		// No adapter or listener is attached to the spinner.
		label.setVisibility(View.GONE);
	}
	
	
	private void setupRecordAudioSetting(View v){
		// Radio group
		RadioButton onRadio = v.findViewById(R.id.radio_record_audio_on);
		RadioButton offRadio = v.findViewById(R.id.radio_record_audio_off);
		// One radio is checked from the stored flag before any listener is attached, so setting up
		// this state writes nothing back to the settings.
		if(App.getSettings().getRecordAudio() )
			onRadio.setChecked(true);
		else
			offRadio.setChecked(true);

		// Each listener acts only when its button becomes checked. The other button's unchecked
		// event is ignored, so one switch writes the flag once.
		onRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 @Override
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				 if(isChecked)
					 App.getSettings().setRecordAudio(true);
			 }
		});
		
		offRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			 @Override
			 public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 if(isChecked)
					 App.getSettings().setRecordAudio(false);
			 }
		});
	}	

	private void setupVideoQualityList(View v){
		if(mCameraCapabilities == null)
			return;
		final AppCompatSpinner optionSpinner = v.findViewById(R.id.video_qualities);
		TextView label = v.findViewById(R.id.video_quality_label);

		final List<Size> sizeValues = mCameraCapabilities.getSupportedVideoSizes();
		// The returned list is sorted in place before labels are built, so labels, adapter
		// positions and sizeValues all share one order.
		Collections.sort(sizeValues, new CamUtil.SizeDescComparator());
		
		final List<String> values = makeLabels(sizeValues);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(App.getContext(), 
		        		           R.layout.spinner_item, values);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		optionSpinner.setAdapter(adapter);

		Size videoSize =  App.getSettings().getVideoSize( mCamId );
		// indexOf compares with Size.equals, which checks width and height. If the stored size is
		// absent from the list, the result is -1, and it is passed to setSelection unchanged.
		optionSpinner.setSelection(sizeValues.indexOf(videoSize ));
		optionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {

				Size newSize = sizeValues.get(position);
				Size oldSize = App.getSettings().getVideoSize( mCamId );
				// The spinner also reports its initial selection. This check keeps that report
				// from storing the same size again.
				if(!newSize.equals(oldSize))
					App.getSettings().setVideoSize(mCamId, newSize);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		mContext = getActivity();
        // The host activity must implement AppController, or this cast throws ClassCastException.
        ICameraController cameraController =((AppController) getActivity()).getCameraController();

		if(cameraController != null){
			mCameraController = cameraController;
			mCameraCapabilities = mCameraController.getCameraCapabilities();
			if(mCameraCapabilities != null)
				mCamId =  mCameraCapabilities.getCameraId();
		}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_settings_video, container, false);
		initView(v);
		
        return v;
    }

	

}
