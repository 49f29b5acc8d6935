// Stand-in for com.yqritc.scalablevideoview.ScalableVideoView (ScalableVideoView library, not served by any
// registry): a TextureView that owns an android.media.MediaPlayer, with only the members the app calls.
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video on a TextureView. The MediaPlayer is created by setDataSource, gets the view's
 * Surface once its SurfaceTexture is available and is released when the view leaves the window.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    /** Null until a type is set: the video is stretched to the view's bounds (a TextureView's default). */
    private ScalableType mScalableType;

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Resets the player (creating it if needed) and sets a new source; call prepare next.
     */
    public void setDataSource(Context context, Uri uri) throws IOException {
        if( mMediaPlayer == null ){
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    applyTransform();
                }
            });
            if( mSurface != null ) mMediaPlayer.setSurface(mSurface);
        } else {
            mMediaPlayer.reset();
        }
        mMediaPlayer.setDataSource(context, uri);
    }

    /**
     * Prepares asynchronously; the listener is called when playback can start.
     */
    public void prepare(MediaPlayer.OnPreparedListener listener) throws IOException {
        mMediaPlayer.setOnPreparedListener(listener);
        mMediaPlayer.prepareAsync();
    }

    public void start() {
        mMediaPlayer.start();
    }

    public void pause() {
        mMediaPlayer.pause();
    }

    public void seekTo(int msec) {
        mMediaPlayer.seekTo(msec);
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    public int getDuration() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
    }

    public void setScalableType(ScalableType type) {
        mScalableType = type;
        applyTransform();
    }

    /**
     * For CENTER_CROP, scales the stretched video back to its aspect ratio so that it covers the
     * view, centred. Otherwise the transform is the identity.
     */
    private void applyTransform() {
        Matrix matrix = new Matrix();
        int videoWidth = mMediaPlayer == null ? 0 : mMediaPlayer.getVideoWidth();
        int videoHeight = mMediaPlayer == null ? 0 : mMediaPlayer.getVideoHeight();
        float viewWidth = getWidth(), viewHeight = getHeight();

        if( mScalableType == ScalableType.CENTER_CROP && videoWidth > 0 && videoHeight > 0
                && viewWidth > 0 && viewHeight > 0 ){
            float scale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
            matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                    viewWidth / 2, viewHeight / 2);
        }
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyTransform();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if( mMediaPlayer != null ){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if( mMediaPlayer != null ) mMediaPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if( mMediaPlayer != null ) mMediaPlayer.setSurface(null);
        if( mSurface != null ){
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
