/*
 * Shows a draggable floating overlay made of three views, each added as its own window through
 * WindowManager: a content view, plus two views used while the overlay is pinned to the left or
 * right screen edge. Only one of the three is visible at a time, tracked in mCurrentView, and
 * every move rewrites that view's window layout params. Touches on drag handles flow through
 * DragOnTouchListener into onDrag and dragTo. These clamp the window to the screen and, when a
 * release lands past an edge by more than the pin sensitivity, call pin instead. Touches on the
 * pinned views pass through UnpinTouchListener, which may call unpin and then forwards the event
 * to the drag listener. show requires the content view and both pinned views to be set, and
 * listener callbacks are posted to the main thread, except onPreHide.
 */
package com.privenex.taflib.ui.components.overlayor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.privenex.taflib.types.Size;
import com.privenex.taflib.types.WeakArrayList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds all overlay state. The position and pin methods are mostly synchronized on this instance,
 * while the two touch listeners reach it through weak references.
 */
public class Overlayor {
    protected Context mContext;
    static private String TAG="Overlayor";
    private CancelOverlay mRemoveOverlay;
    private View.OnTouchListener mPinnedViewTouchListener;
    private View mRightPinnedView;
    private View mLeftPinnedView;
    private ViewGroup mContentView;
    /**
     * Whichever of the content, left-pinned or right-pinned view is visible now. Drags, clamping
     * and getPosition all act on its layout params. It is null before show and after hide.
     */
    private View mCurrentView;

    private WindowManager.LayoutParams mOverlayLayoutParams;
    private WindowManager.LayoutParams mHelperOverlayLayoutParams;
    private DragOnTouchListener mDragOnTouchListener;
    private UnpinTouchListener mUnpinTouchListener;

    private volatile boolean mIsDragging = false;
    /**
     * Set to true only after all three windows are added in show, so a failure while adding leaves
     * it false. Most operations return early while it is false.
     */
    private volatile boolean mIsVisible = false;


    private WindowManager mWinManager;

    /**
     * The listeners are attached by setupDragHandles when the overlay shows. hide detaches them
     * and clears this list, so handles have to be set again before the next show.
     */
    private List<View> mDragHandles;

    /**
     * Screen bounds used by every clamp and pin check. The width is taken two pixels below the raw
     * width, and both values are refreshed in onScreenRotation.
     */
    int mScreenRawWidth;
    int mScreenRawHeight;
    /**
     * Fractions of the current view's width. They set how far past an edge a release must go to
     * pin, and how far inward a pinned view must move to unpin. Both default to 0.1.
     */
    float mLeftPinSensitivity;
    float mRightPinSensitivity;

    /**
     * Side codes accepted by pin(int), assigned in the static block below.
     */
    private static int PIN_LEFT;
    private static int PIN_RIGHT;


    private boolean mEnableLeftPinning;
    private boolean mEnableRightPinning;

    private boolean mEnableRemoveOverlay;

    boolean mEnableFocus;
    private boolean mEnableFullscreen;

    private boolean mIsRightPinned;
    private boolean mIsLeftPinned;
    private boolean mIsPinViewMoved;
    /**
     * Offset from the touch point to the window origin, captured on touch-down so the grab point
     * stays under the finger while dragging. moveTo, pin and unpin reset it to zero so that x and
     * y are read as the origin itself.
     */
    private int mStartDraggingX;
    private int mStartDraggingY;

    private WeakArrayList<OverlayorListener> mOverlayorListeners;

    private Handler mUiHandler;

    static {

            PIN_LEFT = 0;
            PIN_RIGHT = 1;

    }

    /**
     * Every callback has an empty default, so a subclass overrides only what it needs. All except
     * onPreHide are delivered by posting to the main looper.
     */
    public static class OverlayorListener {
        public void onViewLoaded(){}
        public void onScreenRotation(){}
        public void onRemove(){}

        public void onShow(){}
        public void onPreHide(){}
        public void onHide(){}
        public void onPostHide(){}

        public void onUnpin(){}
        public void onPositionChanged(){}
        public void onContentViewVisibilityChange (boolean isVisible){}

    }

