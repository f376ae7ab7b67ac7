/*
 * Robolectric tests that change OptionsActivity's widgets, save or leave through the menu, and
 * then check what LocaleHelper, ExpressionUtils and LanguageStore report. Settings stored by one
 * activity stay in place for the rest of the test method. A second call to start therefore shows
 * what a fresh screen loads, not what the widgets held. The checks cover the result Intent, the
 * stored language codes and flags, the locale applied to a wrapped context, and the state of a
 * reopened screen.
 */
package com.dorsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.sequence.math.ExpressionUtils;
import locale.LanguageStore;
import locale.LocaleHelper;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so its widgets already show the
     * stored settings before a test changes them.
     */
    static OptionsActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionsActivity.class);
        return Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
    }

    /**
     * Selects every position whose item equals name, so the last match wins if there are
     * duplicates. If nothing matches, the spinner keeps its current selection and a later assert
     * fails instead of this helper.
     */
    static void select(OptionsActivity options, int spinnerId, String name) {
        Spinner spinner = options.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(name)) spinner.setSelection(i);
    }

    @Test
    public void savedOptionsAreReadBackAndTheLanguageApplied() {
        Context app = RuntimeEnvironment.getApplication();
        OptionsActivity options = start();
        ((CheckBox) options.findViewById(R.id.checkCustomExpression)).setChecked(false);
        ((CheckBox) options.findViewById(R.id.checkPartialSums)).setChecked(true);
        select(options, R.id.idLanguageSpinner, "Greek");
        // Choosing "Other" is what makes the custom-language field count; the reopened screen
        // shows that field as VISIBLE.
        select(options, R.id.idFallbackLangSpinner, "Other");
        ((EditText) options.findViewById(R.id.editCustomLanguage)).setText("de");
        // Only the save item sets the RESULT_OK result with the "OK" message; leaving through
        // home, as the last test shows, stores nothing.
        shadowOf(options).clickMenuItem(R.id.menu_item_save);

        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        assertEquals("OK", shadowOf(options).getResultIntent().getStringExtra("MESSAGE"));
        // Each getter gets a fallback that differs from the expected value ("Default", "en", ""),
        // so a pass shows that a stored value was read. Greek is stored as the code "el".
        assertEquals("el", LocaleHelper.getAppLanguage(app, "Default"));
        assertEquals("Other", LocaleHelper.getFallbackLanguage(app, "en"));
        assertEquals("de", LocaleHelper.getCustomLanguage(app, ""));
        assertFalse(ExpressionUtils.isCustomExprEnabled(app));
        assertTrue(ExpressionUtils.isPartialSumsEnabled(app));
        // LanguageStore.wrap gives a context whose first configured locale is the applied
        // language, so the save has taken effect for newly wrapped contexts too.
        assertEquals("el", LanguageStore.wrap(app).getResources().getConfiguration().getLocales().get(0).getLanguage());

        // A fresh instance must load its widgets from the saved settings.
        options = start();
        assertEquals("Greek", ((Spinner) options.findViewById(R.id.idLanguageSpinner)).getSelectedItem());
        assertEquals("Other", ((Spinner) options.findViewById(R.id.idFallbackLangSpinner)).getSelectedItem());
        assertEquals(View.VISIBLE, options.findViewById(R.id.editCustomLanguage).getVisibility());
        assertFalse(((CheckBox) options.findViewById(R.id.checkCustomExpression)).isChecked());
        assertTrue(((CheckBox) options.findViewById(R.id.checkPartialSums)).isChecked());
    }

    /** "Default" stores itself and resolves to the system language when the app has it, else to English. */
    @Test
    @Config(qualifiers = "ru")
    public void defaultLanguageResolvesToTheSystemLanguage() {
        // saveSettings is called with the spinner left alone, so its initial selection "Default"
        // is what gets stored.
        start().saveSettings();
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("Default", LocaleHelper.getAppLanguage(app, ""));
        assertEquals("ru", LanguageStore.wrap(app).getResources().getConfiguration().getLocales().get(0).getLanguage());

        // The stored value is still "Default"; only the device qualifier changes, so the second
        // assert exercises the English branch of the rule.
        RuntimeEnvironment.setQualifiers("de");
        start().saveSettings();
        assertEquals("en", LanguageStore.wrap(app).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void partialSumsOffClearsTheMainScreensCheckAndHomeSavesNothing() {
        Context app = RuntimeEnvironment.getApplication();
        // The offline partial-sums flag is set first so that the later save can be seen clearing
        // it.
        ExpressionUtils.setOfflinePartialSums(true, app);
        OptionsActivity options = start();
        ((CheckBox) options.findViewById(R.id.checkCustomExpression)).setChecked(false);
        // Home finishes the screen without saving, so the unchecked custom-expression box is never
        // stored and the flag still reads true.
        shadowOf(options).clickMenuItem(android.R.id.home);
        assertTrue(options.isFinishing());
        assertTrue(ExpressionUtils.isCustomExprEnabled(app));

        // Saving with the partial-sums option off also clears the offline partial-sums flag.
        start().saveSettings();
        assertFalse(ExpressionUtils.isOfflinePartialSums(app));
    }
}
