/*
 * Empty marker event that GalleryController posts sticky on the EventBus when the gallery changes.
 */
package com.privenex.camerano.events;

public class GalleryChangedEvent {
}
