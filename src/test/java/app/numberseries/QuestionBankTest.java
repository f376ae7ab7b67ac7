/*
 * Checks QuestionBank's SIMPLE pools. Filling the secondary pool while it still holds items
 * changes nothing, and polling removes one value at a time. A refill happens only once the pool is
 * drained and restores nine values. The non-zero pair pool holds eight pairs, none of them (0, 0).
 */
package app.numberseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class QuestionBankTest {

    @Test
    public void poolsRefillOnlyWhenDrainedPollsTakeEachValueOnceAndNoPairIsZeroZero() {
        QuestionBank bank = new QuestionBank(Difficulty.SIMPLE);
        bank.fillSecondary();
        bank.pollSecondary();
        // After one poll the pool holds eight, so this fill must leave it alone; the eight values
        // drawn below prove that.
        bank.fillSecondary();
        List<Integer> drawn = new ArrayList<>();
        while (!bank.secondaryTerms.isEmpty()) {
            drawn.add(bank.pollSecondary().getFirst());
        }
        assertEquals(8, drawn.size());
        bank.fillSecondary();
        // Only now, with the pool empty, does a fill bring back all nine values.
        assertEquals(9, bank.secondaryTerms.size());

        bank.fillNonZeroPairs();
        assertEquals(8, bank.nonZeroPairs.size());
        for (Object pair : bank.nonZeroPairs) {
            assertTrue(((ParamValues) pair).first != 0 || ((ParamValues) pair).second != 0);
        }
    }
}
