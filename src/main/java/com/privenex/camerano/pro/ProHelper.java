/*
 * Keeps the app's pro flag and builds the dialogs that point users to pro-only features. A new
 * upgrade state goes through updateProState, which saves it in preferences and then applies it to
 * App, where App.FORCE_PRO can force it to true. getAppTitle reads that flag to choose between the
 * pro and the free name. Every dialog comes from setupDialog: a fixed title, the launcher icon, an
 * upgrade button that runs the caller's callback, and a cancel button. The public methods differ
 * only in the message and in when the dialog is shown.
 */
package com.privenex.camerano.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.privenex.camerano.App;
import com.privenex.camerano.R;
import com.privenex.camerano.prefs.PrefHelper;

public class ProHelper {
	static String TAG = "ProHelper";
	
	public static void applyProState(boolean isProVal){
		// FORCE_PRO can only turn pro on, never off.
		if(App.FORCE_PRO)
			isProVal = true;	
		App.setIsPro(isProVal);
	}
	
	public static void updateProState(final boolean  upgradeState){
    	// The preference keeps the unforced value, while App receives the value after the
    	// FORCE_PRO override.
    	PrefHelper.i(App.getContext()).setIsAppUpgraded(upgradeState);
    	applyProState(upgradeState);
	}
	
	public static String getAppTitle(Context context){
		if(App.isPro())
			return context.getResources().getString(R.string.app_name_pro) ;
		else
			return context.getResources().getString(R.string.app_name_free);
	}
    
	public static AppCompatDialog getProFeatureMsgDialog(Activity parent, int msgId, Runnable upgradeCallback){
		// msgId is a string resource id resolved here. Neither overload shows the dialog; callers
		// must call show themselves.
		return setupDialog(parent, parent.getResources().getString(msgId), upgradeCallback) ;
	}	
	
	public static AppCompatDialog getProFeatureMsgDialog(Activity parent, String msg, Runnable upgradeCallback){
		return setupDialog(parent, msg, upgradeCallback) ;
	}
	
	private static AppCompatDialog setupDialog(Activity parent, String msg, Runnable upgradeCallback ){
		String title = parent.getString(R.string.pro_proFeatureDialog_title);
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);

		builder.setIcon(R.mipmap.ic_launcher)
		.setTitle(title)
		.setMessage(msg)
			.setPositiveButton( R.string.pro_proFeatureDialog_okBtn, 
		               new DialogInterface.OnClickListener() {  
				       @Override
				       public void onClick(DialogInterface dialog, int which) { 
					   	   // The callback is not checked, so a null upgradeCallback throws only
					   	   // when the upgrade button is pressed.
					   	   upgradeCallback.run();
		               }  
		           })
		    .setNegativeButton(R.string.pro_proFeatureDialog_cancelBtn, null);
		return builder.create();
	}
	
	
	public static AppCompatDialog alertClappingRestriction(Activity parent, Runnable upgradeCallback){
		final AppCompatDialog dialog = getProFeatureMsgDialog(parent,
				parent.getResources().getString(R.string.pro_proFeatureDialog_clappingMessage),
				upgradeCallback);
		
		// Showing is posted to the main looper, so it runs on the UI thread after the current
		// message finishes. The dialog is returned before it becomes visible.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
		    @Override
		    public void run() {
		    	dialog.show();
		    }
		});
	    	return dialog;
	}

	public static AppCompatDialog alertFiltersRestriction(Activity parent, Runnable upgradeCallback){
		final AppCompatDialog dialog = getProFeatureMsgDialog(parent,
				parent.getResources().getString(R.string.pro_proFeatureDialog_fxFiltersMessage),
				upgradeCallback);
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
		    @Override
		    public void run() {
		    	dialog.show();
		    }
		});
	    	return dialog;
	}
	
	public static void showProMessage(Activity  parent, int msgId, Runnable upgradeCallback){
		AppCompatDialog dialog = getProFeatureMsgDialog(parent,
				parent.getResources().getString(msgId),
				upgradeCallback);
		
	    	// Unlike the two alert methods, this shows the dialog immediately on the calling
	    	// thread, so it must be called on the UI thread.
	    	dialog.show();
	}
	
}
