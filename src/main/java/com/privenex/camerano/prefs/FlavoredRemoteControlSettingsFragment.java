/*
 * Builds the remote-control settings page, whose only control is a whistle sensitivity seek bar
 * tied to the app settings. onCreate captures the context, then onCreateView inflates the layout,
 * wires the bar and applies the RTL fix. The bar reads and writes the value through
 * App.getSettings().
 */
package com.privenex.camerano.prefs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privenex.camerano.App;
import com.privenex.camerano.R;
import com.privenex.taflib.helpers.ViewHelper;

public class FlavoredRemoteControlSettingsFragment extends Fragment {
    String TAG = FlavoredRemoteControlSettingsFragment.class.getSimpleName() ;

    Context mContext;


    protected void initView(View rootView) {

        setupWhistleSensitivity(rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_settings_remote_control, container, false);

        initView(rootView);
        ViewHelper.fixViewGroupRtl(mContext, rootView);
        return rootView ;
    }


    protected void setupWhistleSensitivity(View rootView){

        SeekBar seekBar = rootView.findViewById(R.id.whistleSensitivity_seekbar);
        final TextView sensitivityTextView = rootView.findViewById(R.id.whistleSensitivity_value);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    App.getSettings().setWhistleSensitivity(progress);
                    // Shows the value read back from settings rather than the raw progress.
                    sensitivityTextView.setText(App.getSettings().getWhistleSensitivity()+ " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The listener is attached first, so restoring the stored value runs onProgressChanged
        // whenever it differs from the bar's current progress; that writes it back and shows it,
        // e.g. 30 as "30 %".
        seekBar.setProgress(App.getSettings().getWhistleSensitivity());

    }
}
