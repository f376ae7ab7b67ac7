package com.dorsarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.adapter.ResultAdapter;
import app.ads.FormulaInfo;
import app.sequence.SequenceConstants.OperandType;
import app.sequence.SequenceItem;
import app.sequence.UnknownItem;
import app.sequence.math.ConfigFlags;
import app.sequence.math.ExpressionSolver;
import app.sequence.math.SearchResult;
import app.sequence.math.TermList;
import app.sequence.math.Terms;

/** The local search as MainActivity runs it: ExpressionSearchTask2 filling a ResultAdapter. */
@RunWith(RobolectricTestRunner.class)
public class ExpressionSearchTask2Test {
    final List<String> calls = new ArrayList<>();
    SearchResult finished;

    final SearchCallback callback = new SearchCallback() {
        public void showError(String message) {
            calls.add("error: " + message);
        }

        public void onFinished(String message, SearchResult result) {
            calls.add("finished: " + message);
            finished = result;
        }
    };

    /** Runs the task as the Search button does and waits for its result on the main thread. */
    ResultAdapter search(TermList terms, ConfigFlags options) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResultAdapter adapter = new ResultAdapter(activity, R.layout.result_list_item, new ArrayList<FormulaInfo>());
        ExpressionSearchTask2 task = new ExpressionSearchTask2(activity, adapter, false, callback, new ArrayList(), options);
        task.execute(terms);
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ExpressionSearchTask2.isRunning);
        assertEquals(List.of("finished: "), calls);
        assertEquals(finished.results.size(), adapter.getCount());
        return adapter;
    }

    @Test
    public void numbersAreSolvedIntoRowsWithTheUnknownFilled() throws Exception {
        ResultAdapter adapter = search(Terms.of("2, 4, 6, 8, ?"), new ConfigFlags());
        FormulaInfo first = adapter.getItem(0);
        assertEquals("Common Difference", first.method);
        assertEquals("2*n", first.expression);
        assertEquals(1, first.algorithmId);
        assertEquals("12.0", first.nextNumber);
        assertEquals("2, 4, 6, 8, 10", first.operandsText);
        assertFalse(first.commonDiffTree.isEmpty());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertFalse(adapter.getItem(i).operandsText, adapter.getItem(i).operandsText.contains("-11111"));
        }
    }

    @Test
    public void termsGivenAsExpressionsAreSolvedAsATable() throws Exception {
        // As MainActivity.buildOperands reads "2^1, 2^2, 2^3, ?".
        TermList terms = new TermList();
        for (String term : new String[]{"2^1", "2^2", "2^3"}) {
            ArrayList rpn = ExpressionSolver.toRpn(ExpressionSolver.tokenize(term));
            terms.add(new SequenceItem(ExpressionSolver.evaluate(rpn), OperandType.NUMBER, term, rpn));
        }
        terms.add(new UnknownItem());
        FormulaInfo table = search(terms, new ConfigFlags()).getItem(0);
        assertEquals(6, table.algorithmId);
        assertEquals("2^5", table.nextNumber);
    }

    @Test
    public void lettersAreShownAsLetters() throws Exception {
        ConfigFlags letters = new ConfigFlags();
        letters.enabled = true;
        letters.label = "1,3,5,7,?";
        ResultAdapter adapter = search(Terms.of(letters.label), letters);
        assertTrue(adapter.getCount() > 0);
        assertEquals("K", adapter.getItem(0).nextNumber);
        assertEquals("A, C, E, G, I", adapter.getItem(0).operandsText);
    }
}
