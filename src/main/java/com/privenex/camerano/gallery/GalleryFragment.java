/*
 * Shows captured photos and videos as swipeable pages, loading the entry list off the main thread
 * and reloading it when a gallery-change event arrives. onCreate gets the controller, handler and
 * Glide. onCreateView then builds the adapter, toolbar and pager. loadImages runs whenever the
 * gallery becomes visible or loadGallery is called while empty, or when a change event comes in;
 * its ImagesLoader fetches entries in the background and hands them to SliderAdapter on the main
 * thread. SliderAdapter inflates a video or image page for each entry and keeps a MediaController
 * for each video position, which the fragment hides on scrolling and UI changes. Events are
 * received only between onResume and onPause.
 */
package com.privenex.camerano.gallery;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.privenex.camerano.AppController;
import com.privenex.camerano.R;
import com.privenex.camerano.camera.VideoUtil;
import com.privenex.camerano.camera.plugins.IPlugin;
import com.privenex.camerano.camera.ui.IViewPort;
import com.privenex.camerano.events.GalleryChangedEvent;
import com.privenex.camerano.gallery.GalleryManager.GalleryEntry;
import com.privenex.camerano.gallery.GalleryManager.MediaType;
import com.privenex.camerano.permission.PermissionUtil;
import com.privenex.camerano.ui.CustomViewPager;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ViewHelper;
import com.yqritc.scalablevideoview.ScalableType;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class GalleryFragment extends Fragment
        implements GalleryUi {

    /**
     * Log tag for every LogHelper call in this class.
     */
    public static String TAG = GalleryFragment.class.getSimpleName();

    AppController mAppController;
    View mRootView;
    private ViewGroup mPagerContainer;
    private CustomViewPager mViewPager;
    private Toolbar mToolbar;

    /**
     * Queries the gallery controller on a background thread and installs the result on the main
     * thread; the fragment is held weakly so a pending task does not keep a destroyed fragment
     * alive.
     */
    private static class ImagesLoader extends AsyncTask<Void, Void, List<GalleryEntry>> {


        //avoid memory leaks
        WeakReference<GalleryFragment> outerPtr;

        public  ImagesLoader(GalleryFragment fragment){
            outerPtr = new WeakReference<>(fragment);
        }

        @Override
        protected List<GalleryEntry> doInBackground(Void... params) {
            List<GalleryEntry> list = new ArrayList<>();
            GalleryFragment fragment = outerPtr.get();
            // An empty list is returned when the fragment has already been collected.
            if (fragment == null) return list;

            list = fragment.mAppController.getGalleryController().getGalleryImages();
            return list;
        }

        @Override
        protected void onPostExecute(List<GalleryEntry> list) {
            GalleryFragment fragment = outerPtr.get();
            if (fragment == null) return;


            // The current position is read before the adapter is reattached so it can be restored
            // afterwards, clamped to the new size: index 5 with a reloaded list of 3 entries
            // becomes 2.
            int currentIndex = fragment.mViewPager.getCurrentItem();
            fragment.mAdapter.setData(list);
            fragment.mViewPager.setAdapter(fragment.mAdapter);
            // One page on each side stays instantiated, so at most three pages, and their video
            // players, exist at once.
            fragment.mViewPager.setOffscreenPageLimit(1);

            if(fragment.mAdapter.getCount() >0){
                if(currentIndex >= fragment.mAdapter.getCount() )
                    currentIndex = fragment.mAdapter.getCount()-1;

                fragment.mViewPager.setCurrentItem(currentIndex);
            }

            // Re-runs onPrepareOptionsMenu so the edit group's visibility follows the new entry
            // count.
            if(fragment.getActivity() != null)
                fragment.getActivity().supportInvalidateOptionsMenu();


        }
    }

    /**
     * Set by onUiVisibilityChanged and read by onUiChanging.
     */
    private boolean mIsUiVisible = false;
    private SliderAdapter mAdapter;

    /**
     * Bound to the looper of the thread running onCreate, so work posted from event callbacks runs
     * there.
     */
    private Handler mUiHandler;
    private Menu mMainMenu;

    

    private Context mContext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.log(TAG,"onCreate");

        // The hosting activity; used for the adapter, Glide and the permission check.
        mContext = getActivity();
        init();
    }

    private void init(){
        setHasOptionsMenu(true);
        mUiHandler = new Handler(Looper.myLooper());
        // Requires the hosting activity to be an AppController, otherwise the cast throws. init
        // runs in onCreate, before onCreateView, so initView and the adapter can rely on these
        // fields.
        mAppController = (AppController)getActivity();
        mGlide = Glide.with(mContext);
    }

    private RequestManager mGlide;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gallery, container, false);
        initView(rootView);
        return rootView;
    }


    private void initView(ViewGroup rootView){
        mAdapter = new SliderAdapter(mContext);
        mViewPager = rootView.findViewById(R.id.pager);

        // Used by instantiateVideoItem to read the window insets.
        mRootView = rootView.getRootView();


        mToolbar = rootView.findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_menu_back);

        AppCompatActivity activity = (AppCompatActivity)getActivity();
        // The fragment's toolbar becomes the activity's action bar, so the home button and options
        // menu are routed to onOptionsItemSelected.
        activity.setSupportActionBar(mToolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        // A failure while getting or setting the default gallery icon is logged and the button is
        // left as is; the rest of the view setup still runs.
        try {
            Drawable defaultGalleryIcon = mAppController.getGalleryController().getDefaultGalleryIcon();
            if(defaultGalleryIcon != null) {
                ImageButton imageButton = mToolbar.findViewById(R.id.gallery_icon);
                imageButton.setImageDrawable(defaultGalleryIcon);
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getItem returns null when the pager is empty, so the controller may
                        // receive null here.
                        mAppController.getGalleryController().openDefaultGallery(getActivity(), mAdapter.getItem(mViewPager.getCurrentItem()));

                    }
                });
            }
        }catch (Exception ex){
            LogHelper.logx(ex);
        }




        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            // Any scroll state change hides the controller of the page that is current at that
            // moment.
            @Override
            public void onPageScrollStateChanged(int state) {
                //if it has a playing video, hide its media controller
                MediaController mediaController =mAdapter.getMediaController(mViewPager.getCurrentItem());
                if(mediaController != null)
                    mediaController.hide();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onViewInitialized() {

    }

    /**
     * As a sticky subscriber, an event posted while unregistered is delivered on the next register
     * in onResume; removing it makes it a one-time delivery. The reload is posted to mUiHandler
     * because AsyncTask.execute must be called on the main thread.
     */
    @Subscribe(sticky = true)
    public void onEvent(GalleryChangedEvent event) {
        LogHelper.log(TAG, "onEvent GalleryChangedEvent");
        EventBus.getDefault().removeStickyEvent(event);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                loadImages();
            }
        });
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_gallery, menu);
    }

    /**
     * Hides the current page's controls only while the gallery is visible.
     */
    @Override
    public void onUiChanging() {
        if(mIsUiVisible){
            MediaController mediaController = mAdapter.getMediaController(mViewPager.getCurrentItem());
            if(mediaController != null)
                mediaController.hide();
        }
    }

    @Override
    public void onUiVisibilityChanged(boolean visible) {
        LogHelper.log(TAG, "onUiVisibilityChanged " + visible);
        mIsUiVisible = visible;

        // An empty adapter triggers a load on both showing and hiding. Hiding also re-enables
        // paging.
        if(mAdapter != null && mAdapter.getCount() == 0){
            loadImages();
        }

        if(mAdapter != null && visible == false){
            toggleUiPaging(true);
        }


    }

    /**
     * The gallery has no capture plugin, menu icons or viewport, so the BaseUi getters return null
     * or 0 and the show and hide methods do nothing.
     */
    @Override
    public IPlugin getCapturePlugin() {
        return null;
    }

    @Override
    public int getMenuIconRes() {
        return 0;
    }

    @Override
    public int getSubMenuIconRes() {
        return 0;
    }

    @Override
    public IViewPort getViewPort() {
        return null;
    }

    @Override
    public void hideMainMenu() {
    }

    @Override
    public void hideSettingsButton() {

    }

    @Override
    public void hideCameraSwitch() {
    }

    @Override
    public void hideModuleSwitch() {

    }

    @Override
    public void showSettingsButton() {

    }

    @Override
    public void showMainMenu() {
    }

    @Override
    public void showCameraSwitch() {
    }

    /**
     * Returns false so the tap is not consumed.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * The edit group is shown only when there is at least one entry; before onCreateView the
     * adapter is null and the menu is left as inflated.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if(mAdapter != null) {
            if (mAdapter.getCount() > 0)
                menu.setGroupVisible(R.id.main_edit_group, true);
            else
                menu.setGroupVisible(R.id.main_edit_group, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Looked up once before the branches; null when the pager is empty, which is why each
        // action checks it.
        GalleryEntry galleryEntry = mAdapter.getItem(mViewPager.getCurrentItem());


        // Handle item selection
        if ( item.getItemId() == android.R.id.home) {
            // Home returns to the camera UI when one is available.
            if(mAppController.getAppUi() != null)
                mAppController.getAppUi().showCameraUi();
        }

        else if(item.getItemId() == R.id.action_edit) {
            if(galleryEntry != null)
                 mAppController.getGalleryController().editUri(galleryEntry);
        }
        else if(item.getItemId() == R.id.action_delete) {
            if(galleryEntry != null)
                    mAppController.getGalleryController().deleteImage(galleryEntry);
        }
        else if(item.getItemId() == R.id.action_share) {
            if(galleryEntry != null)
                mAppController.getGalleryController().shareUri(galleryEntry);
        }
        else if (item.getItemId() == R.id.home) {

        }
        else {
            // Unhandled items go to the base class; every handled item returns true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Inner class so pages can use the fragment's mRootView, mGlide and getActivity.
     */
    class SliderAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;


        /**
         * Keyed by pager position; filled only for video pages and emptied for a position in
         * destroyItem.
         */
        private SparseArray<MediaController> mMediaControllers;
        List<GalleryEntry> mData;
        public SliderAdapter(Context context) {
            this.mContext = context;
            this.mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mData = new ArrayList<>();
            mMediaControllers = new SparseArray<>();
        }

        /**
         * Returning null means the pager saves no adapter state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        public List<GalleryEntry> getData(){
            return mData;
        }

        /**
         * A null list becomes an empty one, so getCount and getItem never see null; a non-null
         * list is stored as passed.
         */
        public void setData( List<GalleryEntry> data){

            if(data == null)
                mData = new ArrayList<>();
             else
                mData = data;

            notifyDataSetChanged();
        }



        /**
         * A video page stacks preview, placeholder and black screen over the video view; tapping
         * the preview starts playback and uncovers the video, and completion covers it again and
         * re-prepares it.
         */
        View instantiateVideoItem(@NonNull ViewGroup container, Uri uri, int position) {
            View rootView = mLayoutInflater.inflate(R.layout.gallery_video_item, container, false);

            final ScalableVideoView videoView = rootView.findViewById(R.id.video);
            final ImageView placeholder = rootView.findViewById(R.id.placeholder);
            final ImageView preview = rootView.findViewById(R.id.preview);
            final ImageView blackScreen = rootView.findViewById(R.id.black_screen);



            // getRootWindowInsets needs Android 6 (API 23). The bottom inset is added as a margin so
            // the video sits above the system bar.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getRootWindowInsets needs API 23, so on older versions no margin is added.
                ViewHelper.setBottomMargin(videoView, mRootView.getRootWindowInsets().getSystemWindowInsetBottom());
            }

            try {

                // One controller per video page, registered under its position so the fragment can
                // hide it while scrolling or when the UI changes.
                final MediaController mediaController = new MediaController(getActivity());
                mediaController.setMediaPlayer(VideoUtil.createMediaPlayerControl(videoView));
                mediaController.setAnchorView(videoView);
                mediaController.setEnabled(true);
                mMediaControllers.put(position,mediaController);

                // The data source must be set before prepare is called.
                videoView.setDataSource(mContext, uri);

                // After playback the cover views return and the video is re-prepared with the
                // listener kept in the view's tag, so the completion listener is attached again
                // for the next play.
                MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        //show the preview again once playback ends
                        preview.setVisibility(View.VISIBLE);
                        placeholder.setVisibility(View.VISIBLE);
                        blackScreen.setVisibility(View.VISIBLE);

                        mediaController.hide();
                        try{
                            //reload the video so it can be played again
                            videoView.setDataSource(mContext, uri);
                            videoView.prepare((OnPreparedListener)videoView.getTag());

                        }catch(Exception ex) {
                            LogHelper.logx(ex);
                        }
                    }
                };

                // The completion listener is attached only once the player is prepared.
                OnPreparedListener onPreparedListener =  new OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setOnCompletionListener(onCompletionListener);
                    }
                };
                // Stored in the tag so the completion handler can reuse this listener when
                // re-preparing.
                videoView.setTag(onPreparedListener);
                videoView.prepare(onPreparedListener);


                // Glide first shows a copy at 10% size, then the full thumbnail.
                mGlide.load(uri).thumbnail(0.1f).fitCenter().into(preview);

                preview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback starts and seeks to 1 ms, switches to center-crop scaling,
                        // shows the controls and hides all three cover views.
                        videoView.start();
                        videoView.seekTo(1);
                        videoView.setScalableType(ScalableType.CENTER_CROP);
                        mediaController.show();
                        preview.setVisibility(View.GONE);
                        placeholder.setVisibility(View.GONE);
                        blackScreen.setVisibility(View.GONE);
                    }
                });

                videoView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // On touch down, the controls appear only while the preview is hidden,
                        // that is after playback began; returning false lets the touch pass on.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if(preview != null && preview.getVisibility() != View.VISIBLE) {
                                //show the controls when the video itself is touched
                                mediaController.show();
                            }
                        }
                        return false;
                    }
                });

            }catch(Exception ex){
                // On any setup failure the error is logged and the inflated page is still
                // returned.
                LogHelper.logx(ex);
            }

            return rootView;
        }


        /**
         * Builds a zoomable image page that honours EXIF orientation; the progress bar stays
         * visible until the image reports ready.
         */
        View instantiateImageItem(@NonNull ViewGroup container, Uri uri, int position){
            View rootView = mLayoutInflater.inflate(R.layout.gallery_image_item, container, false);
            final ProgressBar progress = rootView.findViewById(R.id.progress_bar);
            SubsamplingScaleImageView zoomImage = rootView.findViewById(R.id.zoom_image);
            try{



                progress.setVisibility(View.VISIBLE);
                zoomImage.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);
                zoomImage.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener(){
                    @Override
                    public void onReady() {
                        progress.setVisibility(View.GONE);
                    }
                });
                zoomImage.setImage(ImageSource.uri(uri));
                // Zoom is capped at 2x, and a double tap zooms to scale 1.
                zoomImage.setMaxScale(2.0f);
                zoomImage.setDoubleTapZoomScale(1f);

            }catch(Exception ex){
                LogHelper.logx(ex);
            }
            return rootView;
        }

        /**
         * The page view is added to the container here and also serves as the key object. With no
         * entry at this position or on an exception, a bare View is returned that is not added to
         * the container.
         */
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            try{
                GalleryEntry galleryEntry = getItem(position);
                if(galleryEntry != null) {
                    View rootView;
                    if (galleryEntry.type == MediaType.Video) {
                        rootView = instantiateVideoItem(container, galleryEntry.uri, position);
                        container.addView(rootView);
                    } else {
                        rootView = instantiateImageItem(container, galleryEntry.uri, position);
                        container.addView(rootView);
                    }


                    return rootView;
                }
            }catch(Exception ex){
                LogHelper.logx(ex);
            }

            return new View(mContext);



        }



        /**
         * Hides and forgets the page's controller, if it had one, before removing its view; the
         * key is cast to RelativeLayout.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if( mMediaControllers.get(position) != null){
               mMediaControllers.get(position).hide();
               mMediaControllers.remove(position);
            }
            container.removeView((RelativeLayout) object);
        }

        /**
         * Page and key are the same object.
         */
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == ((RelativeLayout) object);
        }

        MediaController getMediaController( int position){
            return mMediaControllers.get(position);
        }

        /**
         * Returns null for a position at or past the end: with empty data, position 0 gives null.
         */
        GalleryEntry getItem(int position){
            if( position >= mData.size())
                return null;

            return mData.get(position);
        }

        /**
         * Same bounds rule as getItem, returning only the entry's URI.
         */
        Uri getUri(int position){
            if( position >= mData.size())
                return null;

            return mData.get(position).uri;
        }
    }


    /**
     * A new task is created for each call, since an AsyncTask can run only once. It executes only
     * when storage permissions are granted; otherwise the adapter stays unchanged.
     */
    private void loadImages(){
        LogHelper.log(TAG, "loadImages");
        AsyncTask<Void , Void, List<GalleryEntry>> asyncTask = new ImagesLoader(this);
        if(PermissionUtil.hasPermissionsGranted(mContext, PermissionUtil.STORAGE_PERMISSIONS))
            asyncTask.execute();
    }

    /**
     * Switches app-level swiping and pager paging together; the null checks allow calls before
     * init or before the view exists.
     */
    private void toggleUiPaging(boolean on) {
        if(mAppController != null && mAppController.getAppUi() != null)
             mAppController.getAppUi().toggleUiSwiping(on);
        if(mViewPager != null)
            mViewPager.togglePaging(on);
    }

    /**
     * Loads only when nothing is shown yet, so repeated calls do not reload.
     */
    @Override
    public void loadGallery() {
        if(mAdapter != null && mAdapter.getCount() == 0){
            loadImages();
        }
    }

    /**
     * Empties the adapter and reattaches it so the pager drops its current pages.
     */
    @Override
    public void clearGallery() {
        if(mAdapter != null) {
            mAdapter.setData(null);
            mViewPager.setAdapter(mAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG,"onResume");

        // Registering here delivers any pending sticky GalleryChangedEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log(TAG,"onPause");

        EventBus.getDefault().unregister(this);
        // Paging is always restored when leaving, whatever state the gallery left it in.
        toggleUiPaging(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
