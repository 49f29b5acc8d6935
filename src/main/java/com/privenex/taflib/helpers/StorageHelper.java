/*
 * Finds external-storage folders, checks whether storage is mounted, copies files, and reads and
 * writes shared media and download entries through the MediaStore content resolver. The outer
 * static methods build java.io.File paths under the external storage root once hasStorage confirms
 * the mount state, and copyFile moves bytes between two such files. The nested ScopedStorage class
 * works with content Uris instead: path builders produce relative-path strings, lookup methods
 * query MediaStore for a matching row id and turn it into a Uri, and the save, create, delete and
 * copy methods act on those Uris. Nearly every method catches its own exceptions, logs them, and
 * reports failure as false, null or -1.
 */
package com.privenex.taflib.helpers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.privenex.taflib.Gtaf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

/**
 * Holds only static members and keeps no state, so calls need no instance and no particular order.
 */
public class StorageHelper {
    public static String TAG = "StorageHelper";
    /**
     * MIME type written into the MediaStore row by saveImage; MIME_VIDEO and MIME_BINARY do the
     * same for saveVideo and createExternalBinaryFile. These fields are public and not final, so a
     * change made anywhere affects every later insert.
     */
    public static String MIME_IMAGE = "image/jpeg";
    public static String MIME_VIDEO = "video/mp4";
    public static String MIME_BINARY = "application/octet-stream";


    /**
     * Returns a backup folder path without creating it, so the caller must create it. It first
     * requires readable external storage through hasStorage(false), and it logs and rethrows any
     * failure. The context argument is not read.
     */
    public static File getExternalStorageDirForBackup(Context context, String folderName) throws Exception {
        try {
            if(!hasStorage(false))
                throw new Exception("External storage not found");

            File dir =null;
            // On the branch chosen by ApiHelper.isAndroid9OrLower the folder sits under the
            // storage root; otherwise the File is built from the bare DIRECTORY_DOWNLOADS name, so
            // the result is a relative path, for example Download/Backups for folderName Backups.
            if( ApiHelper.isAndroid9OrLower() )
                dir = new File(Environment.getExternalStorageDirectory(), folderName);
            else
                dir = new File( Environment.DIRECTORY_DOWNLOADS, folderName);

            return dir;
        } catch (Exception e) {
            LogHelper.logx(e);
            throw  e;
        }

    }

    /**
     * Read-only variant that needs only a readable mount. Unlike getWritableStorageDir, it neither
     * checks that the folder exists nor creates it.
     */
    public static File getStorageDir(String folderName) throws Exception{
        try {
            if(!hasStorage(false))
                throw new Exception("External storage not found");

            return new File(Environment.getExternalStorageDirectory(),folderName);
        } catch (Exception e) {
            LogHelper.logx(e);
            throw  e;
        }
    }

    /**
     * Requires a writable mount, which hasStorage(true) grants only for MEDIA_MOUNTED, before it
     * resolves the folder under the storage root.
     */
    public static File getWritableStorageDir(String folderName) throws Exception{
        try {
            if(!hasStorage(true))
                throw new Exception("Writable external storage not found");

            File dir  = new File(Environment.getExternalStorageDirectory(),folderName);

            // mkdirs creates missing parent folders as well, so a nested name such as a/b is
            // handled in one call.
            if( !dir.exists() ) dir.mkdirs();

            return dir;
        } catch (Exception e) {
            LogHelper.logx(e);
            throw  e;
        }
    }

