/*
 * Two-page pager. loadUis registers the camera page first and the gallery page second, so the
 * camera is at position 0. The camera page's class depends on mCurrentModule, and selectModule
 * rebuilds the pages through release and setup so the new class is instantiated. After each setup,
 * onPostSetup keeps both pages alive, tells each live UI whether it is current when a page is
 * selected, and tells the current UI when the scroll state changes. Each UI the adapter creates
 * gets its initial visibility in onCreateUi.
 */
package com.privenex.camerano.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.privenex.camerano.camera.CameraUi;
import com.privenex.camerano.camerax.PhotoModuleX;
import com.privenex.camerano.camerax.VideoModuleX;
import com.privenex.camerano.gallery.GalleryFragment;
import com.privenex.camerano.gallery.GalleryUi;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.IndexedHashMap;

public class MainUi extends UiPager implements AppUi, UiPagerAdapter.Listener{

	public static String TAG = MainUi.class.getSimpleName();

	static String CAMERA_UI_TAG = "cameraUiTag";
	static String GALLERY_UI_TAG = "galleryUiTag";

	/**
	 * Read only by loadUis, so a change takes effect when setup runs again.
	 */
	private int mCurrentModule = MODULE_PHOTO;


    Context mContext;


	private String getPhotoModuleClassName() {
		return PhotoModuleX.class.getName();
	}

	private String getVideoModuleClassName() {
		return VideoModuleX.class.getName();
	}

	private void init(){


	}

	public static MainUi newInstance(){
		return new MainUi();
	}



	private void updateUisVisibility(){

		// getAllUis returns only UIs that are still alive, so pages not yet created are skipped;
		// onCreateUi gives those their visibility.
		for(BaseUi ui : getAllUis()){
			if(ui == getCurrentUi())
				ui.onUiVisibilityChanged(true);
			else
				ui.onUiVisibilityChanged(false);
		}

	}


	@Override
	public CameraUi getCameraUi() {
		return (CameraUi) getUi(CAMERA_UI_TAG);
	}

	@Override
	public int getCurrentModuleType() {
		return mCurrentModule;
	}

	@Override
	public BaseUi getCurrentUi() {
		return super.getCurrentUi();
	}

	@Override
	public GalleryUi getGalleryUi() {
		return ((GalleryUi) getUi(GALLERY_UI_TAG));
	}

	@Override
	protected void loadUis(IndexedHashMap<String, UiPagerAdapter.UiInfo> uis) {
		String moduleClassName = getPhotoModuleClassName();
		// MODULE_FX or any other id keeps the photo class chosen above.
		if(mCurrentModule == MODULE_PHOTO)
			moduleClassName = getPhotoModuleClassName();
		else if(mCurrentModule == MODULE_VIDEO)
			moduleClassName = getVideoModuleClassName();


		uis.put(CAMERA_UI_TAG,
				new UiPagerAdapter.UiInfo(CAMERA_UI_TAG,
						"",
						moduleClassName));


		uis.put(GALLERY_UI_TAG,
				new UiPagerAdapter.UiInfo(GALLERY_UI_TAG,
						"",
						GalleryFragment.class.getName()));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext = getActivity();

		// A retained fragment survives configuration changes, so mCurrentModule keeps its value
		// across them.
		setRetainInstance(true);
		init();
	}



	@Override
	public void onCreateUi(BaseUi ui) {
		// The adapter records the UI under its tag before notifying, so a UI created for the
		// pager's current position compares equal and is told it is visible.
		ui.onUiVisibilityChanged( ui==  getCurrentUi());
	}

	@Override
	protected void onPostSetup() {
		// The limit equals the page count (2 here), so neither page is destroyed when swiping
		// between them.
		setOffscreenPageLimit(getUiCount());
		getPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				updateUisVisibility();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if(getCurrentUi() != null)
					getCurrentUi().onUiChanging();
			}
		});

		// Runs after every setup; the adapter stores listeners with addUnique.
		getAdapter().addListener(this);
	}

	@Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");

    }

	@Override
	public void selectModule(int moduleId) {
		// The id must be stored before the rebuild, because loadUis reads it during setup.
		mCurrentModule = moduleId;

		release();
		setup();

	}

	@Override
	public void showCameraUi() {
		selectUi(CAMERA_UI_TAG);
	}

	@Override
	public void showGalleryUi() {
		selectUi(GALLERY_UI_TAG);
	}

	@Override
	public void toggleUiSwiping(boolean enabled) {
		togglePaging(enabled);

	}


}
