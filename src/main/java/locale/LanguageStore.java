package locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives each screen the language resolved by the Options screen; with none stored, the context is
 * returned unchanged.
 */
public class LanguageStore {

    public static Context wrap(Context context) {
        String language = LocaleHelper.preferences(context).getString(LocaleHelper.RESOLVED_LANGUAGE, null);
        if (language == null || language.isEmpty()) {
            return context;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
