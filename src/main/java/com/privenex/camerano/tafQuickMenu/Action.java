package com.privenex.camerano.tafQuickMenu;

import android.graphics.drawable.Drawable;
import android.util.Size;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One quick-menu button. With sub-actions it opens them as a list: in mode 0 it is a group that
 * keeps one child selected, in mode 1 a plain action that is opened and closed. Without
 * sub-actions a tap is a click. Made by MenuManager.buildAction.
 */
public class Action {
    private final int mId;
    private final Drawable mIcon;
    private Object mValue;
    private String mTitle;
    private Size mSize;
    private int mMode;
    private int mOrientation;
    private int mExpansionDirection;
    private int mDisplayMode;
    private Action mSelectedAction;
    // Menus are filled on the camera thread while the UI thread may be drawing them.
    private final List<Action> mSubActions = new CopyOnWriteArrayList<Action>();

    Action(int id, Drawable icon) {
        mId = id;
        mIcon = icon;
    }

    public int getId() {
        return mId;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    public List<Action> getSubActions() {
        return mSubActions;
    }

    public void addAction(Action action) {
        mSubActions.add(action);
    }

    /**
     * The chosen child of a group; the group's button shows its icon.
     */
    public void setSelectedAction(Action action) {
        mSelectedAction = action;
    }

    Action getSelectedAction() {
        return mSelectedAction;
    }

    /**
     * 0 selectable group, 1 plain action.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    /**
     * Layout of the opened list: 0 horizontal, 1 vertical.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Side the list opens to: 0 down, 1 left, 2 up, 3 right.
     */
    public void setExpansionDirection(int direction) {
        mExpansionDirection = direction;
    }

    /**
     * 2: the group keeps its own icon, its selected child is marked only in the opened list.
     * Otherwise the group shows the selected child's icon.
     */
    public void setDisplayMode(int displayMode) {
        mDisplayMode = displayMode;
    }

    /**
     * A label over the lower edge of the button.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * The button's size in pixels, instead of the menu's action size.
     */
    public void setSize(Size size) {
        mSize = size;
    }

    int getMode() {
        return mMode;
    }

    int getOrientation() {
        return mOrientation;
    }

    int getExpansionDirection() {
        return mExpansionDirection;
    }

    String getTitle() {
        return mTitle;
    }

    Size getSize() {
        return mSize;
    }

    /**
     * The icon the button shows: a group's selected child's, unless display mode 2.
     */
    Drawable getDisplayIcon() {
        Action selected = mSelectedAction;
        return selected != null && !mSubActions.isEmpty() && mMode == 0 && mDisplayMode != 2 ? selected.mIcon : mIcon;
    }
}
