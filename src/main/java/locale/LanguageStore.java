/*
 * Reads the stored resolved language. When one is set, it becomes the JVM default and goes into
 * the application resources, and the method returns a new context configured with it. Callers must
 * use the returned context in place of the one they passed.
 */
package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Gives each screen, and the application context it reads through, the language resolved by the
 * Options screen; with none stored, the context is returned unchanged.
 */
public class LanguageStore {

    public static Context wrap(Context context) {
        String language = LocaleHelper.preferences(context).getString(LocaleHelper.RESOLVED_LANGUAGE, null);
        // Null or empty means nothing is stored, so the context keeps the system language.
        if (language == null || language.isEmpty()) {
            return context;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // Copies the current configuration so that only the locale changes.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        Resources application = context.getApplicationContext().getResources();
        // Updating the application resources too means code that reads through the application
        // context sees the same language as the screen.
        application.updateConfiguration(configuration, application.getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
