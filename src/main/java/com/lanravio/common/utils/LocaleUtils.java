package com.lanravio.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Country of the device and the language the app shows. The chosen language is kept under the
 * preference key "language", which the application reads at start.
 */
public final class LocaleUtils {

    /** Languages offered in the language menu; LANGUAGE_NAMES[i] names LANGUAGE_CODES[i]. */
    public static final String[] LANGUAGE_CODES = {"en", "es", "pt", "fr", "de"};
    public static final String[] LANGUAGE_NAMES = {"English", "Español", "Português", "Français", "Deutsch"};

    /** The language code in use, e.g. "en". */
    public static String language = "en";

    private LocaleUtils() {
    }

    /** The country code of the current configuration, e.g. "US"; "" when it has none. */
    public static String getCountryZipCode(Resources resources) {
        Locale locale = currentLocale(resources.getConfiguration());
        return locale == null ? "" : locale.getCountry().toUpperCase(Locale.ROOT);
    }

    /** The language of the system, independent of the one the app shows. */
    public static String getSystemLanguage(Context context) {
        Locale locale = currentLocale(Resources.getSystem().getConfiguration());
        return locale == null || TextUtils.isEmpty(locale.getLanguage()) ? "en" : locale.getLanguage();
    }

    /** Makes the language the process default. */
    public static void setLocale(String languageCode) {
        Locale.setDefault(new Locale(languageCode));
    }

    /**
     * Applies {@link #language} to the resources of the context and of the application and
     * stores it, so the next start shows it too.
     */
    @SuppressWarnings("deprecation")
    public static void applyLanguage(Context context) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        Context app = context.getApplicationContext();
        if (app != null && app != context) {
            updateResources(app.getResources(), locale);
        }
        SpUtils.put(context, "language", language);
    }

    @SuppressWarnings("deprecation")
    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    private static Locale currentLocale(Configuration configuration) {
        LocaleList locales = configuration.getLocales();
        return locales.isEmpty() ? null : locales.get(0);
    }
}
