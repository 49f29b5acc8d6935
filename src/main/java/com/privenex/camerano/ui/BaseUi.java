/*
 * A module page told of page-change scrolling and its visibility.
 */
package com.privenex.camerano.ui;

import com.privenex.camerano.camera.modules.IModule;

public interface BaseUi extends IModule {

	void onUiChanging();

	void onUiVisibilityChanged(boolean visible);

}
