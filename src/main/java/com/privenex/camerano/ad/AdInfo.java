/*
 * Holds a title, an icon drawable and a package name, all set once in the constructor; the package
 * name doubles as the id returned by getId.
 */
package com.privenex.camerano.ad;

import android.graphics.drawable.Drawable;

public class AdInfo {
    private String mTitle;
    private Drawable mIcon;
    private String mPackage;

    public AdInfo(String title, Drawable icon, String packageName)
    {
        mTitle = title;
        mIcon = icon;
        mPackage = packageName;
    }

    public String getId() {
        return mPackage;
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIcon() {
        return mIcon;
    }
}
