package com.privenex.taflib.helpers;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleHelper {
    /**
     * The device's language code ("en", "fr"...), read from the system configuration, since the
     * app's own Locale.getDefault() follows the language chosen in the app.
     */
    @SuppressWarnings("deprecation")
    public static String getLanguage() {
        Locale locale;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N )
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        else
            locale = Resources.getSystem().getConfiguration().locale;
        return locale.getLanguage();
    }
}
