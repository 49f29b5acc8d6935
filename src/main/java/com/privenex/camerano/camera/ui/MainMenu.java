/*
 * Builds the camera's quick menu. The menu is a row of expandable actions, and each sub-action
 * carries a value; the sub-action that matches the stored settings for the current camera is
 * marked as selected. setup runs the base setup, then onConfigureMenu for sizes and backgrounds,
 * then setupActions. setupActions calls the onCreateMenuContent hook and then appends an apps
 * group if setAds supplied a non-empty list. Subclasses fill the hook by calling the setup
 * helpers. Each helper reads App.getSettings() together with the inherited mCamId and
 * mCamCapabilities. Action ids come from QMenu values, and ad items take ids above ACTION_ADS.
 */
package com.privenex.camerano.camera.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Size;

import com.privenex.camerano.App;
import com.privenex.camerano.AppController;
import com.privenex.camerano.R;
import com.privenex.camerano.ad.AdInfo;
import com.privenex.camerano.camera.CameraCapabilities;
import com.privenex.camerano.prefs.GridModeValues;
import com.privenex.camerano.prefs.SettingsHelper;
import com.privenex.camerano.tafQuickMenu.Action;
import com.privenex.taflib.helpers.CameraHelper;

import java.util.ArrayList;
import java.util.List;

public class MainMenu extends CameraMenu {
    public static String TAG = "MainMenu";

    /**
     * Action ids are the val fields, not ordinals. ACTION_CAMERA_VIEW is 1 and the following
     * constants count up from it, so ACTION_FLASH_MODE is 4, ACTION_SHOT_COUNTDOWN is 14 and
     * ACTION_GRID_OFF is 33. ACTION_ADS jumps to 1000.
     */
    public enum QMenu {
        ACTION_CAMERA_VIEW(1),
        ACTION_CAMERA_FRONT,
        ACTION_CAMERA_REAR,
        ACTION_FLASH_MODE,
        ACTION_FLASH_ON,
        ACTION_FLASH_OFF,
        ACTION_FLASH_TORCH,
        ACTION_WHITE_BALANCE,
        ACTION_WB_AUTO,
        ACTION_WB_CLOUDY,
        ACTION_WB_DAYLIGHT,
        ACTION_WB_FLUORESCENT,
        ACTION_WB_INCANDESCENT,
        ACTION_SHOT_COUNTDOWN,
        ACTION_SHOT_COUNTDOWN_OFF,
        ACTION_SHOT_COUNTDOWN_3S,
        ACTION_SHOT_COUNTDOWN_10S,
        ACTION_SHOT_COUNTDOWN_1S,
        ACTION_SHOT_COUNTDOWN_5S,
        ACTION_SETTINGS,
        ACTION_ABOUT,
        ACTION_EXPOSURE_COMPENSATION,
        ACTION_EXPOSURE_PLUS_2,
        ACTION_EXPOSURE_PLUS_1,
        ACTION_EXPOSURE_ZERO,
        ACTION_EXPOSURE_MINUS_1,
        ACTION_EXPOSURE_MINUS_2,
        ACTION_REMOTEMODE,
        ACTION_REMOTEMODE_DISABLED,
        ACTION_REMOTEMODE_WHISTLE,
        ACTION_GRID_MODE,
        ACTION_GRID_ON,
        ACTION_GRID_OFF,
        ACTION_ADS(1000);


        // Constants without an explicit value take the next one in sequence.
        protected static class Counter {
            protected static int nextValue = 0;
        }

        public int val;

        /**
         * A constant with no argument takes the value after the previous constant's, so
         * declaration order fixes every implicit id.
         */
        private QMenu() {
            this(Counter.nextValue);
        }

        private QMenu(int num) {
            val = num;
            // Every constructor, including the explicit ACTION_ADS(1000), moves the counter on, so
            // any constant declared after ACTION_ADS would get 1001.
            Counter.nextValue = this.val + 1;
        }

    }
    /**
     * Starts as an empty list, so setupActions adds no apps group until setAds supplies entries.
     * release sets it to null.
     */
    private List<AdInfo> mAds = new ArrayList();

    public MainMenu(Activity activity) {
        super(activity);
    }

    /**
     * Sizes come from dimension resources and are truncated to whole pixels by the int cast. Both
     * menu-wide backgrounds are set here, before any action is built.
     */
    protected void onConfigureMenu()
    {
        setOrientation(0);
        setExpansionDirection(3);
        setActionWidth((int) mContext.getResources().getDimension(R.dimen.viewport_button_size));
        setActionHeight((int) mContext.getResources().getDimension(R.dimen.viewport_button_size));
        setActionPadding((int) mContext.getResources().getDimension(R.dimen.viewport_button_padding));
        setActionsSpacing((int) mContext.getResources().getDimension(R.dimen.viewport_button_spacing));

        Drawable actionBgnd = mContext.getResources().getDrawable(R.drawable.camera_btn_selector);
        Drawable actionSelectedBgnd = mContext.getResources().getDrawable(R.drawable.camera_btn_selected_selector);

        setActionNormalBackground(actionBgnd);
        setActionSelectedBackground(actionSelectedBgnd);
    }

