package com.privenex.camerano.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.FileObserver;
import android.provider.MediaStore;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the app's album and tells its listeners. setup(path, mask) watches a folder with a
 * FileObserver (Android 9 or lower); setup(albumName) watches the MediaStore images and videos
 * with a ContentObserver (Android 10 on), which reports every media change, since a deleted row
 * can no longer be told apart by album. Events arrive on the observer's thread.
 */
public class GalleryFileObserver {
    private Context mContext;
    private CopyOnWriteArrayList<Listener> mListeners = new CopyOnWriteArrayList<>();
    private FileObserver mFileObserver;
    private ContentObserver mContentObserver;
    private boolean mIsWatching;

    public interface Listener {
        /** A FileObserver event (masked with ALL_EVENTS) on a file of the watched folder. */
        void onEvent(int event, String path);
        /** A MediaStore change at uri. */
        void onEvent(Uri uri);
    }

    public GalleryFileObserver(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Watches the folder at absPath for the FileObserver events in mask. Stops any earlier watch.
     */
    public void setup(String absPath, int mask) {
        stopWatching();
        mContentObserver = null;
        mFileObserver = new FileObserver(absPath, mask) {
            @Override
            public void onEvent(int event, String path) {
                for( Listener listener : mListeners )
                    listener.onEvent(event & FileObserver.ALL_EVENTS, path);
            }
        };
    }

    /**
     * Watches the MediaStore images and videos (the album's rows among them). Stops any earlier watch.
     */
    public void setup(String albumName) {
        stopWatching();
        mFileObserver = null;
        mContentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                for( Listener listener : mListeners )
                    listener.onEvent(uri);
            }
        };
    }

    public void addListener(Listener listener) {
        mListeners.addIfAbsent(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Does nothing before setup or while already watching.
     */
    public void startWatching() {
        if( mIsWatching ) return;

        if( mFileObserver != null ){
            mFileObserver.startWatching();
            mIsWatching = true;
        } else if( mContentObserver != null ){
            mContext.getContentResolver().registerContentObserver(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
            mContext.getContentResolver().registerContentObserver(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mContentObserver);
            mIsWatching = true;
        }
    }

    public void stopWatching() {
        if( !mIsWatching ) return;

        if( mFileObserver != null ) mFileObserver.stopWatching();
        if( mContentObserver != null ) mContext.getContentResolver().unregisterContentObserver(mContentObserver);
        mIsWatching = false;
    }

    public boolean isWatching() {
        return mIsWatching;
    }
}