    /**
     * Maps the external storage state to a yes or no answer. With requireWriteAccess false, both
     * MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY give true; with true, only MEDIA_MOUNTED does.
     * Example: a read-only card gives hasStorage(false) == true but hasStorage(true) == false,
     * which is why getWritableStorageDir throws while getStorageDir still succeeds. Any exception
     * is logged and yields false.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        boolean hasStorage = false;
        try {
            String state = Environment.getExternalStorageState();
            // The raw state string is logged only when Gtaf.isDebug() returns true.
            if(Gtaf.isDebug())
                LogHelper.log("state : " + state);

            boolean externalStorageAvailable = false;
            boolean externalStorageWriteable = false;
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                // We can read and write the media
                externalStorageAvailable = externalStorageWriteable = true;
            } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
                // We can only read the media
                externalStorageAvailable = true;
                externalStorageWriteable = false;
            } else {
                // Something else is wrong. It may be one of many other states, but all we need
                //  to know is we can neither read nor write
                externalStorageAvailable = externalStorageWriteable = false;
            }

            if (requireWriteAccess) {
                hasStorage = externalStorageAvailable && externalStorageWriteable;
            } else {
                hasStorage = externalStorageAvailable;
            }
        } catch(Exception e) {
            LogHelper.logx(e);
        }

        return hasStorage;
    }

    /**
     * Copies srcFile over dstFile with FileChannel.transferTo, starting at offset 0 and using the
     * source's current size. A missing source returns false before the destination is touched. An
     * existing destination is deleted and recreated first, so a copy that fails after that point
     * can leave it empty or partial. Errors are logged and reported as false.
     */
    public static boolean copyFile(File srcFile, File dstFile) {
        FileChannel in=null, out=null;
        try {
            if(!srcFile.exists())
                return false;

            if( dstFile.exists() ) dstFile.delete();
            dstFile.createNewFile();

            in = new FileInputStream(srcFile).getChannel();
            out = new FileOutputStream(dstFile).getChannel();

            // in.size() is read once, when the call starts, so bytes appended to the source during
            // the copy are not included.
            in.transferTo(0, in.size(), out);
            return true;
        }catch(Exception e) {
            LogHelper.logx(e);
            return false;
        }finally{
            // The input channel is closed before the output channel, and a failure while closing
            // is only printed.
            try{
                if( in != null ) in.close();
                if( out != null ) out.close();
            }catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works through ContentResolver and MediaStore rather than raw paths. Lookups match the
     * relative path, bucket name or display name with SQL LIKE, so % and _ inside the supplied
     * names act as wildcards, and only the first matching row is used when several match. A null
     * cursor from a query throws at getCount inside the try block, so it is logged and treated
     * like an empty result.
     */
    public static class ScopedStorage {

        /**
         * Builds a relative path that always ends with a slash; with the standard DIRECTORY_DCIM
         * value, createDCIMPath("Trip","Day1") gives "DCIM/Trip/Day1/". Subfolder names are
         * inserted as given, so a name that contains its own slash adds extra levels.
         */
        public static String createDCIMPath() {
            return Environment.DIRECTORY_DCIM+ "/" ;
        }
        public static String createDCIMPath(String subFolder) {
            return Environment.DIRECTORY_DCIM+ "/" + subFolder + "/";
        }
        public static String createDCIMPath(String subFolderA,String subFolderB) {
            return Environment.DIRECTORY_DCIM+ "/" + subFolderA + "/" + subFolderB + "/";
        }

        /**
         * Same pattern under DIRECTORY_DOWNLOADS; for example, createDownloadPath("Exports") gives
         * "Download/Exports/".
         */
        public static String createDownloadPath() {
            return Environment.DIRECTORY_DOWNLOADS+ "/" ;
        }
        public static String createDownloadPath(String subFolder) {
            return Environment.DIRECTORY_DOWNLOADS + "/" + subFolder + "/";
        }

        public static String createDownloadPath(String subFolderA,String subFolderB) {
            return Environment.DIRECTORY_DOWNLOADS+ "/" + subFolderA + "/" + subFolderB + "/";
        }

        /**
         * Returns a Uri for the first video whose bucket display name matches album. It returns
         * null when nothing matches or the query fails.
         */
        public static Uri getVideoAlbumUri(Context context, String album) {
            Cursor cursor = null;
            try {
                Uri media ;
                // From Android Q onward the external volume Uri is requested by name; older
                // releases use the fixed EXTERNAL_CONTENT_URI. The same base Uri is reused to
                // append the id, so the result points into the collection that was queried.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    media = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                }

                String[] projection = new String[]{MediaStore.Video.VideoColumns._ID};
                String selection = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " like ? " ;
                String[] selectionArgs = new String[]{album};
                cursor = context.getContentResolver().query(media, projection, selection, selectionArgs, null);
                // Only the _ID column is projected, so the first row's id is all that is read;
                // moveToNext moves the cursor from before the first row onto it.
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    return ContentUris.withAppendedId(media, id);
                }
            } catch (Exception e) {
                LogHelper.logx(e);
            } finally {
                if (cursor != null) cursor.close();
            }

            return null;
        }

        /**
         * Finds the first image that matches both the bucket name and the display name, deletes it
         * through the resolver, and returns true only if at least one row was removed. No match, a
         * failed query or a delete that removes nothing all give false.
         */
        public static boolean deleteImage(Context context,  String album, String displayName) {
            Cursor cursor = null;
            try {
                Uri media ;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    media = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }

                String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
                // Both conditions must hold. Because this is LIKE, displayName "IMG_%" matches any
                // name with that prefix, and the first such row is the one deleted.
                String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " like ? and "
                        + MediaStore.Images.ImageColumns.DISPLAY_NAME + " like ?";
                String[] selectionArgs = new String[]{album, displayName};
                cursor = context.getContentResolver().query(media, projection, selection, selectionArgs, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    Uri uri = ContentUris.withAppendedId(media, id);
                    if( uri != null ) {
                        if (context.getContentResolver().delete(uri, null, null) > 0)
                            return true;
                    }
                }
            } catch (Exception e) {
                LogHelper.logx(e);
            } finally {
                if (cursor != null) cursor.close();
            }

        return false;
        }

        /**
         * Same steps as deleteImage, run against the video collection, and it always uses
         * EXTERNAL_CONTENT_URI whatever the release.
         */
        public static boolean deleteVideo(Context context,  String album, String displayName) {
            Cursor cursor = null;
            try {
                Uri media = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                String[] projection = new String[]{MediaStore.Video.VideoColumns._ID};
                String selection = MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME + " like ? and "
                        + MediaStore.Video.VideoColumns.DISPLAY_NAME + " like ?";
                String[] selectionArgs = new String[]{album, displayName};
                cursor = context.getContentResolver().query(media, projection, selection, selectionArgs, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    Uri uri = ContentUris.withAppendedId(media, id);
                    if( uri != null ) {
                        if (context.getContentResolver().delete(uri, null, null) > 0)
                            return true;
                    }
                }
            } catch (Exception e) {
                LogHelper.logx(e);
            } finally {
                if (cursor != null) cursor.close();
            }

            return false;
        }

        /**
         * Deletes the row behind any content Uri. A null Uri returns false without touching the
         * resolver, and a delete count of zero also gives false.
         */
        public static boolean deleteUri(Context context, Uri uri ) {
            if( uri==null ) return false;

            try {
                if (context.getContentResolver().delete(uri, null, null) > 0)
                    return true;
            } catch (Exception e){
                LogHelper.logx(e);
            }
            return false;
        }

        /**
         * Deletes the first MediaStore Files row under relativePath that has the given
         * displayName. When no row matches, the method returns true, so callers can treat "already
         * absent" as success. False means a row existed but the delete removed nothing or threw.
         */
        public static boolean deleteExternalFile(Context context,  String relativePath, String displayName) {
            try {
                // Adds the trailing slash so that "Download/App" and "Download/App/" produce the
                // same query value; getExternalFileUri applies the same rule.
                if( !relativePath.endsWith("/") ) relativePath += "/";
                Uri uri = getExternalFileUri(context, relativePath, displayName);
                if (uri == null ) return true;
                if (context.getContentResolver().delete(uri, null, null) > 0)
                    return true;
            } catch (Exception e){
                LogHelper.logx(e);
            }
            return false;
        }

        /**
         * Resolves the folder through getExternalFolderUri, which yields the first Files row whose
         * relative path matches, and deletes that single row on each call. A null lookup is
         * reported as true, as in deleteExternalFile.
         */
        public static boolean deleteExternalFolder(Context context,  String relativePath) {
            try {
                if( !relativePath.endsWith("/") ) relativePath += "/";
                Uri uri = getExternalFolderUri(context, relativePath);
                if (uri == null ) return true;
                if (context.getContentResolver().delete(uri, null, null) > 0)
                    return true;
            } catch (Exception e){
                LogHelper.logx(e);
            }
            return false;
        }
        /**
         * Launches the system document-tree picker; the chosen tree comes back to the fragment's
         * activity-result callback under the given request code.
         */
        public static void showFolderChooser(Fragment fragment, int code) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            fragment.startActivityForResult(intent, code);
        }

