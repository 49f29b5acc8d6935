/*
 * Gallery screen contract: BaseUi plus loading and clearing entries.
 */
package com.privenex.camerano.gallery;

import com.privenex.camerano.ui.BaseUi;

public interface GalleryUi extends BaseUi{
    void loadGallery();
    void clearGallery();
}
