/*
 * Runs a number-series quiz screen. A settings dialog picks a series type and a difficulty.
 * generateSeries then fills seriesItems from the sequence generators and draws one row per series
 * into resultsLayout, with each hidden term shown as a bordered question mark. Tapping a question
 * mark offers four numeric choices, and the score button walks the drawn rows, compares each
 * chosen value with the generated term and reports correct series over total. Each row is followed
 * by a hidden layout tagged "Explanation", which the explanation button reveals after a
 * confirmation; a Rhino context entered at construction and exited in onDestroy renders the
 * equation lines for complex-pattern explanations.
 */
package com.dorsarix.numberseriestest;

import locale.LanguageStore;

import com.google.android.gms.ads.AdRequest;

import sequences.ArithmeticSeriesGenerator;
import sequences.FibonacciSeriesGenerator;
import sequences.GeometricGenerator;
import sequences.PolynomialGenerator;
import sequences.PrimeGenerator;
import sequences.ProgressionSeriesGenerator;
import sequences.RecurrenceSeriesGenerator;

import app.sequence.SequenceException;
import app.sequence.SequenceItem;

import app.sequence.math.ExpressionUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class NumberSeriesTestActivity extends AppCompatActivity {

    /**
     * Context.enter binds this Rhino context to the thread that builds the activity, which is the
     * UI thread. The context and scope are reused for every equation table built in
     * createExplanationView, so use them only from that thread. onDestroy exits the context.
     */
    Context rhinoContext =  Context.enter();
    /**
     * Scope holding Rhino's standard JavaScript objects; createExplanationView passes it, with
     * rhinoContext, to renderLines for every complex-pattern explanation.
     */
    ScriptableObject rhinoScope = rhinoContext.initStandardObjects();
    android.content.Context appContext;
    /**
     * Raw list of SeriesItem objects in display order; each drawn row stores its index here as a
     * tag, so the list must not change between drawing and scoring. After an all-types run it is a
     * subList view of the shuffled list.
     */
    List seriesItems = new ArrayList();
    /**
     * Items read only by checkTripleAnswers, which casts each entry and reads its solution values
     * in order; generateSeries sets this to null before building a new test.
     */
    List testItems = new ArrayList();
    /**
     * Holds the drawn test: for each series, a FlexboxLayout row followed by its explanation
     * layout tagged "Explanation". Both checkers, hasVisibleExplanation and setExplanationsVisible
     * walk its children and tell the two kinds apart by that tag.
     */
    LinearLayout resultsLayout;
    private Button scoreButton;
    /**
     * Its label switches between the show and hide explanation strings; generateSeries resets it
     * to the show label whenever it draws a series.
     */
    private Button explainButton;
    private AdView adView;


    /**
     * Writes the chosen option as real text, not a hint, so the checkers see an answer. Setting
     * black clears any red or success colour left by an earlier score check.
     */
    private static void setChoiceText(TextView tvAnswer, String[] options, DialogInterface dialog, int which) {
        String selectedOption = options[which];
        tvAnswer.setText(selectedOption);
        tvAnswer.setTextColor(Color.BLACK);
    }
    private static void dismissChoiceDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Passes the base context through LanguageStore.wrap before the activity uses it, so the
     * strings that later getString calls return come from the wrapped context.
     */
    @Override
    protected void attachBaseContext(android.content.Context newBase)
    {
        super.attachBaseContext(LanguageStore.wrap(newBase));
    }
    /**
     * Builds the screen in a fixed order: toolbar, Rhino mode, the result area and buttons, the
     * ad, and last the settings dialog. No test exists until the user confirms that dialog;
     * cancelling it leaves resultsLayout empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        appContext=getApplicationContext();
        setContentView(R.layout.content_seriestestactivity);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        // Rhino's optimizing levels compile scripts to JVM bytecode, which the Android runtime
        // cannot load, so interpreted mode is needed before renderLines runs any script.
        rhinoContext.setOptimizationLevel(-1); // run scripts in interpreted mode

        this.resultsLayout=this.findViewById(R.id.layoutResult);
        scoreButton = findViewById(R.id.btn_score);
        // The score button always goes through showScore, which picks the checker and shows the
        // dialog.
        scoreButton.setOnClickListener(this::onScoreClicked);
        explainButton=findViewById(R.id.btn_explain);
        explainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExplanations();
            }
        });
        adView=findViewById(R.id.adview);
        Bundle extras = new Bundle();
        // The AdMob extra "npa" set to "1" requests non-personalized ads for this banner.
        extras.putString("npa", "1");

        final AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        adView.loadAd(adRequest);


        // Shown last, so its OK handler can rely on resultsLayout and explainButton already being
        // found.
        showSettingsDialog();
    }


    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item reopens the same dialog used at start-up; confirming it replaces the
        // current test and discards any answers.
        int id = item.getItemId();


        if (id == R.id.action_settings) {
            showSettingsDialog();
            return true;
        }
        // The toolbar up arrow is routed through onBackPressed, so it also asks before closing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed(); // Simulate back button press
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Every back press ends in the confirmation dialog instead of closing the screen directly.
     */
    @Override
    public void onBackPressed() {
        // Show confirmation dialog
        confirmExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves the Rhino context entered when the activity was constructed.
        Context.exit();
    }


    /**
     * Only the "Yes" button calls finish; "No" just lets the dialog close and the test stays as it
     * was.
     */
    private void confirmExit() {
        String message = getString(R.string.btn_confirm_exit);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish(); // User confirmed, close the activity
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int id) {
                        // Do nothing
                    }
                })
                .create();
        builder.setTitle(getString(R.string.extra_confirm_exit));
        builder.show();
    }

    // Score click handler
    private void onScoreClicked(View view) {
        showScore();
    }

    /**
     * Starts from 0 / 0, so the dialog reads "0 / 0" if neither checker runs.
     */
    private void showScore() {

        // Calculate score and prepare results
        IntPair result = new IntPair(0, 0);

        // seriesItems is checked first; the row-by-row checker runs whenever that list exists, and
        // the triple checker is reached only when seriesItems is null and testItems is not.
        if (seriesItems != null) {
            result = this.checkSequenceAnswers();
        } else if (testItems != null) {
            result = this.checkTripleAnswers();
        }

        // Show completion dialog
        String completionMsg = String.valueOf(result.first)
                + " / "
                + String.valueOf(result.second);
        // Example: 7 fully correct series out of 10 drawn rows gives the score string followed by
        // "7 / 10".
        ExpressionUtils.showMessageDialog(this, this.getString(R.string.message_score) + " " + completionMsg);
    }


    /**
     * Builds a new dialog on each call. Series options carry SeriesType ordinals and difficulty
     * options carry Difficulty ordinals, but the saved selection is the spinner position.
     */
    private void showSettingsDialog() {

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.SeriesAppDialogTheme);

        builder.setTitle(this.getString(R.string.title_series_settings));
        View dlgView = this.getLayoutInflater().inflate(R.layout.form_content_series_settings, null);
        builder.setView(dlgView);

        Spinner seriesTypeSpinner = dlgView.findViewById(R.id.seriesTypeSpinner);
        Spinner difficultySpinner = dlgView.findViewById(R.id.difficultySpinner);

        //setup series types list

        List<SpinnerOption> options=new ArrayList();
        //populate series options

        options.add(new SpinnerOption(SeriesType.ALL_TYPES_SERIES.ordinal(), this.getString(R.string.series_all_types)));
        // The list order sets the spinner positions: ALL_TYPES_SERIES is position 0 here although
        // its ordinal is 8, so value and position differ for most entries.
        options.add(new SpinnerOption(SeriesType.ARITHMETIC_PROGRESSION.ordinal(), this.getString(R.string.series_arithmetic_progression)));
        options.add(new SpinnerOption(SeriesType.GEOMETRIC_PROGRESSION.ordinal(), this.getString(R.string.series_geometric_progression)));
        options.add(new SpinnerOption(SeriesType.ALTERNATING_SERIES.ordinal(), this.getString(R.string.series_alternating_series)));
        options.add(new SpinnerOption(SeriesType.SQUARE_CUBE_SERIES.ordinal(), this.getString(R.string.series_square_cube)));
        options.add(new SpinnerOption(SeriesType.PRIME_NUMBERS_SERIES.ordinal(), this.getString(R.string.series_prime_numbers)));
        options.add(new SpinnerOption(SeriesType.FIBONACCI_SERIES.ordinal(), this.getString(R.string.series_fibonacci)));
        options.add(new SpinnerOption(SeriesType.COMPLEX_PATTERN_SERIES.ordinal(), this.getString(R.string.complex_pattern)));

        // fill question types spinner
        ArrayAdapter<SpinnerOption> seriesTypeSpinnerAdapter = new ArrayAdapter<SpinnerOption>(this, R.layout.spinner_item, options);
        seriesTypeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_item);
        seriesTypeSpinner.setAdapter(seriesTypeSpinnerAdapter);
        // Restores the position saved by onSettingsConfirmed, not an ordinal, which matches
        // because both use the same list order.
        seriesTypeSpinner.setSelection(ExpressionUtils.getTestType(this));

        //setup difficulty list
        List<SpinnerOption> difficultyOptions=new ArrayList();
        // These values equal the Difficulty ordinals and their list positions; onSettingsConfirmed
        // indexes Difficulty.values() with them.
        difficultyOptions.add(new SpinnerOption(Difficulty.SIMPLE.ordinal(),getString(R.string.difficulty_simple)));
        difficultyOptions.add(new SpinnerOption(Difficulty.MEDIUM.ordinal(),getString(R.string.difficulty_medium)));
        difficultyOptions.add(new SpinnerOption(Difficulty.HARD.ordinal(),getString(R.string.difficulty_hard)));


        ArrayAdapter<SpinnerOption> difficultyOptionsAdapter = new ArrayAdapter<SpinnerOption>(this, R.layout.spinner_item, difficultyOptions);
        difficultyOptionsAdapter.setDropDownViewResource(R.layout.spinner_item);
        difficultySpinner.setAdapter(difficultyOptionsAdapter);
        difficultySpinner.setSelection(ExpressionUtils.getTestLevel(this));


        // The lambda captures both spinners so the OK handler can read their current selections
        // after the dialog closes.
        builder.setPositiveButton("OK", (dialog, which) -> this.onSettingsConfirmed(seriesTypeSpinner,difficultySpinner, dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> dismissSettingsDialog(dialog, which));

        builder.create().show();
    }

    /**
     * Reads the series type as a SeriesType ordinal and the difficulty as an index into
     * Difficulty.values(), builds the new test, then saves both spinner positions for the next
     * time the dialog opens.
     */
    private void onSettingsConfirmed(Spinner seriesTypeSpinner, Spinner difficultySpinner, DialogInterface dialog, int which) {
        SpinnerOption option = (SpinnerOption) seriesTypeSpinner.getSelectedItem();
        long selectedTest = option.getValue();
        option = (SpinnerOption) difficultySpinner.getSelectedItem();
        Difficulty selectedDifficulty = Difficulty.values()[option.getValue()];
        // A SequenceException from a generator is rethrown unchecked, so the saves below run only
        // after generation succeeds.
        try {
            generateSeries(selectedTest, selectedDifficulty);
        } catch (SequenceException e) {
            throw new RuntimeException(e);
        }

        // Saves positions, not ordinals, to match the setSelection calls in showSettingsDialog.
        ExpressionUtils.setTestType(seriesTypeSpinner.getSelectedItemPosition(), this);
        ExpressionUtils.setTestLevel(difficultySpinner.getSelectedItemPosition(),this);
    }

    private static void dismissSettingsDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    /**
     * Each single-type branch requests 10 series. The value passed as seriesLength is 8 for
     * alternating series, 5 for square/cube and 7 otherwise. DIFFERENCE_SERIES is not offered in
     * the spinner and has no branch, so an unmatched type leaves the list empty.
     */
    private void generateSeries(long selectedType, Difficulty selectedDifficulty) throws SequenceException {

        // Nulling testItems and clearing seriesItems makes the new test fully replace the old one
        // before any branch adds items.
        testItems = null;
        seriesItems.clear();

        // Each branch compares the selected ordinal with one SeriesType constant and appends that
        // generator's questions.
        if (selectedType == SeriesType.ARITHMETIC_PROGRESSION.ordinal()) {//generate and display series

            final int seriesLength = 7;
            ArithmeticSeriesGenerator generator = new ArithmeticSeriesGenerator(selectedDifficulty,seriesLength);
            List series = generator.generateQuestions(10);
            seriesItems.addAll(series);

        } else if (
                selectedType == SeriesType.ALTERNATING_SERIES.ordinal() ) {//generate and display series

            final int seriesLength = 8;
            ProgressionSeriesGenerator generator = new ProgressionSeriesGenerator(selectedDifficulty,seriesLength);
            List series = generator.generateQuestions(10);
            seriesItems.addAll(series);

        } else if (selectedType == SeriesType.PRIME_NUMBERS_SERIES.ordinal()) {

            final int seriesLength = 7;
            PrimeGenerator generator = new PrimeGenerator(selectedDifficulty,seriesLength);
            List series = generator.generateQuestions(10);
            seriesItems.addAll(series);

        } else if (selectedType == SeriesType.FIBONACCI_SERIES.ordinal() ) {//fibonacci series

            final int seriesLength = 7;
            FibonacciSeriesGenerator generator = new FibonacciSeriesGenerator(selectedDifficulty,seriesLength);
            List series = generator.generateQuestions(10);
            seriesItems.addAll(series);
        }

        else if (selectedType == SeriesType.SQUARE_CUBE_SERIES.ordinal() ) {//square and cube series

            final int seriesLength = 5;
            PolynomialGenerator generator = new PolynomialGenerator(selectedDifficulty, seriesLength);
            List series = generator.generateQuestions(10);
            seriesItems.addAll(series);
        }
        else if (selectedType == SeriesType.GEOMETRIC_PROGRESSION.ordinal()) {

            final int seriesLength = 7;
            GeometricGenerator generator = new GeometricGenerator(selectedDifficulty,seriesLength);
            List series = generator.generateQuestions(10);
            seriesItems.addAll(series);

        }

        else if (selectedType == SeriesType.COMPLEX_PATTERN_SERIES.ordinal() ) {

            // generate and display complex series
            final int seriesLength = 7;
            RecurrenceSeriesGenerator generator = new RecurrenceSeriesGenerator(selectedDifficulty,seriesLength);

            List series = generator.generateQuestions(10);
            seriesItems.addAll(series);

        }

        else if (selectedType == SeriesType.ALL_TYPES_SERIES.ordinal()) {

            // Asks each of the six single-type generators for 2 series and the recurrence
            // generator for 4. The length values follow the single-type branches: 8 for
            // alternating, 5 for square/cube, 7 for the rest.
            final int repeats = 2;
            final int seriesLength = 7;

            // arithmetic progression

            ArithmeticSeriesGenerator arithmeticSeriesGenerator = new ArithmeticSeriesGenerator(selectedDifficulty,seriesLength);
            List series = arithmeticSeriesGenerator.generateQuestions(repeats);
            seriesItems.addAll(series);

            // geometric progression
            GeometricGenerator geometricGenerator = new GeometricGenerator(selectedDifficulty,seriesLength);
            series = geometricGenerator.generateQuestions(repeats);
            seriesItems.addAll(series);

            // alternating series
            ProgressionSeriesGenerator alternatingSeriesGenerator = new ProgressionSeriesGenerator(selectedDifficulty,8);
            series = alternatingSeriesGenerator.generateQuestions(repeats);
            seriesItems.addAll(series);

            // FIBONACCI
            FibonacciSeriesGenerator fibonacciSeriesGenerator = new FibonacciSeriesGenerator(selectedDifficulty,seriesLength);
            series = fibonacciSeriesGenerator.generateQuestions(repeats);
            seriesItems.addAll(series);

            // square and cube series
            PolynomialGenerator polynomialGenerator = new PolynomialGenerator(selectedDifficulty, 5);
            series = polynomialGenerator.generateQuestions(repeats);
            seriesItems.addAll(series);

            // prime series
            PrimeGenerator primeGenerator = new PrimeGenerator(selectedDifficulty,seriesLength);
            series = primeGenerator.generateQuestions(repeats);
            seriesItems.addAll(series);

            RecurrenceSeriesGenerator complexSeriesGenerator = new RecurrenceSeriesGenerator(selectedDifficulty,seriesLength);
            // If every generator returns what is requested, this gives 2 × 6 + 4 = 16 series
            // before shuffling, so complex patterns are the most likely type to survive the cut to
            // 10.
            series = complexSeriesGenerator.generateQuestions(repeats * 2);//create more series of this type
            seriesItems.addAll(series);

            //make result series
            Collections.shuffle(seriesItems);

            if (seriesItems.size() >= 10) {
                // subList returns a view backed by the shuffled list; the next generateSeries
                // clears that view through seriesItems.clear().
                seriesItems = seriesItems.subList(0, 10);//make test contains 10 series
            }

        }
        // Removes the previous rows and explanations so tag indexes and child order match the new
        // seriesItems.
        resultsLayout.removeAllViews();
        FlexboxLayout.LayoutParams lparams;
        int itemNum=0;
        // Draws each series as one wrapping row: a bold number label, then each term as its value
        // or a bordered question mark, with comma views between terms.
        for (Object obj : seriesItems) {// display series

            SeriesItem item=(SeriesItem)obj;

            // Entries that are null or lack a generator are skipped and get no row, so the number
            // labels stay consecutive while the tag indexes may skip.
            if (item != null && item.generator != null) {
                FlexboxLayout line = new FlexboxLayout(this);
                lparams = new FlexboxLayout.LayoutParams(ViewGroup
                        .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                line.setFlexDirection(FlexDirection.ROW);
                line.setFlexWrap(FlexWrap.WRAP);

                line.setLayoutParams (lparams);
                line.setAlignItems(AlignItems.BASELINE); // align items of the line by their text baseline
                // The tag is the item's index in seriesItems, which checkSequenceAnswers reads
                // back; skipped items leave no line.
                line.setTag(seriesItems.indexOf(item));
                //add item number
                EditText itemBox = new EditText(this);

                // Uses a read-only EditText as the row label; it gets no tag, so
                // checkSequenceAnswers ignores it.
                itemBox.setLayoutParams(new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                //add item number
                itemBox.setHint(String.valueOf(++itemNum) +")" );
                itemBox.setBackground(null);
                line.addView(itemBox);

                itemBox.setTypeface(null,  Typeface.BOLD);
                itemBox.setFocusable(false);
                itemBox.setFocusableInTouchMode(false);
                itemBox.setCursorVisible(false);
                itemBox.setKeyListener(null); // This makes the EditText non-editable but still clickable

                // i is 0-based, while hiddenPositions and the view tags use 1-based positions:
                // term i is hidden when i + 1 is listed.
                for (int i = 0; i < item.terms.size(); i++) {
                    String strValue= ExpressionUtils.formatNumber(((SequenceItem)item.terms.get(i)).getValue());

                    if (item.hiddenPositions.contains(i + 1)) {
                        //display questionChar
                        TextView questionChar = new TextView(this);
                        questionChar.setLayoutParams(new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        questionChar.setGravity(Gravity.BOTTOM);
                        questionChar.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                        // " ? " is a hint, so getText stays empty until an option is chosen, which
                        // the checker counts as unanswered.
                        questionChar.setHint(" ? ");
                        questionChar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        // The 1-based position tag is how checkSequenceAnswers maps this view back
                        // to its term.
                        questionChar.setTag(i + 1);
                        questionChar.setTypeface(null,  Typeface.BOLD_ITALIC );


                        // Create a GradientDrawable for the background with a border
                        GradientDrawable border = new GradientDrawable();
                        border.setShape(GradientDrawable.RECTANGLE);
                        border.setStroke(3, Color.BLACK); // 3 is the border width, Color.BLACK is the border color
                        // You can set corners' radius here. If you don't want rounded corners, remove this.
                        border.setCornerRadius(8f); // Adjust the radius as needed

                        // Apply the GradientDrawable as the background of the TextView ( for hidden chars )
                        questionChar.setBackground(border);
                        //padding, to show border correctly
                        questionChar.setPaddingRelative(2, questionChar.getPaddingTop(),2, questionChar.getPaddingBottom());

                        line.addView(questionChar);
                        // Copies the loop index into a final local so the click listener can use
                        // it after the loop moves on.
                        final int itemIndex=i;
                        questionChar.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Passes the term's generated value as the correct option and the
                                // 0-based index as the spread offset.
                                showAnswerOptions(questionChar,
                                        ((SequenceItem)item.terms.get(itemIndex)).getValue(), itemIndex);

                            }
                        });
                    } else {
                        //display char
                        TextView sequenceChar = new TextView(this);
                        sequenceChar.setLayoutParams(new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                        sequenceChar.setGravity(Gravity.BOTTOM);
                        sequenceChar.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                        // Visible terms also carry a position tag, but the checker skips them
                        // because their positions are not hidden.
                        sequenceChar.setText(strValue);
                        sequenceChar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                        sequenceChar.setTag(i + 1);
                        sequenceChar.setTypeface(null, Typeface.BOLD);
                        line.addView(sequenceChar);

                    }

                    //insert coma between series items
                    if (i < item.terms.size() - 1) {
                        // Commas get no tag, which checkSequenceAnswers relies on to skip them.
                        TextView comaTextView = new TextView(this);
                        comaTextView.setLayoutParams(new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        comaTextView.setGravity(Gravity.BOTTOM);
                        comaTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                        comaTextView.setText(", ");
                        comaTextView.setTypeface(null, Typeface.BOLD);
                        line.addView(comaTextView);

                    }
                }

                // The row goes in first and its explanation right after it; the checkers depend on
                // this pairing when they skip tagged children.
                resultsLayout.addView(line);
                //add explanation
                LinearLayout explanation = this.createExplanationView(item);
                resultsLayout.addView(explanation);

                // display show explanation  for result
                this.explainButton.setText(this.getString(R.string.show_explanation));
            }
        }

    }




    /**
     * Builds four choices around the correct value. The step is a tenth of its absolute value, but
     * at least 10, and the offsets grow with the term's position. Example: correct 250 at index 3
     * gives step 25 and the options 222, 250, 278 and 281; correct 40 at index 0 gives step 10 and
     * the options 30, 40, 50 and 51.
     */
    private void showAnswerOptions(TextView tvAnswer, Double correctAnswer, int questionPosition) {
        // Generate four possible choices
        String[] options = new String[4];

        // Correct answer
        //for arithmetic sequence step usually is equal to hole number
        int computedStep = StrictMath.abs(correctAnswer.intValue())  / 10 ;
        // Integer division floors the tenth, so any value below 100 in magnitude uses the minimum
        // step of 10.
        final int step = computedStep >= 10 ? computedStep : 10;

        options[0] =   ExpressionUtils.formatNumber(correctAnswer - step - questionPosition);
        options[1] =  ExpressionUtils.formatNumber(correctAnswer);
        options[2] = ExpressionUtils.formatNumber(correctAnswer + step + questionPosition);
        // At least 1 above options[2], also for the first term, where questionPosition is 0.
        options[3] = ExpressionUtils.formatNumber(correctAnswer + step + Math.max(questionPosition * 2, 1));


        // Randomize the order of the options
        shuffleArray(options);

        // Create the dialog
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.select_answer_title));

        // Populate the dialog with the options
        builder.setItems(options, (dialog, which) -> setChoiceText(tvAnswer, options, dialog, which));

        // Cancel leaves the question mark as it was, and the term still counts as unanswered.
        builder.setNegativeButton(R.string.cancify, (dialog, which) -> dismissChoiceDialog(dialog, which));

        // Show the dialog
        builder.show();
    }

    /**
     * Fisher–Yates shuffle in place: each slot from the end swaps with a random slot at or before
     * it, so all orders are equally likely.
     */
    public static void shuffleArray(String[] array) {
        Random rnd = new Random();
        for (int i = array.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Swap array[index] with array[i]
            String temp = array[index];
            array[index] = array[i];
            array[i] = temp;
        }
    }

    /**
     * Scores the drawn rows: each non-explanation child counts toward the total, and a row counts
     * as correct only when every hidden term has text that matches the formatted generated value.
     * Wrong answers are coloured red and right ones get the success colour; empty answers keep
     * their colour.
     */
    IntPair checkSequenceAnswers() {

        AnswerStatus aresult = AnswerStatus.CORRECT;
        int correctAnswers = 0;
        int totalAnswers=0;

        for (int i = 0; i < resultsLayout.getChildCount(); i++) {
            View view = resultsLayout.getChildAt(i);
            if ("Explanation".equals(view.getTag())) {
                continue;// skip explanation text
            }
            else{
                // The total counts drawn rows, not hidden terms; one row with three blanks still
                // adds 1.
                totalAnswers++;
            }

            FlexboxLayout line = (FlexboxLayout) resultsLayout.getChildAt(i);

            // The row tag set in generateSeries gives the index into seriesItems.
            int itemNum = Integer.parseInt(line.getTag().toString());

            SeriesItem item = (SeriesItem) this.seriesItems.get(itemNum);
            List terms = item.terms;

            int limit = line.getChildCount();
            boolean allOk=true;

            for (int q = 0; q < limit; ++q) {
                TextView ctrl;
                View lineCtrl = line.getChildAt(q);

                // Untagged views, the number label and the commas, are skipped here.
                if (lineCtrl.getTag() == null) {
                    continue;
                }

                int pos = Integer.parseInt(lineCtrl.getTag().toString());

                if (!item.hiddenPositions.contains(pos)) {
                    continue;
                }

                ctrl = (TextView) lineCtrl;


                String userAnswer = ctrl.getText().toString();
                // Tags are 1-based, so position pos reads terms at pos - 1; example: tag 4
                // compares with the fourth term.
                String expected = ExpressionUtils.formatNumber(((SequenceItem) terms.get(pos - 1)).getValue());

                // A blank answer fails the row but the loop continues, so the other answers in the
                // row still get coloured.
                if(userAnswer.isEmpty()){
                    allOk=false;
                    continue;
                }
                else{
                    // Numeric input is reformatted with the same formatNumber as the expected
                    // value, so both sides are compared in one format.
                    if(ExpressionUtils.isNumeric(userAnswer)){
                        userAnswer=ExpressionUtils.formatNumber(Double.parseDouble(ctrl.getText().toString()));
                    }

                    if (!expected.equals(userAnswer)) {
                        allOk=false;
                        ctrl.setTextColor(Color.RED);
                    } else {
                        ctrl.setTextColor(Color.parseColor("#1e9e3a"));
                    }

                }

            }
            if(allOk){
                correctAnswers++;
            }



        }

        return new IntPair(correctAnswers, totalAnswers);
    }

    //work with triples
    IntPair checkTripleAnswers() {


        AnswerStatus aresult = AnswerStatus.CORRECT;

        // Scores rows built from the test items: child i of resultsLayout is matched with
        // testItems entry i. Each row must be a LinearLayout whose second child is a FlexboxLayout
        // holding TripleSeqItem views, and their centre texts are compared in order with the
        // solution values.
        int correctAnswers = 0;
        int totalAnswer=0;


        for (int i = 0; i < resultsLayout.getChildCount(); i++) {
            View view = resultsLayout.getChildAt(i);
            if ("Explanation".equals(view.getTag())) {
                continue;// skip explanation text
            }
            else{
                totalAnswer++;
            }


            LinearLayout line = (LinearLayout) resultsLayout.getChildAt(i);
            DeepSeekTestItem testItem = (DeepSeekTestItem) this.testItems.get(i);
            List row = testItem.solution;
            TripleSeqItem ctrl;
            boolean allOk=true;
            int answerPos = 0;
            // Index 1 assumes the sequence container is the second child of each row.
            FlexboxLayout seqContainer=(FlexboxLayout) line.getChildAt(1);

            for (int q = 0; q < seqContainer.getChildCount(); ++q) {

                View ch = seqContainer.getChildAt(q);


                if (!(ch instanceof TripleSeqItem)) {
                    continue;
                }

                ctrl = (TripleSeqItem) ch;

                String userAnswer = ctrl.getCenterControl().getText().toString();
                // answerPos advances only for TripleSeqItem children, so the solution values line
                // up with those views and not with other children of the container.
                String expected = ExpressionUtils.formatNumber(((Double) row.get(answerPos++)));

                if(userAnswer.isEmpty()){
                    allOk=false;
                    // stop checking this line at the first missing answer
                    break;
                }
                else{
                    if(ExpressionUtils.isNumeric(userAnswer)){
                        userAnswer=ExpressionUtils.formatNumber(Double.parseDouble(userAnswer));
                    }

                    if (!expected.equals(userAnswer)) {
                        allOk=false;
                        ctrl.getCenterControl().setTextColor(Color.RED);
                        // stop checking this line at the first wrong answer
                        break;
                    } else {
                        ctrl.getCenterControl().setTextColor(Color.parseColor("#1e9e3a"));
                    }

                }

            }

            if(allOk){
                correctAnswers++;
            }

        }

        return new IntPair(correctAnswers, totalAnswer);
    }

    /**
     * Turns lines such as "t3 = 7" into three-column rows: left side, "=", right side. With "=" at
     * index 3, the left side is substring(0, 2), "t3", which drops the character just before "=",
     * and the right side is "7" after trimming. A line whose "=" is missing or at index 0 ends the
     * table, and later lines are dropped.
     */
    protected TableLayout createEquationTable(List<String> equations){

        TableLayout table = new TableLayout(this);
        table.setLayoutParams(new android.widget.TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        for (String equation : equations) {
            TableRow row = new TableRow(this);
            row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            int equalsIndex=equation.indexOf("=");
            if(equalsIndex>0){
                String leftPart=equation.substring(0, equalsIndex - 1).trim();
                // the TextView for the left-most
                TextView leftmost = new TextView(this);
                leftmost.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                leftmost.setText(leftPart);
                leftmost.setPadding(16, 2,16, 2);
                row.addView(leftmost);
                leftmost.setTextColor(Color.BLUE);

                TextView  eqSign= new TextView(this);
                eqSign.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                eqSign.setText("=");
                eqSign.setPadding(16, 2, 16, 2);

                row.addView(eqSign);
                eqSign.setTextColor(Color.BLUE);

                // Everything after the first "=" goes to the right column, including any further
                // "=" signs.
                String rightPart=equation.substring(equalsIndex + 1).trim();
                TextView  rightmost= new TextView(this);
                rightmost.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                rightmost.setText(rightPart);
                rightmost.setPadding(16, 2,16, 2);
                row.addView(rightmost);
                rightmost.setTextColor(Color.BLUE);

                // Add the row to the table
                table.addView(row);
            }
            else{
                // stop at the first line without an equals sign
                return table;
            }

        }

        return table;
    }

    /**
     * Builds an explanation layout hidden by default, holding the generator's description. For
     * complex-pattern series it also adds an equation table rendered through the shared Rhino
     * context and scope.
     */
    LinearLayout createExplanationView(SeriesItem item) {

        LinearLayout explanation = new LinearLayout(this);
        explanation.setVisibility(View.GONE);
        explanation.setOrientation(LinearLayout.VERTICAL);
        // This tag is how both checkers skip explanation layouts and how the toggle methods find
        // them.
        explanation.setTag("Explanation");

        TextView txtExp = new TextView(this);
        txtExp.setTextColor(Color.BLUE);
        txtExp.setTypeface(Typeface.MONOSPACE);
        txtExp.setGravity(Gravity.START);
        txtExp.setLayoutParams (new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        txtExp.setPadding(18*2, 0, 0, 2);

        explanation.addView(txtExp);// display explanation here

        // Both branches set the same description; only the complex-pattern branch adds the
        // equation table below it.
        if(item.seriesType==SeriesType.COMPLEX_PATTERN_SERIES){
            txtExp.setText(item.generator.buildInfo(item.terms).description);
            //add polynomial fit explanation
            TableLayout polyTable = this.createEquationTable(item.generator.renderLines(rhinoContext, rhinoScope, item.terms).lines);
            // Extra left padding indents the table under the description text.
            polyTable.setPadding(24, 10, 0, 10);
            explanation.addView(polyTable);

        }
        else{
            txtExp.setText(item.generator.buildInfo(item.terms).description);
        }

        return explanation;
    }

    /**
     * Returns true as soon as any explanation layout is visible, so a mix of states counts as
     * visible.
     */
    Boolean hasVisibleExplanation(){
        boolean visible=false;
        for (int i = 0; i < resultsLayout.getChildCount(); i++) {
            View view = resultsLayout.getChildAt(i);

            if ("Explanation".equals(view.getTag())
                    && (view.getVisibility() == View.VISIBLE)) {

                visible=true;
                break;
            }

        }

        return visible;

    }

    // Method to toggle the visibility of views with the "Explanation" tag
    void setExplanationsVisible(boolean visible) {
        // Changes only the children tagged "Explanation" and leaves the series rows untouched.
        for (int i = 0; i < resultsLayout.getChildCount(); i++) {
            View view = resultsLayout.getChildAt(i);


            if ("Explanation".equals(view.getTag())) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }


    }

    /**
     * If any explanation is visible, hides them all at once. Otherwise it asks first and shows
     * them only after OK.
     */
    private void toggleExplanations() {
        if (hasVisibleExplanation()) {
            //hide explanations
            this.setExplanationsVisible(false);
            this.explainButton.setText(this.getString(R.string.show_explanation));

        } else{
            //show question to user
            //prepare user message box

            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(getString(R.string.want_show_hints));
            alertDialog.setMessage(getString(R.string.want_show_hints_msg));

            // set pop up message fields
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setExplanationsVisible(true);

                            // Checked again so that an empty test, which has no explanation
                            // layouts, keeps the show label.
                            if(hasVisibleExplanation()) {
                                explainButton.setText(getString(R.string.hide_explanation));
                            }

                            alertDialog.dismiss();
                        }
                    });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.show();

        }
    }

    /**
     * The ordinals are the values stored in the series spinner options, so reordering constants
     * changes which generator each option selects; DIFFERENCE_SERIES has no spinner entry.
     */
    public enum SeriesType {
        ARITHMETIC_PROGRESSION, GEOMETRIC_PROGRESSION, DIFFERENCE_SERIES, ALTERNATING_SERIES, SQUARE_CUBE_SERIES, PRIME_NUMBERS_SERIES,
        FIBONACCI_SERIES,COMPLEX_PATTERN_SERIES,ALL_TYPES_SERIES
    }
    /**
     * The order must match the difficulty spinner, because onSettingsConfirmed indexes values()
     * with each option's value.
     */
    public enum Difficulty {
        SIMPLE, MEDIUM, HARD
    }


    public enum AnswerStatus { CORRECT, INCORRECT, UNKNOWN }
}
