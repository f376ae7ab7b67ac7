/*
 * Tests the calculator screen for custom expressions, reached either from the detail screen's Calc
 * button or directly through startCalc's intent. calculate picks a mode on algorithmSpinner, fills
 * fields, taps btnCalculate and reads tvResultView. It idles the looper after the selection and
 * after the tap, so the spinner callbacks and result updates have run. Validation errors appear as
 * alert dialogs, and onlyNewMessage checks that each bad tap added exactly one.
 */
package com.dorsarix.CustomExpr;

import static com.dorsarix.ExpressionDescriptionActivityTest.row;
import static com.dorsarix.ExpressionDescriptionActivityTest.startDetail;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorsarix.ExpressionDescriptionActivity;
import com.dorsarix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomExprCalcActivityTest {

    /** The extras the detail screen's Calc button sends. */
    public static CustomExprCalcActivity startCalc(String expressionJs, int algorithm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomExprCalcActivity.class);
        intent.putExtra("EXPRESSIONJS", expressionJs);
        intent.putExtra("EXPRESSIONSMALL", "");
        // TYPE 0 and an empty small expression are fixed here; only the expression and the
        // algorithm vary between callers.
        intent.putExtra("TYPE", 0);
        intent.putExtra("ALGORITHM", algorithm);
        return start(intent);
    }

    static CustomExprCalcActivity start(Intent intent) {
        CustomExprCalcActivity calc = Robolectric.buildActivity(CustomExprCalcActivity.class, intent).setup().get();
        // Setup posts work to the main looper, and idling lets the screen finish initialising
        // before any field is touched.
        shadowOf(Looper.getMainLooper()).idle();
        return calc;
    }

    /** Types the texts into the fields (id, text, ...), picks n-th element (0) or sum (1) and taps Calculate. */
    static String calculate(CustomExprCalcActivity calc, int mode, Object... fields) {
        ((Spinner) calc.findViewById(R.id.algorithmSpinner)).setSelection(mode);
        // Idling here delivers the spinner's selection callback before the fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < fields.length; i += 2)
            ((EditText) calc.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        calc.findViewById(R.id.btnCalculate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) calc.findViewById(R.id.tvResultView)).getText().toString();
    }

    /** The message of the one dialog the last tap showed. */
    static String onlyNewMessage(int dialogsBefore) {
        // The shown-dialog count is compared with the caller's earlier count. A tap that showed no
        // dialog, or two, fails even if the latest message matches.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(dialogsBefore + 1, dialogs.size());
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void calcButtonComputesTheNthTermAndASumOfFibonacci() {
        ExpressionDescriptionActivity detail =
                startDetail(row("a[n] = a[n-1] + a[n-2]", "a[n-1]+a[n-2]", 0, "Recurrence", "8"), "1, 1, 2, 3, 5", false);
        detail.findViewById(R.id.buttonCalc).performClick();
        // The intent the detail activity started is reused unchanged, so the calculator receives
        // exactly what the Calc button sends.
        CustomExprCalcActivity calc = start(shadowOf(detail).getNextStartedActivity());

        // With a1 = a2 = 1 the recurrence gives 1, 1, 2, 3, 5, 8, 13, 21, 34, 55. The 10th term is
        // 55, and the sum of terms 1 to 10 with step 1 is 143.
        assertEquals("55", calculate(calc, 0, R.id.eta1, "1", R.id.eta2, "1", R.id.etIndexInput, "10"));
        assertEquals("143", calculate(calc, 1, R.id.etStartInput, "1", R.id.etEndInput, "10", R.id.etStepInput, "1"));
    }

    @Test
    public void badInputShowsItsOneMessage() {
        CustomExprCalcActivity fibonacci = startCalc("a[n-1]+a[n-2]", 0);
        calculate(fibonacci, 0, R.id.eta1, "1", R.id.eta2, "1");
        // Fields keep their text between calls, so each later call changes only what its case
        // needs. shown starts from here, and each post-increment moves it on by the one dialog a
        // case adds.
        int shown = ShadowDialog.getShownDialogs().size();

        // The cases in order are index 0 (below one), start 5 after end 2, and step -1. The step
        // is then restored to 1 and an expression ending in + is tried.
        calculate(fibonacci, 0, R.id.etIndexInput, "0");
        assertEquals(fibonacci.getString(R.string.calc_index_below_one), onlyNewMessage(shown++));
        calculate(fibonacci, 1, R.id.etStartInput, "5", R.id.etEndInput, "2", R.id.etStepInput, "1");
        assertEquals(fibonacci.getString(R.string.calc_start_after_end), onlyNewMessage(shown++));
        calculate(fibonacci, 1, R.id.etStartInput, "1", R.id.etEndInput, "5", R.id.etStepInput, "-1");
        assertEquals(fibonacci.getString(R.string.calc_bad_step), onlyNewMessage(shown++));
        calculate(fibonacci, 1, R.id.etStepInput, "1", R.id.etExpressionInput, "a[n-1] +");
        assertEquals(fibonacci.getString(R.string.expr_cannot_be_validated), onlyNewMessage(shown++));

        CustomExprCalcActivity square = startCalc("n*n", 1);
        // For n*n in sum mode, a zero step is rejected with the same message as a negative one.
        calculate(square, 1, R.id.etStartInput, "1", R.id.etEndInput, "10", R.id.etStepInput, "0");
        assertEquals(square.getString(R.string.calc_bad_step), onlyNewMessage(shown++));
        calculate(square, 1, R.id.etStartInput, "3", R.id.etEndInput, "1", R.id.etStepInput, "1");
        assertEquals(square.getString(R.string.calc_start_after_end), onlyNewMessage(shown++));

        // A reference to a[n/2] is reported as too complex, unlike the fixed offsets of a[n-1] and
        // a[n-2].
        calculate(startCalc("a[n-1]+a[n/2]", 0), 0, R.id.eta1, "1");
        assertEquals(square.getString(R.string.calc_recurrence_too_complex), onlyNewMessage(shown++));
    }

    @Test
    public void computesWithTheEditedExpression() {
        CustomExprCalcActivity square = startCalc("n*n", 1);
        // The sum of n*n for n from 1 to 10 is 385. With the expression replaced by 2*n, the same
        // range sums to 2*55 = 110.
        assertEquals("385", calculate(square, 1, R.id.etStartInput, "1", R.id.etEndInput, "10", R.id.etStepInput, "1"));
        assertEquals("110", calculate(square, 1, R.id.etExpressionInput, "2*n"));

        // With a[n] = a[n-1] + 2*a[n-2] and a1 = a2 = 1, the terms are a3 = 3, a4 = 5 and a5 = 5 +
        // 2*3 = 11.
        CustomExprCalcActivity fibonacci = startCalc("a[n-1]+a[n-2]", 0);
        assertEquals("11", calculate(fibonacci, 0, R.id.eta1, "1", R.id.eta2, "1", R.id.etIndexInput, "5",
                R.id.etExpressionInput, "a[n-1]+2*a[n-2]"));
    }
}
