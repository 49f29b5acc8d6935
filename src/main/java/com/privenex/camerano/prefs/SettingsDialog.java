package com.privenex.camerano.prefs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.privenex.camerano.AppController;
import com.privenex.camerano.R;

/**
 * The settings, as a full screen dialog with one page per tab. The tabs are child fragments, so
 * they reach this dialog through getParentFragment().
 */
public class SettingsDialog extends DialogFragment {
    public static String TAG = SettingsDialog.class.getSimpleName();

    public interface Listener {
        void onRequireRestart();
    }

    private DialogInterface.OnDismissListener mOnDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View rootView = inflater.inflate(R.layout.fragment_settings_dialog, container, false);
        final ViewPager pager = rootView.findViewById(R.id.pager);
        pager.setAdapter(new MainPagerAdapter((AppController) getActivity(), getChildFragmentManager()));
        rootView.findViewById(R.id.tab_general).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
        rootView.findViewById(R.id.tab_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A pager has no height of its own, so the dialog takes the screen.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if( mOnDismissListener != null )
            mOnDismissListener.onDismiss(dialog);
    }

    /**
     * Brings the app back, so it starts again in the newly chosen language.
     */
    public void restart() {
        FragmentActivity activity = getActivity();
        dismissAllowingStateLoss();
        if( activity != null )
            activity.recreate();
    }
}
