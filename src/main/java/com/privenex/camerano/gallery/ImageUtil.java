package com.privenex.camerano.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Mirrors (left-right) and flips (upside down) JPEG pictures. The result is re-encoded at quality
 * 100 and carries no EXIF; the orientation is kept in the MediaStore row.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";
    private static final int QUALITY = 100;

    /**
     * Rewrites the JPEG file in place. Returns false when it can't be read, decoded or written;
     * with both flags false the file is left as it is.
     */
    public static boolean flip(String jpegPath, boolean mirror, boolean flip) {
        if( !mirror && !flip ) return true;

        try {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            try (FileInputStream in = new FileInputStream(jpegPath)) {
                byte[] buffer = new byte[8192];
                int read;
                while( (read = in.read(buffer)) > 0 ) jpeg.write(buffer, 0, read);
            }

            byte[] data = jpeg.toByteArray();
            byte[] flipped = flip(data, mirror, flip);
            if( flipped == data ) return false;

            try (FileOutputStream out = new FileOutputStream(jpegPath)) {
                out.write(flipped);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Failed to flip " + jpegPath, e);
            return false;
        }
    }

    /**
     * Returns the flipped JPEG, or the given bytes when nothing is to be done or it fails.
     */
    public static byte[] flip(byte[] jpeg, boolean mirror, boolean flip) {
        if( !mirror && !flip ) return jpeg;

        try {
            Bitmap source = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if( source == null ) return jpeg;

            Matrix matrix = new Matrix();
            matrix.preScale(mirror ? -1 : 1, flip ? -1 : 1);
            Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            source.recycle();
            if( bitmap != source ) bitmap.recycle();
            return ok ? out.toByteArray() : jpeg;
        } catch (Exception e) {
            Log.e(TAG, "Failed to flip a picture", e);
            return jpeg;
        }
    }
}