    /**
     * Empty on purpose: MainMenu by itself produces only the optional apps group. Subclasses
     * override this to add their actions in the order they call the helpers.
     */
    protected void onCreateMenuContent()
    {

    }

    // Expansion directions 0 and 2 use orientation 1, all others orientation 0.
    protected int getOrientation(int expansionDirection){
        if (expansionDirection == 2 || expansionDirection == 0)
            return 1;
        else
            return 0;
    }


    @Override
    public void release() {
        // After release the ads list is null. The null check in setupActions keeps a later rebuild
        // from failing; that rebuild simply shows no apps group.
        super.release();
        mAds = null;
    }

    /**
     * Stores the caller's list by reference. It must be set before setup, because setup builds the
     * actions from whatever list is held at that moment.
     */
    public void setAds(List<AdInfo> ads){
        this.mAds = ads;
    }

    @Override
    public void setup(AppController controller){
        // The base setup runs first. Layout settings are then applied before the actions are
        // built, so every action is created under the final configuration.
        super.setup(controller);
        onConfigureMenu();
        setupActions();
    }

    protected void setupAbout()
    {
        Action actionAbout = buildAction(QMenu.ACTION_ABOUT.val, R.drawable.ic_action_about);
        // Mode 1 here and on the apps group, versus mode 0 on every value-picking submenu. The
        // meaning of each mode is defined by the base menu.
        actionAbout.setMode(1);
        addAction(actionAbout);
    }

    @Override
    public void setupActions() {

        onCreateMenuContent();


        // Both checks are needed: the list is null after release, and setupAds reads element 0,
        // which would throw on an empty list.
        if(mAds != null && mAds.size() > 0){
            setupAds(2, mAds);
        }
    }

    protected void setupCameraView() {
        // The switch-camera button is added only when the device has both cameras.
        if (CameraHelper.areBothCamerasSupported()) {
            Action action = buildAction(QMenu.ACTION_CAMERA_VIEW.val, R.drawable.ic_action_switch_camera);
            addAction(action);
        }
    }

    protected void setupCountdownTimer(int expansionDirection) {
        // The parent keeps the timer-off icon whatever delay is stored. Only the selected child
        // reflects the current setting.
        Action action = buildAction(QMenu.ACTION_SHOT_COUNTDOWN.val, R.drawable.ic_action_timer_off);
        action.setOrientation(getOrientation(expansionDirection));
        action.setExpansionDirection(expansionDirection);
        action.setMode(0);

        Action actionOffAction = buildAction(QMenu.ACTION_SHOT_COUNTDOWN_OFF.val, R.drawable.ic_action_timer_off);
        actionOffAction.setValue(0);

        Action action1Action = buildAction(QMenu.ACTION_SHOT_COUNTDOWN_1S.val, R.drawable.ic_action_timer_1);
        action1Action.setValue(1);

        Action action3Action = buildAction(QMenu.ACTION_SHOT_COUNTDOWN_3S.val, R.drawable.ic_action_timer_3);
        action3Action.setValue(3);

        Action action5Action = buildAction(QMenu.ACTION_SHOT_COUNTDOWN_5S.val, R.drawable.ic_action_timer_5);
        action5Action.setValue(5);

        Action action10Action = buildAction(QMenu.ACTION_SHOT_COUNTDOWN_10S.val, R.drawable.ic_action_timer_10);
        action10Action.setValue(10);


        // Picks the child whose value equals the stored delay; for example, 5 selects
        // action5Action. A stored value outside 0, 1, 3, 5 and 10 leaves no child selected.
        int currCountdown = App.getSettings().getShotCountdown();
        if (currCountdown == 0) {
            action.setSelectedAction(actionOffAction);
        }
        else if (currCountdown == 1) {
            action.setSelectedAction(action1Action);
        }
        else if (currCountdown == 3) {
            action.setSelectedAction(action3Action);
        }
        else if (currCountdown == 5) {
            action.setSelectedAction(action5Action);
        }
        else if (currCountdown == 10) {
            action.setSelectedAction(action10Action);
        }

        // Children are shown in ascending delay order (off, 1, 3, 5, 10), which differs from the
        // order of their ids in QMenu.
        action.addAction(actionOffAction);
        action.addAction(action1Action);
        action.addAction(action3Action);
        action.addAction(action5Action);
        action.addAction(action10Action);

        addAction(action);

    }

