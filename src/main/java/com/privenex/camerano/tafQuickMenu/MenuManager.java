package com.privenex.camerano.tafQuickMenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A quick menu: a row of action buttons next to an anchor view, drawn in a layer over the
 * activity's content. A tap on an action with sub-actions opens them beside its button (a second
 * tap closes them); choosing a child of a group selects it. Actions may be built on any thread,
 * views are touched on the UI thread only. Listeners are asked in turn until one returns true.
 */
public class MenuManager {

    public interface ActionListener {
        boolean onActionClick(Action action, View view);

        /**
         * Called as (group, chosen child).
         */
        boolean onActionSelected(Action action, Action parent);

        boolean onActionClosed(Action action, ActionInfo actionInfo);

        boolean onActionOpened(Action action, ActionInfo actionInfo);

        /**
         * Each button as it is created, before it is shown.
         */
        void onActionViewCreated(Action action, View actionView);
    }

    /**
     * The button of an opened or closed action; titleView is null without a title.
     */
    public static class ActionInfo {
        public TextView titleView;
    }

    protected final Activity mActivity;
    private final List<Action> mActions = new CopyOnWriteArrayList<Action>();
    private final List<ActionListener> mListeners = new CopyOnWriteArrayList<ActionListener>();
    private final List<View> mRootViews = new ArrayList<View>();
    private final List<View> mChildViews = new ArrayList<View>();
    private FrameLayout mLayer;
    private View mAnchor;
    private Action mOpenedAction;
    private View mOpenedView;
    private boolean mIsOpen;
    private boolean mAutoCloseable;
    private int mOrientation;
    private int mExpansionDirection;
    private int mActionWidth;
    private int mActionHeight;
    private int mActionPadding;
    private int mActionsSpacing;
    private int mRootShift;
    private Drawable mNormalBackground;
    private Drawable mSelectedBackground;

    public MenuManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * Fills the menu; subclasses add their actions here.
     */
    public void setupActions() {
    }

