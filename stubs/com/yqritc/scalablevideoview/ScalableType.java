// Stand-in for com.yqritc.scalablevideoview.ScalableType (ScalableVideoView library, not served by any registry):
// only the scale type the app uses.
package com.yqritc.scalablevideoview;

/** How a ScalableVideoView fits the video into its bounds. */
public enum ScalableType {
    /** The video keeps its aspect ratio and fills the view; the overflow is cut off evenly. */
    CENTER_CROP
}
