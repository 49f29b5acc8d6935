/*
 * Fragment that hosts a swipe-lockable pager whose pages are fragments named by class.
 * onCreateView inflates the layout, creates the adapter on the child fragment manager and runs
 * setup. setup clears the old pages and asks subclasses to fill a tag-to-class map through
 * loadUis. It then installs the adapter, registers this fragment for page changes and calls
 * onPostSetup as the subclass hook. Page selections are forwarded to the PagerListeners in a weak
 * list.
 */
package com.privenex.camerano.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.privenex.camerano.R;
import com.privenex.taflib.types.IndexedHashMap;
import com.privenex.taflib.types.WeakArrayList;

import java.util.List;

public class UiPager extends Fragment implements ViewPager.OnPageChangeListener{

	public static String TAG = UiPager.class.getSimpleName();


	private CustomViewPager mPager;
	private UiPagerAdapter mAdapter;

	/**
	 * Bound to the looper of the thread that constructs the fragment.
	 */
	private Handler mUiHandler = new Handler(Looper.myLooper());
	private WeakArrayList<PagerListener> mPagerListeners;

	private void init(){

		// Created in onCreate, so addListener and removeListener need onCreate to have run.
		mPagerListeners = new WeakArrayList<PagerListener>();
	}

	private void initView(View rootView){
        // Using the child fragment manager nests the page fragments inside this fragment.
        mAdapter = new UiPagerAdapter(getChildFragmentManager());
		mPager = rootView.findViewById(R.id.pager);
		setup();
	}
	

	public void addListener(PagerListener listener){
		mPagerListeners.addUnique(listener);
	}
	
	public UiPagerAdapter getAdapter() {
		return mAdapter;
	}
	
	public List<BaseUi> getAllUis(){
		return mAdapter.getUis();
	}
	
	public BaseUi getCurrentUi(){
		// Maps the current position to its tag, then to the live UI; the result is null if that
		// page's UI is not recorded.
		return  getUi(mAdapter.getUiTag(mPager.getCurrentItem()));
	}
	
	public ViewPager getPager() {
		return mPager;
	}
	
	public BaseUi getUi(String tag){
		return mAdapter.getUi(tag);
	}
	
	protected int getUiCount(){
		return mAdapter.getCount();
	}
	
	/**
	 * The default adds nothing, which leaves the pager with zero pages.
	 */
	protected void loadUis(IndexedHashMap<String, UiPagerAdapter.UiInfo> uis){

	}
	
	public void notifyOnPageSelectedListeners(int position){
		for(PagerListener listener: mPagerListeners){
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		init();

	}


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_main_pager, container, false);
		initView(view);			
		return view;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
		
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		notifyOnPageSelectedListeners(position);
	}
		

	protected void onPostSetup() {

	}
	
	/**
	 * Also removes every page-change listener, including those a subclass added in onPostSetup;
	 * setup adds this fragment back and calls onPostSetup again.
	 */
	protected void release(){

        mAdapter.setUis(null);
        mPager.setAdapter(null);
        mPager.clearOnPageChangeListeners();
	}
	

		

	public void removeListener(PagerListener listener) {
		mPagerListeners.remove(listener);
	}
	public void selectUi(String tag){
		int position = mAdapter.getUiPosition(tag);
		// Tags that are not registered are ignored; a matching tag scrolls smoothly to its page.
		if(position >= 0)
			mPager.setCurrentItem(position, true);
	}
	
	public void setCurrentItem(int position){
		mPager.setCurrentItem(position);
	}

	public void setOffscreenPageLimit(int val){
		mPager.setOffscreenPageLimit(val);
	}
	
	protected void setup(){
        // Releasing first stops a repeated setup from stacking page-change listeners.
        release();

		IndexedHashMap<String, UiPagerAdapter.UiInfo> uis = new IndexedHashMap<String, UiPagerAdapter.UiInfo>();
		loadUis(uis);

		mAdapter.setUis(uis);
        mPager.setAdapter(mAdapter);
        // Must come after release, since release clears all page-change listeners.
        mPager.addOnPageChangeListener(this);
        
		
		onPostSetup();
		   
	}
	
	public void togglePaging(boolean toggle){
		mPager.togglePaging(toggle);
	}

	
	public interface PagerListener{
		public void onPageSelected(int position);
	}

}
