/*
 * Static helpers for choosing preview, frame and picture sizes from a camera's supported lists,
 * working out rotations from the sensor orientation and the current display rotation, and
 * converting between sizes, strings and rectangles. Size choice filters by resolution bounds and
 * aspect-ratio tolerance through getSizesByRatio, then picks the smallest area or the closest
 * ratio. The tolerance widens step by step, with nearest height as the final fallback. Display
 * rotation is read through App.getContext(), and camera ids come from CamXUtil's camera list.
 */
package com.privenex.camerano.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.privenex.camerano.App;
import com.privenex.camerano.camerax.CamXUtil;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CamUtil {
    /**
     * Both bounds are Integer.MAX_VALUE, so the default preview path has no upper limit, and
     * swapping them changes nothing.
     */
    private static final int MAX_PREVIEW_HEIGHT = Integer.MAX_VALUE;
    private static final int MAX_PREVIEW_WIDTH = Integer.MAX_VALUE;
    public static String TAG = CamUtil.class.getSimpleName();

    /**
     * Orders ascending by pixel area; Collections.min and max use it to take the smallest match or
     * the largest photo size.
     */
    public static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }

    }


    /**
     * Orders by the distance of width/height ratios from mTargetRatio, closest first.
     */
    public static class CompareSizesByRatioDistance implements Comparator<Size> {
        double mTargetRatio;
        CompareSizesByRatioDistance(double targetRatio){
            mTargetRatio = targetRatio;
        }

        /**
         * Both ratios are width over height, and the signum of the difference in their distances
         * is cast to int, giving -1, 0 or 1. For a target of 1.778, 1280x720 (1.778) sorts before
         * 1440x1080 (1.333).
         */
        @Override
        public int compare(Size lhs, Size rhs) {
            return (int)Math.signum( Math.abs(((double) lhs.getWidth() / lhs.getHeight()) - mTargetRatio)           -
                   Math.abs((double) rhs.getWidth() / rhs.getHeight() - mTargetRatio));
        }

    }

    /**
     * Operands are reversed against CompareSizesByArea, so sorting puts the largest area first;
     * products are taken as long here too.
     */
    public static class SizeDescComparator implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            return Long.signum( (long) rhs.getWidth() * rhs.getHeight() -
                    (long) lhs.getWidth() * lhs.getHeight());

        }



    }


    /**
     * Returns the smallest-area size among those in bounds and within tolerance of targetRatio's
     * width/height, or null if none qualifies. Example: target 1920x1080 (1.778), tolerance 0.1,
     * minimum 960x540, sizes 640x480, 1280x720 and 1920x1080. 640x480 fails the minimum, the other
     * two match the ratio, and 1280x720 wins on area.
     */
    public static Size chooseMinSizeByRatio(List<Size> sizes, double tolerance, Size targetRatio, Size minResolution, Size maxResolution) {
         if (sizes == null)  return null;


        List<Size> list = getSizesByRatio(sizes, tolerance, (double) targetRatio.getWidth() / (double) targetRatio.getHeight(), minResolution, maxResolution);

       LogHelper.log("chooseMinSizeByRatio " + tolerance );


        Size ret = null;
        if (list.size() > 0)
            ret = Collections.min(list, new CompareSizesByArea());
        return ret;
    }

    /**
     * Same filter as chooseMinSizeByRatio, but among matching sizes it returns the one whose ratio
     * is nearest the target; area plays no part.
     */
    public static Size chooseSizeByClosestRatio(List<Size> sizes, double tolerance, Size targetRatio, Size minResolution, Size maxResolution) {
        if (sizes == null)
            return null;

        double ratio = (double) targetRatio.getWidth() / (double) targetRatio.getHeight();



        List<Size> list = getSizesByRatio(sizes, tolerance, ratio, minResolution, maxResolution);


        Size ret = null;
        if (list.size() > 0)
            ret = Collections.min(list, new CompareSizesByRatioDistance(ratio));

        return ret;
    }


    /**
     * Example: clamp(7, 0, 5) gives 5, clamp(-2, 0, 5) gives 0, and values inside the range pass
     * through unchanged.
     */
    public static float clamp(float to, float min, float max) {
        if(to > max)
            return max;

        if(to < min)
            return min;

        return to;
    }

    public static int clamp(int to, int min, int max) {
        if(to > max)
            return max;

        if(to < min)
            return min;

        return to;
    }

    public static int getCameraCount(){
        return getCameraList().size();
    }

    public static List<String> getCameraList(){
        return CamXUtil.getCameraList();
    }

    /**
     * The target and bounds start in display terms and are swapped into sensor terms when
     * needSwapDimensions reports a quarter-turn difference. The smallest-area match is tried at
     * tolerance 0.3, then 0.5. Otherwise the supported size with the height closest to the target
     * height wins, the first one on ties. An empty list yields null.
     */
    public static Size getDefaultFrameSize(CameraCapabilities camCapabilities ,Size displaySize){
        Size ret = null;
        // Frame sizes below half of the display resolution are excluded
        Size minFrameSize = new Size(displaySize.getWidth()/2, displaySize.getHeight()/2) ;
        // Integer.MAX_VALUE in both dimensions leaves frame sizes without an upper bound.
        Size  maxFrameSize = new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);
        Size targetSize = new Size(displaySize.getWidth(), displaySize.getHeight());

        boolean needSwap =  needSwapDimensions(camCapabilities);
        if(needSwap){
            targetSize = swapSize(targetSize);
            minFrameSize = swapSize(minFrameSize);
            maxFrameSize = swapSize(maxFrameSize);

        }

        List<Size> availableFrameSizes = camCapabilities.getSupportedPreviewSizes();


        LogHelper.log("OptimalFrameSize 1");
        ret = chooseMinSizeByRatio(availableFrameSizes,0.3f, targetSize, minFrameSize, maxFrameSize);

        if(ret == null){
            LogHelper.log("OptimalFrameSize 2");
            ret = chooseMinSizeByRatio(availableFrameSizes,0.5f, targetSize, minFrameSize, maxFrameSize);
        }

        if(ret == null){
            LogHelper.log("Optimal frame size last");
            double minValue = Double.MAX_VALUE;
            Size closestFrameSize = null;
            for (Size size : availableFrameSizes) {
                if(Math.abs(size.getHeight() - targetSize.getHeight()) < minValue){
                    minValue = Math.abs(size.getHeight() - targetSize.getHeight());
                    closestFrameSize = size;
                }
            }
            ret = closestFrameSize;
        }

        LogHelper.log("optimal frame size " + ret);

       return ret;
    }

    /**
     * Picks the largest supported photo size by pixel area, ignoring aspect ratio and display
     * size.
     */
    public static Size getDefaultPictureSize(CameraCapabilities camCapabilities ){
        Size ret = null;

        List<Size> sizes = camCapabilities.getSupportedPhotoSizes();


        ret = Collections.max( sizes, new CompareSizesByArea());

        return ret;

    }

    /**
     * Same as the three-argument form with no upper bound on the preview size.
     */
    public static Size getDefaultPreviewSize(CameraCapabilities camCapabilities ,Size displaySize){
        return  getDefaultPreviewSize(camCapabilities,displaySize, new Size(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT));
    }
    /**
     * Example: a 1080x1920 portrait display at rotation 0 with a sensor orientation of 90 needs a
     * swap. The target becomes 1920x1080 and the minimum 960x540, matching the landscape sizes the
     * sensor lists.
     */
    public static Size getDefaultPreviewSize(CameraCapabilities camCapabilities ,Size displaySize, Size maxPreviewSize){
        Size ret = null;

        // Preview sizes below half of the display resolution are excluded
        Size minPreviewSize = new Size(displaySize.getWidth()/2, displaySize.getHeight()/2);
        Size targetSize = new Size(displaySize.getWidth(), displaySize.getHeight());


        boolean needSwap =  needSwapDimensions(camCapabilities);
        if(needSwap){
            targetSize = CamUtil.swapSize(targetSize);
            minPreviewSize = CamUtil.swapSize(minPreviewSize);
            maxPreviewSize = CamUtil.swapSize(maxPreviewSize);

        }
        List<Size> sizes = camCapabilities.getSupportedPreviewSizes();




        // Smallest-area matches are tried at tolerances 0.1 and 0.2, and after that the
        // nearest-ratio choice at 0.1, 0.3 and 0.5.
        ret = CamUtil.chooseMinSizeByRatio(sizes,0.1f, targetSize , minPreviewSize, maxPreviewSize);

        if(ret == null){
            ret = CamUtil.chooseMinSizeByRatio(sizes,0.2f, targetSize , minPreviewSize, maxPreviewSize);
        }


        if(ret == null){
            ret = CamUtil.chooseSizeByClosestRatio(sizes,0.1f, targetSize, minPreviewSize, maxPreviewSize);
        }


        if(ret == null){
            ret = CamUtil.chooseSizeByClosestRatio(sizes,0.3f, targetSize, minPreviewSize, maxPreviewSize);
        }

        if(ret == null){
            ret = CamUtil.chooseSizeByClosestRatio(sizes,0.5f, targetSize, minPreviewSize, maxPreviewSize);
        }



        //Among sizes below maxPreviewSize, choose the one with the nearest height
        if (ret == null) {
            LogHelper.log("Optimal preview size before last try");
            double minValue = Double.MAX_VALUE;
            for (Size size : sizes) {
                // The test is strict here, so a size equal to maxPreviewSize in either dimension
                // is skipped, while getSizesByRatio allows equality.
                if (size.getWidth() < maxPreviewSize.getWidth()
                        && size.getHeight() < maxPreviewSize.getHeight()) {
                    if(Math.abs(size.getHeight() - targetSize.getHeight()) < minValue){
                        minValue = Math.abs(size.getHeight() - targetSize.getHeight());
                        ret = size;
                    }
                }
            }
        }

        //choose a size with near height
        if(ret == null){
            LogHelper.log("Optimal preview size last try");
            double minValue = Double.MAX_VALUE;
            // This last try ignores all bounds, so it returns a size whenever the list is
            // non-empty; equal height distances keep the earlier size.
            for (Size size : sizes) {
                if(Math.abs(size.getHeight() - targetSize.getHeight()) < minValue){
                    minValue = Math.abs(size.getHeight() - targetSize.getHeight());
                    ret = size;
                }
            }

        }

        return ret;

    }

    /**
     * Maps the Surface rotation constant to degrees; any other value leaves 0.
     */
    public static int getDisplayRotation(){
        WindowManager wm = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {

            case Surface.ROTATION_0:

                degrees = 0;

                break;

            case Surface.ROTATION_90:

                degrees = 90;

                break;

            case Surface.ROTATION_180:

                degrees = 180;

                break;

            case Surface.ROTATION_270:

                degrees = 270;

                break;
        }
        return degrees;

    }

    /**
     * Falls back to "0" when the camera list is empty.
     */
    public static String getFirstCameraId(){
        String ret = "0";
        List<String> list = getCameraList();
        if( list.size() > 0)
            ret = list.get(0);

        return ret;
    }

    /**
     * Scales optimalFrameSize so its height equals targetSize's height while keeping its aspect
     * ratio. At 90 or 270 the frame is turned before scaling and the result is turned back.
     * Example at 0: 1920x1080 scaled to a 720-high target gives width 1920*720/1080 = 1280, so
     * 1280x720, with the int cast truncating any fraction.
     */
    public static Size getFrameSizeForTarget(Size optimalFrameSize, Size targetSize, int displayOrientation){


        if(displayOrientation == 90 || displayOrientation == 270)
            optimalFrameSize = new Size(optimalFrameSize.getHeight(), optimalFrameSize.getWidth());


        int scaledWidth = (int)( (float)(optimalFrameSize.getWidth() * targetSize.getHeight()) / optimalFrameSize.getHeight());
        int scaledHeight = targetSize.getHeight();

        Size scaledFrameSize;
        if(displayOrientation == 90 || displayOrientation == 270)
            scaledFrameSize = new Size(scaledHeight, scaledWidth);
        else
            scaledFrameSize = new Size(scaledWidth, scaledHeight);

        return scaledFrameSize;
    }

    /**
     * Rounds to the nearest multiple of 90, negates it for a front camera, adds the sensor
     * orientation and wraps into 0 to 359. Example: device 100 rounds to 90, and a back sensor at
     * 90 gives 180. Device 350 rounds to 360, and with sensor 90 gives 810 % 360 = 90.
     */
    public static int getJpegOrientation(CameraCapabilities camCap, int deviceOrientation) {
        int orientation = 0;
        if (deviceOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return orientation;
        }
            // Round device orientation to a multiple of 90
            deviceOrientation = (deviceOrientation + 45) / 90 * 90;

            // Reverse device orientation for front camera
            if (camCap.isFacingFront()) {
                deviceOrientation = -deviceOrientation;
            }

            // Calculate desired JPEG orientation relative to camera orientation to make
            // the image upright relative to the device orientation
             orientation = ((deviceOrientation + camCap.getOrientation() + 360) % 360);


        return orientation;
    }

    /**
     * Wraps from the last id back to the first. An id not in the list gives indexOf -1 and so the
     * first id. With an empty list get throws, the exception is logged and "0" is returned.
     */
    public static String getNextCameraId(String currentCamId){
        String ret = "0";

        try {
            List<String> list = getCameraList();
            int currentIndex = list.indexOf(currentCamId);

            int nextIndex = currentIndex + 1;
            if( nextIndex >= list.size() )
                nextIndex = 0;

            ret = list.get(nextIndex);

        }catch (Exception e){LogHelper.logx(e);}
        return ret;

    }

    /**
     * Front cameras subtract the summed angle from 360 to undo the mirrored preview, while back
     * cameras subtract the display rotation from the sensor orientation. Example: back sensor 90
     * at display 90 gives 0, and front sensor 270 at display 0 gives (360 - 270) % 360 = 90.
     */
    public static int getPreviewOrientation(CameraCapabilities camCapabilities){
        int ret;

        int deviceOrientation = getDisplayRotation();

        if ( camCapabilities.isFacingFront()) {
            // compensate the mirror
            ret = ( 360 - ( (camCapabilities.getOrientation() + deviceOrientation) % 360)) % 360;
        } else { // back-facing
            ret = ((camCapabilities.getOrientation() - deviceOrientation + 360) % 360);
        }
        ret = (ret+360) % 360;

        return ret;

    }

    /**
     * Returns null for null input, otherwise a new list that may be empty. Bounds are inclusive,
     * and the ratio test is |width/height - ratio| <= tolerance. At ratio 1.778 and tolerance 0.5,
     * 4:3 (distance 0.444) passes but 1:1 (distance 0.778) does not.
     */
    public static List<Size> getSizesByRatio(List<Size> sizes, double tolerance, double ratio, Size minResolution, Size maxResolution) {
       if (sizes == null) 
           return null;

        List<Size> list = new ArrayList<>();
        for (Size size : sizes) {
             if (size.getWidth() >= minResolution.getWidth() && size.getHeight() >= minResolution.getHeight()
                  && size.getWidth() <= maxResolution.getWidth() && size.getHeight() <= maxResolution.getHeight() )
                if (Math.abs((double) size.getWidth() / (double) size.getHeight() - ratio) <= tolerance)
                list.add(size);
        }

        return list;
    }

    /**
     * returns if auto focus call is needed or no.
     */
    public static boolean needAutoFocusCall(CameraCapabilities.FocusMode currentFocusMode) {
        // Only the four listed modes turn the call off; any other mode, null included, returns
        // true.
        boolean ret = true;
        if (currentFocusMode == CameraCapabilities.FocusMode.INFINITY ||
                currentFocusMode == CameraCapabilities.FocusMode.FIXED ||
                currentFocusMode == CameraCapabilities.FocusMode.EXTENDED_DOF ||
                currentFocusMode == CameraCapabilities.FocusMode.CONTINUOUS_VIDEO) {
            ret = false;
        }
        return ret;

    }

    /**
     * True when the display and the sensor are a quarter turn apart. Example: rotation 0 with a
     * sensor at 90 gives true, while rotation 90 with a sensor at 90 gives false. Any other
     * rotation value is logged and gives false.
     */
    public static boolean needSwapDimensions(CameraCapabilities camCapabilities){
        /*
         * Get the camera sensor orientation. This is where the camera sensor
         * is mounted on the hardware relative to its natural device orientation.
         */
        int sensorOrientation = camCapabilities.getOrientation();

        WindowManager windowManager
                = (WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE);

        /*
         * Get the display rotation. This is relative to the device
         * natural orientation.
         *
         * Surface.ROTATION_0
         * Surface.ROTATION_90
         * Surface.ROTATION_180
         * Surface.ROTATION_270
         *
         */
        int displayRotation = windowManager.getDefaultDisplay().getRotation();

        // Swap dimensions if needed
        boolean swappedDimensions = false;
        switch (displayRotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                if (sensorOrientation == 90 || sensorOrientation == 270) {
                    swappedDimensions = true;
                }
                break;

            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                if (sensorOrientation == 0 || sensorOrientation == 180) {
                    swappedDimensions = true;
                }
                break;

            default:
                Log.e(TAG, "Display rotation is invalid: " + displayRotation);
        }


        return swappedDimensions;

    }

    /**
     * Only divisibility by 90 is tested, so negative multiples such as -90 and values past 360
     * such as 450 count as valid.
     */
    protected static boolean orientationIsValid(int displayOrientation){
        boolean ret = true;

        if (displayOrientation % 90 != 0) {
            Log.e(TAG, "Provided display orientation is not divisible by 90");
            ret = false;
        }

        return ret;

    }

    public static void prepareMatrix(Matrix matrix, boolean mirror, int displayOrientation, Rect viewDimensions) {
        // Need mirror for front camera.
        matrix.setScale(mirror ? -1 : 1, 1);
        // This is the value for android.hardware.Camera.setDisplayOrientation.
        matrix.postRotate(displayOrientation);
        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
        // UI coordinates range from (0, 0) to (width, height).
        matrix.postScale(viewDimensions.width() / 2000f,
                viewDimensions.height() / 2000f);
        // With the scale above, driver x -1000 becomes -width/2, and this shift moves it to 0
        // while 1000 lands at width; mirroring and rotation happen first, in driver space.
        matrix.postTranslate(viewDimensions.width() / 2f,
                viewDimensions.height() / 2f);
    }

    public static Rect rectFToRect(RectF rectF) {
        Rect rect = new Rect();
        rectFToRect(rectF, rect);
        return rect;
    }

    /**
     * Each edge is rounded separately with Math.round, so 0.5 becomes 1 and -0.5 becomes 0.
     */
    public static void rectFToRect(RectF rectF, Rect rect) {
        rect.left = Math.round(rectF.left);
        rect.top = Math.round(rectF.top);
        rect.right = Math.round(rectF.right);
        rect.bottom = Math.round(rectF.bottom);
    }

    public static RectF rectToRectF(Rect r) {
        return new RectF(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Splits on a lowercase x, so "1920x1080" gives 1920x1080. Text that does not split into
     * exactly two parts, such as "1920", gives 0x0, and each part is parsed by LangHelper.toInt.
     */
    public static Size sizeFromString(String s){
        Size ret = new Size(0,0);

        String[] tokens = s.split("x");
        if(tokens.length == 2)
            ret = new Size(LangHelper.toInt(tokens[0]), LangHelper.toInt(tokens[1]));

        return ret;
    }


    /**
     * Produces the WIDTHxHEIGHT form that sizeFromString reads back.
     */
    public static String sizeToString(Size s){
        return s.getWidth() + "x" + s.getHeight();
    }

    public static Size swapSize(Size size){
        return new Size( size.getHeight(), size.getWidth() );
    }


}