    protected void setupExposure(int expansionDirection) {

        // The whole exposure button is skipped when the camera cannot compensate exposure.
        // setDisplayMode(2) is used only by this submenu.
        if (mCamCapabilities.supportsExposureCompensation()) {


            Action action = buildAction(QMenu.ACTION_EXPOSURE_COMPENSATION.val, R.drawable.ic_action_exposure);
            action.setOrientation(getOrientation(expansionDirection));
            action.setExpansionDirection(expansionDirection);
            action.setMode(0);
            action.setDisplayMode(2);


            Action actionMinus2 = buildAction(QMenu.ACTION_EXPOSURE_MINUS_2.val, R.drawable.ic_action_exposure_minus_2);
            // The five children carry -1, -0.5, 0, 0.5 and 1 in half steps. Their ids run from
            // MINUS_2 to PLUS_2.
            actionMinus2.setValue(-1f);

            Action actionMinus1 = buildAction(QMenu.ACTION_EXPOSURE_MINUS_1.val, R.drawable.ic_action_exposure_minus_1);
            actionMinus1.setValue(-0.5f);

            Action actionZero = buildAction(QMenu.ACTION_EXPOSURE_ZERO.val, R.drawable.ic_action_exposure_zero);
            actionZero.setValue(0f);

            Action actionPlus1 = buildAction(QMenu.ACTION_EXPOSURE_PLUS_1.val, R.drawable.ic_action_exposure_plus_1);
            actionPlus1.setValue(0.5f);

            Action actionPlus2 = buildAction(QMenu.ACTION_EXPOSURE_PLUS_2.val, R.drawable.ic_action_exposure_plus_2);
            actionPlus2.setValue(1f);


            SettingsHelper settings = App.getSettings();
            float exposure = settings.getAECompensation(mCamId);
            // Exact float comparison works here because each of these halves is exactly
            // representable in binary. Any other stored compensation leaves nothing selected.
            if (exposure == -1F)
                action.setSelectedAction(actionMinus2);

            else if (exposure == -0.5F)
                action.setSelectedAction(actionMinus1);

            else if (exposure == 0F)
                action.setSelectedAction(actionZero);

            else if (exposure == 0.5F)
                action.setSelectedAction(actionPlus1);

            else if (exposure == 1F)
                action.setSelectedAction(actionPlus2);

            action.addAction(actionMinus2);
            action.addAction(actionMinus1);
            action.addAction(actionZero);
            action.addAction(actionPlus1);
            action.addAction(actionPlus2);

            addAction(action);
        }

    }

    protected void setupFlash(int expansionDirection) {

        // Nothing is added without flash support. Even with support, only the modes the camera
        // reports are added as children, in the order off, on, torch.
        if (mCamCapabilities.supportsFlash()) {
            Action action = buildAction(QMenu.ACTION_FLASH_MODE.val, R.drawable.ic_action_flash_off);
            action.setOrientation(getOrientation(expansionDirection));
            action.setExpansionDirection(expansionDirection);
            action.setMode(0);


            Action actionFlashOn = buildAction(QMenu.ACTION_FLASH_ON.val, R.drawable.ic_action_flash_on);
            actionFlashOn.setValue(CameraCapabilities.FlashMode.ON);

            Action actionFlashTorch = buildAction(QMenu.ACTION_FLASH_TORCH.val, R.drawable.ic_action_flash_torch);
            actionFlashTorch.setValue(CameraCapabilities.FlashMode.TORCH);

            Action actionFlashOff = buildAction(QMenu.ACTION_FLASH_OFF.val, R.drawable.ic_action_flash_off);
            actionFlashOff.setValue(CameraCapabilities.FlashMode.OFF);

            List<Action> actionsList = new ArrayList<Action>();
            actionsList.add(actionFlashOff);
            actionsList.add(actionFlashOn);
            actionsList.add(actionFlashTorch);


            for (Action actionItem : actionsList) {
                CameraCapabilities.FlashMode val = (CameraCapabilities.FlashMode) actionItem.getValue();
                if (mCamCapabilities.supports(val)) {
                    action.addAction(actionItem);
                    // Enum identity comparison against the camera's stored mode. If the stored
                    // mode is not among the supported children, no child is selected.
                    if (App.getSettings().getFlashMode(mCamId) == val)
                        action.setSelectedAction(actionItem);
                }
            }

            addAction(action);
        }

    }

