/*
 * Saves camera photos into an album under DCIM, and lists, opens, shares, edits and deletes the
 * album's photos and videos. ApiHelper.isAndroid9OrLower picks between two storage paths: on
 * Android 9 and lower, files are written directly into getMediaDirectory and then registered with
 * MediaStore and the media scanner, while newer versions save through StorageHelper.ScopedStorage
 * and read the gallery only from MediaStore. getGalleryEntries picks the matching listing, and the
 * show, share, edit and delete actions work on GalleryEntry objects of that kind. The only state
 * is the application context kept by the constructor, and the album name from Constants fixes both
 * the directory and the MediaStore bucket that queries filter on.
 */
package com.privenex.camerano.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.privenex.camerano.R;
import com.privenex.camerano.prefs.Constants;
import com.privenex.taflib.helpers.ApiHelper;
import com.privenex.taflib.helpers.IntentHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GalleryManager {
    /**
     * Public and not final; savePhoto and writeFile pass it as the log tag.
     */
    public static String TAG = GalleryManager.class.getSimpleName();
    /**
     * getImageMimeType falls back to this type when its query does not find exactly one row.
     */
    public static final String INTENT_TYPE_IMAGE = "image/jpeg";
    public static final String INTENT_GENERIC_IMAGE_TYPE = "image/*";

    public static final String INTENT_TYPE_VIDEO = "video/mp4";
    public static final String INTENT_GENERIC_VIDEO_TYPE = "video/*";

    private static final int PICTURE_QUALITY = 100;

    /**
     * Application context, not the caller's activity, so the manager can outlive a screen; for the
     * same reason editUri and shareUri must add FLAG_ACTIVITY_NEW_TASK before starting an activity
     * from it.
     */
    private Context mContext;

    public enum MediaType {
        Image,
        Video
    }


    /**
     * One gallery item. Which fields are set depends on the listing: the file listing fills path
     * and later uri only if a MediaStore row matches, while the MediaStore listing fills uri and
     * leaves path null.
     */
    public static class GalleryEntry {
        public Uri uri;
        public String path;
        public MediaType type;

        public GalleryEntry(Uri u, String p, MediaType t){
            uri = u;
            path = p;
            type = t;
        }

        public GalleryEntry(String p,  MediaType t){
            path = p;
            type = t;
        }

        public GalleryEntry(Uri u,  MediaType t){
            uri = u;
            type = t;
        }
    }

    public GalleryManager(Context context) {
        // Keeping the application context avoids holding a reference to whatever activity or
        // service created the manager.
        mContext = context.getApplicationContext();
    }

    private boolean openVideoUri(Context context, Uri uri){
        // A null package name lets any installed app that handles video viewing take the intent.
        return openVideoUri(context, uri, null);
    }

    /**
     * Inserts a MediaStore image row for a file that is already on disk and returns its content
     * uri, or null when the insert fails. DATE_TAKEN is the insert time, not the capture time, and
     * BUCKET_DISPLAY_NAME is set to the album name so the gallery queries below can find the row.
     */
    public Uri addPhotoFileToMediaStore(File file,
                                         int width,
                                         int height,
                                         int orientation) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

        // Clockwise rotation in degrees. 0, 90, 180, or 270.
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        // savePhoto passes its jpegRotation here, so the stored orientation matches the rotation
        // the JPEG was encoded for.
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, getAlbumName());

        // Stays null when insert throws; the exception is only logged, so callers must check for
        // null.
        Uri uri = null;

        try {
            uri = mContext.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return uri;
    }


    /**
     * Video counterpart of addPhotoFileToMediaStore. MediaStore expects DURATION in milliseconds.
     * The result is null when the insert fails.
     */
    public Uri addVideoFileToMediaStore(File file,
                                    int width,
                                    int height,
                                    long duration
                                    ) {

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Video.VideoColumns.DATA, file.getAbsolutePath());

        values.put(MediaStore.Video.VideoColumns.WIDTH, width);
        values.put(MediaStore.Video.VideoColumns.HEIGHT, height);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        values.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, getAlbumName());

        Uri uri = null;

        try {
            uri = mContext.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return uri;
    }

    /**
     * The timestamp has one-second resolution in the default time zone, giving names of the form
     * PHOTO_ + 8 date digits + _ + 6 time digits + .jpg, so two calls within the same second
     * return the same name.
     */
    public String createPhotoFilename() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "PHOTO_" + timeStamp + ".jpg";
    }


    /**
     * Uses the same naming as createPhotoFilename, placed inside getMediaDirectory, which also
     * creates the directory if needed. Paths are unique only across calls made in different
     * seconds.
     */
    public String createPhotoPath() {

        final File dir = getMediaDirectory();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(dir.getPath() + File.separator
                + "PHOTO_" + timeStamp + ".jpg");
        return file.getAbsolutePath();
    }

    public String createVideoFilename() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "VID_" + timeStamp + ".mp4";
    }

    /**
     * Only the album directory is created here; the video file itself is left for the recorder to
     * create.
     */
    public String createVideoPath() {

        final File dir = getMediaDirectory();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return dir.getPath() + File.separator
                + "VID_" + timeStamp + ".mp4";
    }


    /**
     * On Android 9 and lower the file is removed from disk first and the MediaStore row second;
     * newer versions issue only the resolver delete. An exception from either step is logged, not
     * thrown, so the caller cannot tell whether anything was removed.
     */
    public  void deleteImage(GalleryEntry entity){

        try {
            if (ApiHelper.isAndroid9OrLower()) {
                File file = new File(entity.path);
                if (file.exists()) {
                    file.delete();
                }
            }
            mContext.getContentResolver().delete(entity.uri, null, null);
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }


    /**
     * Opens a chooser of editors for the entry, typed with the MIME type the resolver reports for
     * its uri. Both the inner intent and the chooser carry NEW_TASK because they are started from
     * the application context.
     */
    public void editUri(GalleryEntry entity) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setDataAndType(entity.uri, getUriMimeType(entity.uri));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent chooser = Intent.createChooser(intent, null);
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(chooser);

        }catch (Exception e){
            LogHelper.logx(e);
        }
    }


    /**
     * Returns the album files whose lowercased names end in a dot plus one of the given
     * extensions, newest first. Only the file name is lowercased, so extensions must be given in
     * lower case: {"jpg"} accepts PHOTO_1.JPG but not photo.jpeg. listFiles returns null when the
     * directory cannot be read, so the result can be null even though it starts as an empty array.
     */
    public File[] getAlbumFiles(final String[] extensions) {
        File[] files = new File[0];
        final File dir = getMediaDirectory();

        if (dir != null) {
            files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {

                    String lowerCaseName = filename.toLowerCase();
                    for (String extension : extensions) {
                        if (lowerCaseName.endsWith("." + extension))
                            return true;
                    }
                    return false;
                }
            });

            if (files != null
                    && files.length > 0) {
                // Newest first
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        // Compares f2 with f1 to get descending modification time; e.g. times 100,
                        // 300, 200 sort to 300, 200, 100, and files with equal times keep their
                        // listing order because the object sort is stable.
                        return Long.valueOf(f2.lastModified()).compareTo(
                                f1.lastModified());
                    }
                });
            }
        }

        return files;
    }



    public List<GalleryEntry> getGalleryEntries(){

        // Android 9 and lower list the album from disk; newer versions rely only on MediaStore,
        // where files can be reached through content uris.
        if (ApiHelper.isAndroid9OrLower()){
            return getGalleryEntriesFromFiles();
        }else {
            return getGalleryEntriesFromMediaStore();
        }
    }


    /**
     * Lists the album from disk, keyed by path in a LinkedHashMap so the newest-first file order
     * survives, then runs an image query and a video query only to attach content uris to those
     * entries. A file with no MediaStore row keeps a null uri, and MediaStore rows with no file on
     * disk are ignored.
     */
    @SuppressLint("InlinedApi")
    public List<GalleryEntry> getGalleryEntriesFromFiles(){

        LinkedHashMap<String, GalleryEntry> dateSorted = new LinkedHashMap<>();

        try {
            File[] files = getAlbumFiles(new String[]{"mp4", "jpg"});
            if (files != null)
                for (File file : files) {
                    MediaType mediaType = MediaType.Image;
                    String filename = file.getName();
                    // The listing holds only .mp4 and .jpg files, so testing for the suffix
                    // without the dot is enough to tell the two types apart.
                    if (filename.toLowerCase().endsWith("mp4")) {
                        mediaType = MediaType.Video;
                    }

                    GalleryEntry galleryEntry = new GalleryEntry(file.getPath(), mediaType);
                    dateSorted.put(galleryEntry.path, galleryEntry);
                }

            String[] projection = new String[]{MediaStore.MediaColumns._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.ImageColumns.DATA
            };

            // A placeholder that getAlbumNames leaves without a name binds as null and matches nothing.
            String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " in (?,?)";

            // Two placeholders, filled in order from the album names array, so the query covers
            // files filed under either name.
            String[] selectionArgs = getAlbumNames();
            String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";

            Cursor cursor = mContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            );

            // Attach content uris to the files found on disk
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    // The content uri is the collection uri with the row id appended, the form
                    // other apps can open.
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
                    // Matching is by exact string equality with File.getPath, so a row whose DATA
                    // spells the same file with a different path string leaves that entry without
                    // a uri.
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));

                    GalleryEntry galleryEntry = dateSorted.get(path);

                    if (galleryEntry != null) {
                        galleryEntry.uri = contentUri;
                    }
                }
            }
            // Closed before the cursor variable is reused for the video query.
            if (cursor != null)
                cursor.close();


            // The image column constants name the same MediaStore columns as their video
            // counterparts, so this projection is valid on the video collection.
            projection = new String[] {
                    MediaStore.MediaColumns._ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Video.VideoColumns.DATA
            };

            selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME   + " in (?,?)";
            selectionArgs = getAlbumNames();
            sortOrder = MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC";

            cursor = mContext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            );


            // Only .mp4 entries can match here, because image entries were keyed by .jpg paths.
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    Uri contentUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));

                    GalleryEntry galleryEntry = dateSorted.get(path);
                    if (galleryEntry != null) {
                        galleryEntry.uri = contentUri;
                    }
                }
            }
            if (cursor != null)
                cursor.close();

        } catch (Exception e) {
            LogHelper.logx(e);

        }

        // Returns entries in file order; if an exception cuts the queries short, the entries
        // collected so far are still returned, some perhaps without a uri.
        return new ArrayList<>(dateSorted.values());
    }

    /**
     * Lists only MediaStore rows in the single album bucket, grouping them by DATE_TAKEN and
     * merging the groups in descending time order. SQLite LIKE without wildcards in the argument
     * acts as case-insensitive equality for ASCII, so the bucket name matches regardless of case.
     */
    @SuppressLint("InlinedApi")
    public List<GalleryEntry> getGalleryEntriesFromMediaStore(){
        // Results are copied into this list only after both queries and the sort have finished.
        List<GalleryEntry> entries = new CopyOnWriteArrayList<>();
        // Keyed by DATE_TAKEN; items with the same timestamp share its list, images before videos.
        Map dateSorted = new HashMap();

        try {
            String[] projection = new String[]{MediaStore.MediaColumns._ID,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_TAKEN,
            };
            // The album name is bound as an argument; a percent sign or underscore in it would act
            // as a LIKE wildcard.
            String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " like ?";
            String[] selectionArgs = {getAlbumName()};
            String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";

            Cursor cursor = mContext.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            );

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    // DATE_TAKEN is in milliseconds; items taken in the same millisecond share a
                    // group.
                    long taken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    Uri contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));

                    GalleryEntry e = new GalleryEntry(contentUri, MediaType.Image);
                    // The key is a boxed Long, and Long.equals compares values, so rows with the
                    // same timestamp find the same list.
                    if (!dateSorted.containsKey(taken))
                        dateSorted.put(taken, new ArrayList());
                    ((List) dateSorted.get(taken)).add(e);
                }
            }
            if (cursor != null)
                cursor.close();


            projection = new String[] {
                    MediaStore.MediaColumns._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Video.VideoColumns.DATE_TAKEN,
            };
            selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " like ?";
            selectionArgs = new String[]{getAlbumName()};
            sortOrder = MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC";

            cursor = mContext.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            );


            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    // The image constant names the same datetaken column requested in the video
                    // projection, so the lookup resolves on this cursor.
                    long taken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                    Uri contentUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(id));

                    GalleryEntry e = new GalleryEntry(contentUri, MediaType.Video);
                    if (!dateSorted.containsKey(taken))
                        dateSorted.put(taken, new ArrayList());
                    ((List) dateSorted.get(taken)).add(e);
                }
            }
            if (cursor != null)
                cursor.close();

            // Merge images and videos, newest first
            List finalList = new ArrayList(dateSorted.keySet());
            // Descending key order; e.g. keys 1000, 3000, 2000 give 3000, 2000, 1000, so the
            // entries taken at 3000 come first.
            Collections.sort(finalList, Collections.reverseOrder());

            for (Object taken : finalList){
                entries.addAll((List) dateSorted.get(taken));
            }
        } catch (Exception e) {
            LogHelper.logx(e);

        }
        // Any exception before the merge loop leaves this list empty, because nothing is added
        // until the end.
        return entries;
    }

    /**
     * Reads DATE_MODIFIED for one uri; MediaStore stores it in seconds since the epoch. Returns 0
     * when the uri does not match exactly one row or when the query fails, including a null
     * cursor, whose NullPointerException is caught here.
     */
    @SuppressLint("InlinedApi")
    public int getImageDateModified(Uri uri){
        try{
            Cursor cursor = mContext.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATE_MODIFIED},
                    null, null, null);

            if (cursor.getCount() !=1) {
                cursor.close();
                return 0;
            }

            cursor.moveToFirst();
            int dateModified = cursor.getInt(0);
            cursor.close();
            return dateModified;

        }catch (Exception e){
            LogHelper.logx(e);
        }

        return 0;
    }

    /**
     * Returns the row's MIME type. When the uri matches no rows or several, it returns
     * INTENT_TYPE_IMAGE, but on an exception, including a null cursor, it returns null, so callers
     * must handle both outcomes.
     */
    @SuppressLint("InlinedApi")
    public String getImageMimeType(Uri uri){
        try{
            Cursor cursor = mContext.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.MIME_TYPE},
                    null, null, null);

            if (cursor.getCount() !=1) {
                cursor.close();
                return INTENT_TYPE_IMAGE;
            }

            cursor.moveToFirst();
            String mimeType = cursor.getString(0);
            cursor.close();
            return mimeType;

        }catch (Exception e){
            LogHelper.logx(e);
        }

        return null;
    }

    /**
     * Returns the stored clockwise rotation, with 0 both for an unrotated image and for a failed
     * or ambiguous lookup, so callers cannot tell the two apart.
     */
    @SuppressLint("InlinedApi")
    public int getImageOrientation(Uri uri){
        try {
            Cursor cursor = mContext.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.ORIENTATION},
                    null, null, null);

            if (cursor.getCount() != 1) {
                cursor.close();
                return 0;
            }

            cursor.moveToFirst();
            int orientation = cursor.getInt(0);
            cursor.close();
            return orientation;
        }catch (Exception e){
            LogHelper.logx(e);
        }
        return 0;
    }



    /**
     * Resolves DCIM/<album name> on shared storage and tries to create it. A failed mkdirs is only
     * logged, so the returned File is never null but may not exist; createPhotoPath,
     * createVideoPath and getAlbumFiles all depend on it.
     */
    public File getMediaDirectory()  {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaDir = null;
        File publicDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);

        mediaDir = new File(publicDir, getAlbumName());

        if ( ! mediaDir.exists() ){
            if ( ! mediaDir.mkdirs() ){
                LogHelper.logx(new Exception( "Failed to create pictures directory!"));
            }
        }


        return mediaDir;
    }

    public String getUriMimeType(Uri uri){
        String mimeType = null;

        try {
            // Asks the content provider behind the uri for its type; null means it could not say
            // or the call failed.
            mimeType = mContext.getContentResolver().getType(uri);
        }catch (Exception e){
            LogHelper.logx(e);
        }

        return mimeType;
    }

    /**
     * Returns the file path stored in the row's DATA column, or null when the uri does not match
     * exactly one row or the query fails. isUriVideo is checked first so the video or image column
     * constant is used, which costs one extra getType call.
     */
    public String getUriPath(Uri uri){
        try{
            Cursor cursor;

            if (isUriVideo(uri)){
                cursor = mContext.getContentResolver().query( uri,
                        new String[] {MediaStore.Video.VideoColumns.DATA},
                        null, null, null  );

            }else{
                cursor = mContext.getContentResolver().query( uri,
                        new String[] {MediaStore.Images.ImageColumns.DATA},
                        null, null, null );
            }

            if (cursor.getCount() !=1) {
                cursor.close();
                return null;
            }

            cursor.moveToFirst();
            String path = cursor.getString(0);
            cursor.close();
            return path;

        }catch (Exception e){
            LogHelper.logx(e);
        }

        return null;
    }


    public boolean isUriImage(Uri uri){
        try {
            String mimetype = getUriMimeType(uri);
            // Substring test on the lowercased type: image/jpeg gives true, video/mp4 and a null
            // type give false.
            return mimetype != null && mimetype.toLowerCase().contains("image");
        }catch (Exception e){
            LogHelper.logx(e);
        }
        return false;
    }


    public boolean isUriVideo(Uri uri){
        try{
            String mimetype = getUriMimeType(uri);
            // Same test as isUriImage with video, so video/mp4 gives true.
            return mimetype != null && mimetype.toLowerCase().contains("video");
        }catch (Exception e){
            LogHelper.logx(e);
        }
        return false;
    }


    /**
     * Saves one captured JPEG and returns its uri, or null after showing an error toast. On
     * Android 9 and lower the bytes are written to a new file, optionally flipped in place and
     * registered with MediaStore, and a file uri is returned. On newer versions the bytes are
     * flipped in memory and handed to StorageHelper.ScopedStorage, whose uri is returned.
     */
    public Uri savePhoto(byte[] data,
                      int width, int height,
                      int jpegRotation,
                      boolean mirror, boolean flip) {

        Uri uri = null;

        try {

            if (ApiHelper.isAndroid9OrLower()) {
                String photoPath = createPhotoPath();

                // A file uri; writeFile takes only its path.
                uri = Uri.fromFile(new File(photoPath));
                 writeFile(uri, data);

                if (mirror || flip){
                    // On a rotated picture the horizontal and vertical axes are swapped
                    if (mirror != flip) {
                        // Example: mirror true, flip false and jpegRotation 90 become mirror
                        // false, flip true. With both set, or with rotation 0 or 180, the flags
                        // stay as given.
                        if (jpegRotation % 180 != 0) {
                            mirror = !mirror;
                            flip = !flip;
                        }
                    }

                    // A failed flip rewrites the original bytes, so the file then holds the
                    // unflipped capture.
                    if (!ImageUtil.flip(photoPath, mirror, flip)){
                        // add data anyway
                        writeFile(Uri.fromFile(new File(photoPath)), data);
                    }
                }

                // The returned content uri is ignored, so savePhoto still returns the file uri on
                // this path.
                addPhotoFileToMediaStore(new File(photoPath), width, height, jpegRotation);

            } else {

                if (mirror || flip){
                    if (mirror != flip) {
                        if (jpegRotation % 180 != 0) {
                            mirror = !mirror;
                            flip = !flip;
                        }
                    }

                    // Returns new bytes; the rotation check above applies the same axis swap as on
                    // the file path.
                    data = ImageUtil.flip(data, mirror, flip);
                }
                String fileName = createPhotoFilename();
                // Both the album path and the saved uri come from StorageHelper.ScopedStorage,
                // using the same album name as getMediaDirectory.
                String path = StorageHelper.ScopedStorage.createDCIMPath(getAlbumName());

                uri = StorageHelper.ScopedStorage.saveImage(mContext, path,
                        fileName, width, height, jpegRotation, data );
            }

            // If saveImage returned null, uri.getPath throws here; the catch below then shows the
            // toast and returns null.
            LogHelper.log("Picture was saved as " + uri.getPath());

        } catch (Exception e) {
            LogHelper.logx(TAG, e);
            MsgHelper.toastLong(mContext, mContext.getResources().getString(R.string.alert_error_photoSaveFailed));
            return null;
        }

        return uri;
    }


    /**
     * Sends the entry's content uri through ACTION_SEND in a chooser, typed with the resolver's
     * MIME type. An entry with a null uri still starts the chooser, just with no stream attached.
     */
    public void shareUri(GalleryEntry entity){
        try {

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, entity.uri);

            intent.setType(getUriMimeType(entity.uri));

            Intent chooser = Intent.createChooser(intent, null);
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(chooser);
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }


    /**
     * Opens the first entry of getGalleryEntries, which is the newest item and on either listing
     * may be a video; it is still passed to openImageUri. An empty album shows a toast, while a
     * first entry with a null uri opens nothing and shows no message.
     */
    public void showLatestImage(Activity activity) {
        try {
            Uri uri = null;

            List<GalleryEntry> list = getGalleryEntries();
            if (list.size() > 0) {
                uri = list.get(0).uri;
            } else {
                MsgHelper.toastSlow(mContext ,mContext.getResources().getString(R.string.gallery_alert_empty));
            }

            if (uri != null) {
                IntentHelper.openImageUri(activity, uri);
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }

    public void showLatestVideo(Activity activity){

        try {
            Uri uri = null;

            File[] files = getAlbumFiles(new String[]{"mp4"});

            // Files come newest first from getAlbumFiles, so index 0 is the most recent video on
            // disk. Another app cannot open a file uri, so its MediaStore uri is opened; a file
            // with no MediaStore row opens nothing.
            if (files.length > 0) {
                // Looks up the MediaStore row whose DATA equals the newest file's path exactly.
                Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                        new String[]{files[0].getPath()}, null);
                if (cursor != null && cursor.moveToFirst())
                    uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
                if (cursor != null)
                    cursor.close();
            } else {
                MsgHelper.toastSlow(mContext, mContext.getResources().getString(R.string.gallery_alert_empty));
            }

            if (uri != null) {
                // Opened without a target package, so any video viewer may handle it.
                openVideoUri(activity, uri);
            }
        }catch (Exception e){
            LogHelper.logx(e);
        }
    }


    public void writeFile(Uri uri, byte[] bytes) throws IOException {
        // This does nothing on Android 10 and above, where saving goes through scoped storage.
        // A failed write is thrown on, so savePhoto reports it and registers no file.
        if (ApiHelper.isAndroid9OrLower()){
            // Uses only the uri's path, so a file uri is expected.
            File targetFile = new File(uri.getPath());

            FileOutputStream fos = null;
            try {
                if (!targetFile.exists()){
                    targetFile.createNewFile();
                }

                // Opening the stream truncates any existing file, so a repeated path replaces the
                // earlier contents.
                fos = new FileOutputStream(uri.getPath());
                fos.write(bytes);

            } catch (Exception e) {
                Log.e(TAG, "Failed to write data", e);
                // Logged and rethrown; the media scan below is then skipped.
                throw e;

            } finally {
                try {
                    // fos is still null when the stream could not be opened; that
                    // NullPointerException is swallowed here along with any close failure.
                    fos.close();
                } catch (Exception e) {

                }
            }

            // The scan runs once the write has succeeded, so the gallery picks up the new file.
            MediaScannerConnection.scanFile(
                    mContext,
                    new String[] { uri.getPath() },
                    null,
                    null);

        }
    }

    /**
     * Starts ACTION_VIEW with the generic video type, restricted to one app when a package name is
     * given. NEW_TASK is added only when the context is not an Activity, since that flag is needed
     * to start an activity from any other context. If starting fails, for example because no app
     * handles the intent, the system gallery is opened instead and false is returned.
     */
    boolean openVideoUri(Context context, Uri uri, String packageName){


        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, GalleryManager.INTENT_GENERIC_VIDEO_TYPE);
            if (packageName != null){
                intent.setPackage(packageName);
            }

            if ( !(context instanceof Activity) ){
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);

            return true;

        }catch (Exception e){
            LogHelper.logx(e);
            IntentHelper.openGallery(context);
        }

        return false;

    }

    public String getAlbumName(){
        // This one name sets the DCIM subdirectory, the BUCKET_DISPLAY_NAME written on insert and
        // the bucket filter used by the MediaStore listing.
        return Constants.ALBUM_NAME;
    }

    public String[] getAlbumNames(){
        // Supplies both arguments of the two-placeholder bucket filter in
        // getGalleryEntriesFromFiles.
        return Constants.ALBUM_NAMES;
    }

    public void showImageGallery(Activity activity) {
        // Opens only the newest entry, not a gallery view.
        showLatestImage(activity);
    }

    public void showVideoGallery(Activity activity){
        // Like showImageGallery, this opens only the newest video file in the album.
        showLatestVideo(activity);
    }
}
