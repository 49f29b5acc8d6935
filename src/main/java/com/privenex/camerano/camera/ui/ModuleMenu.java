/*
 * Builds the two-button module switcher for photo and video. setup runs the base setup, applies
 * layout sizes and backgrounds from resources, and turns on auto-close. Only then does it add the
 * two top-level actions, whose values are the ModuleValues constants.
 */
package com.privenex.camerano.camera.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.privenex.camerano.AppController;
import com.privenex.camerano.R;
import com.privenex.camerano.prefs.ModuleValues;
import com.privenex.camerano.tafQuickMenu.Action;

public class ModuleMenu extends CameraMenu {
    public static String TAG = "ModuleMenu";

    /**
     * Same sequential-id scheme as the main menu: ACTION_MODULE_PHOTO is 1 and ACTION_MODULE_VIDEO
     * is 2.
     */
    public enum QMenu {
        ACTION_MODULE_PHOTO(1),
        ACTION_MODULE_VIDEO;

        public int val;

        private QMenu() {
            this(QMenu.Counter.nextValue);
        }

        private QMenu(int num) {
            val = num;
            QMenu.Counter.nextValue = this.val + 1;
        }

        // Constants without an explicit value take the next one in sequence.
        private static class Counter {
            private static int nextValue = 0;
        }
    }

    public ModuleMenu(Activity activity) {
        super(activity);
    }


    /**
     * Both buttons are added directly to the menu rather than as children of a parent, so there is
     * nothing to expand.
     */
    private void setupModuleMenu(){
        Action actionPhoto = buildAction(ModuleMenu.QMenu.ACTION_MODULE_PHOTO.val, R.drawable.ic_action_module_photo);
        actionPhoto.setValue(ModuleValues.PHOTO);

        Action actionVideo = buildAction(ModuleMenu.QMenu.ACTION_MODULE_VIDEO.val, R.drawable.ic_action_module_video);
        actionVideo.setValue(ModuleValues.VIDEO);

        addAction(actionPhoto);
        addAction(actionVideo);
    }


    @Override
    public void setup(AppController controller){
        super.setup(controller);

        setOrientation(0);
        // The expansion direction is 1 here, where the main menu uses 3.
        setExpansionDirection(1);
        setActionWidth((int) mContext.getResources().getDimension(R.dimen.viewport_button_size));
        setActionHeight((int) mContext.getResources().getDimension(R.dimen.viewport_button_size));
        setActionPadding((int) mContext.getResources().getDimension(R.dimen.viewport_button_padding));
        setActionsSpacing((int) mContext.getResources().getDimension(R.dimen.viewport_button_spacing));
        // Unlike the main menu, this one sets a zero root shift and enables auto-close.
        setRootShift(0);

        Drawable actionBgnd = ContextCompat.getDrawable(mContext, R.drawable.camera_btn_selector);
        Drawable actionSelectedBgnd = ContextCompat.getDrawable(mContext, R.drawable.camera_btn_selected_selector);

        setActionNormalBackground(actionBgnd);
        setActionSelectedBackground(actionSelectedBgnd);

        setAutoCloseable(true);

        // The actions are added last, after the backgrounds and sizes are in place.
        setupModuleMenu();
    }

}
