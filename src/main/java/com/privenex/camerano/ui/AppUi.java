/*
 * Contract for the top-level UI: camera and gallery pages, page switching, swipe locking and the
 * selected capture module.
 */
package com.privenex.camerano.ui;

import com.privenex.camerano.camera.CameraUi;
import com.privenex.camerano.gallery.GalleryUi;

public interface AppUi {

	int MODULE_PHOTO=1;
	int MODULE_VIDEO=2;
	int MODULE_FX=3;

	CameraUi getCameraUi();
	int getCurrentModuleType();
	BaseUi getCurrentUi();
	GalleryUi getGalleryUi();
	void selectModule(int moduleId);

	void showCameraUi();
	void showGalleryUi();
	void toggleUiSwiping(boolean enabled);

}
