/*
 * Settings screen that loads stored preferences into its widgets in onCreate and writes them back
 * only when the save menu item runs saveSettings. Two checkboxes mirror ExpressionUtils flags; a
 * language spinner offers Default, English, Greek, Russian and Spanish; a fallback spinner offers
 * English, Greek, Russian and Other, with a free-text field visible only for Other. Display names
 * and stored codes are translated by codeToName, codeToNameWithDefault and saveSettings, so the
 * spinner strings and those mappings must stay in step. Saving returns RESULT_OK and closes the
 * screen.
 */
package com.dorsarix;

import locale.LocaleHelper;
import app.sequence.math.ExpressionUtils;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class OptionsActivity extends AppCompatActivity {
    Spinner languageSpinner;
    /**
     * languageNames and fallbackNames hold the spinner display strings; ArrayAdapter.getPosition
     * finds a selection by exact, case-sensitive string match against them.
     */
    List languageNames = new ArrayList();
    List fallbackNames = new ArrayList();
    CheckBox customExprCheckBox, partialSumsCheckBox;
    AdView adView;
    Spinner fallbackSpinner;
    EditText customLanguageEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options_view);

        customExprCheckBox = findViewById(R.id.checkCustomExpression);
        boolean chkCustomExprState = ExpressionUtils.isCustomExprEnabled(getApplicationContext());
        customExprCheckBox.setChecked(chkCustomExprState);
        partialSumsCheckBox = findViewById(R.id.checkPartialSums);
        boolean chkPartialSumsState = ExpressionUtils.isPartialSumsEnabled(getApplicationContext());
        partialSumsCheckBox.setChecked(chkPartialSumsState);
        customLanguageEdit = findViewById(R.id.editCustomLanguage);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        languageSpinner = findViewById(R.id.idLanguageSpinner);
        // Explicit indexes fix the spinner order; saveSettings maps these same names back to
        // codes, ignoring case.
        languageNames.add(0, "Default");
        languageNames.add(1, "English");
        languageNames.add(2, "Greek");
        languageNames.add(3, "Russian");
        languageNames.add(4, "Spanish");

        // Initializing an ArrayAdapter
        ArrayAdapter languageNamesArrayAdapter = new ArrayAdapter(this, R.layout.spinner_text_view, languageNames);
        languageNamesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(languageNamesArrayAdapter);
        // Example: a stored code "el" becomes "Greek" and selects position 2.
        String currentLanguageCode = LocaleHelper.getAppLanguage(getApplicationContext(), "Default");
        String currentLanguageName = codeToNameWithDefault(currentLanguageCode);
        int languagePosition = languageNamesArrayAdapter.getPosition(currentLanguageName);
        languageSpinner.setSelection(languagePosition);

        fallbackSpinner = findViewById(R.id.idFallbackLangSpinner);
        fallbackNames.add(0, "English");
        fallbackNames.add(1, "Greek");
        fallbackNames.add(2, "Russian");
        fallbackNames.add(3, "Other");

        // Initializing an ArrayAdapter
        ArrayAdapter fallbackNamesArrayAdapter = new ArrayAdapter(this, R.layout.spinner_text_view, fallbackNames);
        fallbackNamesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fallbackSpinner.setAdapter(fallbackNamesArrayAdapter);
        // show the custom language field only when "Other" is selected
        fallbackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String fallbackLangName = parent.getItemAtPosition(position).toString();
                if (fallbackLangName.equalsIgnoreCase("Other"))
                    customLanguageEdit.setVisibility(View.VISIBLE);
                else
                    customLanguageEdit.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The fallback code is looked up the same way, e.g. "Other" selects position 3 and shows
        // the custom field.
        String fallbackLanguageCode = LocaleHelper.getFallbackLanguage(getApplicationContext(), "en");
        String fallbackLanguageName = codeToName(fallbackLanguageCode);
        int position = fallbackNamesArrayAdapter.getPosition(fallbackLanguageName);
        fallbackSpinner.setSelection(position);
        if (fallbackLanguageName.equalsIgnoreCase("Other"))
            customLanguageEdit.setVisibility(View.VISIBLE);
        else
            customLanguageEdit.setVisibility(View.GONE);
        // The custom language text is filled even when the field is hidden, so saving keeps it.
        String customLanguage = LocaleHelper.getCustomLanguage(getApplicationContext(), "");
        customLanguageEdit.setText(customLanguage);
        // Any Exception from ad loading is caught and ignored, so the rest of the screen works
        // without a banner.
        try {
            adView = findViewById(R.id.admobBanner);
            Bundle extras = new Bundle();
            // "npa" set to "1" requests non-personalized ads.
            extras.putString("npa", "1");

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            adView.loadAd(adRequest);
        } catch (Exception ex) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_options, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_item_save:
                saveSettings();
                return true;
            // Leaving through the up button finishes without setResult, so the caller gets
            // RESULT_CANCELED and nothing is saved.
            case android.R.id.home:
                //close activity;
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Maps a fallback language code to its spinner name, ignoring case; a code other than en, el,
     * ru or Other, e.g. "es", returns the string "en".
     */
    String codeToName(String code) {
        String languageName = "en";
        if (code.equalsIgnoreCase("en"))
            languageName = "English";
        else if (code.equalsIgnoreCase("el"))
            languageName = "Greek";
        else if (code.equalsIgnoreCase("ru"))
            languageName = "Russian";
        else if (code.equalsIgnoreCase("Other"))
            languageName = "Other";
        return languageName;
    }

    /**
     * Works like codeToName for the main language spinner, adding Default and es; any other code,
     * e.g. "fr", returns the string "en".
     */
    String codeToNameWithDefault(String code) {
        String languageName = "Default";
        if (code.equalsIgnoreCase("Default"))
            languageName = "Default";
        else if (code.equalsIgnoreCase("en"))
            languageName = "English";
        else if (code.equalsIgnoreCase("el"))
            languageName = "Greek";
        else if (code.equalsIgnoreCase("ru"))
            languageName = "Russian";
        else if (code.equalsIgnoreCase("es"))
            languageName = "Spanish";
        else
            languageName = "en";
        return languageName;
    }

    /**
     * Reads every widget and persists it, so it needs the spinners and fields prepared in
     * onCreate.
     */
    void saveSettings() {
        String languageName = languageSpinner.getSelectedItem().toString();
        // The chosen code is stored as is, so "Default" is kept literally as the app language,
        // separate from the resolved language saved next.
        String languageCode = "Default";
        if (languageName.equalsIgnoreCase("Default"))
            languageCode = "Default";
        else if (languageName.equalsIgnoreCase("English"))
            languageCode = "en";
        else if (languageName.equalsIgnoreCase("Greek"))
            languageCode = "el";
        else if  (languageName.equalsIgnoreCase("Russian"))
            languageCode = "ru";
        else if  (languageName.equalsIgnoreCase("Spanish"))
            languageCode = "es";
        LocaleHelper.setAppLanguage(getApplicationContext(), languageCode);
        if (languageCode.equalsIgnoreCase("Default")) {
            // For Default the resolved language comes from the system-wide configuration, not this
            // app's: system "es" stays "es", while system "fr" falls back to "en".
            Configuration configuration = Resources.getSystem().getConfiguration();
            languageCode = configuration.locale.getLanguage();
            if (languageCode.equalsIgnoreCase("en") == false && languageCode.equalsIgnoreCase("el") == false && languageCode.equalsIgnoreCase("ru") == false && languageCode.equalsIgnoreCase("es") == false)
                languageCode = "en";
        }
        LocaleHelper.setResolvedLanguage(getApplicationContext(), languageCode);

        ExpressionUtils.setCustomExprEnabled(customExprCheckBox.isChecked(), getApplicationContext());
        ExpressionUtils.setPartialSumsEnabled(partialSumsCheckBox.isChecked(), getApplicationContext());
        // Turning partial sums off also clears the offline partial sums flag; turning it on leaves
        // that flag unchanged.
        if (partialSumsCheckBox.isChecked() == false)
            ExpressionUtils.setOfflinePartialSums(false, getApplicationContext());

        languageName = fallbackSpinner.getSelectedItem().toString();
        // The starting "ru" is always overwritten, since the final else catches every name not
        // matched before it.
        languageCode = "ru";
        if (languageName.equalsIgnoreCase("English"))
            languageCode = "en";
        else if (languageName.equalsIgnoreCase("Greek"))
            languageCode = "el";
        else if  (languageName.equalsIgnoreCase("Russian"))
            languageCode = "ru";
        else if  (languageName.equalsIgnoreCase("Other"))
            languageCode = "Other";
        else
            languageCode = "en";
        LocaleHelper.setFallbackLanguage(getApplicationContext(), languageCode);

        // Saved whatever the fallback choice, so text entered for Other survives a later switch to
        // another fallback.
        String customLanguage = customLanguageEdit.getText().toString();
        LocaleHelper.setCustomLanguage(getApplicationContext(), customLanguage);

        // The caller receives RESULT_OK with MESSAGE set to "OK" before this screen closes.
        Intent intent = new Intent();
        intent.putExtra("MESSAGE", "OK");
        setResult(RESULT_OK, intent);
        finish();
    }
}
