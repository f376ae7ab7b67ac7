/*
 * Tests the offline number-series quiz screen. Opening the screen shows a settings dialog, and
 * confirming it fills resultsLayout with ten lines of series holding hidden terms. Each line takes
 * two children, a FlexboxLayout of term views at 2*line and an explanation panel at 2*line+1. The
 * line's tag indexes seriesItems and each term view is tagged with its 1-based position. The
 * helpers use these tags to find holes and to work out correct answers from the model. Every click
 * that posts work to the main thread is followed by idle().
 */
package com.dorsarix.numberseriestest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import app.sequence.SequenceItem;
import app.sequence.math.ExpressionUtils;

import com.google.android.flexbox.FlexboxLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NumberSeriesTestActivityTest {
    /**
     * Positions in the series-type spinner; the first test reads the label at COMPLEX back from
     * the spinner.
     */
    private static final int ALL_TYPES = 0;
    private static final int GEOMETRIC = 2;
    private static final int COMPLEX = 7;

    @Test
    public void settingsDialogAtStartAndFromMenuRemembersChoicesAndShowsSeriesWithHoles() {
        NumberSeriesTestActivity activity = start();
        androidx.appcompat.app.AlertDialog settings = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        Spinner type = settings.findViewById(R.id.seriesTypeSpinner);
        Spinner level = settings.findViewById(R.id.difficultySpinner);
        // Eight series types and three or more levels, with "Hard" at index 2.
        assertEquals(8, type.getCount());
        assertEquals("Complex pattern", type.getItemAtPosition(COMPLEX).toString());
        assertEquals("Hard", level.getItemAtPosition(2).toString());
        type.setSelection(GEOMETRIC);
        level.setSelection(1);
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Ten lines times two children (terms and explanation) gives 20.
        assertEquals(20, activity.resultsLayout.getChildCount());
        for (int line = 0; line < 10; line++) {
            SeriesItem item = item(activity, line);
            assertEquals(NumberSeriesTestActivity.SeriesType.GEOMETRIC_PROGRESSION, item.seriesType);
            // Positions run from 1 to the term count, while terms is 0-based, hence pos - 1.
            for (int pos = 1; pos <= item.terms.size(); pos++) {
                TextView term = term(activity, line, pos);
                boolean hidden = item.hiddenPositions.contains(pos);
                // A hidden term shows " ? " as its hint. A visible term shows its formatted value
                // as its text.
                assertEquals(hidden ? " ? " : ExpressionUtils.formatNumber(item.terms.get(pos - 1).getValue()),
                        (hidden ? term.getHint() : term.getText()).toString());
            }
        }
        // The confirmed choices are stored through ExpressionUtils and preselected when the dialog
        // is reopened from the menu.
        assertEquals(GEOMETRIC, ExpressionUtils.getTestType(activity));
        assertEquals(1, ExpressionUtils.getTestLevel(activity));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        androidx.appcompat.app.AlertDialog again = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(GEOMETRIC, ((Spinner) again.findViewById(R.id.seriesTypeSpinner)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.difficultySpinner)).getSelectedItemPosition());
    }

    @Test
    public void tappingAHoleOffersTheAnswerAndTheChoiceFillsIt() {
        // All types: a series no solver explains is skipped, so the line count may be under ten.
        NumberSeriesTestActivity activity = startWithTest(ALL_TYPES);
        TextView hole = hole(activity, 0, 0);
        hole.performClick();
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Each hole offers four values, one of which must be the true term.
        assertEquals(4, list.getCount());
        boolean offered = false;
        for (int k = 0; k < list.getCount(); k++) {
            offered |= answer(activity, 0, hole).equals(list.getItemAtPosition(k).toString());
        }
        assertTrue(offered);

        // Picks the fourth entry whether or not it is right; the hole shows whatever was chosen.
        list.performItemClick(null, 3, 3);
        idle();
        assertEquals(list.getItemAtPosition(3).toString(), hole.getText().toString());
    }

    @Test
    public void scoreColoursHolesAndCountsLinesWithEveryHoleRight() {
        NumberSeriesTestActivity activity = startWithTest(GEOMETRIC);
        for (int n = 0; n < item(activity, 0).hiddenPositions.size(); n++) {
            choose(hole(activity, 0, n), answer(activity, 0, hole(activity, 0, n)));
        }
        choose(hole(activity, 1, 0), answer(activity, 1, hole(activity, 1, 0)));
        TextView wrong = hole(activity, 2, 0);
        wrong.performClick();
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Takes entry 0 unless it is the answer, then entry 1, so the pick is wrong whenever the
        // offered values differ.
        int k = answer(activity, 2, wrong).equals(list.getItemAtPosition(0).toString()) ? 1 : 0;
        list.performItemClick(null, k, k);
        idle();

        activity.findViewById(R.id.btn_score).performClick();
        idle();
        assertEquals("Score: 1 / 10", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        int green = Color.parseColor("#1e9e3a");
        // Correct holes turn green, even in a line that is not fully solved. An unfilled hole
        // stays empty, and a wrong one turns red.
        assertEquals(green, hole(activity, 0, 1).getCurrentTextColor());
        assertEquals(green, hole(activity, 1, 0).getCurrentTextColor());
        assertEquals("", hole(activity, 1, 1).getText().toString());
        assertEquals(Color.RED, wrong.getCurrentTextColor());
    }

    @Test
    public void explainAfterConfirmationShowsExplanationsAndTablesAndAgainHidesThem() {
        NumberSeriesTestActivity activity = startWithTest(COMPLEX);
        TextView explain = activity.findViewById(R.id.btn_explain);
        explain.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Show the explanations?", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        for (int line = 0; line < 10; line++) {
            // The explanation panel follows its line. Its first child is the description text and
            // its second is a table, which must have rows.
            ViewGroup explanation = (ViewGroup) activity.resultsLayout.getChildAt(2 * line + 1);
            SeriesItem item = item(activity, line);
            assertEquals(View.VISIBLE, explanation.getVisibility());
            String text = ((TextView) explanation.getChildAt(0)).getText().toString();
            // The panel text matches the description that the item's generator builds for the
            // item's terms.
            assertEquals(item.generator.buildInfo(item.terms).description, text);
            assertTrue(text.startsWith("Formula: "));
            assertTrue(((TableLayout) explanation.getChildAt(1)).getChildCount() > 0);
        }
        assertEquals("Hide explanations", explain.getText().toString());

        explain.performClick();
        idle();
        assertEquals(View.GONE, activity.resultsLayout.getChildAt(1).getVisibility());
        assertEquals("Show explanations", explain.getText().toString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        NumberSeriesTestActivity activity = startWithTest(GEOMETRIC);
        // Back opens a confirmation dialog instead of finishing; only its positive button finishes
        // the activity.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the test", shadowOf(exit).getTitle().toString());
        assertFalse(activity.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /** Starts the screen the way the main menu does: a plain Intent, no extras. */
    private static NumberSeriesTestActivity start() {
        NumberSeriesTestActivity activity = Robolectric.buildActivity(NumberSeriesTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NumberSeriesTestActivity.class)).setup().get();
        // The settings dialog is posted, so idling is needed before ShadowDialog can see it.
        idle();
        return activity;
    }

    /** Starts the screen and confirms the settings dialog with a series type and Simple. */
    private static NumberSeriesTestActivity startWithTest(int type) {
        NumberSeriesTestActivity activity = start();
        androidx.appcompat.app.AlertDialog settings = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) settings.findViewById(R.id.seriesTypeSpinner)).setSelection(type);
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return activity;
    }

    /**
     * Opens the hole's choices and clicks the entry whose text equals value. If none matches,
     * nothing is chosen and the final assert fails.
     */
    private static void choose(TextView hole, String value) {
        hole.performClick();
        ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int k = 0; k < list.getCount(); k++) {
            if (value.equals(list.getItemAtPosition(k).toString())) {
                list.performItemClick(null, k, k);
            }
        }
        idle();
        assertEquals(value, hole.getText().toString());
    }

    private static FlexboxLayout line(NumberSeriesTestActivity activity, int line) {
        return (FlexboxLayout) activity.resultsLayout.getChildAt(2 * line);
    }

    private static SeriesItem item(NumberSeriesTestActivity activity, int line) {
        // The FlexboxLayout's Integer tag is the item's index in seriesItems.
        return (SeriesItem) activity.seriesItems.get((Integer) line(activity, line).getTag());
    }

    /** The term view of a 1-based position. */
    private static TextView term(NumberSeriesTestActivity activity, int line, int pos) {
        FlexboxLayout views = line(activity, line);
        for (int i = 0; i < views.getChildCount(); i++) {
            // Tags are compared by value, so children whose tag is not the wanted position, or is
            // not an Integer, are skipped. If no child matches, an AssertionError is thrown.
            if (Integer.valueOf(pos).equals(views.getChildAt(i).getTag())) {
                return (TextView) views.getChildAt(i);
            }
        }
        throw new AssertionError("no term " + pos);
    }

    /** The n-th hole of a line. */
    private static TextView hole(NumberSeriesTestActivity activity, int line, int n) {
        // hiddenPositions holds 1-based positions, which are looked up through the term views'
        // position tags.
        return term(activity, line, (Integer) item(activity, line).hiddenPositions.get(n));
    }

    private static String answer(NumberSeriesTestActivity activity, int line, TextView hole) {
        // The hole's tag is its 1-based position, so 1 is subtracted to index terms. The value is
        // formatted the same way the choices are.
        SequenceItem term = item(activity, line).terms.get((Integer) hole.getTag() - 1);
        return ExpressionUtils.formatNumber(term.getValue());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
