package com.privenex.camerano.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Util {

    /**
     * Full screen brightness for this window, so the preview is easy to see.
     */
    public static void boostBrightness(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        activity.getWindow().setAttributes(params);
    }

    /**
     * Treats firstList and firstListKeys as parallel lists with the same length and order. A key
     * found in values removes that key and the element at the same index from both lists.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void removeItemsByValue(List<String> firstList, List<String> firstListKeys, List<String> values ) {

        // Create a copy of both lists

        final List<String> firstListFilteredByValue = new ArrayList<String>(firstList);
        final List<String> firstListKeysCopy = new ArrayList<String>(firstListKeys);

        // Iterate over key list
        final Iterator<String> i = firstListKeysCopy.iterator();


        // Check each key if values contains them
        while (i.hasNext()) {
            final String currentKey = i.next();
            if (values.contains(currentKey)) {
                // indexOf runs on the shrinking key copy, so its indices stay aligned with the
                // filtered copy. Both lose the same position each time.
                final int currentKeyIndex = firstListKeysCopy.indexOf(currentKey);
                firstListFilteredByValue.remove(currentKeyIndex);
                i.remove();
            }
        }

        firstList.clear();
        firstList.addAll(firstListFilteredByValue);
        firstListKeys.clear();
        firstListKeys.addAll(firstListKeysCopy);
    }
}