    public boolean isSetup() {
        return !mActions.isEmpty();
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public boolean hasDisplayPos() {
        return mAnchor != null;
    }

    /**
     * The row is shown beside this view, on the side of the expansion direction, centred on it
     * across (plus the root shift).
     */
    public void setPosForView(View view) {
        mAnchor = view;
        if (mLayer != null) mLayer.requestLayout();
    }

    public void showAtPos() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    public void close() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    /**
     * Closes the menu and drops its actions, listeners and layer.
     */
    public void release() {
        mListeners.clear();
        clearActions();
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLayer != null && mLayer.getParent() != null) ((ViewGroup) mLayer.getParent()).removeView(mLayer);
                mLayer = null;
            }
        });
    }

    /**
     * Drops the actions and closes the menu, for a new setup.
     */
    protected void clearActions() {
        mActions.clear();
        close();
    }

    /**
     * The buttons on screen: the row and an opened list.
     */
    public List<View> getDisplayedViews() {
        List<View> views = new ArrayList<View>(mRootViews);
        views.addAll(mChildViews);
        return views;
    }

    public void addActionListener(ActionListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    /**
     * When set, the whole menu closes after a click or a choice; off by default.
     */
    public void setAutoCloseable(boolean autoCloseable) {
        mAutoCloseable = autoCloseable;
    }

    /**
     * The row: 0 horizontal, 1 vertical.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Side of the anchor the row starts on: 0 down, 1 left, 2 up, 3 right.
     */
    public void setExpansionDirection(int direction) {
        mExpansionDirection = direction;
    }

    public void setActionWidth(int px) {
        mActionWidth = px;
    }

    public void setActionHeight(int px) {
        mActionHeight = px;
    }

    public void setActionPadding(int px) {
        mActionPadding = px;
    }

    public void setActionsSpacing(int px) {
        mActionsSpacing = px;
    }

    /**
     * Moves the row across its direction, in pixels.
     */
    public void setRootShift(int px) {
        mRootShift = px;
    }

    public void setActionNormalBackground(Drawable drawable) {
        mNormalBackground = drawable;
    }

    /**
     * Background of the selected child in an opened group.
     */
    public void setActionSelectedBackground(Drawable drawable) {
        mSelectedBackground = drawable;
    }

    public Action buildAction(int id, int iconRes) {
        return new Action(id, ContextCompat.getDrawable(mActivity, iconRes));
    }

    public Action buildAction(int id, Drawable icon) {
        return new Action(id, icon);
    }

    public void addAction(Action action) {
        mActions.add(action);
    }

    private void show() {
        if (mIsOpen || mAnchor == null) return;
        if (mLayer == null) {
            // Positions follow the anchor at every layout of the layer.
            mLayer = new FrameLayout(mActivity) {
                @Override
                protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                    super.onLayout(changed, left, top, right, bottom);
                    placeViews();
                }
            };
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(mLayer,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mIsOpen = true;
        for (Action action : mActions) {
            mRootViews.add(createView(action, false));
        }
    }

    private void hide() {
        closeList();
        for (View view : mRootViews) {
            mLayer.removeView(view);
        }
        mRootViews.clear();
        mIsOpen = false;
    }

    private void onActionTapped(Action action, View view) {
        Action group = mChildViews.contains(view) ? mOpenedAction : null;
        View groupView = mOpenedView;
        Action opened = mOpenedAction;
        closeList();
        if (!action.getSubActions().isEmpty()) {
            if (action != opened) openList(action, view);
            return;
        }
        if (group != null && group.getMode() == 0) {
            group.setSelectedAction(action);
            iconView(groupView).setImageDrawable(copy(group.getDisplayIcon()));
            for (ActionListener listener : mListeners) {
                if (listener.onActionSelected(group, action)) break;
            }
        } else {
            for (ActionListener listener : mListeners) {
                if (listener.onActionClick(action, view)) break;
            }
        }
        if (mAutoCloseable) hide();
    }

    private void openList(Action action, View view) {
        mOpenedAction = action;
        mOpenedView = view;
        view.setSelected(true);
        for (Action child : action.getSubActions()) {
            mChildViews.add(createView(child, child == action.getSelectedAction()));
        }
        if (action.getMode() == 1) {
            for (ActionListener listener : mListeners) {
                if (listener.onActionOpened(action, (ActionInfo) view.getTag())) break;
            }
        }
    }

    private void closeList() {
        Action opened = mOpenedAction;
        if (opened == null) return;
        View openedView = mOpenedView;
        for (View view : mChildViews) {
            mLayer.removeView(view);
        }
        mChildViews.clear();
        mOpenedAction = null;
        mOpenedView = null;
        openedView.setSelected(false);
        if (opened.getMode() == 1) {
            for (ActionListener listener : mListeners) {
                if (listener.onActionClosed(opened, (ActionInfo) openedView.getTag())) break;
            }
        }
    }

    /**
     * An ImageView, or with a title a frame holding the ImageView and the title.
     */
    private View createView(final Action action, boolean selected) {
        ImageView icon = new ImageView(mActivity);
        icon.setPadding(mActionPadding, mActionPadding, mActionPadding, mActionPadding);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setImageDrawable(copy(action.getDisplayIcon()));
        View view = icon;
        ActionInfo info = new ActionInfo();
        if (action.getTitle() != null) {
            FrameLayout frame = new FrameLayout(mActivity);
            frame.addView(icon);
            info.titleView = new TextView(mActivity);
            info.titleView.setText(action.getTitle());
            info.titleView.setTextSize(10);
            info.titleView.setTextColor(Color.WHITE);
            info.titleView.setShadowLayer(2, 0, 0, Color.BLACK);
            frame.addView(info.titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            view = frame;
        }
        view.setTag(info);
        view.setBackground(copy(selected ? mSelectedBackground : mNormalBackground));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionTapped(action, v);
            }
        });
        Size size = action.getSize();
        mLayer.addView(view, new FrameLayout.LayoutParams(size != null ? size.getWidth() : mActionWidth,
                size != null ? size.getHeight() : mActionHeight));
        for (ActionListener listener : mListeners) {
            listener.onActionViewCreated(action, view);
        }
        return view;
    }

    private static ImageView iconView(View view) {
        return view instanceof ImageView ? (ImageView) view : (ImageView) ((ViewGroup) view).getChildAt(0);
    }

    /**
     * Each button gets its own drawable, so pressed and selected states stay its own.
     */
    private Drawable copy(Drawable drawable) {
        if (drawable == null || drawable.getConstantState() == null) return drawable;
        return drawable.getConstantState().newDrawable(mActivity.getResources()).mutate();
    }

    private void placeViews() {
        if (mAnchor == null || mRootViews.isEmpty()) return;
        // The anchor's place without its own rotation: its parent's place plus its offset.
        int[] anchor = new int[2];
        int[] layer = new int[2];
        ((View) mAnchor.getParent()).getLocationInWindow(anchor);
        mLayer.getLocationInWindow(layer);
        int x = anchor[0] - layer[0] + mAnchor.getLeft();
        int y = anchor[1] - layer[1] + mAnchor.getTop();
        place(mRootViews, new Rect(x, y, x + mAnchor.getWidth(), y + mAnchor.getHeight()), mOrientation, mExpansionDirection, mRootShift);
        if (mOpenedView != null) {
            x = (int) mOpenedView.getX();
            y = (int) mOpenedView.getY();
            Rect group = new Rect(x, y, x + mOpenedView.getLayoutParams().width, y + mOpenedView.getLayoutParams().height);
            place(mChildViews, group, mOpenedAction.getOrientation(), mOpenedAction.getExpansionDirection(), 0);
        }
    }

    /**
     * The first view goes beside the anchor in the direction, the next ones follow along the
     * orientation (in the direction on its axis, else right or down), centred across.
     */
    private void place(List<View> views, Rect anchor, int orientation, int direction, int shift) {
        boolean directionX = direction == 1 || direction == 3;
        int directionSign = direction == 1 || direction == 2 ? -1 : 1;
        Rect prev = anchor;
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            int w = view.getLayoutParams().width;
            int h = view.getLayoutParams().height;
            boolean alongX = i == 0 ? directionX : orientation == 0;
            int sign = i == 0 || alongX == directionX ? directionSign : 1;
            int x, y;
            if (alongX) {
                x = sign > 0 ? prev.right + mActionsSpacing : prev.left - mActionsSpacing - w;
                y = prev.centerY() - h / 2 + (i == 0 ? shift : 0);
            } else {
                y = sign > 0 ? prev.bottom + mActionsSpacing : prev.top - mActionsSpacing - h;
                x = prev.centerX() - w / 2 + (i == 0 ? shift : 0);
            }
            view.setX(x);
            view.setY(y);
            prev = new Rect(x, y, x + w, y + h);
        }
    }
}
