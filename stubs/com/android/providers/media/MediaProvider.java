// Stand-in for Android's MediaStore provider (authority "media"), which the Robolectric host lacks: images, videos
// and other files kept in SQLite, their bytes in files under the external storage directory.
package com.android.providers.media;

import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Files.FileColumns;
import android.util.Size;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The MediaStore content provider: serves content://media/&lt;volume&gt;/images/media, /video/media and /file
 * (with /&lt;id&gt; for one item), as {@code MediaStore.Images.Media.EXTERNAL_CONTENT_URI},
 * {@code MediaStore.Video.Media.EXTERNAL_CONTENT_URI} and {@code MediaStore.Files.getContentUri("external")} give
 * them. All rows live in one table; the images and video URIs see the rows of their media type. As in the real one,
 * {@code _data} defaults to &lt;external storage&gt;/&lt;relative_path&gt;&lt;_display_name&gt; (a name already
 * taken gets " (n)"), {@code relative_path} follows a given {@code _data}, {@code bucket_display_name} is generated
 * as the folder's name ("DCIM/Camerano/" gives "Camerano"; an inserted or updated value is ignored),
 * {@code date_taken} defaults to the insert time, deleting a row deletes its file, and inserts, updates, deletes and
 * closed writes notify the item's URI.
 * <p>
 * The host registers it, e.g. {@code Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY)}
 * (under Robolectric on Java 17, closing a ParcelFileDescriptor needs {@code --add-opens=java.base/java.io=ALL-UNNAMED}).
 */
