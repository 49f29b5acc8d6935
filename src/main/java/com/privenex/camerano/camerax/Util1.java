package com.privenex.camerano.camerax;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;

import com.privenex.camerano.App;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Util1 {


    /**
     * Treats firstList and firstListKeys as parallel lists with the same length and order. A key
     * found in values removes that key and the element at the same index from both lists.
     */
    public static void RemoveItemsByValue(List<String> firstList, List<String> firstListKeys, List<String> values ) {

        // Create a copy of both lists

        final List<String> firstListFilterdByValue = new ArrayList<String>(firstList);
        final List<String> firstListKeysCopy = new ArrayList<String>(firstListKeys);

        // Iterate over key list
        final Iterator<String> i = firstListKeysCopy.iterator();


        // Check each key if values contains them
        while (i.hasNext()) {
            final String currentKey = i.next();
            if (values.contains(currentKey)) {
                // indexOf runs on the shrinking key copy, so its indices stay aligned with the
                // filtered copy. Both lose the same position each time.
                final int currenKeyIndex = firstListKeysCopy.indexOf(currentKey);
                firstListFilterdByValue.remove(currenKeyIndex);
                i.remove();
            }
        }

        firstList.clear();
        firstList.addAll(firstListFilterdByValue);
        firstListKeys.clear();
        firstListKeys.addAll(firstListKeysCopy);
    }

    /**
     * Retrieves the size of the current {@link Display}.
     *
     * @return the size of the current {@link Display}.
     */
    public static Size getDisplaySize() {
        // Reads the default display through the application context and returns its size in
        // pixels.
        Point point = new Point();
        WindowManager wm = (WindowManager)App.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(point);
        return new Size(point.x, point.y);
    }
}