        /**
         * Queries all columns of the given Uri and returns the BUCKET_DISPLAY_NAME value of the
         * first row. It returns null for an empty or failed query.
         */
        public static String getUriAlbum(Context context, Uri uri) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(uri, null, null, null, null);
                if (c.getCount() > 0) {
                    c.moveToNext();
                    return c.getString(c.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME));
                }
            } catch (Exception e){
                LogHelper.logx(e);
            } finally {
                if (c != null) c.close();
            }
            return null;
        }

        /**
         * Inserts a new video row holding the name, timestamp, size, orientation and album, then
         * writes data into it through saveDataToUri. On success the new Uri is returned. If the
         * insert gives null, or the write fails and the row is deleted again, the result is null.
         */
        public static Uri saveVideo(Context context, String album, String displayName, int width, int height, int orientation, byte[] data) {
            try {
                Uri galleryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                ContentValues videoValues = new ContentValues();
                videoValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
                videoValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                videoValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, MIME_VIDEO );
                // album is stored both as RELATIVE_PATH and as BUCKET_DISPLAY_NAME, so one string,
                // such as a value from createDCIMPath, fills both columns.
                videoValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, album);
                videoValues.put(MediaStore.Images.ImageColumns.WIDTH, width);
                videoValues.put(MediaStore.Images.ImageColumns.HEIGHT, height);
                videoValues.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
                videoValues.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, album);

                Uri uri = context.getContentResolver().insert(galleryUri, videoValues);
                if (uri != null) {
                    // The URI is returned once the data is written; a failed write removes the row
                    // again and null is returned.
                    if (saveDataToUri(context, uri, data ))
                        return uri;
                    context.getContentResolver().delete(uri, null, null);
                }
            }catch (Exception e) {
                LogHelper.logx(e);
            }
            return null;
        }

        /**
         * Follows the same insert, write and roll-back sequence as saveVideo for a JPEG image,
         * choosing the collection by release as getVideoAlbumUri does.
         */
        public static Uri saveImage(Context context, String album, String displayName, int width, int height, int orientation, byte[] data) {
            try {
                Uri galleryUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    galleryUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    galleryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }

                ContentValues imageValues = new ContentValues();
                imageValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, displayName);
                imageValues.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                imageValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, MIME_IMAGE);
                imageValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, album);
                imageValues.put(MediaStore.Images.ImageColumns.WIDTH, width);
                imageValues.put(MediaStore.Images.ImageColumns.HEIGHT, height);
                imageValues.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
                imageValues.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, album);

                Uri uri = context.getContentResolver().insert(galleryUri, imageValues);
                if (uri != null) {
                    if (saveDataToUri(context, uri, data ))
                        return uri;
                    // Removing the row after a failed write keeps an empty entry from staying in
                    // the image collection.
                    context.getContentResolver().delete(uri, null, null);
                }
            }catch (Exception e) {
                LogHelper.logx(e);
            }
            return null;
        }

        /**
         * Writes the whole byte array to an existing content Uri in one write call. success is set
         * only after write returns, so a null Uri, a failure to open or a write error all give
         * false. Close is attempted whenever a stream was opened, and a close failure is logged
         * silently without changing the result.
         */
        public static boolean saveDataToUri(Context context, Uri uri, byte[] data ) {
            OutputStream os=null;
            boolean success = false;
            if (uri != null) {
                try {
                    // If the resolver returns null here, the following write throws and is caught,
                    // so the method reports false.
                    os = context.getContentResolver().openOutputStream(uri);
                    os.write(data);
                    success = true;
                } catch (Exception e) {
                    LogHelper.logx(e);
                }
            }

            if( os!=null ) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogHelper.logXSilent(e);
                }
            }
            return success;
        }

        /**
         * Gets or creates the Files row through createExternalBinaryFile and overwrites its
         * content with data. try-with-resources closes the stream before true is returned, so a
         * failure on close also ends in false through the outer catch.
         */
        public static boolean createAndWriteExternalBinaryFile(Context context, String relativePath, String displayName, byte[] data) {
            try {
                Uri uri = createExternalBinaryFile(context, relativePath, displayName);
                if (uri!=null) {
                    try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                        os.write(data);
                    }
                    return true;
                }
            } catch (Exception e){
                LogHelper.logx(e);
            }

            return false;
        }
        /**
         * Variant for a Uri the caller already holds, such as one returned by
         * createExternalBinaryFile or chosen in the folder picker. A null Uri returns false.
         */
        public static boolean createAndWriteExternalBinaryFile(Context context, Uri uriToWrite, byte[] data) {
            try {
                if (uriToWrite != null) {
                    try (OutputStream os = context.getContentResolver().openOutputStream(uriToWrite)) {
                        os.write(data);
                    }
                    return  true;
                }
            } catch (Exception e){
                LogHelper.logx(e);
            }

            return false;
        }

        /**
         * Returns the Uri of an existing Files row with this relative path and display name when
         * there is one, so repeated calls reuse the same entry instead of adding duplicates.
         * Otherwise it inserts a new octet-stream row into the external Files collection and
         * returns the insert result, which may be null. Exceptions give null.
         */
        public static Uri createExternalBinaryFile(Context context,   String relativePath, String displayName) {
            try {
                ContentValues values = new ContentValues();

                if( !relativePath.endsWith("/") ) relativePath += "/";
                Uri uri = getExternalFileUri(context, relativePath, displayName);
                if( uri == null) {
                    values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, displayName);
                    values.put(MediaStore.Files.FileColumns.MIME_TYPE, MIME_BINARY);
                    values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, relativePath);

                    uri = context.getContentResolver().insert(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
                }
                return uri;

            }catch (Exception e){
                LogHelper.logx(e);
            }

            return null;
        }

        /**
         * True when getExternalFileUri finds a matching row; a failed query also reads as false.
         */
        public static boolean externalFileExists(Context context, String relativePath, String displayName) {
            return getExternalFileUri( context, relativePath, displayName ) != null;
        }

        /**
         * Runs the same query as getExternalFileUri but returns the raw _ID, with -1 standing for
         * no match or any failure.
         */
        public static long getExternalFileID(Context context, String relativePath, String displayName) {
            Cursor cursor = null;
            try {
                if( !relativePath.endsWith("/") ) relativePath += "/";

                Uri files = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

                String[] projection = new String[]{MediaStore.Files.FileColumns._ID};
                String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + " like ? and "
                        + MediaStore.Files.FileColumns.DISPLAY_NAME + " like ?";
                String[] selectionArgs = new String[]{relativePath, displayName};
                cursor = context.getContentResolver().query(files, projection, selection, selectionArgs, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    return cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                }
            } catch (Exception e) {
                LogHelper.logx(e);
            } finally {
                if (cursor != null) cursor.close();
            }

            return -1;
        }

        /**
         * Looks up the first Files row whose RELATIVE_PATH and DISPLAY_NAME both match and returns
         * its Uri in the external Files collection, or null. The create, delete and exists helpers
         * for named files above all go through this lookup.
         */
        public static Uri getExternalFileUri(Context context, String relativePath, String displayName) {
            Cursor cursor = null;
            try {
                if( !relativePath.endsWith("/") ) relativePath += "/";
                Uri files = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

                String[] projection = new String[]{MediaStore.Files.FileColumns._ID};
                String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + " like ? and "
                        + MediaStore.Files.FileColumns.DISPLAY_NAME + " like ?";
                String[] selectionArgs = new String[]{relativePath, displayName};
                cursor = context.getContentResolver().query(files, projection, selection, selectionArgs, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    return ContentUris.withAppendedId(files, id);
                }
            } catch (Exception e) {
                LogHelper.logx(e);
            } finally {
                if (cursor != null) cursor.close();
            }

            return null;
        }

        /**
         * Treats a Uri as existing when a query on it returns at least one row. A null cursor or a
         * provider exception gives false.
         */
        public static boolean uriExists(Context context, Uri uri) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri,null,null,null,null);
                if(cursor.getCount()>0) {
                    return true;
                }
            }catch (Exception e){
                LogHelper.logx(e);
            } finally {
                if (cursor != null) cursor.close();
            }
            return false;
        }

        /**
         * Matches on RELATIVE_PATH alone, so the returned Uri belongs to the first row stored in
         * that folder, for example any file under "Download/App/".
         */
        public static Uri getExternalFolderUri(Context context, String relativePath) {
            Cursor cursor = null;
            try {
                if( !relativePath.endsWith("/") ) relativePath += "/";
                Uri files = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);

                String[] projection = new String[]{MediaStore.Files.FileColumns._ID};
                String selection = MediaStore.Files.FileColumns.RELATIVE_PATH + " like ?";
                String[] selectionArgs = new String[]{relativePath};
                cursor = context.getContentResolver().query(files, projection, selection, selectionArgs, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToNext();
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    return ContentUris.withAppendedId(files, id);
                }
            } catch (Exception e) {
                LogHelper.logx(e);
            } finally {
                if (cursor != null) cursor.close();
            }

            return null;
        }

        /**
         * Streams a local file into a content Uri that must already exist. uriExists is checked
         * first, so this method cannot create the target.
         */
        public static boolean copyFile(Context context, File from, Uri to) {
            InputStream in = null;
            OutputStream out = null;
            try {
                if (!from.exists()) {
                    return false;
                }

                if (!uriExists(context, to) ) return false;

                in = new FileInputStream(from);
                out = context.getContentResolver().openOutputStream(to);

                byte[] buffer = new byte[8192];
                int read;
                // Copies in 8 KB chunks, and the loop ends at end of stream, when read returns -1.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }

                return true;

            } catch (Exception e) {
                LogHelper.logx(e);
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    LogHelper.logx(e);
                }
            }
            return false;
        }

        /**
         * Copies in the other direction. The Uri must resolve to at least one row, and the local
         * file is deleted and recreated empty before copying, so an error partway through leaves a
         * partial file.
         */
        public static boolean copyFile(Context context, Uri from, File to) {
            InputStream in = null;
            OutputStream out = null;
            try {
                if (!uriExists(context, from)) return false;

                if (to.exists())
                    to.delete();
                to.createNewFile();

                in = context.getContentResolver().openInputStream(from);
                out = new FileOutputStream(to);

                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }

                return true;
            } catch (Exception e) {
                LogHelper.logx(e);
            } finally {
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                    LogHelper.logx(e);
                }
            }
            return false;
        }

    }

}