public class MediaProvider extends ContentProvider {
    private static final String TABLE = "files";
    private static final int IMAGES = 1, IMAGE_ID = 2, VIDEO = 3, VIDEO_ID = 4, FILES = 5, FILE_ID = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media", IMAGES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/images/media/#", IMAGE_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media", VIDEO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/video/media/#", VIDEO_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file", FILES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/file/#", FILE_ID);
    }

    private SQLiteOpenHelper mHelper;
    private File mRoot;

    @Override
    public boolean onCreate() {
        mRoot = Environment.getExternalStorageDirectory();
        mHelper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + MediaColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + MediaColumns.DATA + " TEXT, " + MediaColumns.DISPLAY_NAME + " TEXT, "
                        + MediaColumns.MIME_TYPE + " TEXT, " + FileColumns.MEDIA_TYPE + " INTEGER, "
                        + MediaColumns.RELATIVE_PATH + " TEXT, " + MediaColumns.BUCKET_DISPLAY_NAME + " TEXT, "
                        + MediaColumns.DATE_TAKEN + " INTEGER, " + MediaColumns.DATE_ADDED + " INTEGER, "
                        + MediaColumns.DATE_MODIFIED + " INTEGER, " + MediaColumns.ORIENTATION + " INTEGER, "
                        + MediaColumns.WIDTH + " INTEGER, " + MediaColumns.HEIGHT + " INTEGER, "
                        + MediaColumns.DURATION + " INTEGER, " + MediaColumns.IS_PENDING + " INTEGER DEFAULT 0, "
                        + MediaColumns.SIZE + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Where where = where(uri, selection, selectionArgs);
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, where.selection, where.args,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        int match = MATCHER.match(uri);
        // Only these three collections are served. Other MediaStore collections, such as audio or
        // downloads, throw here, whereas the real provider accepts them.
        if( match != IMAGES && match != VIDEO && match != FILES )
            throw new IllegalArgumentException("Unsupported URI: " + uri);

        ContentValues values = new ContentValues(initialValues);
        String data = values.getAsString(MediaColumns.DATA);
        String name = values.getAsString(MediaColumns.DISPLAY_NAME);
        String mimeType = values.getAsString(MediaColumns.MIME_TYPE);
        if( name == null )
            name = data != null ? new File(data).getName() : String.valueOf(System.currentTimeMillis());
        if( mimeType == null ) mimeType = mimeTypeOf(name, match);
        if( name.indexOf('.') < 0 ) name += extensionOf(mimeType);

        File file;
        if( data != null ){
            file = new File(data);
        } else {
            // Any relative_path is accepted. The real provider throws IllegalArgumentException
            // when the top folder is not one allowed for the collection, for example anything but
            // DCIM or Pictures for images.
            String relativePath = values.getAsString(MediaColumns.RELATIVE_PATH);
            if( relativePath == null )
                relativePath = match == IMAGES ? Environment.DIRECTORY_PICTURES
                        : match == VIDEO ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_DOWNLOADS;
            file = uniqueFile(new File(mRoot, relativePath), name);
        }

        long now = System.currentTimeMillis();
        values.put(MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaColumns.MIME_TYPE, mimeType);
        values.put(FileColumns.MEDIA_TYPE, match == IMAGES ? FileColumns.MEDIA_TYPE_IMAGE
                : match == VIDEO ? FileColumns.MEDIA_TYPE_VIDEO : mediaTypeOf(mimeType));
        String relativePath = relativePathOf(file.getParentFile());
        if( relativePath != null ) values.put(MediaColumns.RELATIVE_PATH, relativePath);
        values.put(MediaColumns.BUCKET_DISPLAY_NAME,
                relativePath != null ? bucketOf(relativePath) : file.getParentFile().getName());
        if( !values.containsKey(MediaColumns.DATE_TAKEN) ) values.put(MediaColumns.DATE_TAKEN, now);
        if( !values.containsKey(MediaColumns.DATE_ADDED) ) values.put(MediaColumns.DATE_ADDED, now / 1000);
        if( !values.containsKey(MediaColumns.DATE_MODIFIED) ) values.put(MediaColumns.DATE_MODIFIED, now / 1000);
        // Width, height, orientation and duration are stored only as the caller gives them. The
        // real provider reads them from the file when it scans it.
        values.put(MediaColumns.SIZE, file.length());

        long id = mHelper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        Uri itemUri = ContentUris.withAppendedId(uri, id);
        notifyChange(itemUri);
        return itemUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues newValues = new ContentValues(values);
        newValues.remove(MediaColumns.BUCKET_DISPLAY_NAME);
        // An update changes only the row. A new relative_path or _display_name leaves _data and
        // the file where they were, while the real provider moves the file to match.
        if( newValues.containsKey(MediaColumns.RELATIVE_PATH) )
            newValues.put(MediaColumns.BUCKET_DISPLAY_NAME, bucketOf(newValues.getAsString(MediaColumns.RELATIVE_PATH)));

        Where where = where(uri, selection, selectionArgs);
        int count = mHelper.getWritableDatabase().update(TABLE, newValues, where.selection, where.args);
        if( count > 0 ) notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Where where = where(uri, selection, selectionArgs);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        List<String> paths = new ArrayList<>();
        try (Cursor cursor = db.query(TABLE, new String[]{MediaColumns.DATA}, where.selection, where.args,
                null, null, null)) {
            while( cursor.moveToNext() ) paths.add(cursor.getString(0));
        }

        int count = db.delete(TABLE, where.selection, where.args);
        for( String path : paths ){
            if( path != null ) new File(path).delete();
        }
        if( count > 0 ) notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch( MATCHER.match(uri) ){
            case IMAGES: return MediaStore.Images.Media.CONTENT_TYPE;
            case VIDEO: return MediaStore.Video.Media.CONTENT_TYPE;
            case FILES: return null;
        }
        return itemColumn(uri, MediaColumns.MIME_TYPE);
    }

    /**
     * Opens an item's file, creating it (and its folders) for writing. When a written file is closed its size and
     * date_modified are updated and the item's URI is notified.
     */
    @Override
    public ParcelFileDescriptor openFile(final Uri uri, String mode) throws FileNotFoundException {
        String path = itemColumn(uri, MediaColumns.DATA);
        if( path == null ) throw new FileNotFoundException("No item at " + uri);

        final File file = new File(path);
        int fileMode = ParcelFileDescriptor.parseMode(mode);
        if( (fileMode & ParcelFileDescriptor.MODE_WRITE_ONLY) == 0 )
            return ParcelFileDescriptor.open(file, fileMode);

        file.getParentFile().mkdirs();
        try {
            return ParcelFileDescriptor.open(file, fileMode, new Handler(Looper.getMainLooper()),
                    new ParcelFileDescriptor.OnCloseListener() {
                        @Override
                        public void onClose(IOException e) {
                            // Only size and date_modified are refreshed when a written file is
                            // closed. The real provider also scans the closed file for metadata
                            // such as dimensions and duration.
                            ContentValues values = new ContentValues();
                            values.put(MediaColumns.SIZE, file.length());
                            values.put(MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
                            update(uri, values, null, null);
                        }
                    });
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /**
     * Serves an image of a video (as ContentResolver.loadThumbnail asks for "image/*"): a frame made with
     * ThumbnailUtils at the requested size. Other requests go the default way.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts,
                                                  CancellationSignal signal) throws FileNotFoundException {
        String type = getType(uri);
        if( type == null || !type.startsWith("video/") || !ClipDescription.compareMimeTypes("image/jpeg", mimeTypeFilter) )
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts, signal);

        Point size = opts == null ? null : opts.getParcelable(ContentResolver.EXTRA_SIZE);
        try {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(new File(itemColumn(uri, MediaColumns.DATA)),
                    size == null ? new Size(512, 384) : new Size(size.x, size.y), signal);
            File thumb = File.createTempFile("thumb", ".jpg", getContext().getCacheDir());
            try (OutputStream out = new FileOutputStream(thumb)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(thumb, ParcelFileDescriptor.MODE_READ_ONLY);
            thumb.delete();
            return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } catch (IOException e) {
            throw new FileNotFoundException("No thumbnail for " + uri + ": " + e.getMessage());
        }
    }

    /** A selection with its arguments. */
    private static class Where {
        final String selection;
        final String[] args;

        Where(String selection, String[] args) {
            this.selection = selection;
            this.args = args;
        }
    }

    /** The URI's rows (media type, item id) combined with the caller's selection; the URI's arguments come first. */
    private static Where where(Uri uri, String selection, String[] selectionArgs) {
        // No is_pending term is ever added, so pending rows show up in every query and update. The
        // real provider leaves pending items out by default.
        List<String> args = new ArrayList<>();
        String own = null;
        int match = MATCHER.match(uri);
        switch( match ){
            case IMAGES: case IMAGE_ID: case VIDEO: case VIDEO_ID:
                own = FileColumns.MEDIA_TYPE + "=?";
                args.add(String.valueOf(match <= IMAGE_ID ? FileColumns.MEDIA_TYPE_IMAGE : FileColumns.MEDIA_TYPE_VIDEO));
                break;
            case FILES: case FILE_ID:
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        if( match == IMAGE_ID || match == VIDEO_ID || match == FILE_ID ){
            own = DatabaseUtils.concatenateWhere(own, MediaColumns._ID + "=?");
            args.add(uri.getLastPathSegment());
        }
        if( selectionArgs != null ) args.addAll(Arrays.asList(selectionArgs));
        return new Where(DatabaseUtils.concatenateWhere(own, selection), args.toArray(new String[0]));
    }

    /** One column of the item the URI names, or null when there is no such item. */
    private String itemColumn(Uri uri, String column) {
        int match = MATCHER.match(uri);
        if( match != IMAGE_ID && match != VIDEO_ID && match != FILE_ID ) return null;
        try (Cursor cursor = query(uri, new String[]{column}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /** "DCIM/Camerano/" for a folder under the root, "" for the root, null for a folder outside it. */
    private String relativePathOf(File dir) {
        String root = mRoot.getAbsolutePath() + "/";
        String path = dir.getAbsolutePath() + "/";
        return path.startsWith(root) ? path.substring(root.length()) : null;
    }

    /** The last segment of a relative path ("DCIM/Camerano/" gives "Camerano"), null for none. */
    private static String bucketOf(String relativePath) {
        if( relativePath == null ) return null;
        String[] segments = relativePath.split("/");
        for( int i = segments.length - 1; i >= 0; i-- ){
            if( !segments[i].isEmpty() ) return segments[i];
        }
        return null;
    }

    /** dir/name, or dir/"base (n).ext" with the first n that no file or row has taken. */
    private File uniqueFile(File dir, String name) {
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot), ext = dot < 0 ? "" : name.substring(dot);
        File file = new File(dir, name);
        for( int n = 1; file.exists() || dataTaken(file); n++ ){
            file = new File(dir, base + " (" + n + ")" + ext);
        }
        return file;
    }

    private boolean dataTaken(File file) {
        return DatabaseUtils.queryNumEntries(mHelper.getReadableDatabase(), TABLE, MediaColumns.DATA + "=?",
                new String[]{file.getAbsolutePath()}) > 0;
    }

    private static String mimeTypeOf(String name, int match) {
        String lower = name.toLowerCase();
        if( lower.endsWith(".jpg") || lower.endsWith(".jpeg") ) return "image/jpeg";
        if( lower.endsWith(".png") ) return "image/png";
        if( lower.endsWith(".mp4") ) return "video/mp4";
        return match == IMAGES ? "image/jpeg" : match == VIDEO ? "video/mp4" : "application/octet-stream";
    }

    private static String extensionOf(String mimeType) {
        switch( mimeType ){
            case "image/jpeg": return ".jpg";
            case "image/png": return ".png";
            case "video/mp4": return ".mp4";
        }
        return "";
    }

    private static int mediaTypeOf(String mimeType) {
        return mimeType.startsWith("image/") ? FileColumns.MEDIA_TYPE_IMAGE
                : mimeType.startsWith("video/") ? FileColumns.MEDIA_TYPE_VIDEO : FileColumns.MEDIA_TYPE_NONE;
    }
}
