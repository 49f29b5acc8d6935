/*
 * Reads one camera's camera2 characteristics once, in the constructor, into final fields that its
 * getters and supports checks answer from. The helper get substitutes a fallback when a
 * characteristic is absent, and sizes turns a missing size array into an empty list. camera2
 * integer constants become this class's enums, collected in EnumSets. Each mode enum stores a
 * fixed int through Valued, and its parse goes back from that int through find with a default. The
 * lists and sets that the getters return are the fields themselves.
 */
package com.privenex.camerano.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Range;
import android.util.Rational;
import android.util.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/**
 * What one camera offers, read once from its camera2 CameraCharacteristics.
 * The mode values are stored in the preferences, so they must never change.
 */
public class CameraCapabilities {

    /**
     * Lets find search any of the mode enums by the int each constant stores.
     */
    interface Valued {
        int getValue();
    }

    /**
     * The constructor never reads flash modes one by one: it adds OFF, ON and TORCH together when
     * a flash unit is present, and it never adds UNSET.
     */
    public enum FlashMode implements Valued {
        UNSET(0), OFF(1), ON(2), TORCH(3);
        private final int mValue;
        FlashMode(int value) { mValue = value; }
        @Override public int getValue() { return mValue; }
        /** An unknown value gives UNSET. */
        public static FlashMode parse(int value) { return find(values(), value, UNSET); }
    }

    /**
     * The constructor maps no camera2 AF mode to INFINITY or UNSET, so supports returns false for
     * both on every camera.
     */
    public enum FocusMode implements Valued {
        UNSET(0), AUTO(1), CONTINUOUS_PICTURE(2), CONTINUOUS_VIDEO(3), EXTENDED_DOF(4), FIXED(5), INFINITY(6), MACRO(7);
        private final int mValue;
        FocusMode(int value) { mValue = value; }
        @Override public int getValue() { return mValue; }
        /** An unknown value gives UNSET. */
        public static FocusMode parse(int value) { return find(values(), value, UNSET); }
    }

    /**
     * Only HDR is taken from the camera's scene modes; any other scene mode it lists is ignored.
     */
    public enum SceneMode implements Valued {
        UNSET(0), HDR(1);
        private final int mValue;
        SceneMode(int value) { mValue = value; }
        @Override public int getValue() { return mValue; }
        /** An unknown value gives UNSET. */
        public static SceneMode parse(int value) { return find(values(), value, UNSET); }
    }

    /**
     * There is no UNSET here. AUTO is the parse fallback, but it is in the supported set only when
     * the camera lists CONTROL_AWB_MODE_AUTO.
     */
    public enum WhiteBalance implements Valued {
        AUTO(0), CLOUDY_DAYLIGHT(1), DAYLIGHT(2), FLUORESCENT(3), INCANDESCENT(4);
        private final int mValue;
        WhiteBalance(int value) { mValue = value; }
        @Override public int getValue() { return mValue; }
        /** An unknown value gives AUTO. */
        public static WhiteBalance parse(int value) { return find(values(), value, AUTO); }
    }

    /**
     * supports(Feature) reports ZOOM only when the maximum digital zoom is above 1.
     */
    public enum Feature {
        ZOOM
    }

    /**
     * Searches in declaration order and returns the first match. For example, FocusMode value 7
     * gives MACRO, and value 9 matches nothing and gives the fallback.
     */
    private static <T extends Valued> T find(T[] all, int value, T fallback) {
        for (T item : all) {
            if( item.getValue() == value ) return item;
        }
        return fallback;
    }

    private final String mCameraId;
    private final boolean mFacingFront;
    private final int mOrientation;
    private final List<Size> mPhotoSizes;
    private final List<Size> mPreviewSizes;
    private final List<Size> mVideoSizes;
    /**
     * Holds every output format of the stream configuration map, not only JPEG. It stays empty
     * when the map is absent.
     */
    private final List<Integer> mPhotoFormats = new ArrayList<>();
    private final EnumSet<FlashMode> mFlashModes = EnumSet.noneOf(FlashMode.class);
    private final EnumSet<FocusMode> mFocusModes = EnumSet.noneOf(FocusMode.class);
    private final EnumSet<SceneMode> mSceneModes = EnumSet.noneOf(SceneMode.class);
    private final EnumSet<WhiteBalance> mWhiteBalances = EnumSet.noneOf(WhiteBalance.class);
    /**
     * The compensation range is counted in steps of mExposureCompensationStep. Both ends are 0
     * when the camera reports no range, which supportsExposureCompensation treats as unsupported.
     */
    private final int mMinExposureCompensation;
    private final int mMaxExposureCompensation;
    private final float mExposureCompensationStep;
    /**
     * Defaults to 1, meaning no digital zoom.
     */
    private final float mMaxZoom;
    private final int mMaxFocusAreas;
    private final int mMaxMeteringAreas;
    private final boolean mAutoExposureLock;
    private final boolean mAutoWhiteBalanceLock;