    /**
     * A view sized at one pixel whose job is to forward configuration changes to onScreenRotation.
     * Its touch listener returns false, so it consumes no touches.
     */
    static class ConfigChangeView extends View {
        private Overlayor mOverlayor;

        public ConfigChangeView(Context context, Overlayor overlayor){
            super(context);
            mOverlayor = overlayor;
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return false;
                }
            });

        }

        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            mOverlayor.onScreenRotation();

        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces a 1x1 size whatever specs the parent passes.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
        }

    }

    /**
     * Moves the current window with the finger. It returns false for every event, so the handle's
     * own click handling still runs.
     */
    private static class DragOnTouchListener implements View.OnTouchListener {
        /**
         * Held weakly, so a listener left on a view does not keep the Overlayor reachable; once
         * the Overlayor is collected, events are ignored.
         */
        WeakReference<Overlayor> outerPtr;
        boolean mIsDown = false;
        /**
         * When false, move events stop dragging, but a release still calls onDrag with pinning
         * allowed and still notifies a position change.
         */
        boolean mEnabled = true;
        public DragOnTouchListener(Overlayor overlayor){
           outerPtr = new WeakReference<>(overlayor);
        }
        public void enable(boolean value){
            mEnabled = value;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Overlayor overlayor = outerPtr.get();
            if(overlayor==null) return false;

            if(!overlayor.isVisible()) {

                return false;
            }
            int x = (int) motionEvent.getRawX();
            int y = (int) motionEvent.getRawY();

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // The cast holds because every window here is added with
                // WindowManager.LayoutParams. Example: a touch at raw x 350 on a window at x 300
                // stores 50, so a later move to 400 places the window at 350.
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlayor.mCurrentView.getLayoutParams();
                overlayor.mStartDraggingX = x - lp.x;
                overlayor.mStartDraggingY = y - lp.y;
                mIsDown = true;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                // Release and cancel are the only events that may pin. This final drag runs with
                // canPin true, while moves pass false and so leave x unclamped past either edge.
                overlayor.onDrag(view, x, y,true);
                mIsDown = false;
                overlayor.notifyOnPositionChangedListeners();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves count only after this listener has seen a down, so a gesture that began
                // elsewhere does not make the window jump.
                if(mIsDown && mEnabled)
                    overlayor.onDrag(view, x, y,false);
            }


            return false;
        }


    }
    /**
     * Attached to both pinned views. On release it decides whether the gesture unpins, then hands
     * each event to the optional pinned-view listener and to the drag listener, so a pinned view
     * can also be dragged along its edge.
     */
    private static class UnpinTouchListener implements View.OnTouchListener {
        WeakReference<Overlayor> outerPtr;
        boolean mIsDown = false;
        boolean mMoved = false;
        int mStartX = 0;
        int mStartY = 0;

        public UnpinTouchListener(Overlayor overlayor){
            outerPtr = new WeakReference<>(overlayor);
        }


        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Overlayor overlayor = outerPtr.get();
            if(overlayor == null) return false;

            if(!overlayor.isVisible()) {

                return false;
            }
            int x = (int) motionEvent.getRawX();
            int y = (int) motionEvent.getRawY();
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mStartX = x;
                mStartY = y;
                mIsDown = true;
                mMoved = false;

                // Records the same grab offset as the drag listener; the unpin checks below need
                // the window x that this release would produce.
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) overlayor.mCurrentView.getLayoutParams();
                overlayor.mStartDraggingX = x - lp.x;
                overlayor.mStartDraggingY = y - lp.y;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                if( mIsDown){

                    // Horizontal and vertical travel between down and release, without sign.
                    int xDiff = Math.abs(Math.abs(mStartX)  - Math.abs(x) );
                    int yDiff = Math.abs( Math.abs(mStartY) - Math.abs(y) );

                    // A tap without movement unpins directly
                    if(xDiff == 0 && yDiff == 0) {
                        overlayor.unpin();
                    }else{

                        Size size = DisplayHelper.getScreenSize(overlayor.mContext);
                        // The window x this release would give, with the grab offset from
                        // touch-down removed.
                        int currentX = Math.round(x - overlayor.mStartDraggingX);


                        // Travelling more than half the screen width unpins from either side.
                        // Example: with a screen width of 1080, a 600-pixel swipe exceeds 540.
                        if(xDiff > size.width/2){
                            overlayor.unpin();
                        }else if (overlayor.mIsRightPinned) {

                            // Unpins once the view is moved inward by more than the sensitivity
                            // fraction of its width. Example: limit 1078, view width 60 and
                            // sensitivity 0.1 give threshold 6 and unlock limit 1012, so releasing
                            // at x 1000 unpins while x 1015 does not.
                            int threshold = (int) (overlayor.mCurrentView.getWidth()
                                    * overlayor.mRightPinSensitivity);

                            int unlockLimit = (overlayor.mScreenRawWidth - overlayor.mCurrentView.getWidth() - threshold);
                            if ((currentX) < unlockLimit) {
                                overlayor.unpin();
                            }
                        } else if (overlayor.mIsLeftPinned) {
                            // Mirrors the right-edge rule: with width 60 and sensitivity 0.1, a
                            // release at any x above 6 unpins.
                            int threshold = (int) (overlayor.mCurrentView.getWidth()
                                    * overlayor.mLeftPinSensitivity);

                            if (currentX > threshold) {
                                overlayor.unpin();
                            }
                        }
                    }
                }
                mIsDown = false;
            }

            // Runs after any unpin above, so this listener already sees the new pin state.
            if(overlayor.mPinnedViewTouchListener!=null)
                overlayor.mPinnedViewTouchListener.onTouch(view,motionEvent);

            // Forwarded even after a release has unpinned. The pinned view is then GONE, so the
            // isShown check in onDrag keeps this event from moving the content window.
            overlayor.mDragOnTouchListener.onTouch(view,motionEvent);

            return false;
        }

    }

    /**
     * Prepares defaults and window parameters but shows nothing; the views are supplied afterwards
     * through the setters.
     */
    public Overlayor(Context context){
        this.mContext = context;
        init();
        initWinManager();
    }

    private void init(){
        mIsVisible = false;

        mEnableRightPinning = false;

        mIsLeftPinned = false;
        mIsRightPinned = false;

        mOverlayorListeners = new WeakArrayList<>();

        mUnpinTouchListener = new UnpinTouchListener(this);
        mDragOnTouchListener = new DragOnTouchListener(this);

        // Two pixels come off the raw width here and again in onScreenRotation, so the two places
        // must change together.
        mScreenRawWidth = Gtaf.getScreenRawWidth(mContext)-2;
        mScreenRawHeight = Gtaf.getScreenRawHeight(mContext);

        mLeftPinSensitivity = 0.1f;
        mRightPinSensitivity = 0.1f;
        mIsPinViewMoved=false;
        mDragHandles = new ArrayList<>();
        mEnableFullscreen = false;
        mEnableRemoveOverlay=false;
        mEnableFocus = false;

        // This class itself only hides the remove overlay, in hide and in pin.
        mRemoveOverlay = new CancelOverlay(mContext);
        // Notifications are posted through this handler, so they run on the main thread after the
        // current call returns.
        mUiHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds the parameters object that show later passes for all three windows.
     */
    void initWinManager(){

        mOverlayLayoutParams = new WindowManager.LayoutParams();

        //  Add layout params to the root container
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else {
            mOverlayLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        mOverlayLayoutParams.format = PixelFormat.TRANSLUCENT;
        mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Lets touches outside the window reach whatever lies beneath and keeps key focus away.
        // show rebuilds these flags from mEnableFocus.
        mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL|
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);



        // Top-left gravity makes x and y offsets from the screen's top-left corner, which every
        // clamp and pin check assumes.
        mOverlayLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;

        mHelperOverlayLayoutParams = new WindowManager.LayoutParams();
        mHelperOverlayLayoutParams.copyFrom(mOverlayLayoutParams);
    }

    /**
     * Clears pin and drag state; show calls it so each showing starts unpinned with no grab
     * offset.
     */
    private void resetParams(){


        mIsRightPinned = false;
        mIsLeftPinned = false;
        mIsDragging = false;
        mIsPinViewMoved=false;
        mStartDraggingX=0;
        mStartDraggingY=0;
    }
    /**
     * Handles are made clickable so they receive the whole down, move and up sequence. This runs
     * from show, and from setDragHandles while shown.
     */
    private void setupDragHandles(){

        if(mDragHandles != null){

            for(View dragHandle: mDragHandles){
                dragHandle.setClickable(true);
                dragHandle.setOnTouchListener(mDragOnTouchListener);
                dragHandle.setLayerType(View.LAYER_TYPE_NONE,null);
            }
        }
        if(mRightPinnedView != null){
            mRightPinnedView.setClickable(true);
        }
        if (mLeftPinnedView != null) {
            mLeftPinnedView.setClickable(true);
        }

    }
    /**
     * Detaches the drag listener and forgets the handles. hide calls this, so handles do not
     * survive a hide.
     */
    private void unsetupDragHandles(){
        for(View dragHandle: mDragHandles){
            dragHandle.setOnTouchListener(null);
        }
        mDragHandles.clear();
    }

    public void addListener(OverlayorListener listener){
        mOverlayorListeners.addUnique(listener);
    }

    /**
     * Adjusts the point in place so the current view fits on screen, and reports whether anything
     * changed; mCurrentView must be set. A bottom edge landing exactly on the screen height counts
     * as moved even though y keeps its value. Example: limit 1078 and a view 200 wide turn x 900
     * into 878 and return true.
     */
    public synchronized boolean clampPosition(Point inOutPos) {
        boolean moved = false;

        if (inOutPos.y < 0) {
            inOutPos.y = 0;
            moved = true;
        }else if (inOutPos.y + mCurrentView.getHeight() < mScreenRawHeight) {

        } else {
            inOutPos.y = mScreenRawHeight - mCurrentView.getHeight();
            moved = true;
        }


        if (inOutPos.x < 0) {
            inOutPos.x = 0;
            moved = true;
        } else if (inOutPos.x + mCurrentView.getWidth() >= mScreenRawWidth) {
            inOutPos.x = mScreenRawWidth - mCurrentView.getWidth();
            moved = true;
        }

        return moved;
    }
    /**
     * Turns a raw touch point into a window origin. It always clamps y, clamps x only when pinning
     * is allowed, and may switch to a pinned view instead of moving.
     */
    private synchronized void dragTo(int x,int y,boolean bCanPin){

        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mCurrentView.getLayoutParams();


        int currentX = Math.round(x - mStartDraggingX);
        int currentY = Math.round(y - mStartDraggingY);

        if((mIsLeftPinned || mIsRightPinned) && currentY > currentX) {
            mIsPinViewMoved=true;
        }else
            mIsPinViewMoved=false;


        // Vertical clamping applies during moves too, so the window never leaves the top or bottom
        // of the screen.
        if(currentY<0){
            currentY=0;
        }else if (currentY + mCurrentView.getHeight() >= mScreenRawHeight) {
            currentY = mScreenRawHeight - mCurrentView.getHeight();
        }

        if(bCanPin){

            // Example: view width 200 and sensitivity 0.1 give a pinLimit of -20. x -25 pins left
            // when left pinning is enabled, while x -10 is clamped to 0.
            if (currentX < (0)) {

                int pinLimit = 0-(int) (mCurrentView.getWidth()
                        * mLeftPinSensitivity);
                if (currentX < pinLimit) {


                    if (mEnableLeftPinning && !mIsLeftPinned) {
                        pin(PIN_LEFT);
                        // Returns before touching the layout params, because pin swaps the views
                        // and positions the pinned view itself.
                        return;
                    }
                }
                currentX=0;

            }else if (currentX + mCurrentView.getWidth() >= mScreenRawWidth) {

                // Example: limit 1078, view width 200 and x 900 give an overhang of 22, which is
                // above the threshold of 20, so right pinning starts. At x 890 the overhang is 12
                // and the window is clamped to 878.
                int threshold = (int) (mCurrentView.getWidth()
                        * mRightPinSensitivity);
                int overhang = currentX + mCurrentView.getWidth()
                        - mScreenRawWidth;

                if (overhang > threshold) {

                    if(mEnableRightPinning && !mIsRightPinned) {
                        pin(PIN_RIGHT);
                        return;
                    }
                }
                currentX = mScreenRawWidth - mCurrentView.getWidth();
            }

        }

            lp.x = currentX;
            lp.y = currentY;

        // The params change even while hidden, but the window is updated only while shown.
        if(mIsVisible) {

            mWinManager.updateViewLayout(mCurrentView, lp);
        }
    }
    public void enableFocus(boolean b){
        mEnableFocus = b;
    }
    public void enableFullscreen(boolean b){
        mEnableFullscreen = b;
    }
    public void enableLeftPinning(boolean b){
        mEnableLeftPinning = b;
    }
    public void enableRemoveOverlay(boolean b){
        mEnableRemoveOverlay = b;
    }
    public void enableRightPinning(boolean b){
        mEnableRightPinning = b;
    }
    /**
     * Skips views that are not currently shown, which drops events arriving on a view that pin or
     * unpin has just hidden.
     */
    private synchronized void onDrag(View view, int x, int y,boolean canPin){

        if(!view.isShown()) return;
        dragTo( x, y, canPin);


    }

    /**
     * Returns a new Point copied from the current view's params. It returns null when nothing is
     * shown or the view has no params.
     */
    public synchronized Point getPosition(){
        Point pos ;
        if(mCurrentView != null ) {

            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mCurrentView.getLayoutParams();

            pos = new Point();
            if (lp != null){
                pos.x = lp.x;
                pos.y = lp.y;
            }else{
                return null;
            }
        }else
            return null;

        return pos;
    }
    /**
     * Order matters here. onPreHide runs synchronously while every window is still attached,
     * whereas onHide and onPostHide are posted, so they run after this returns with mIsVisible
     * already false. Exceptions are logged and swallowed; one thrown before the flag is cleared
     * leaves mIsVisible true.
     */
    public synchronized void hide(){
        if(!mIsVisible) return;

        try{

            notifyOnPreHideListeners();
            if(mRemoveOverlay.isShowing())  mRemoveOverlay.hide();
            // All three windows are removed, because show adds each of them whether or not it is
            // visible.
            mWinManager.removeView(mLeftPinnedView);
            mWinManager.removeView(mRightPinnedView);
            mWinManager.removeView(mContentView);

            mCurrentView=null;

            notifyOnHideListeners();
            unsetupDragHandles();
            mIsVisible = false;
            notifyOnPostHideListeners();
        }catch (Exception ex){
            LogHelper.logx(ex);
        }

    }

    public synchronized boolean isPinned(){
        return mIsLeftPinned || mIsRightPinned;
    }

    public synchronized boolean isVisible(){
        return mIsVisible;
    }

    /**
     * Treats x and y as the window origin by zeroing the grab offset. Pinning stays allowed, so a
     * target past an edge by more than the threshold pins instead of moving.
     */
    public synchronized void moveTo(int x, int y){

        if(!mIsVisible) return;
        mStartDraggingY = 0;
        mStartDraggingX = 0;
        dragTo(x, y, true);
    }
    /**
     * Each posted notification walks the listener list when it runs, not when posted, so it sees
     * listeners added or removed in between.
     */
    public void notifyOnContentViewVisibilityListeners(boolean isVisible) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onContentViewVisibilityChange(isVisible);
                }
            }
        });
    }
    public void notifyOnHideListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onHide();
                }
            }
        });
    }
    public void notifyOnPositionChangedListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onPositionChanged();
                }
            }
        });
    }
    public void notifyOnPostHideListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onPostHide();
                }
            }
        });
    }
    /**
     * Runs on the caller's thread before hide removes any window, unlike every other notification
     * here.
     */
    public void notifyOnPreHideListeners() {
        Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
        while(iter.hasNext()) {
            OverlayorListener listener = iter.next();
            listener.onPreHide();
        }
    }
    public void notifyOnRemoveListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onRemove();
                }
            }
        });

    }

    public void notifyOnScreenRotationListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onScreenRotation();
                }

            }

        });
    }
    public void notifyOnShowListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while (iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onShow();
                }

            }
        });
    }
    public void notifyOnUnpinListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while(iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onUnpin();
                }
            }
        });

    }
    public void notifyViewLoadedListeners() {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<OverlayorListener> iter = mOverlayorListeners.iterator();
                while(iter.hasNext()) {
                    OverlayorListener listener = iter.next();
                    listener.onViewLoaded();
                }
            }
        });

    }
    /**
     * Re-reads the screen size and, while pinned, snaps the pinned view back to its edge at the
     * same y. Listeners hear about it only while shown.
     */
    public synchronized void onScreenRotation() {

        mScreenRawWidth = Gtaf.getScreenRawWidth(mContext)-2;
        mScreenRawHeight = Gtaf.getScreenRawHeight(mContext);

        if(mIsVisible){
            // moveTo with the full limit is clamped to the limit minus the view width. The right
            // pin check cannot fire again because mIsRightPinned is already set.
            if(mIsRightPinned)
                moveTo( mScreenRawWidth - mCurrentView.getWidth(), getPosition().y);
            else if(mIsLeftPinned)
                moveTo( 0, getPosition().y);
            notifyOnScreenRotationListeners();
        }

    }
    /**
     * Queued by show on the content view's layout, when its size is known. If the start position
     * leaves part of the view off screen, dragTo moves it inside before listeners are told the
     * view loaded. Example: a show at y -30 ends at y 0.
     */
    private void onViewLoaded(){

        Point position = getPosition();
        if (position != null) {
            if (clampPosition(position)) {
                    dragTo(position.x, position.y, true);
            }

        }

        notifyViewLoadedListeners();

    }
    /**
     * Picks the nearer edge by comparing x with half the width limit. Example: with a limit of
     * 1078, x 600 pins right and x 500 pins left.
     */
    public synchronized void pin(){

        if(mCurrentView == null) return;

        int x = getPosition().x;
        if(x > mScreenRawWidth/2){
            pin(PIN_RIGHT);
        }else
            pin(PIN_LEFT);

    }
    public synchronized void pin(int side){

        if(!mIsVisible) return;
        if ((mRemoveOverlay!= null) && mRemoveOverlay.isShowing()) {
            mRemoveOverlay.hide();
        }

        // yOffset is half the height of the view shown now, so posY is its vertical center and the
        // pinned view is later centered on it. Example: content at y 400 and 300 tall gives posY
        // 550, and a left view 100 tall moves to y 500.
        Point position = getPosition();
        int yOffset;
        if(mIsLeftPinned)
            yOffset = mLeftPinnedView.getHeight()/2;
        else if (mIsRightPinned)
            yOffset = mRightPinnedView.getHeight()/2;
        else
            yOffset = mContentView.getHeight()/2;


        // When moving from one pinned side to the other, the deferred move below is skipped.
        boolean alreadyPinned = mIsLeftPinned || mIsRightPinned;
        mIsLeftPinned=false;
        mIsRightPinned=false;


        if (side == PIN_LEFT) {

            final int posY = position.y + yOffset;
            mIsLeftPinned = true;
            // The move waits until the pinned view lays out, so the height used to center it is
            // current.
            ViewHelper.addOnGlobalLayoutTask(mLeftPinnedView,new Runnable() {
                @Override
                public void run() {
                    if(mLeftPinnedView == null) return;
                    if(!alreadyPinned)
                        moveTo(0, posY - mLeftPinnedView.getHeight()/2);
                }
            });

            // The visibility swap and the new mCurrentView take effect immediately; only the
            // positioning waits for layout.
            if (mLeftPinnedView != null) {
                mContentView.setVisibility(View.GONE);
                mRightPinnedView.setVisibility(View.GONE);
                mLeftPinnedView.setVisibility(View.VISIBLE);
                mCurrentView = mLeftPinnedView;
            }

        } else if (side == PIN_RIGHT) {

            final int posY = position.y + yOffset;
            mIsRightPinned = true;
            ViewHelper.addOnGlobalLayoutTask(mRightPinnedView,new Runnable() {
                @Override
                public void run() {

                    if(mRightPinnedView == null) return;
                    // x is the full width limit; dragTo clamps it to the limit minus the view
                    // width.
                    if(!alreadyPinned)
                        moveTo(mScreenRawWidth, posY - mRightPinnedView.getHeight()/2);

                }
            });



            if (mRightPinnedView != null) {
                mContentView.setVisibility(View.GONE);
                mLeftPinnedView.setVisibility(View.GONE);
                mRightPinnedView.setVisibility(View.VISIBLE);
                mCurrentView = mRightPinnedView;
            }

        }

        // Clears the grab offset so the next drag on the pinned view starts fresh.
        mStartDraggingY=0;
        mStartDraggingX=0;

}

    /**
     * Hides if needed, then drops the views and the drag handles. show throws afterwards until a
     * content view is set again.
     */
    public synchronized void release(){

        if(mIsVisible)
            hide();

        mContentView = null;

        if (mRightPinnedView != null)
            mRightPinnedView.setOnClickListener(null);

        mRightPinnedView = null;

        if (mLeftPinnedView != null)
            mLeftPinnedView.setOnClickListener(null);

        mLeftPinnedView = null;

        for(View dragHandle: mDragHandles){
            dragHandle.setOnTouchListener(null);
        }
        mDragHandles.clear();
    }
    public void removeListener(OverlayorListener listener){
        mOverlayorListeners.remove(listener);
    }

    /**
     * Ends any drag and pulls the current window back toward the screen. Unlike clampPosition, it
     * leaves a negative y alone and resets x only when the origin itself is past the limit.
     * Example: x 1100 with a limit of 1078 and width 200 becomes 878, but x 1000 stays where it
     * is.
     */
    public void resetTouchDrag(){
        if(mCurrentView == null) return;



        mIsDragging = false;
        mStartDraggingX = 0;
        mStartDraggingY = 0;
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mCurrentView.getLayoutParams();

        if(mIsVisible && mCurrentView != null){
            int currentX = lp.x;
            int currentY = lp.y;

            if(currentX < 0) currentX=0;
            if(currentX > mScreenRawWidth)
                currentX = mScreenRawWidth - mCurrentView.getWidth();

            if(currentY > mScreenRawHeight)
                currentY = mScreenRawHeight - mCurrentView.getHeight();

            lp.x = currentX;
            lp.y = currentY;


            try{
                mWinManager.updateViewLayout(mCurrentView, lp);
            }catch (Exception ex){
                LogHelper.logx(ex);
            }
        }
    }
    /**
     * Can run while the overlay is shown. In that case the new view replaces the old content
     * window using mOverlayLayoutParams, stays GONE while pinned, and otherwise becomes the
     * current view.
     */
    public synchronized void setContentView(ViewGroup view){

        view.setLayerType(View.LAYER_TYPE_NONE,null);
        if(mIsVisible){
            // The new view takes the old one's window, hidden while a pinned view shows.
            mWinManager.removeView(mContentView);
            if(isPinned()) view.setVisibility(View.GONE);
            mWinManager.addView(view, mOverlayLayoutParams);
        }
        mContentView = view;
        if(mIsVisible)
            if(!isPinned()){
                mLeftPinnedView.setVisibility(View.GONE);
                mRightPinnedView.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);
                mCurrentView = mContentView;
            }


    }
    /**
     * Replaces the handle list, and null simply clears it. Listeners attach at once if the overlay
     * is shown, otherwise on the next show.
     */
    public void setDragHandles(List<View> views){

        unsetupDragHandles();
        if(views!=null)
            mDragHandles.addAll(views);

        if(mIsVisible)
            setupDragHandles();

    }
    public void setLeftPinSensitivity(float value){
        mLeftPinSensitivity =value;
    }

    /**
     * Must be set before show, which adds this view as its own window. Its touches go through the
     * unpin listener.
     */
    public void setLeftPinnedView(View view){

        view.setLayerType(View.LAYER_TYPE_NONE,null);
        mLeftPinnedView = view;
        mLeftPinnedView.setOnTouchListener(mUnpinTouchListener);

    }
    /**
     * Receives each event on either pinned view after the unpin check has run.
     */
    public  void setPinnedViewTouchListener(View.OnTouchListener listener){
        mPinnedViewTouchListener = listener;
    }
    public void setRightPinSensitivity(float value){
        mRightPinSensitivity =value;
    }

    public void setRightPinnedView(View view){

        view.setLayerType(View.LAYER_TYPE_NONE,null);
        mRightPinnedView = view;
        mRightPinnedView.setOnTouchListener(mUnpinTouchListener);

    }

    /**
     * Opens the overlay with posX and posY as its top-left corner; a call while already shown does
     * nothing. Failures while adding windows are logged and swallowed, and mIsVisible stays false.
     */
    public synchronized void show(int posX, int posY){

        if(mIsVisible) return;

        if(mContentView == null){
            throw new RuntimeException("Content view null cannot be null");
        }

        try{
            resetParams();
            setupDragHandles();

            // Enabling focus drops FLAG_NOT_FOCUSABLE so the overlay can take key input.
            if (mEnableFocus)
                mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            else
                mOverlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        |WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            if (mEnableFullscreen) {
                mOverlayLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                mOverlayLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            }else{
                mOverlayLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                mOverlayLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }

            mOverlayLayoutParams.x = posX;
            mOverlayLayoutParams.y = posY;


            // Queued before the windows are added, so the content's first layout triggers
            // onViewLoaded, which clamps the start position.
            ViewHelper.addOnGlobalLayoutTask(mContentView,new Runnable() {
                @Override
                public void run() {
                    onViewLoaded();
                }
            });

            // All three windows get the same params object and start at the same spot; only the
            // content view stays visible.
            mWinManager.addView(mLeftPinnedView, mOverlayLayoutParams);
            mWinManager.addView(mRightPinnedView,  mOverlayLayoutParams);
            mWinManager.addView(mContentView,  mOverlayLayoutParams);
            mLeftPinnedView.setVisibility(View.GONE);
            mRightPinnedView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);


            mCurrentView = mContentView;
            mIsVisible=true;

            notifyOnShowListeners();



        }catch (Exception ex){
            LogHelper.logx(ex);
        }

    }
    /**
     * Shows the content view at once, but defers its move until it lays out. The move keeps the
     * same x and centers the content vertically on the pinned view's center.
     */
    public synchronized void unpin(){
        if(!mIsVisible) return;


        Point pos = getPosition();
        if(mIsLeftPinned){
            final int posY = pos.y + mLeftPinnedView.getHeight()/2;
            final int posX = pos.x;
            ViewHelper.addOnGlobalLayoutTask(mContentView,new Runnable() {
                @Override
                public void run() {
                    if (mContentView == null) return;
                    // The pin flag is cleared only after moveTo, so the pin check inside dragTo
                    // sees that side as still pinned and clamps instead of pinning again.
                    moveTo(posX, posY - mContentView.getHeight() / 2);
                    mIsLeftPinned = false;
                }
            });

        }else if(mIsRightPinned){


            final int posY = pos.y + mRightPinnedView.getHeight()/2;
            final int posX = pos.x;
            ViewHelper.addOnGlobalLayoutTask(mContentView,new Runnable() {
                @Override
                public void run() {
                    if(mContentView== null) return;
                    // Example: right-pinned at x 1018, a content view 300 wide would overhang by
                    // 240, but it is clamped to 778 rather than pinned again.
                    moveTo(posX, posY - mContentView.getHeight() / 2);
                    mIsRightPinned = false;
                }
            });

        }

        mRightPinnedView.setVisibility(View.GONE);
        mLeftPinnedView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);

        mCurrentView = mContentView;

        // Posted so listeners run after this call returns. isPinned can still report true until
        // the deferred move clears the flag.
        notifyOnUnpinListeners();

        mStartDraggingY=0;
        mStartDraggingX=0;

    }



}
