// Stand-in for CameraX 1.0 androidx.camera.core.VideoCapture (still in core in 1.0): the video use case. It stands
// in for the camera device's recorder: startRecording opens the output (a File, or a new row inserted through the
// ContentResolver) and writes an MP4 'ftyp' box (brand isom); stopRecording appends an empty 'mdat' box, closes
// the output and reports the saved Uri. The file is a placeholder with no media tracks, so no player plays it (and
// the target rotation has no effect here).
package androidx.camera.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public final class VideoCapture extends UseCase {
    private static final int ERROR_RECORDING_IN_PROGRESS = 3;
    private static final int ERROR_FILE_IO = 4;
    private static final int ERROR_INVALID_CAMERA = 5;
    /** ftyp payload: major brand, minor version 0x200, compatible brands. */
    private static final byte[] FTYP_BOX = box("ftyp", "isom\0\0\u0002\0isommp41");
    private static final byte[] EMPTY_MDAT_BOX = box("mdat", "");

    private OutputStream mOutput;
    private Uri mSavedUri;
    private Executor mExecutor;
    private OnVideoSavedCallback mCallback;

    public void setTargetRotation(int rotation) {
    }

    public synchronized void startRecording(OutputFileOptions outputFileOptions, Executor executor,
                                            OnVideoSavedCallback callback) {
        if (getCamera() == null) {
            postError(executor, callback, ERROR_INVALID_CAMERA, "Not bound to a Camera [" + this + "]", null);
            return;
        }
        if (mOutput != null) {
            postError(executor, callback, ERROR_RECORDING_IN_PROGRESS, "It is still in video recording!", null);
            return;
        }
        try {
            OutputStream output;
            Uri uri;
            if (outputFileOptions.mFile != null) {
                output = new FileOutputStream(outputFileOptions.mFile);
                uri = Uri.fromFile(outputFileOptions.mFile);
            } else {
                ContentResolver resolver = outputFileOptions.mContentResolver;
                uri = resolver.insert(outputFileOptions.mSaveCollection, outputFileOptions.mContentValues);
                if (uri == null) {
                    throw new IOException("Invalid Uri!");
                }
                output = resolver.openOutputStream(uri);
            }
            output.write(FTYP_BOX);
            mOutput = output;
            mSavedUri = uri;
            mExecutor = executor;
            mCallback = callback;
        } catch (IOException e) {
            postError(executor, callback, ERROR_FILE_IO, "Unable to create the output: " + e.getMessage(), e);
        }
    }

    /** Ends the recording, if one runs, and reports the saved Uri on the executor given at start. */
    public synchronized void stopRecording() {
        if (mOutput == null) {
            return;
        }
        final OutputStream output = mOutput;
        final Uri uri = mSavedUri;
        final OnVideoSavedCallback callback = mCallback;
        mOutput = null;
        try {
            output.write(EMPTY_MDAT_BOX);
            output.close();
        } catch (IOException e) {
            postError(mExecutor, callback, ERROR_FILE_IO, "Unable to finish the output: " + e.getMessage(), e);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onVideoSaved(new OutputFileResults(uri));
            }
        });
    }

    /** Unbinding ends a running recording, as in CameraX. */
    @Override
    public void onDetach() {
        stopRecording();
        super.onDetach();
    }

    private static void postError(Executor executor, final OnVideoSavedCallback callback, final int error,
                                  final String message, final Throwable cause) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(error, message, cause);
            }
        });
    }

    private static byte[] box(String type, String payload) {
        byte[] body = payload.getBytes(StandardCharsets.ISO_8859_1);
        return ByteBuffer.allocate(8 + body.length).putInt(8 + body.length)
                .put(type.getBytes(StandardCharsets.ISO_8859_1)).put(body).array();
    }

    public interface OnVideoSavedCallback {
        void onVideoSaved(OutputFileResults outputFileResults);

        void onError(int videoCaptureError, String message, Throwable cause);
    }

    public static final class OutputFileResults {
        private final Uri mSavedUri;

        OutputFileResults(Uri savedUri) {
            mSavedUri = savedUri;
        }

        public Uri getSavedUri() {
            return mSavedUri;
        }
    }

    public static final class OutputFileOptions {
        final File mFile;
        final ContentResolver mContentResolver;
        final Uri mSaveCollection;
        final ContentValues mContentValues;

        OutputFileOptions(File file, ContentResolver contentResolver, Uri saveCollection,
                          ContentValues contentValues) {
            mFile = file;
            mContentResolver = contentResolver;
            mSaveCollection = saveCollection;
            mContentValues = contentValues;
        }

        public static final class Builder {
            private final OutputFileOptions mOptions;

            public Builder(File file) {
                mOptions = new OutputFileOptions(file, null, null, null);
            }

            public Builder(ContentResolver contentResolver, Uri saveCollection, ContentValues contentValues) {
                mOptions = new OutputFileOptions(null, contentResolver, saveCollection, contentValues);
            }

            public OutputFileOptions build() {
                return mOptions;
            }
        }
    }

    public static final class Builder {
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture();
        }
    }
}