    public CameraCapabilities(String cameraId, CameraCharacteristics c) {
        mCameraId = cameraId;
        // Comparing the boxed constant with equals avoids unboxing a null value, so a missing
        // LENS_FACING reads as not front-facing.
        mFacingFront = Integer.valueOf(CameraMetadata.LENS_FACING_FRONT).equals(c.get(CameraCharacteristics.LENS_FACING));
        mOrientation = get(c, CameraCharacteristics.SENSOR_ORIENTATION, 0);

        StreamConfigurationMap map = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // A null map or a null size array gives an empty list, so callers never receive null.
        mPhotoSizes = sizes(map == null ? null : map.getOutputSizes(ImageFormat.JPEG));
        mPreviewSizes = sizes(map == null ? null : map.getOutputSizes(SurfaceTexture.class));
        mVideoSizes = sizes(map == null ? null : map.getOutputSizes(MediaRecorder.class));
        if( map != null ){
            // Boxes each int format one at a time into the list.
            for (int format : map.getOutputFormats()) mPhotoFormats.add(format);
        }

        // A missing FLASH_INFO_AVAILABLE counts as no flash, which leaves the set empty and makes
        // supportsFlash false.
        if( get(c, CameraCharacteristics.FLASH_INFO_AVAILABLE, false) ){
            mFlashModes.addAll(Arrays.asList(FlashMode.OFF, FlashMode.ON, FlashMode.TORCH));
        }
        // CONTROL_AF_MODE_OFF becomes FIXED. A fixed-focus camera that lists only OFF therefore
        // gets FIXED without AUTO, and supportsFocus returns false for it.
        for (int mode : get(c, CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[0])) {
            switch (mode) {
                case CameraMetadata.CONTROL_AF_MODE_AUTO: mFocusModes.add(FocusMode.AUTO); break;
                case CameraMetadata.CONTROL_AF_MODE_MACRO: mFocusModes.add(FocusMode.MACRO); break;
                case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO: mFocusModes.add(FocusMode.CONTINUOUS_VIDEO); break;
                case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE: mFocusModes.add(FocusMode.CONTINUOUS_PICTURE); break;
                case CameraMetadata.CONTROL_AF_MODE_EDOF: mFocusModes.add(FocusMode.EXTENDED_DOF); break;
                case CameraMetadata.CONTROL_AF_MODE_OFF: mFocusModes.add(FocusMode.FIXED); break;
            }
        }
        for (int mode : get(c, CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES, new int[0])) {
            if( mode == CameraMetadata.CONTROL_SCENE_MODE_HDR ) mSceneModes.add(SceneMode.HDR);
        }
        // camera2 white-balance modes outside these five, such as OFF, SHADE, TWILIGHT and
        // WARM_FLUORESCENT, are skipped.
        for (int mode : get(c, CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, new int[0])) {
            switch (mode) {
                case CameraMetadata.CONTROL_AWB_MODE_AUTO: mWhiteBalances.add(WhiteBalance.AUTO); break;
                case CameraMetadata.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT: mWhiteBalances.add(WhiteBalance.CLOUDY_DAYLIGHT); break;
                case CameraMetadata.CONTROL_AWB_MODE_DAYLIGHT: mWhiteBalances.add(WhiteBalance.DAYLIGHT); break;
                case CameraMetadata.CONTROL_AWB_MODE_FLUORESCENT: mWhiteBalances.add(WhiteBalance.FLUORESCENT); break;
                case CameraMetadata.CONTROL_AWB_MODE_INCANDESCENT: mWhiteBalances.add(WhiteBalance.INCANDESCENT); break;
            }
        }

        Range<Integer> range = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        mMinExposureCompensation = range == null ? 0 : range.getLower();
        mMaxExposureCompensation = range == null ? 0 : range.getUpper();
        // A step of 1/6 becomes about 0.1667. A missing step becomes 0.
        Rational step = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        mExposureCompensationStep = step == null ? 0 : step.floatValue();

        mMaxZoom = get(c, CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 1f);
        // A region count of 0 turns focus areas off in supportsFocusAreas. The same holds for
        // metering areas in supportsMeteringAreas.
        mMaxFocusAreas = get(c, CameraCharacteristics.CONTROL_MAX_REGIONS_AF, 0);
        mMaxMeteringAreas = get(c, CameraCharacteristics.CONTROL_MAX_REGIONS_AE, 0);
        mAutoExposureLock = get(c, CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE, false);
        mAutoWhiteBalanceLock = get(c, CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE, false);
    }

