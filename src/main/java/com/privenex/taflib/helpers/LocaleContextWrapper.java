/*
 * Builds a context whose resources follow a given language code: wrap copies the current
 * configuration, sets that locale and its layout direction, and also makes it the JVM default
 * locale. A null or empty code leaves the base context unchanged but still wrapped.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources resolve in a chosen language.
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        if( language != null && !language.isEmpty() ){
            Locale locale = new Locale(language);
            // Locale.getDefault() readers elsewhere, such as ViewHelper.fixViewGroupRtl, then see
            // the chosen language too.
            Locale.setDefault(locale);
            // Copying keeps every other setting of the current configuration.
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            context = context.createConfigurationContext(config);
        }
        return new LocaleContextWrapper(context);
    }
}
