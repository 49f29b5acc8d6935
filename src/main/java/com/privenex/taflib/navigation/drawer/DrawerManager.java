/*
 * Builds and drives a navigation drawer for an AppCompatActivity. Callers add entry and section
 * items, set their layouts, then call setup(), which creates the DrawerAdapter over
 * mDrawerDataList, wires item clicks and attaches an ActionBarDrawerToggle. A click notifies
 * DrawerListeners; setSelectedItem then swaps the fragment in the content_frame view when a
 * FragmentProvider is set, marks the row and shows the item's title in the action bar, and the
 * drawer closes. The activity is held through a WeakReference, and methods that need it return
 * quietly once it is gone. The adapter and toggle stay null until setup() runs.
 */
package com.privenex.taflib.navigation.drawer;

import android.content.Context;
import android.content.res.Configuration;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DrawerManager {

    private WeakArrayList<DrawerListener> mDrawerListeners;

    private ViewGroup mDrawerContainer;
    private DrawerLayout mDrawerLayout;

    private ListView mDrawerList;
    private DrawerAdapter mDrawerAdapter;

    private FragmentProvider mFragmentProvider;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Held weakly, so this reference alone does not keep the activity from being collected;
     * mContext is the application context, not the activity.
     */
    private WeakReference<AppCompatActivity> mActivityPtr;
    private Context mContext;

    private String mAppTitle;


    /**
     * Both layout ids are passed to DrawerAdapter in setup(), so they must be set before setup()
     * to take effect.
     */
    private int mEntryItemLayoutId;
    private int mSectionItemLayoutId;
    /**
     * Positions from clicks and from setSelectedItem index this list, section items included; a
     * position outside it makes get() throw IndexOutOfBoundsException at the end of
     * setSelectedItem.
     */
    List<DrawerItem> mDrawerDataList;
    private String mTitle;

    public DrawerManager(AppCompatActivity activity, int resDrawerContainerId, int resDrawerLayoutId) {

        mActivityPtr = new WeakReference<>(activity);
        mContext = activity.getApplicationContext();
        mDrawerContainer =  activity.findViewById(resDrawerContainerId);
        mDrawerLayout =  activity.findViewById(resDrawerLayoutId);

        init();
    }

    private void init() {
        mDrawerListeners = new WeakArrayList<>();
        mFragmentProvider = null;
        // The activity was passed to the constructor just before this call, so the weak reference
        // still holds it here.
        AppCompatActivity activity = mActivityPtr.get();


        mDrawerDataList = new ArrayList<>();
        mAppTitle = "";

        // The list view is looked up by resource name through ResHelper rather than by an R
        // constant.
        mDrawerList = activity.findViewById(ResHelper.getViewId(mContext, "drawerList"));
    }

    /**
     * Listeners hear of the click before the fragment and title change, so getSelectedItem still
     * returns the previous selection while they run.
     */
    private void onDrawerItemClicked(int position) {

        AppCompatActivity activity = mActivityPtr.get();

        // if was not able to access our presence, just return
        if (activity == null) {
            return;
        }

        notifyOnDrawerItemClickedListeners(position);
        setSelectedItem(position);

        // close the drawer
        mDrawerLayout.closeDrawer(mDrawerContainer);
    }


    private void refreshToolbar(AppCompatActivity activity) {
        // Sets the title to mTitle, then asks the activity to rebuild its options menu.
        activity.getSupportActionBar().setTitle(mTitle);
        activity.invalidateOptionsMenu();
    }

    private void updateTitle(String entryTitle) {
        AppCompatActivity activity = mActivityPtr.get();

        if (activity == null) return;

        mTitle = entryTitle;
        refreshToolbar(activity);
    }

    public void addEntryItem(String title, int drawableResId) {
        mDrawerDataList.add(new DrawerEntryItem(title, drawableResId));
    }

    public void addListener(DrawerListener listener) {
        mDrawerListeners.addUnique(listener);
    }

    public void addSectionItem(String title) {
        mDrawerDataList.add(new DrawerSectionItem(title));
    }

    /**
     * Closes drawers on both sides, whereas openDrawer and isDrawerOpen use only the start edge.
     */
    public void closeDrawer() {
        mDrawerLayout.closeDrawers();
    }

    public int getSelectedItem() {
        return mDrawerAdapter.getSelectedItem();
    }

    public boolean isDrawerOpen() {

        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void notifyOnDrawerItemClickedListeners(int position) {

        for (DrawerListener listener : mDrawerListeners) {
            listener.onDrawerItemClicked(position);
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        // These toggle methods need setup() to have run, because mDrawerToggle is null before
        // that.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return mDrawerToggle.onOptionsItemSelected(item);

    }

    public void onRestoreState() {
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * Only drops the provider: later selections still update the list and the title but no longer
     * replace fragments.
     */
    public void release() {
        mFragmentProvider = null;
    }

    public void removeListener(DrawerListener listener) {
        mDrawerListeners.remove(listener);
    }

    public void setAppTitle(String title) {
        mAppTitle = title;
    }

    public void setEntryItemLayout(int id) {
        mEntryItemLayoutId = id;
    }

    public void setFragmentProvider(FragmentProvider provider){
        mFragmentProvider = provider;
    }

    public void setSectionItemLayout(int id) {
        mSectionItemLayoutId = id;
    }


    /**
     * Calling this directly, unlike a click, notifies no listeners and leaves the drawer open or
     * closed as it is.
     */
    public void setSelectedItem(int position) {
        AppCompatActivity activity = mActivityPtr.get();

        // if was not able to access our presence, just return
        if (activity == null) {
            return;
        }

        if (mFragmentProvider != null) {
            // update the main content by replacing fragments
            Fragment fragment = mFragmentProvider.getFragment(position);
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // commit() schedules the replace asynchronously, so the new fragment is not yet
            // attached when this method returns.
            fragmentTransaction.replace(ResHelper.getViewId(mContext, "content_frame"), fragment).commit();
        }

        // update selected item and title
        mDrawerList.setItemChecked(position, true);
        mDrawerList.setSelection(position);

        mDrawerAdapter.setSelectedItem(position);

        updateTitle(mDrawerDataList.get(position).getTitle());
    }

    public void setup() {
        AppCompatActivity activity = mActivityPtr.get();

        // if was not able to access our presence, just return
        if (activity == null) {
            return;
        }

        // set a custom adapter
        mDrawerAdapter = new DrawerAdapter(activity, mEntryItemLayoutId, mSectionItemLayoutId, mDrawerDataList);

        mDrawerList.setAdapter(mDrawerAdapter);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener(this));



        // The two zeros are passed as the open and close accessibility description string
        // resources.
        mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout,
                0, 0 ) {

            @Override
            public void onDrawerClosed(View view) {
                AppCompatActivity activity = mActivityPtr.get();

                // if was not able to access our presence, just return
                if (activity == null) {
                    return;
                }
                // Invalidating the menu lets the activity adapt its items to the drawer state;
                // syncState then updates the indicator icon.
                activity.supportInvalidateOptionsMenu();


                mDrawerToggle.syncState();

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                AppCompatActivity activity = mActivityPtr.get();

                // if was not able to access our presence, just return
                if (activity == null) {
                    return;
                }

                activity.supportInvalidateOptionsMenu();


                mDrawerToggle.syncState();


            }
        };
        // Show the drawer indicator
        mDrawerToggle.setDrawerIndicatorEnabled(true);

        // Attach the toggle to the drawer
        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }


    /**
     * Static and holding the manager weakly, so the ListView's reference to this listener does not
     * keep the manager reachable; clicks after the manager is collected are ignored.
     */
    private static class DrawerItemClickListener implements ListView.OnItemClickListener {

        WeakReference <DrawerManager> outerPtr;
        public DrawerItemClickListener(DrawerManager outer) {
            outerPtr = new WeakReference(outer);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DrawerManager outer =  outerPtr.get();
            if (outer == null) {
                return;
            }
            outer.onDrawerItemClicked(position);
        }
    }

    public interface DrawerListener {
        public void onDrawerItemClicked(int position);
    }

    public interface FragmentProvider {
        Fragment getFragment(int fragmentIndex);
    }
}
