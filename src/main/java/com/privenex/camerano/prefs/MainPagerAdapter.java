/*
 * Feeds a two-page settings pager, creating a fresh general or video settings fragment for each
 * position, with state saving handled by FragmentStatePagerAdapter.
 */
package com.privenex.camerano.prefs;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.privenex.camerano.AppController;

public class MainPagerAdapter extends FragmentStatePagerAdapter {
    AppController mAppController;
    /**
     * Must match the cases in getItem; positions past 1 would get null.
     */
    int TABS_COUNT = 2 ;
    public MainPagerAdapter(AppController appController, FragmentManager fm) {
        super(fm);
        mAppController = appController ;
    }

    @Override
    public int getCount() {
        return TABS_COUNT ;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 is the general tab and position 1 is the camera (video) tab.
        switch(position) {
            case 0:
                return new GeneralSettingsFragment();
            case 1:
                return new VideoSettingsFragment();
        }
        // Reached only for positions outside 0..1, which getCount keeps the pager from requesting.
        return null ;
    }


    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // errors while restoring saved state are ignored
        try {
            super.restoreState(state, loader);
        } catch (Exception e) {

        }
    }

}
