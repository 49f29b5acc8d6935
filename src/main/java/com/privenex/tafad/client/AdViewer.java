package com.privenex.tafad.client;

/**
 * A viewer that shows one ad at a time in views its caller supplies (AdsViewer, AdHouseViewer).
 * Callers hold the viewer's own class, since the ad types of the two differ.
 */
public interface AdViewer {
}
