package com.privenex.tafad.client;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one ad at a time in views its caller supplies: the ad view with its title, icon and action
 * button, placed in the content group inside the container.
 */
public interface AdViewer {

    void setAdView(View adView);

    void setActionButton(View actionButton);

    void setIconView(ImageView iconView);

    void setTitleView(TextView titleView);

    void setAdContainer(ViewGroup adContainer);

    void setAdContent(ViewGroup adContent);

    ViewGroup getAdContent();

    boolean isShowing();

    void hide();

    void show();

    /** Takes the current ad off its views so another can be shown. */
    void recycle();

    /** Recycles and drops every view. */
    void release();
}
