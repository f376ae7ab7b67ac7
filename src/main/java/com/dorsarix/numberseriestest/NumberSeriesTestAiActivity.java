/*
 * Runs a number-series quiz whose puzzles come from a remote server. A setup dialog picks level,
 * age band and language and sends a Retrofit request. The JSON reply is parsed into
 * DeepSeekTestItem objects, and renderTests draws each one into container as a row followed by a
 * hidden explanation view. Blanks marked '?' open a four-choice dialog, and computeScore grades
 * the picks. On stop the test and picks are written to a private JSON file with Gson, and onCreate
 * reads them back before it falls back to the setup dialog.
 */
package com.dorsarix.numberseriestest;

import app.sequence.math.ExpressionUtils;
import locale.LanguageStore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;

import com.dorsarix.AppSettings;
import com.dorsarix.solver.deepseek.DeepSeekWrapperResponse;
import com.dorsarix.solver.deepseek.LocalDeepSeekTestService;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.flexbox.AlignContent;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NumberSeriesTestAiActivity extends AppCompatActivity {

    TextView titleView;
    /**
     * Heading for the current test, such as "<level>, <age label>: 13-14". onSetupConfirmed builds
     * it, a good reply shows it, and it is saved and restored with the test.
     */
    String title = "";
    /**
     * Rhino binds this context to the thread that constructs the activity, which is the main
     * thread; onDestroy exits it there.
     */
    Context rhinoContext = Context.enter();
    ScriptableObject rhinoScope = rhinoContext.initStandardObjects();
    List<DeepSeekTestItem> pendingItems = new ArrayList<DeepSeekTestItem>();
    /**
     * Items now on screen. Container child i, when it is a row, belongs to testItems.get(i / 2),
     * because renderTests adds exactly one row and one explanation for each non-null item.
     */
    List<DeepSeekTestItem> testItems = new ArrayList<DeepSeekTestItem>();
    private LinearLayout container;
    private Button scoreButton;
    private Button checkButton;
    /**
     * Name of the app-private file that loadState reads and saveState overwrites.
     */
    String storageFileName = "aitestfile.json";
    /**
     * Keeps a creation date for each level, age and language. The date is sent with each request,
     * and the date from a good reply is recorded in it.
     */
    TestInfoStore history = new TestInfoStore();
    /**
     * Built on first use by showLoading and then reused, so it is shown and dismissed many times
     * but inflated once.
     */
    private androidx.appcompat.app.AlertDialog loadingDialog;
    /**
     * Application context, set in onCreate. It is used for preferences, storage, toasts and the
     * blank widgets.
     */
    android.content.Context appContext;
    private AdView adView;

    /**
     * Shows the loading dialog, builds a fresh OkHttp client and Retrofit service for this single
     * call, and hands the call to enqueueRequest. The method returns at once, and the reply
     * arrives later through the callback.
     */
    private void requestSeriesTest(String levelString, int count, int age, String language) {
        Log.d("DeepSeek", "callDeepSeekTestApi 1");
        showLoading();
        // The read timeout is longer than the connect and write timeouts, because the server may
        // take a long time to produce the reply body.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(50, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(50, TimeUnit.SECONDS)
                .build();
        Log.d("DeepSeek", "callDeepSeekTestApi 2");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppSettings.aiTestServerUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Log.d("DeepSeek", "callDeepSeekTestApi 3");
        LocalDeepSeekTestService service = retrofit.create(LocalDeepSeekTestService.class);
        Log.d("DeepSeek", "callDeepSeekTestApi 4");
        // Looks up the date the history keeps for this exact level, age and language, so that it
        // travels with the request as its last argument.
        String latestDateCreated = history.getDate(levelString, age, language);
        Log.d("DeepSeek", "callDeepSeekTestApi 5");
        Call<DeepSeekWrapperResponse> call = service.getSeqTest2(levelString, count, age, language, latestDateCreated);
            enqueueRequest(call);
            Log.d("DeepSeek", "callDeepSeekTestApi 6");
    }

    /**
     * Shows "correct / total" from computeScore, so a test with 12 rows and 9 fully right reads "9
     * / 12". Grading also recolours the blanks as a side effect.
     */
    private void showScore() {
        IntPair score  = new IntPair(0,0);
        score = computeScore();
        String scoreVal = String.valueOf(score.first) + " / " + String.valueOf(score.second);

        String s = getString(R.string.score_text) + " " + scoreVal;
        ExpressionUtils.showMessageDialog(this, s);
    }

    /**
     * Asks before leaving. Only the positive button finishes the activity, and the negative one
     * just lets the dialog close. Both Back and the toolbar's up arrow come here.
     */
    private void confirmExit() {
        String title_alert_dialog = getString(R.string.score_title_alert_dialog);
        String message_alert_dialog = getString(R.string.score_message_alert_dialog);
        String no = "No";
        String yes = "Yes";

        AlertDialog.Builder builder = new AlertDialog.Builder(NumberSeriesTestAiActivity.this);
        builder.setMessage(message_alert_dialog)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        builder.setTitle(title_alert_dialog);
        builder.show();
    }

    /**
     * Registers the async callbacks. A successful reply replaces the test only when it parses into
     * at least one item. An HTTP error or a transport failure just logs and closes the loading
     * dialog, leaving the current test untouched.
     */
    private void enqueueRequest(Call<DeepSeekWrapperResponse> call) {
        try {
            call.enqueue(new Callback<DeepSeekWrapperResponse>() {
                @Override
                public void onResponse(Call<DeepSeekWrapperResponse> call, Response<DeepSeekWrapperResponse> response) {
                    // Both a 2xx status and a non-null body are needed, because the body getters
                    // below dereference it.
                    if (response.isSuccessful() && response.body() != null) {
                        // Parsing and view building are posted to the UI thread, since renderTests
                        // and titleView touch views.
                        runOnUiThread(() -> {
                            try {
                                // A malformed reply leaves whatever is on screen and ends in the
                                // message below.
                                String jsonString = response.body().getTestJson().getChoices().get(0).getMessage().getContent();

                                pendingItems = null;
                                // An unparsable content string yields an empty list, which keeps
                                // the current test.
                                List<DeepSeekTestItem> items = parseTestItems(jsonString);
                                // Throwing here sends an empty result to the catch below, so
                                // testItems, the title and the history all stay as they were.
                                if (items.isEmpty())
                                    throw new IllegalStateException("No test in the reply");
                                // testItems is replaced only after a non-empty parse, so saveState
                                // and computeScore always see the list that is actually drawn.
                                testItems = items;
                                renderTests(testItems);
                            titleView.setText(title);

                                DeepSeekWrapperResponse.DeepSeekWrapperTestInfo testInfo = response.body().getTestInfo();
                                // The server's creation date is stored only after rendering
                                // succeeded, so a bad reply does not advance the history.
                                history.recordDate(testInfo.level, testInfo.ageCategory, testInfo.language, testInfo.dateCreated);
                            } catch (Exception e) {
                                ExpressionUtils.showMessageDialog(NumberSeriesTestAiActivity.this, getString(R.string.msg_bad_reply));
                            }
                        });


                    } else {
                        // A non-2xx reply shows the user no message, only a log line. The loading
                        // dialog is still closed below.
                        Log.d("DeepSeek", "API Error: " + response.code());
                    }
                    // Runs for both the success and the HTTP-error branch, so the non-cancelable
                    // loading dialog never stays up after a response.
                    dismissLoading();
                }

                @Override
                public void onFailure(Call<DeepSeekWrapperResponse> call, Throwable t) {

                    // Covers timeouts and connection errors. The dialog is closed on the UI thread
                    // and the old test stays on screen.
                    runOnUiThread(() -> {
                        Log.d("DeepSeek", "onFailure(Call<DeepSeekWrapperResponse> call, Throwable t) ");
                        dismissLoading();
                    });
                }
            });
        } catch (Exception e) {
            // Only an exception thrown while enqueueing lands here. Errors from the call itself
            // arrive through onFailure.
            Log.d("DeepSeek", e.getMessage() );
        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden, so both callbacks can
     * call it freely.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void onScoreClick(View view) {
        showScore();
    }

    /**
     * Positive-button handler of the setup dialog. It turns the three spinners into request
     * arguments, starts the request, and then stores the choices as preferences so the next setup
     * dialog opens with them.
     */
    private void onSetupConfirmed(Spinner spinnerLevel, Spinner spinnerAge, Spinner spinnerLanguage, DialogInterface dialog, int id) {
        Difficulty selected = Difficulty.values()[((SpinnerOption) spinnerLevel.getSelectedItem()).getValue()];

            try {

                String levelStr = "";
                String category = "simple";

                // Spinner positions 0, 1 and 2 map to the server categories "simple", "medium" and
                // "hard". Any other position keeps "simple" with an empty level label.
                if (spinnerLevel.getSelectedItemPosition() == 0) {
                    category = "simple";
                    levelStr = getString(R.string.options_simple);
                }
                else if (spinnerLevel.getSelectedItemPosition() == 1) {
                    category = "medium";
                    levelStr = getString(R.string.options_medium);
                }
                else if (spinnerLevel.getSelectedItemPosition() == 2) {
                    category = "hard";
                    levelStr = getString(R.string.options_hard);
                }

                // Number of sequences asked of the server for each test.
                int sequenceCount = 12;
                // The age sent is the option's numeric value (10, 13, 15, 17 or 19), while the
                // title uses its label, such as "15-16".
                int age = ((SpinnerOption) spinnerAge.getSelectedItem()).value;
                String ageCategory = ((SpinnerOption) spinnerAge.getSelectedItem()).getLabel();
                // The title is set now but shown only when a good reply arrives, in
                // enqueueRequest.
                title = levelStr + ", " + getString(R.string.text_age) + ": " + ageCategory;
                String languageStr =  spinnerLanguage.getSelectedItem().toString();
                if (languageStr == null) {
                    languageStr = "English";
                }
                requestSeriesTest(category, sequenceCount, age, languageStr);

            } catch (Exception e) {

                // Any failure while preparing the request is rethrown unchecked, so it is not
                // swallowed here.
                throw new RuntimeException(e);
            }
            // Preferences are written after the request is queued. getTestLevel and getTestAge
            // read them back when showSetupDialog restores selections.
            ExpressionUtils.setTestLevel(spinnerLevel.getSelectedItemPosition(), this);
            ExpressionUtils.setTestAge(((SpinnerOption) spinnerAge.getSelectedItem()).getValue(), this);
            ExpressionUtils.setTestLanguage(spinnerLanguage.getSelectedItem().toString(), this);
    }
    /**
     * Negative-button handler of the setup dialog. It only closes the dialog and leaves the
     * current test as it is.
     */
    private static void dismissDialog(DialogInterface dialog, int id) {
        // Cancel
        dialog.dismiss();
    }

    private static void dismissDialogListener(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Fisher–Yates shuffle in place: each position from the end swaps with a random index at or
     * below it. With 4 choices, i takes 3, 2, 1, with nextInt(4), nextInt(3), nextInt(2), so every
     * ordering is equally likely. Arrays of length 0 or 1 are left unchanged.
     */
    public static void shuffleChoices(String[] choices) {
        Random rnd = new Random();
        for (int i = choices.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Swap
            String temp = choices[i];
            choices[i] = choices[index];
            choices[index] = temp;
        }
    }

    /**
     * Puts the picked choice into the blank and turns it black, which clears any green or red that
     * an earlier score check left on it.
     */
    private static void setChoiceText(TextView textView, String[] choices, DialogInterface dialog, int which) {
        textView.setText(choices[which]);
        textView.setTextColor(Color.BLACK);
    }

    public enum AnswerState {
        CORRECT,
        INCORRECT,
        UNKNOWN
    }

    /**
     * Ordinals (0, 1, 2) serve as the level spinner's option values, and onSetupConfirmed indexes
     * values() with them.
     */
    public enum Difficulty {
        SIMPLE, MEDIUM, HARD
    }

    /**
     * Turns the reply content into items. The reply must be an object with a "solutions" array
     * whose entries hold "sequence", "solution", "pattern" and "description". Any missing key or
     * non-numeric solution throws, and the whole result becomes empty instead of partial.
     */
    private List<DeepSeekTestItem> parseTestItems(String jsonString) {
        List<DeepSeekTestItem> items = new ArrayList<>();
        try {
            JSONObject rootObj = new JSONObject(jsonString);
            JSONArray solutionsArray = rootObj.getJSONArray("solutions");

            // The array is walked from the last entry to the first, so the test shows the server's
            // sequences in reverse order.
            for (int i = solutionsArray.length() - 1; i >= 0; i--) {
                JSONObject itemObj = solutionsArray.getJSONObject(i);
                DeepSeekTestItem item = new DeepSeekTestItem();

                // Parse sequence array
                JSONArray sequenceArray = itemObj.getJSONArray("sequence");
                for (int j = 0; j < sequenceArray.length(); j++) {
                    // Elements are kept as raw strings. Those containing '?' become answer blanks
                    // in renderTests.
                    item.sequence.add(sequenceArray.getString(j));
                }

                // Parse solution array (double values)
                JSONArray solutionArray = itemObj.getJSONArray("solution");
                for (int j = 0; j < solutionArray.length(); j++) {
                    item.solution.add(solutionArray.getDouble(j));
                }

                item.pattern = itemObj.getString("pattern");
                item.description = itemObj.getString("description");

                items.add(item);
            }
        } catch (Exception ignored) {
            // Drops any items gathered before the failure, so a caller gets either every sequence
            // or none.
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Rebuilds the whole test view from items. Each item adds a row (a number label plus a
     * FlexboxLayout with one child per sequence element) and then a hidden explanation view.
     * loadState, saveState and computeScore rely on that pairing and on child index j matching
     * sequence index j.
     */
    private void renderTests(List<DeepSeekTestItem> items) {

        // Clearing first keeps the alternation of rows and explanations that the i / 2 lookups
        // depend on.
        container.removeAllViews();

        int testNum = 0;

        for (final DeepSeekTestItem item : items) {
            // A null entry adds no row and no explanation, and it does not advance the number
            // label.
            if (item == null) continue;

            LinearLayout rootLayout = new LinearLayout(this);

            // Set layout params
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            rootLayout.setLayoutParams(linearLayoutParams);


            TextView seqNumberTextView = new TextView(this);
            LinearLayout.LayoutParams numberParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            int marginInDp = 8;
            int marginInPx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    marginInDp,
                    getResources().getDisplayMetrics());

            // 8 dp is converted to pixels for the current screen density, so the gap after the
            // label looks the same on all displays.
            numberParams.rightMargin = marginInPx;
            seqNumberTextView.setLayoutParams(numberParams);

            // Labels count from 1, such as "1)", "2)", in the order the items appear.
            testNum++;
            String txt = String.valueOf(testNum) + ")";
            seqNumberTextView.setHint(txt);
            seqNumberTextView.setText(txt);
            // remove any parent spacing/drawable
            seqNumberTextView.setBackground(null);
            seqNumberTextView.setTypeface(null, Typeface.BOLD);
            seqNumberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // make it read-only / unfocusable so it can't take text entry
            seqNumberTextView.setFocusable(false);
            seqNumberTextView.setFocusableInTouchMode(false);
            seqNumberTextView.setCursorVisible(false);
            seqNumberTextView.setKeyListener(null); // prevents IME / edits
            rootLayout.addView(seqNumberTextView);

            FlexboxLayout seqLayout = new FlexboxLayout(this);
            FlexboxLayout.LayoutParams seqLayoutParams = new FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, // Width
                    ViewGroup.LayoutParams.WRAP_CONTENT  // Height
            );

            seqLayout.setFlexDirection(FlexDirection.ROW);  // Elements flow horizontally
            // Wrapping lets a long sequence continue on the next line instead of being clipped at
            // the screen edge.
            seqLayout.setFlexWrap(FlexWrap.WRAP);          // Elements will wrap to next line
            seqLayout.setLayoutParams(seqLayoutParams);

            seqLayout.setAlignItems(AlignItems.FLEX_START);
            seqLayout.setAlignContent(AlignContent.FLEX_START);
            // The flexbox is tagged with the 1-based test number, and each element below with its
            // 1-based position.
            seqLayout.setTag(testNum);

            for (int i = 0; i < item.sequence.size(); i++) {
                String elem = item.sequence.get(i);
                final int i2 = i;
                // Only the first '?' is a blank. Text before and after it becomes the blank's left
                // and right parts.
                int q = elem.indexOf('?');
                if (q >= 0) {
                    // A three-part widget whose centre view receives the chosen answer, later read
                    // by saveState and computeScore.
                    TripleSeqItem seqEdit = new TripleSeqItem(appContext);
                    FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    seqEdit.setLayoutParams(params);
                    seqEdit.setGravity(Gravity.BOTTOM);
                    seqEdit.setCenterText(" ? ");
                    seqEdit.setTag(i + 1);

                    // For an element "(?)" the left part is "(" and the right part is ")", plus ",
                    // " when it is not the last element. A lone "?" gets no left text and only the
                    // separator on the right.
                    String s1 = elem.substring(0, q);
                    if (!s1.trim().isEmpty()) {
                        seqEdit.setLeftText(s1);
                    }

                    String s2 = elem.substring(q + 1);
                    if (i < item.sequence.size() - 1)
                        s2 = s2 + ", ";
                    seqEdit.setRightText(s2);

                    GradientDrawable border = new GradientDrawable();
                    border.setShape(GradientDrawable.RECTANGLE);
                    border.setStroke(3, Color.BLACK);
                    border.setCornerRadius(8);

                    seqLayout.addView(seqEdit);
                    // i2 is the element's own index, frozen for the listener, so the dialog offers
                    // solution.get(i2) for this position. That needs the solution list to hold one
                    // value per sequence position.
                    seqEdit.getCenterControl().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showChoiceDialog(seqEdit.getCenterControl(), item.solution.get(i2), i2);
                        }
                    });
                } else {
                    TextView seqText = new TextView(this);
                    FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    seqText.setLayoutParams(params);
                    seqText.setGravity(Gravity.BOTTOM);
                    seqText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);

                    // Every element but the last gets a trailing ", ", so a sequence reads "2, 4,
                    // 6" across the separate views.
                    if (i < item.sequence.size() - 1)
                        elem = elem + ", ";

                    seqText.setText(elem);
                    seqText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    seqText.setTag(i + 1);
                    seqText.setTypeface(null, Typeface.BOLD);
                    seqLayout.addView(seqText);
                }

            }
            // The row is added before its explanation, which puts rows at even indices 0, 2, 4…
            // and lets other methods map row i to item i / 2.
            rootLayout.addView(seqLayout);
            container.addView(rootLayout);

            LinearLayout expl = buildExplanationView(item);
            container.addView(expl);

            // Explanations are built hidden, so the check button is reset to the "show result"
            // action each time a test is drawn.
            checkButton.setText(getString(R.string.action_result));
        }
    }

    /**
     * Builds the level, age and language pickers, preselects the stored preferences, and calls
     * onSetupConfirmed on OK. It is shown on first start, when no saved test loads, and from the
     * settings menu.
     */
    private void showSetupDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));
        builder.setTitle(getString(R.string.setup_title));

        View view = getLayoutInflater().inflate(R.layout.dialog_setup, null);
        builder.setView(view);

        // Find views
        Spinner spinnerLevel = view.findViewById(R.id.spinnerLevel);
        Spinner spinnerAge = view.findViewById(R.id.spinnerAge);
        TableLayout tlAge = view.findViewById(R.id.tlAge);

        // Spinner data
        List<SpinnerOption> dataList = new ArrayList<>();
        // Each option's value is its Difficulty ordinal, so the selected value indexes
        // Difficulty.values() directly.
        dataList.add(new SpinnerOption(Difficulty.SIMPLE.ordinal(), getString(R.string.options_simple)));
        dataList.add(new SpinnerOption(Difficulty.MEDIUM.ordinal(), getString(R.string.options_medium)));
        dataList.add(new SpinnerOption(Difficulty.HARD.ordinal(), getString(R.string.options_hard)));
        ArrayAdapter<SpinnerOption> levelAdapter = new ArrayAdapter<SpinnerOption>(this, R.layout.spinner_dropdown_item_center, dataList);
        levelAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_center);
        spinnerLevel.setAdapter(levelAdapter);
        // The stored level is used as a spinner position, which works because the options are
        // added in ordinal order.
        spinnerLevel.setSelection(ExpressionUtils.getTestLevel(this));


        // Age ranges
        List<SpinnerOption> dataListAge = new ArrayList<>();
        // Each band is stored and sent as its lower bound, except "18+", whose value is 19.
        dataListAge.add(new SpinnerOption(10, "10-12"));
        dataListAge.add(new SpinnerOption(13, "13-14"));
        dataListAge.add(new SpinnerOption(15, "15-16"));
        dataListAge.add(new SpinnerOption(17, "17-18"));
        dataListAge.add(new SpinnerOption(19, "18+"));

        ArrayAdapter<SpinnerOption> ageAdapter = new ArrayAdapter<SpinnerOption>(this, R.layout.spinner_dropdown_item_center, dataListAge);
        ageAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item_center);
        spinnerAge.setAdapter(ageAdapter);
        int ageValue = ExpressionUtils.getTestAge(appContext);

        // Selects the band whose value equals the stored age. If none matches, the spinner keeps
        // its default selection.
        for (int i = 0; i < spinnerAge.getCount(); i++) {
            SpinnerOption item = (SpinnerOption) spinnerAge.getItemAtPosition(i);
            if (item.getValue() == ageValue) {
                spinnerAge.setSelection(i);
                break;
            }
        }

        // Test language
        Spinner spLang = view.findViewById(R.id.spLanguage);
        ArrayAdapter<CharSequence> adapterLang = ArrayAdapter.createFromResource(this, R.array.languages_array, android.R.layout.simple_spinner_item);
        adapterLang.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spLang.setAdapter(adapterLang);
        int index = adapterLang.getPosition(ExpressionUtils.getTestLanguage(appContext));
        spLang.setSelection(index);

        // Buttons
        builder.setPositiveButton("OK", (dialog, id) -> onSetupConfirmed(spinnerLevel, spinnerAge, spLang, dialog, id));
        builder.setNegativeButton("Cancel", (dialog, id) -> dismissDialog(dialog, id));

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Toggles the explanations. If any are visible it hides all of them and restores the label.
     * Otherwise it asks first, because revealing shows every answer.
     */
    private void onCheckClicked() {
        if (hasVisibleExplanations()) {
            setExplanationsVisible(false);
            checkButton.setText(getString(R.string.action_result));
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getString(R.string.warning_title));
        alertDialog.setMessage(getString(R.string.warning_message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        setExplanationsVisible(true);
                        // With an empty container nothing becomes visible, so the label changes
                        // only when at least one explanation was actually shown.
                        if (hasVisibleExplanations()) {
                            checkButton.setText(getString(R.string.action_show_result));
                        }
                        alertDialog.dismiss();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Shows a modal, non-cancelable spinner while a request runs. Only dismissLoading closes it.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_loading, null);
            builder.setView(view);
            builder.setCancelable(false); // not cancelable
            loadingDialog = builder.create();
        }
        loadingDialog.show();
    }

    /**
     * Offers four answers for one blank: a low decoy, the true solution and two higher decoys, all
     * shuffled. For solution 12 at position 3: absVal = 12/4 = 3, raised to 10, and stepMod = 3.
     * The choices are 7, 12, 25 and 28 before shuffling.
     */
    private void showChoiceDialog(TextView seqEdit, Double solution, int i) {
        String[] choices = {"", "", "", ""};

        // intValue truncates toward zero first, so -7.5 gives 7 / 4 = 1, which is then raised to
        // the floor of 10.
        int absVal = Math.abs(solution.intValue()) / 4;
        if (absVal < 10) absVal = 10;

        // ensure i isn't 0
        int stepMod = (i == 0) ? 1 : i;

        // compute numeric values
        // Up to 2 the lowest decoy is solution - 1, as half + 1 would equal a solution of 1 or 2.
        double half = solution > 2 ? (solution / 2.0) : (solution - 2.0);
        double val0 = half + 1;
        double val1 = (double) solution;
        // With absVal at least 10, both high decoys always differ from the solution and from each
        // other.
        double val2 = (double) solution + absVal + stepMod;
        double val3 = (double) solution + absVal + (stepMod * 2);

        // format them with ExpressionUtils
        choices[0] = ExpressionUtils.formatNumber(val0);
        choices[1] = ExpressionUtils.formatNumber(val1);
        choices[2] = ExpressionUtils.formatNumber(val2);
        choices[3] = ExpressionUtils.formatNumber(val3);

        // Without shuffling, the right answer would always be the second item in the list.
        shuffleChoices(choices);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.select_answer_title));
        // The array captured here is the shuffled one, so the tapped index maps to the label the
        // user saw.
        builder.setItems(choices, (dialog, which) -> setChoiceText(seqEdit, choices, dialog, which));

        builder.setNegativeButton(R.string.action_cancel, (dialog, which) -> dismissDialogListener(dialog, which));

        builder.show();
    }

    /**
     * Builds the hidden block that explains one item: its description, pattern and bracketed
     * solution list on separate lines, in blue monospace text.
     */
    LinearLayout buildExplanationView(DeepSeekTestItem item) {
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setVisibility(View.GONE);
        // This tag is the only thing that tells explanations apart from rows when other methods
        // walk the container.
        rootLayout.setTag("Explanation");
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        TextView tvT1 = new TextView(this);
        tvT1.setTextColor(Color.BLUE);
        tvT1.setTypeface(Typeface.MONOSPACE);
        tvT1.setGravity(Gravity.START);
        tvT1.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        tvT1.setPadding(36, 0, 0, 2);
        tvT1.setText(item.pattern);

        TextView tvT2 = new TextView(this);
        tvT2.setTextColor(Color.BLUE);
        tvT2.setTypeface(Typeface.MONOSPACE);
        tvT2.setGravity(Gravity.START);
        tvT2.setLayoutParams(
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        tvT2.setPadding(36, 0, 0, 2);
        // Lines are joined with "\r\n", and formatSolution appends the solution list as the final
        // line.
        String txt = item.description + "\r\n" + item.pattern + "\r\n";
        txt += formatSolution(item.solution);
        tvT2.setText(txt);

        rootLayout.addView(tvT2);
        return rootLayout;
    }

    /**
     * Joins the values with ", " inside square brackets, each value formatted by formatDouble. An
     * empty list yields "[]".
     */
    public String formatSolution(ArrayList<Double> arrList) {
        String result = "";
            for (int i = 0; i < arrList.size(); i++) {
                Double elem = arrList.get(i);
                String txt = ExpressionUtils.formatDouble(elem);
                result += txt;
                if (i < arrList.size() - 1) {
                    result += ", ";
                }
            }
        result = "[" + result + "]";
        return result;
    }

    /**
     * True when at least one tagged explanation is VISIBLE. Rows are skipped by tag, and an empty
     * container gives false.
     */
    Boolean hasVisibleExplanations() {
        boolean visible = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            Object tag = view.getTag();
            if ("Explanation".equals(tag)) {
                if (view.getVisibility() == View.VISIBLE) {
                    visible = true;
                    break;
                }
            }
        }
        return visible;
    }

    /**
     * Restores the last saved test. It reads the JSON, redraws the items, then writes each saved
     * pick back into its blank by position. It returns true on success and false on any exception,
     * including a missing file on first run, which makes onCreate show the setup dialog.
     */
    public boolean loadState(android.content.Context ctx) {
        try {
            String fname = storageFileName;
            FileInputStream fis = ctx.openFileInput(fname);
            try {
                // For a local file stream, available() gives the remaining byte count, so one read
                // fills the buffer with the whole file.
                int length = fis.available();
                byte[] b = new byte[length];
                fis.read(b);
                String json = new String(b);
                Gson gson = new Gson();

                TestForm form = gson.fromJson(json, TestForm.class);

                title = form.Title;
                testItems = form.TestAiSequences;
                // Rendering must come first, because the picks are restored into blank widgets
                // that renderTests creates.
                renderTests(testItems);
                titleView.setText(title);
                for (int i = 0; i < container.getChildCount(); i++) {
                    View wrapper = container.getChildAt(i);
                    Object tag = wrapper.getTag();
                    if (!"Explanation".equals(tag)) {

                        LinearLayout layout0 = (LinearLayout) container.getChildAt(i);

                        // each test is a row followed by its explanation view
                        int idx = i / 2;
                        // Child 0 is the number label, so child 1 is always the sequence flexbox.
                        FlexboxLayout seqLayout = (FlexboxLayout) layout0.getChildAt(1);
                        for (int j = 0; j < seqLayout.getChildCount(); j++) {
                            View view = seqLayout.getChildAt(j);
                            if (view instanceof TripleSeqItem) {
                                TripleSeqItem seqEdit = (TripleSeqItem) view;
                                // userSolution holds one string per sequence position, as
                                // saveState writes it, so index j lines up with the flexbox child.
                                String val = testItems.get(idx).userSolution.get(j);
                                seqEdit.getCenterControl().setText(val);
                            }
                        }
                    }

                }
                return true;
            } finally {
                // The stream is closed on both the success path and the exception path, before the
                // outer catch decides the result.
                fis.close();

            }

        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Captures what the user picked into each item's userSolution and writes the title and items
     * as JSON. It is called on stop and on saving instance state.
     */
    public void saveState(List<DeepSeekTestItem> items, android.content.Context ctx) {
// Save current state
        if (container.getChildCount() == 0) return;

        for (int i = 0; i < container.getChildCount(); i++) {

            View wrapper = container.getChildAt(i);
            Object tag = wrapper.getTag();
            if (!"Explanation".equals(tag)) {
                // Rows sit at even container indices, so row i belongs to item i / 2.
                int idx = i / 2;
                int size = items.get(idx).sequence.size();
                // One slot for each sequence position, so that set(j) below has an entry.
                items.get(idx).userSolution.clear();
                for (int j = 0; j < size; j++) {
                    items.get(idx).userSolution.add("?");
                }
                LinearLayout layout0 = (LinearLayout) container.getChildAt(i);
                FlexboxLayout seqLayout = (FlexboxLayout) layout0.getChildAt(1);
                // Child j of the flexbox is sequence element j, whether it is a blank or plain
                // text.
                for (int j = 0; j < seqLayout.getChildCount(); j++) {
                    View view = seqLayout.getChildAt(j);
                    if (view instanceof TripleSeqItem) {
                        TripleSeqItem seqEdit = (TripleSeqItem) view;

                        String val = seqEdit.getCenterControl().getText().toString();
                        items.get(idx).userSolution.set(j, val);
                    } else if (j < items.get(idx).solution.size()) {
                        items.get(idx).userSolution.set(j, items.get(idx).solution.get(j).toString());
                    }

                }
            }

        }
        TestForm form = new TestForm(title, items);
        Gson gson = new Gson();

        String json = gson.toJson(form);
        try {
            // MODE_PRIVATE replaces the whole file, so only the latest test is kept.
            FileOutputStream fos = ctx.openFileOutput(storageFileName, ctx.MODE_PRIVATE);
            try {
                fos.write(json.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            // A write failure is only logged. The test on screen stays, but the next launch will
            // find the older file, or none.
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides every tagged explanation at once. Rows are left alone.
     */
    void setExplanationsVisible(boolean visible) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            Object tag = view.getTag();
            if ("Explanation".equals(tag)) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void attachBaseContext(android.content.Context base) {
        // Every resource lookup in this activity, including getString, goes through the context
        // that LanguageStore.wrap returns.
        android.content.Context wrapped = LanguageStore.wrap(base);
        super.attachBaseContext(wrapped);
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once. It opens the confirmation, which finishes only on the
        // positive answer.
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here: titleView, container and both buttons must be bound before
        // loadState, because loadState calls renderTests and sets the title.
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.activity_sequence_test_ai);
        titleView = findViewById(R.id.tvTitle);

        // Toolbar with back arrow
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }


        // Level -1 makes Rhino interpret scripts instead of generating JVM bytecode, which
        // Android's runtime can't load.
        rhinoContext.setOptimizationLevel(-1);
        container = findViewById(R.id.container);
        scoreButton = findViewById(R.id.btnGenerate);
        scoreButton.setOnClickListener(this::onScoreClick);
        checkButton = findViewById(R.id.btnCheck);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCheckClicked();
            }
        });
        // Init banner
        adView = findViewById(R.id.adView);
        Bundle extras = new Bundle();
        // "npa" set to "1" is the AdMob extra that asks for non-personalized ads.
        extras.putString("npa", "1");
        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adView.loadAd(adRequest);

        // The setup dialog only appears here, so history.load below still runs before the user can
        // press OK and send a request.
        if (!loadState(appContext)) {
            showSetupDialog();
        }
        // Load history; it is saved on every stop, so it is loaded whatever the network.
        history.load(appContext);
        // Only warns. The setup dialog stays open, and a request made without a connection ends in
        // onFailure.
        if (!ExpressionUtils.isNetworkAvailable(appContext)) {
            Toast.makeText(appContext, appContext.getString(R.string.msg_no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item reopens setup, and confirming it fetches a new test that replaces the
        // current one.
        if (item.getItemId() == R.id.action_settings) {
            showSetupDialog();
            return true;
        }
        // The toolbar up arrow goes through the same exit confirmation as the system back button.
        if (item.getItemId() == android.R.id.home) {
            // Back arrow in ActionBar
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saving here as well as in onStop means the picks are also written when the system may
        // destroy the activity.
        saveState(testItems, appContext);

        history.save(appContext);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Persists the test and the request history each time the activity leaves the screen, and
        // onCreate reads them back.
        saveState(testItems, appContext);
        history.save(appContext);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the Rhino context entered when the activity was constructed.
        Context.exit();
    }

    /**
     * Grades each row. A row counts as solved only when every blank is filled and matches the
     * formatted solution at its position. Matches turn green, mismatches turn red, and empty
     * blanks keep their colour. Returns (correct, total rows).
     */
    IntPair computeScore() {

        int total = 0;
        int correct = 0;
        AnswerState res = AnswerState.CORRECT;
        for (int i = 0; i < container.getChildCount(); i++) {
            View view = container.getChildAt(i);
            Object tag = view.getTag();
            // Explanations are skipped, so total counts rows only, one for each rendered item.
            if ("Explanation".equals(tag))
                continue;
            total++;
            LinearLayout elemLayout = (LinearLayout) container.getChildAt(i);
            int idx = i / 2;
            ArrayList<Double> solution = testItems.get(idx).solution;

            FlexboxLayout seqLayout = (FlexboxLayout) elemLayout.getChildAt(1);
            // A row that has no blanks at all counts as solved.
            boolean solved = true;
            for (int j = 0; j < seqLayout.getChildCount(); j++) {
                View view2 = seqLayout.getChildAt(j);
                if (view2 instanceof TripleSeqItem)
                {
                    TripleSeqItem seqItem = (TripleSeqItem) view2;

                    String val = seqItem.getCenterControl().getText().toString();
                    // Both sides go through formatNumber, so a numeric entry such as "5.0"
                    // compares in the same format as the stored value. A blank with no solution
                    // value can't be right.
                    String expected = j < solution.size() ? ExpressionUtils.formatNumber(solution.get(j)) : "";
                    if (!val.isEmpty()) {

                        // If the expected value formats as "5", then "5" and "5.0" both become "5"
                        // and match. A non-numeric entry is compared as typed.
                        if (ExpressionUtils.isNumeric(val))
                            val = ExpressionUtils.formatNumber(Double.parseDouble(val));
                        if (val.equals(expected)) {
                            seqItem.getCenterControl().setTextColor(Color.parseColor("#1e9e3a"));
                        } else {
                            seqItem.getCenterControl().setTextColor(Color.RED);
                            solved = false;
                        }
                    } else {
                        // An empty blank fails the row but is not coloured, so the user can still
                        // see it was left unanswered.
                        solved = false;
                    }

                }

            }
            if (solved)
                correct++;
        }

        // Total is the number of rows, so showScore prints something like "9 / 12" for a
        // twelve-sequence test.
        return new IntPair(correct, total);
    }
}
