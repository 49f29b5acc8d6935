/*
 * Builds the general settings page: language, shutter sound, sound style, volume-button action,
 * screen flash and ads. onCreate grabs the activity context and, if a camera controller exists,
 * its capabilities; onCreateView then inflates the layout and runs each setup step, relying on
 * that lifecycle order. Each step presets its controls from App.getSettings() and attaches
 * listeners that write changes straight back. The camera-dependent steps return early, leaving
 * their views as inflated, when no capabilities were found.
 */
package com.privenex.camerano.prefs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.privenex.camerano.App;
import com.privenex.camerano.AppController;
import com.privenex.camerano.MainActivity;
import com.privenex.camerano.R;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.camerano.camera.ICameraController;
import com.privenex.taflib.helpers.ViewHelper;

import java.util.Arrays;
import java.util.List;

public class GeneralSettingsFragment extends Fragment {
    String TAG = GeneralSettingsFragment.class.getSimpleName() ;


    private String mCamId;


    Context mContext;
    /**
     * Null when no camera controller or capabilities were available in onCreate; the
     * camera-dependent setup steps check it.
     */
    private CameraCapabilities mCameraCapabilities;

    int FILE_CODE = 1;





    private void initView(View rootView) {

        setupLanguageList(rootView);
        setupShutterSound(rootView);
        setupSoundStyleList(rootView);
        setupVolkeysActivator(rootView);
        setupScreenFlash(rootView);
        setupAdsSetting(rootView);


    }


    /**
     * Pro users never see the ads choice; for others "on" is preselected, and checking "off"
     * starts the upgrade flow.
     */
    private void setupAdsSetting(View rootView) {
        View label = rootView.findViewById(R.id.enable_ads_label);
        View value = rootView.findViewById(R.id.enableAds_value);
        RadioButton on = rootView.findViewById(R.id.enable_ads_on);
        RadioButton off = rootView.findViewById(R.id.enable_ads_off);
        if(App.isPro()){
            label.setVisibility(View.GONE);
            value.setVisibility(View.GONE);
        } else {
            on.setChecked(true);
        }
        // Only the off button gets a listener; checking on does nothing further.
        off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){

                    // Requires the hosting activity to be MainActivity, since the upgrader is
                    // fetched from it.
                    if(!App.isPro()) {
                        ((MainActivity) getActivity()).getUpgrader().upgrade();
                    }
                }
            }
        });

    }

    private void setupLanguageList(View rootView){
        AppCompatSpinner list = rootView.findViewById(R.id.languages);
        List<String> labels = Arrays.asList(getResources().getStringArray(R.array.languageLabels));
        final List<String> values = Arrays.asList(getResources().getStringArray(R.array.languageValues));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(App.getContext(), R.layout.spinner_item, labels);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        list.setAdapter(adapter);

        // Maps the stored language code to its position in the values array; the label and value
        // arrays must keep the same length and order.
        list.setSelection(values.indexOf(App.getSettings().getLanguage()));

        list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String value = values.get(i);
                // Only a real change is saved and restarts the dialog, so re-reporting the stored
                // language, such as on the initial selection callback, does nothing.
                if(!value.equals(App.getSettings().getLanguage())){
                    // The parent fragment must be a SettingsDialog for the restart cast that
                    // follows.
                    App.getSettings().setLanguage(value);
                    ((SettingsDialog)getParentFragment()).restart();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupScreenFlash(View rootView) {
        if(mCameraCapabilities == null){
            return;
        }

        TextView label = rootView.findViewById(R.id.enableScreenFlash_label);
        RadioButton on = rootView.findViewById(R.id.radio_enableScreenFlash_on);
        RadioButton off = rootView.findViewById(R.id.radio_enableScreenFlash_off);

        // True only for a front camera lacking hardware flash: a front camera with no flash shows
        // the choice, while any camera with flash hides it.
        boolean isFacingFrontCompat = mCameraCapabilities.isFacingFront() && !mCameraCapabilities.supportsFlash();

        if (!isFacingFrontCompat) {
            label.setVisibility(View.GONE);
            off.setVisibility(View.GONE);
            on.setVisibility(View.GONE);
        } else {
            // Preset before the listeners exist, so this initial check writes nothing back.
            if(App.getSettings().getEnableScreenFlash()) {
                on.setChecked(true);
            } else {
                off.setChecked(true);
            }

            on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Each listener acts only on the button being checked, so the paired uncheck
                    // callback writes nothing.
                    if(isChecked){

                        App.getSettings().setEnableScreenFlash(true);

                    }
                }
            });
            off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        App.getSettings().setEnableScreenFlash(false);

                    }
                }
            });
        }

    }


    private void setupShutterSound(View rootView) {

        RadioButton on = rootView.findViewById(R.id.radio_shutter_sound_on);
        RadioButton off = rootView.findViewById(R.id.radio_shutter_sound_off);

        // Same preset-then-listen pattern as the screen flash pair.
        if(App.getSettings().getEnableShutterSound()) {
            on.setChecked(true);
        } else {
            off.setChecked(true);
        }

        on.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){

                    App.getSettings().setEnableShutterSound(true);

                }
            }
        });
        off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    App.getSettings().setEnableShutterSound(false);

                }
            }
        });


    }

    private void setupSoundStyleList(View rootView) {
        // Returns before hiding when there are no capabilities, so the label and spinner keep
        // their inflated visibility in that case.
        if(mCameraCapabilities == null) {
            return;
        }

        View label = rootView.findViewById(R.id.sound_style_label);
        Spinner list = rootView.findViewById(R.id.sound_styles);

        // sound style selection is always hidden
        label.setVisibility(View.GONE);
        list.setVisibility(View.GONE);

    }

    private void setupVolkeysActivator(View rootView){

        AppCompatSpinner list = rootView.findViewById(R.id.volkey_actions);
        List<String> labels = Arrays.asList(getResources().getStringArray(R.array.volleysActivatorLabels));
        final List<String> values = Arrays.asList(getResources().getStringArray(R.array.volkeysActivatorValues));

        ArrayAdapter<String> adapter = new ArrayAdapter<>(App.getContext(), R.layout.spinner_item, labels);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        list.setAdapter(adapter);


        // The stored activator value is mapped to its index in the values array, which runs
        // parallel to the label array.
        list.setSelection(values.indexOf(App.getSettings().getVolumeButtonsActivator()));

        list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String value = values.get(i);
                // Writes only when the choice differs, so an unchanged or initial selection leaves
                // settings untouched.
                if(!value.equals(App.getSettings().getVolumeButtonsActivator())){

                    App.getSettings().setVolumeButtonsActivator(value)   ;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Captured here for the RTL fix in onCreateView.
        mContext = getActivity();

        // The activity must implement AppController; the controller and its capabilities may each
        // be null.
        ICameraController cameraController = ((AppController)getActivity()).getCameraController();

        if(cameraController != null) {
            mCameraCapabilities = cameraController.getCameraCapabilities();
            if(mCameraCapabilities != null){
                mCamId = mCameraCapabilities.getCameraId();
            }
        }


    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_settings_general, container, false);

        initView(rootView);
        // Runs after initView, so the RTL fix applies to the views that initView configured.
        ViewHelper.fixViewGroupRtl(mContext, rootView);

        return rootView ;
    }

}
