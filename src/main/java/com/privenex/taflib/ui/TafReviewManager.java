package com.privenex.taflib.ui;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.privenex.taflib.helpers.LogHelper;

/**
 * Play's in-app review, asked for at most once a session and only when Play has prepared it.
 */
public class TafReviewManager {
    private final ReviewManager mManager;
    private ReviewInfo mReviewInfo;
    private boolean mRequested = false;

    public TafReviewManager(Activity activity) {
        mManager = ReviewManagerFactory.create(activity.getApplicationContext());
    }

    /**
     * Prepares the review ahead, so it can show at once when asked.
     */
    public void preload() {
        try {
            mManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(@NonNull Task<ReviewInfo> task) {
                    mReviewInfo = task.isSuccessful() ? task.getResult() : null;
                }
            });
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public boolean canRequestReview() {
        return mReviewInfo != null && !mRequested;
    }

    /**
     * onDone runs once the review ends, however it ends.
     */
    public boolean requestReview(Activity activity, final Runnable onDone) {
        if( !canRequestReview() ){
            onDone.run();
            return false;
        }
        mRequested = true;
        mManager.launchReviewFlow(activity, mReviewInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                onDone.run();
            }
        });
        return true;
    }
}
