/*
 * Hosts a ViewPager whose pages come from subclasses. setupTabs runs from onCreateView: it lets
 * loadPages fill an IndexedHashMap, wraps that in a TabsPagerAdapter on the child fragment
 * manager, attaches it to the R.id.pager view and then calls the onPostSetup hook. The fragment
 * registers itself as the page-change listener and forwards each selected position to its
 * PagerListeners. The listener list exists from onCreate, but the adapter and pager exist only
 * after onCreateView, so methods that use them must wait until the view is created.
 */
package com.privenex.taflib.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.privenex.taflib.R;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.IndexedHashMap;
import com.privenex.taflib.types.WeakArrayList;
import com.privenex.taflib.ui.custom.CustomFragment;

public class ViewPagerFragment extends CustomFragment implements ViewPager.OnPageChangeListener {
    public static String TAG = ViewPagerFragment.class.getSimpleName();
    private TabsPagerAdapter mTabsAdapter;
    private ViewPager mTabsPager;


    /**
     * Created in onCreate; calling addListener or removeListener before that throws
     * NullPointerException.
     */
    private WeakArrayList<PagerListener> mPagerListeners;

    public interface PagerListener {
        void onPageSelected(int position);
    }

    private void init() {
        mPagerListeners = new WeakArrayList<>();
    }

    private void initView(View rootView) {
        setupTabs(rootView);
    }

    private void setupTabs(View rootView) {
        IndexedHashMap<String, String> pages = new IndexedHashMap<>();
        loadPages(pages);
        // The child fragment manager keeps the page fragments nested in this fragment, so they
        // follow its lifecycle.
        mTabsAdapter = new TabsPagerAdapter(getChildFragmentManager(), pages);

        // Get a ref to the ViewPager layout control
        mTabsPager = rootView.findViewById(R.id.pager);

        // Set the adapter onto the view pager
        mTabsPager.setAdapter(mTabsAdapter);
        // Routes page selections to notifyOnPageSelectedListeners; the scroll callbacks below are
        // left empty.
        mTabsPager.setOnPageChangeListener(this);

        onPostSetup();
    }

    protected void addPage(String title, String tag) {
    }

    public void addListener(PagerListener listener) {
        mPagerListeners.addUnique(listener);
    }

    @Override
    protected boolean allowTracingCycles() {
        return false;
    }


    /**
     * Needs onCreateView to have run, because mTabsAdapter is null before that; the same holds for
     * getPageCount, setCurrentItem and setOffscreenPageLimit.
     */
    public void enableSaveState(boolean value) {
        mTabsAdapter.enableSaveState(value);
    }

    @Override
    public String getClassTag() {
        return TAG;
    }

    protected int getPageCount() {
        return mTabsAdapter.getCount();
    }

    /**
     * Hook for subclasses; the default adds nothing, which leaves the adapter empty.
     */
    protected void loadPages(IndexedHashMap<String, String> pages) {}
    public void notifyOnPageSelectedListeners(int index) {

        for (PagerListener  listener : mPagerListeners) {
            listener.onPageSelected(index);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_main_pager, container, false);

        initView(rootView);


        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        System.gc();
    }

    @Override
    public void onDestroyView() {
        // getView() is already null by onDestroy, so the drawables are unbound here.
        ViewHelper.unbindDrawables(getView());
        super.onDestroyView();
    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


    }

    @Override
    public void onPageSelected(int position) {
        notifyOnPageSelectedListeners(position);
    }

    /**
     * Called once the adapter is attached, so subclasses can safely call setCurrentItem or
     * setOffscreenPageLimit here.
     */
    protected void onPostSetup() {
    }

    public void removeListener(PagerListener listener) {
        mPagerListeners.remove(listener);
    }

    public void setCurrentItem(int index) {
        mTabsPager.setCurrentItem(index);
    }

    public void setOffscreenPageLimit(int number) {
        mTabsPager.setOffscreenPageLimit(number);
    }

}