    /**
     * Returns the fallback when the key is absent. The fallback's type fixes T, for example new
     * int[0] for the mode lists.
     */
    private static <T> T get(CameraCharacteristics c, CameraCharacteristics.Key<T> key, T fallback) {
        T value = c.get(key);
        return value == null ? fallback : value;
    }

    /**
     * Arrays.asList is wrapped in an ArrayList so that callers can sort or change the returned
     * list.
     */
    private static List<Size> sizes(Size[] sizes) {
        return sizes == null ? new ArrayList<Size>() : new ArrayList<>(Arrays.asList(sizes));
    }

    public String getCameraId() { return mCameraId; }
    public boolean isFacingFront() { return mFacingFront; }
    /** Sensor orientation in degrees. */
    public int getOrientation() { return mOrientation; }

    /** JPEG output sizes. */
    public List<Size> getSupportedPhotoSizes() { return mPhotoSizes; }
    public List<Size> getSupportedPreviewSizes() { return mPreviewSizes; }
    /** The list itself, so callers may sort it. */
    public List<Size> getSupportedVideoSizes() { return mVideoSizes; }
    /** ImageFormat values. */
    public Collection<Integer> getSupportedPhotoFormats() { return mPhotoFormats; }

    public Collection<FlashMode> getSupportedFlashModes() { return mFlashModes; }
    public Collection<FocusMode> getSupportedFocusModes() { return mFocusModes; }
    public Collection<SceneMode> getSupportedSceneModes() { return mSceneModes; }

    public int getMinExposureCompensation() { return mMinExposureCompensation; }
    public int getMaxExposureCompensation() { return mMaxExposureCompensation; }
    public float getExposureCompensationStep() { return mExposureCompensationStep; }

    /**
     * A maximum digital zoom of 1.0 gives false and 4.0 gives true. Any feature other than ZOOM
     * gives false.
     */
    public boolean supports(Feature feature) { return feature == Feature.ZOOM && mMaxZoom > 1f; }
    public boolean supports(FlashMode mode) { return mode != null && mFlashModes.contains(mode); }
    public boolean supports(FocusMode mode) { return mode != null && mFocusModes.contains(mode); }
    public boolean supports(SceneMode mode) { return mode != null && mSceneModes.contains(mode); }
    public boolean supports(WhiteBalance mode) { return mode != null && mWhiteBalances.contains(mode); }

    /** A camera that can focus offers auto focus. */
    public boolean supportsFocus() { return supports(FocusMode.AUTO); }
    /**
     * The set is either empty or holds OFF, ON and TORCH, so this follows FLASH_INFO_AVAILABLE.
     */
    public boolean supportsFlash() { return !mFlashModes.isEmpty(); }
    public boolean supportsSceneMode() { return !mSceneModes.isEmpty(); }
    public boolean supportsWhiteBalance() { return !mWhiteBalances.isEmpty(); }
    public boolean supportsZoom() { return supports(Feature.ZOOM); }
    /**
     * A range of -12..12 gives true. A missing range leaves 0..0 and gives false, and so does any
     * camera that truly reports 0..0.
     */
    public boolean supportsExposureCompensation() { return mMinExposureCompensation != 0 || mMaxExposureCompensation != 0; }
    /**
     * Needs both at least one AF region and AUTO focus. A camera with AF regions but only
     * continuous modes therefore reports no focus areas.
     */
    public boolean supportsFocusAreas() { return mMaxFocusAreas > 0 && supportsFocus(); }
    public boolean supportsMeteringAreas() { return mMaxMeteringAreas > 0; }
    public boolean supportsAutoExposureLock() { return mAutoExposureLock; }
    public boolean supportsAutoWhiteBalanceLock() { return mAutoWhiteBalanceLock; }
}
