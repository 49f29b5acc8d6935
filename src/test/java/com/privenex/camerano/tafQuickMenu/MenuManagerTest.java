/*
 * Tests MenuManager under Robolectric by building a menu around a 40 by 40 anchor in a plain
 * activity and driving it through clicks on its displayed views. setUp writes every listener
 * callback into mEvents as a short string, so one toString assertion checks both which callbacks
 * ran and their order. Each step that changes the menu is followed by idling the main looper
 * before views are read.
 */
package com.privenex.camerano.tafQuickMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick menu's rules the camera screen rests on: a group shows its selected child, opens its
 * children, and choosing one selects it and reports (group, child); a plain action reports a click
 * and an auto-closing menu closes after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MenuManagerTest {
    private Activity mActivity;
    private View mAnchor;
    private MenuManager mMenu;
    /**
     * Filled by the listener in setUp, as "click <id>", "selected <child id> <parent id> <parent
     * value>", "closed <id>" or "opened <id>", so "[selected 4 5 on]" means one selection and
     * nothing else.
     */
    private final List<String> mEvents = new ArrayList<String>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the views added below
        // are attached to a live window.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(mActivity);
        mAnchor = new View(mActivity);
        // The anchor is as large as the action size set on the menu below.
        root.addView(mAnchor, new FrameLayout.LayoutParams(40, 40));
        mActivity.setContentView(root);
        mMenu = new MenuManager(mActivity);
        mMenu.setActionWidth(40);
        mMenu.setActionHeight(40);
        mMenu.setExpansionDirection(3);
        mMenu.addActionListener(new MenuManager.ActionListener() {
            @Override
            public boolean onActionClick(Action action, View view) {
                mEvents.add("click " + action.getId());
                return true;
            }

            @Override
            public boolean onActionSelected(Action action, Action parent) {
                // The parent's value is read when the callback runs, so the expected "on" shows
                // the group already holds the chosen child's value by then.
                mEvents.add("selected " + action.getId() + " " + parent.getId() + " " + parent.getValue());
                return true;
            }

            @Override
            public boolean onActionClosed(Action action, MenuManager.ActionInfo actionInfo) {
                mEvents.add("closed " + action.getId());
                return true;
            }

            @Override
            public boolean onActionOpened(Action action, MenuManager.ActionInfo actionInfo) {
                mEvents.add("opened " + action.getId());
                return true;
            }

            @Override
            public void onActionViewCreated(Action action, View actionView) {
            }
        });
    }

    /**
     * The tests compare these bitmaps by identity with assertSame, so the same Bitmap object must
     * reach the ImageView.
     */
    private static Bitmap bitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static Bitmap shown(View view) {
        // Fails the test with ClassCastException if the view is not an ImageView showing a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private void show() {
        // The position must be set before showAtPos; idle() then runs whatever showing posted to
        // the main looper, so the views exist before they are read.
        mMenu.setPosForView(mAnchor);
        mMenu.showAtPos();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void choosingAChildSelectsItAndShowsItsIconAndAPlainActionReportsAClick() {
        Bitmap off = bitmap(Color.BLUE);
        Bitmap on = bitmap(Color.GREEN);
        Action group = mMenu.buildAction(4, new BitmapDrawable(mActivity.getResources(), bitmap(Color.RED)));
        group.setMode(0);
        group.setOrientation(1);
        group.setExpansionDirection(2);
        Action childOff = mMenu.buildAction(6, new BitmapDrawable(mActivity.getResources(), off));
        childOff.setValue("off");
        Action childOn = mMenu.buildAction(5, new BitmapDrawable(mActivity.getResources(), on));
        childOn.setValue("on");
        group.addAction(childOff);
        group.addAction(childOn);
        // Selecting childOff before showing is why the group's view first shows the off bitmap.
        group.setSelectedAction(childOff);
        mMenu.addAction(group);
        Action about = mMenu.buildAction(21, new BitmapDrawable(mActivity.getResources(), bitmap(Color.GRAY)));
        about.setMode(1);
        mMenu.addAction(about);
        show();

        assertTrue(mMenu.isOpen());
        // Index 0 is the group because it was added to the menu first.
        View groupView = mMenu.getDisplayedViews().get(0);
        assertSame(off, shown(groupView));
        assertTrue(groupView.getX() >= mAnchor.getRight());

        // Opening the group adds no entry to mEvents, as the later assertion on the whole list
        // proves.
        groupView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row (group, about), then the group's children.
        List<View> views = mMenu.getDisplayedViews();
        assertEquals(4, views.size());
        // Children follow in the order they were added, so index 2 is childOff and index 3 is
        // childOn; a smaller y means they open above the group.
        assertTrue(views.get(2).getY() < groupView.getY());

        // Clicking childOn (id 5) under group 4 gives "selected 4 5 on" and selects it, so the
        // group's view switches to the on bitmap.
        views.get(3).performClick();
        assertEquals("[selected 4 5 on]", mEvents.toString());
        assertSame(childOn, group.getSelectedAction());
        assertSame(on, shown(groupView));
        // After the choice only the two row views remain, yet the menu itself stays open.
        assertEquals(2, mMenu.getDisplayedViews().size());
        assertTrue(mMenu.isOpen());

        // An auto-closing menu (as the module menu is) closes after a click.
        mMenu.setAutoCloseable(true);
        // Index 1 is the about action, id 21.
        mMenu.getDisplayedViews().get(1).performClick();
        assertEquals("[selected 4 5 on, click 21]", mEvents.toString());
        assertFalse(mMenu.isOpen());
    }
}
