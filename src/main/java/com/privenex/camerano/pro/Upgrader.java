/*
 * Adapts UpgraderBase to this app. It names the pro product, reports the current pro state from
 * App, and passes each new state to ProHelper, which saves and applies it.
 */
package com.privenex.camerano.pro;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.camerano.App;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.UpgraderBase;

public class Upgrader extends UpgraderBase {
	static String TAG = "Upgrader";
	
    public Upgrader(AppCompatActivity activity) {
        super(activity, ProConfig.SKU_PRO);
        setEnabled(false);
    }
   
    @Override
    protected boolean getSavedProState() {
    	// Reads App.isPro, which ProHelper sets with the FORCE_PRO override applied, rather than
    	// the stored preference.
    	return App.isPro();
    }    
    
    @Override
    protected void updateProState(boolean upgradeState) {
    	LogHelper.log(TAG, "updateProState "+ upgradeState);
    	ProHelper.updateProState(upgradeState);
    }
    
    
}
