package com.privenex.camerano.permission;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.privenex.camerano.AppController;
import com.privenex.camerano.events.GalleryChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * One permission request made through its host fragment, which receives the answer. After a
 * denial it asks no more, so a host that requests on every resume does not loop.
 */
public class PermissionCallbacks {
    private final Fragment mHost;
    private final String[] mPermissions;
    private final int mRequestCode;
    private final String mRationale;
    private boolean mPending = false;
    private boolean mDenied = false;

    public PermissionCallbacks(Fragment host, String[] permissions, int requestCode, String rationale) {
        mHost = host;
        mPermissions = permissions;
        mRequestCode = requestCode;
        mRationale = rationale;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    /**
     * Explains first when the system says the user needs a reason.
     */
    void request() {
        if( mPending || mDenied || !mHost.isAdded() ) return;
        mPending = true;
        for (String permission : mPermissions) {
            if( mHost.shouldShowRequestPermissionRationale(permission) ){
                new AlertDialog.Builder(mHost.requireContext())
                        .setMessage(mRationale)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mHost.requestPermissions(mPermissions, mRequestCode);
                            }
                        })
                        .show();
                return;
            }
        }
        mHost.requestPermissions(mPermissions, mRequestCode);
    }

    /**
     * The album can be read now: the gallery starts following it.
     */
    void onPermissionsGranted() {
        mPending = false;
        AppController appController = (AppController) mHost.getActivity();
        if( appController != null && !appController.getGalleryController().isGalleryObserverStarted() )
            appController.getGalleryController().startObservingGallery();
        EventBus.getDefault().post(new GalleryChangedEvent());
    }

    void onPermissionsDenied() {
        mPending = false;
        mDenied = true;
    }
}
