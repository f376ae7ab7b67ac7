/*
 * Checks the result detail screen against the extras a tapped search result supplies. row builds a
 * FormulaInfo with only the fields these cases need, and sets formula equal to expressionJs.
 * startDetail turns that into the full intent, deriving the calculator flag, the recurrence TYPE
 * and the operand length, and then builds the activity. The cases cover three results: a
 * common-difference result with its difference table, a heuristic result whose expressionSmall
 * splits into three formulas, and a letter sequence that shows its explanation instead of a table.
 */
package com.dorsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ads.FormulaInfo;
import app.sequence.math.ExpressionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExpressionDescriptionActivityTest {

    public static FormulaInfo row(String expression, String expressionJs, int algorithm, String method, String nextNumber) {
        FormulaInfo row = new FormulaInfo();
        row.expression = expression;
        row.expressionJs = expressionJs;
        row.formula = expressionJs;
        row.algorithmId = algorithm;
        row.method = method;
        row.nextNumber = nextNumber;
        return row;
    }

    /** The extras MainActivity puts when a result row is tapped (MainActivity, result click). */
    public static ExpressionDescriptionActivity startDetail(FormulaInfo row, String operandsInput, boolean letters) {
        // The Calc button is offered only for number sequences, only for algorithm ids in this
        // list, and only when the expression mentions neither seq nor Prime. For example,
        // algorithm 2 qualifies and algorithm 12 does not.
        boolean showCalc = !letters && Arrays.asList(-1, 0, 1, 2, 4, 41, 5, 9).contains(row.algorithmId)
                && !row.expression.contains("seq") && !row.expression.contains("Prime");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpressionDescriptionActivity.class);
        intent.putExtra("EXPRESSION", row.expression);
        intent.putExtra("EXPRESSIONJS", row.expressionJs);
        intent.putExtra("EXPRESSIONFORCALCDIALOG", row.formula);
        intent.putExtra("EXPRESSIONSMALL", row.expressionSmall);
        intent.putExtra("EXPRESSIONSMALL2", row.expressionSmall2);
        intent.putExtra("ALGORITHM", row.algorithmId);
        intent.putExtra("FORMULA", row.formula);
        intent.putExtra("EXPLANATION", row.explanation);
        // TYPE is the ordinal of the recurrence kind that ExpressionUtils.parseRecurrence reads
        // from the displayed expression.
        intent.putExtra("TYPE", ExpressionUtils.parseRecurrence(row.expression).recurrence.ordinal());
        intent.putExtra("NEXTNUMBER", row.nextNumber);
        intent.putExtra("NEXTNUMBERCAPTION", letters ? "Next Letter:" : "Next Number:");
        intent.putExtra("SHOWCALCDIALOG", showCalc);
        intent.putExtra("METHOD", row.method);
        intent.putExtra("COMMON_DIFF_TREE", row.commonDiffTree);
        // This is the character count of the typed input; for "2, 5, 10, 17" it is 12.
        intent.putExtra("OPERANDS_LENGTH", operandsInput.length());
        // Square brackets are removed from the operands text before it is sent.
        intent.putExtra("OPERANDS", row.operandsText.replace("[", "").replace("]", ""));
        intent.putExtra("OPERANDS_INPUT", operandsInput);
        intent.putExtra("DESCR", row.description);
        intent.putExtra("ISLETTERS", letters);
        return Robolectric.buildActivity(ExpressionDescriptionActivity.class, intent).setup().get();
    }

    static String text(ExpressionDescriptionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(ExpressionDescriptionActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static boolean graphItemShown(ExpressionDescriptionActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_graph).isVisible();
    }

    /**
     * row and column are child indexes of the table layout, so they count every row and cell the
     * screen built, not only the values.
     */
    static TextView cell(TableLayout table, int row, int column) {
        return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(column);
    }

    @Test
    public void showsACommonDifferenceResultWithItsTableAndUpReturns() {
        FormulaInfo result = row("n^2 + 1", "n*n+1", 2, "Common Difference", "26");
        result.explanation = "second differences are constant";
        result.commonDiffTree = "2;;5;;10;;17\r\n;3;;5;;7\r\n;;2;;2";
        ExpressionDescriptionActivity activity = startDetail(result, "2, 5, 10, 17", false);

        assertEquals("Integer sequence", text(activity, R.id.textView_sub_title));
        assertEquals("n^2 + 1", text(activity, R.id.textViewExpression));
        assertEquals("Common Difference", text(activity, R.id.textViewMethod));
        assertEquals("26", text(activity, R.id.textViewNextNumber));
        assertFalse(shown(activity, R.id.textViewExplanation));
        TableLayout table = activity.findViewById(R.id.diffCommon_table);
        // The three lines of commonDiffTree become five table rows, with a '|' at row 3, column 2
        // above the 2 at row 4. Each line splits on ';' with empty fields kept, so 2;;5;;10;;17
        // gives seven cells, with 17 at column 6.
        assertEquals(5, table.getChildCount());
        assertEquals("17", cell(table, 0, 6).getText().toString());
        assertEquals("|", cell(table, 3, 2).getText().toString());
        int cyan = activity.getResources().getColor(R.color.cyanfg);
        // The top row's last cell is drawn in cyanfg, while column 4, holding 10, is not.
        assertEquals(cyan, cell(table, 0, 6).getCurrentTextColor());
        assertTrue(cyan != cell(table, 0, 4).getCurrentTextColor());
        assertTrue(shown(activity, R.id.buttonCalc));
        assertTrue(graphItemShown(activity));

        // The toolbar's home item finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void heuristicResultShowsItsThreeFormulasAndRecoloursTheTable() {
        FormulaInfo result = row("a[n] = a[n-1] + 2*n", "a[n-1]+2*n", 12, "Heuristic", "31");
        // expressionSmall holds three formulas separated by ';'. They are shown one per text view
        // in place of the single expression and its header.
        result.expressionSmall = "b[n] = 2*n;c[n] = n*n;a[n] = a[n-1] + b[n]";
        result.commonDiffTree = "1;;3;;7;;13;;21\r\n;2;;4;;6;;8\r\n;;2;;2;;2";
        ExpressionDescriptionActivity activity = startDetail(result, "1, 3, 7, 13, 21", false);

        assertFalse(shown(activity, R.id.textViewHeader1));
        assertFalse(shown(activity, R.id.textViewExpression));
        assertTrue(shown(activity, R.id.linLayoutRecurrenceFormulas));
        assertEquals("b[n] = 2*n", text(activity, R.id.textViewBasicFormula1));
        assertEquals("c[n] = n*n", text(activity, R.id.textViewBasicFormula2));
        assertEquals("a[n] = a[n-1] + b[n]", text(activity, R.id.textViewRecurrenceFormula));
        TableLayout table = activity.findViewById(R.id.diffCommon_table);
        int cyan = activity.getResources().getColor(R.color.cyanfg);
        // Row 2 holds the first differences. Its column 1 gets draw_rectangle_color and its last
        // cell, column 7, gets cyanfg, while row 4, the second differences, stays black.
        assertEquals(activity.getResources().getColor(R.color.draw_rectangle_color), cell(table, 2, 1).getCurrentTextColor());
        assertEquals(cyan, cell(table, 2, 7).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.black), cell(table, 4, 2).getCurrentTextColor());
        // Algorithm 12 is outside the calculator list in startDetail, and the graph item is hidden
        // for this result as well.
        assertFalse(graphItemShown(activity));
        assertFalse(shown(activity, R.id.buttonCalc));
    }

    @Test
    public void letterSequenceShowsItsExplanationWithoutGraphOrCalculator() {
        FormulaInfo result = row("a[n] = a[n-1] + 2", "a[n-1]+2", 0, "Common Difference", "I");
        result.explanation = "A C E G: +2 each";
        ExpressionDescriptionActivity activity = startDetail(result, "A, C, E, G", true);

        assertEquals("Sequence of letters", text(activity, R.id.textView_sub_title));
        assertEquals("A C E G: +2 each", text(activity, R.id.textViewExplanation));
        assertTrue(shown(activity, R.id.textViewExplanation));
        // The horizontal scroll area is hidden for a letter sequence, and so are the graph item
        // and the Calc button.
        assertFalse(shown(activity, R.id.horScroll));
        assertFalse(graphItemShown(activity));
        assertFalse(shown(activity, R.id.buttonCalc));

        // A difference table does not replace a letter sequence's text.
        result.commonDiffTree = "1;;3;;5;;7\r\n;2;;2;;2";
        activity = startDetail(result, "A, C, E, G", true);
        assertEquals("A C E G: +2 each", text(activity, R.id.textViewExplanation));
        // This second start is a new activity, and its table still has no rows.
        assertEquals(0, ((TableLayout) activity.findViewById(R.id.diffCommon_table)).getChildCount());
    }
}