    protected void setupGridMode(int expansionDirection)
    {
        Action action = buildAction(QMenu.ACTION_GRID_MODE.val, R.drawable.ic_action_grid_off);
        action.setOrientation(getOrientation(expansionDirection));
        action.setExpansionDirection(expansionDirection);
        action.setMode(0);

        Action actionGridOn = buildAction(QMenu.ACTION_GRID_ON.val, R.drawable.ic_action_grid_on);
        actionGridOn.setValue(GridModeValues.ON);

        Action actionGridOff = buildAction(QMenu.ACTION_GRID_OFF.val, R.drawable.ic_action_grid_off);
        actionGridOff.setValue(GridModeValues.OFF);

        // Both grid children are always added. The list exists only to drive the selection loop
        // below.
        List<Action> actionsList = new ArrayList<Action>();
        actionsList.add(actionGridOn);
        actionsList.add(actionGridOff);
        action.addAction(actionGridOn);
        action.addAction(actionGridOff);

        for (Action actionItem: actionsList){
            String val = (String) actionItem.getValue();
            // The values are cast to String, and equals is called on the constant. A null stored
            // grid mode therefore simply matches nothing rather than throwing.
            if (val.equals(App.getSettings().getGridMode()))
                action.setSelectedAction(actionItem);
        }

        addAction(action);

    }

    protected void setupWhiteBalance(int expansionDirection) {

        // Same pattern as flash: only supported white-balance presets become children, in the
        // order auto, cloudy, daylight, fluorescent, incandescent. The child matching the camera's
        // stored preset is selected.
        if (mCamCapabilities.supportsWhiteBalance()) {
            Action action = buildAction(QMenu.ACTION_WHITE_BALANCE.val, R.drawable.ic_action_wb_auto);
            action.setOrientation(getOrientation(expansionDirection));
            action.setExpansionDirection(expansionDirection);
            action.setMode(0);


            Action actionWbAuto = buildAction(QMenu.ACTION_WB_AUTO.val, R.drawable.ic_action_wb_auto);
            actionWbAuto.setValue(CameraCapabilities.WhiteBalance.AUTO);

            Action actionWbCloudy = buildAction(QMenu.ACTION_WB_CLOUDY.val, R.drawable.ic_action_wb_cloudy);
            actionWbCloudy.setValue(CameraCapabilities.WhiteBalance.CLOUDY_DAYLIGHT);

            Action actionWbDaylight = buildAction(QMenu.ACTION_WB_DAYLIGHT.val, R.drawable.ic_action_wb_daylight);
            actionWbDaylight.setValue(CameraCapabilities.WhiteBalance.DAYLIGHT);

            Action actionWbFluorescent = buildAction(QMenu.ACTION_WB_FLUORESCENT.val, R.drawable.ic_action_wb_fluorescent);
            actionWbFluorescent.setValue(CameraCapabilities.WhiteBalance.FLUORESCENT);

            Action actionWbIncandescent = buildAction(QMenu.ACTION_WB_INCANDESCENT.val, R.drawable.ic_action_wb_incandescent);
            actionWbIncandescent.setValue(CameraCapabilities.WhiteBalance.INCANDESCENT);

            List<Action> actionsList = new ArrayList<Action>();
            actionsList.add(actionWbAuto);
            actionsList.add(actionWbCloudy);
            actionsList.add(actionWbDaylight);
            actionsList.add(actionWbFluorescent);
            actionsList.add(actionWbIncandescent);

            for (Action actionItem : actionsList) {
                CameraCapabilities.WhiteBalance val = (CameraCapabilities.WhiteBalance) actionItem.getValue();
                if (mCamCapabilities.supports(val)) {
                    action.addAction(actionItem);
                    if (App.getSettings().getWhiteBalance(mCamId) == val)
                        action.setSelectedAction(actionItem);
                }
            }

            addAction(action);
        }

    }


    /**
     * Requires a non-empty list: the parent button borrows the first ad's icon.
     */
    protected void setupAds(int expansionDirection, List<AdInfo> adList) {
        Action parentAction = null;
        int baseId = QMenu.ACTION_ADS.val;

        // Ad items are one and a half times the normal button size; for example, a 40-pixel button
        // gives 60 by 60.
        Size bigSize = new Size( (int) (mContext.getResources().getDimension(R.dimen.viewport_button_size) * 1.5),
                (int) (mContext.getResources().getDimension(R.dimen.viewport_button_size) * 1.5));

        parentAction = buildAction(QMenu.ACTION_ADS.val, adList.get(0).getIcon());
        parentAction.setOrientation(getOrientation(expansionDirection));
        parentAction.setExpansionDirection(expansionDirection);
        parentAction.setMode(1);
        parentAction.setTitle("Apps");

        // The counter is pre-incremented before each use. The parent keeps id 1000, and the first
        // ad gets 1002, the second 1003, and so on. Each item's value is the ad's own id.
        int i = baseId + 1;
        for(AdInfo adInfo: adList){
            Action actionItem = buildAction(++i, adInfo.getIcon());
            actionItem.setValue(adInfo.getId());
            actionItem.setTitle(adInfo.getTitle());
            actionItem.setSize(bigSize);
            parentAction.addAction(actionItem);

        }

        addAction(parentAction);

    }
}
