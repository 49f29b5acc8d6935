/*
 * An overlay graphic bound to a tracked item of type T. Subclasses refresh through updateItem, and
 * the stored id stays 0 until setId is called.
 */
package com.privenex.camerano.camera.ui;

public abstract class TrackedGraphic<T> extends GraphicOverlay.Graphic {
    private int mId;


    public TrackedGraphic(GraphicOverlay overlay) {
        super(overlay);
    }

    public abstract void updateItem(T item);
    protected int getId(){
        return mId;
    }

    public void setId(int id){
        this.mId= id;
    }
}
