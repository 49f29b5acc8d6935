/*
 * Starts MainActivity with PermissionUtil.MAIN_PERMISSIONS denied, keeps the permission request
 * the activity made, and plays back the dialog's answer through answer. The grant case checks that
 * the module starts and the gallery observer runs. The denial case checks that pausing and
 * resuming makes no new request.
 */
package com.privenex.camerano.camera.modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.privenex.camerano.MainActivity;
import com.privenex.camerano.Start;
import com.privenex.camerano.TestDevice;
import com.privenex.camerano.permission.PermissionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * The first start without the camera's permissions: the camera page asks for them; a grant lets
 * the camera start, a denial is respected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class PermissionsTest {
    /**
     * The test application, whose shadow grants or denies permissions.
     */
    private Application mApp;
    private ActivityController<MainActivity> mController;
    private Module mModule;
    /**
     * The request made during startup; answer replies to it and the denial test compares it with
     * later ones.
     */
    private ShadowActivity.PermissionsRequest mRequest;

    @Before
    public void startWithoutPermissions() {
        mApp = RuntimeEnvironment.getApplication();
        TestDevice.setUp();
        // Denied after setUp, since setUp grants the camera and storage permissions.
        shadowOf(mApp).denyPermissions(PermissionUtil.MAIN_PERMISSIONS);
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        // Settles so the startup request has been made before it is read.
        Start.settle();
        mModule = (Module) mController.get().getAppUi().getCameraUi();
        // The most recent request recorded by the activity's shadow.
        mRequest = shadowOf(mController.get()).getLastRequestedPermission();
    }

    /**
     * The system's permission dialog covers the activity: it pauses, gets the answer, and resumes.
     */
    private void answer(int result) {
        // Pauses before the result and resumes after it, as an activity does under the system
        // dialog.
        mController.pause();
        // One result per requested permission, all with the same value.
        int[] results = new int[mRequest.requestedPermissions.length];
        Arrays.fill(results, result);
        mController.get().onRequestPermissionsResult(mRequest.requestCode, mRequest.requestedPermissions, results);
        mController.resume();
        Start.settle();
    }

    @Test
    public void aGrantStartsTheCameraAndTheGalleryObserver() {
        assertArrayEquals(PermissionUtil.MAIN_PERMISSIONS, mRequest.requestedPermissions);
        // Before the answer, the module has not started and is idle.
        assertFalse(mModule.mIsModuleStarted);
        assertEquals(Module.STATE_IDLE, mModule.mState);

        // An earlier photo in the album, which the app may now read.
        ContentValues photo = new ContentValues();
        photo.put(MediaStore.MediaColumns.DISPLAY_NAME, "old.jpg");
        photo.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        photo.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camerano/");
        mApp.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
        // Grants in the shadow too, so a check of the real permission state agrees with the
        // answer.
        shadowOf(mApp).grantPermissions(PermissionUtil.MAIN_PERMISSIONS);
        answer(PackageManager.PERMISSION_GRANTED);

        assertTrue(mModule.mIsModuleStarted);
        assertEquals(Module.STATE_READY, mModule.mState);
        // Reading the album is now allowed, so the gallery observer has started.
        assertTrue(mController.get().getGalleryController().isGalleryObserverStarted());
    }

    @Test
    public void aDenialStopsTheAsking() {
        answer(PackageManager.PERMISSION_DENIED);
        // Another pause and resume, such as leaving the app and coming back.
        mController.pause().resume();
        Start.settle();

        // Still the same request object: no new request was made after the denial.
        assertSame(mRequest, shadowOf(mController.get()).getLastRequestedPermission());
        // The module stays unstarted.
        assertFalse(mModule.mIsModuleStarted);
    }
}
