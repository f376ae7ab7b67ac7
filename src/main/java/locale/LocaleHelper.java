/*
 * Stores four language strings under separate keys in one private preferences file. Each getter
 * returns the caller's default when its key is absent. The resolved language has no getter here;
 * LanguageStore reads it through the package-private preferences method and key.
 */
package locale;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The language choices of the Options screen, kept in the app's preferences. The resolved language
 * is the one LanguageStore applies to each screen.
 */
public class LocaleHelper {
    /**
     * Name of the preferences file shared with LanguageStore; renaming it leaves every stored
     * choice unread.
     */
    static final String PREFERENCES = "locale";
    /**
     * Package-private so that LanguageStore can read the value written by setResolvedLanguage.
     */
    static final String RESOLVED_LANGUAGE = "resolved_language";
    private static final String APP_LANGUAGE = "app_language";
    private static final String FALLBACK_LANGUAGE = "fallback_language";
    private static final String CUSTOM_LANGUAGE = "custom_language";

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // apply() writes to disk in the background but updates the in-memory copy at once, so a
        // read right after this call sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getAppLanguage(Context context, String defaultValue) {
        return preferences(context).getString(APP_LANGUAGE, defaultValue);
    }

    public static void setAppLanguage(Context context, String languageCode) {
        put(context, APP_LANGUAGE, languageCode);
    }

    /**
     * Takes effect only for contexts wrapped after this call; screens already open keep their
     * current language.
     */
    public static void setResolvedLanguage(Context context, String languageCode) {
        put(context, RESOLVED_LANGUAGE, languageCode);
    }

    public static String getFallbackLanguage(Context context, String defaultValue) {
        return preferences(context).getString(FALLBACK_LANGUAGE, defaultValue);
    }

    public static void setFallbackLanguage(Context context, String languageCode) {
        put(context, FALLBACK_LANGUAGE, languageCode);
    }

    public static String getCustomLanguage(Context context, String defaultValue) {
        return preferences(context).getString(CUSTOM_LANGUAGE, defaultValue);
    }

    public static void setCustomLanguage(Context context, String language) {
        put(context, CUSTOM_LANGUAGE, language);
    }
}
