// Stand-in for CameraX 1.0 androidx.camera.core.impl.utils.futures.Futures: futures that are already done.
package androidx.camera.core.impl.utils.futures;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public final class Futures {
    private Futures() {
    }

    public static <V> ListenableFuture<V> immediateFuture(V value) {
        return new DoneFuture<>(value, null);
    }

    public static <V> ListenableFuture<V> immediateFailedFuture(Throwable cause) {
        return new DoneFuture<>(null, cause);
    }

    /** A completed future: listeners run at once on their executor. */
    private static final class DoneFuture<V> implements ListenableFuture<V> {
        private final V mValue;
        private final Throwable mCause;

        DoneFuture(V value, Throwable cause) {
            mValue = value;
            mCause = cause;
        }

        @Override
        public void addListener(Runnable listener, Executor executor) {
            // Unlike the CameraX future, which catches and logs a RuntimeException thrown by the
            // executor, this stub lets that exception reach the caller of addListener.
            executor.execute(listener);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public V get() throws ExecutionException {
            if (mCause != null) {
                throw new ExecutionException(mCause);
            }
            return mValue;
        }

        @Override
        public V get(long timeout, TimeUnit unit) throws ExecutionException {
            return get();
        }
    }
}
