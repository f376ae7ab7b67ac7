/*
 * Overrides the secondary and non-zero-pair pools with short tables and leaves the primary, pair
 * and triple pools to the base class. Both methods rebuild only when their list is empty, then
 * shuffle the result, and polling through the base class drains them from the front.
 */
package app.numberseries;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;

import java.util.Collections;
import java.util.Iterator;

public class SparseQuestionBank extends QuestionBank {

    public SparseQuestionBank(Difficulty df) {
        super(df);
    }

    @Override
    public void fillSecondary() {
        if (!secondaryTerms.isEmpty())
            return;

        // Each table has five values, kept as written: HARD lists -3 twice, so within one HARD
        // pool -3 is drawn twice as often as 1, 4 or 5, and each pool holds one more -3 than there
        // are distinct values.
        int[] easy = new int[]{-2, -3, 1, 2, 3};
        int[] medium = new int[]{-2, -3, 1, 2, 4};
        int[] hard = new int[]{-3, -3, 1, 4, 5};

        int[] values = new int[]{};
        if (difficulty == Difficulty.SIMPLE)
            values = easy;
        else if (difficulty == Difficulty.MEDIUM)
            values = medium;
        else if (difficulty == Difficulty.HARD)
            values = hard;

        // An unmatched difficulty adds nothing and leaves the pool empty.
        for (int d : values)
            secondaryTerms.add(new ParamValues(d, 0, 0));
        Collections.shuffle(secondaryTerms);
    }

    @Override
    public void fillNonZeroPairs() {
        if (!nonZeroPairs.isEmpty())
            return;

        // No table contains 0, so the (0, 0) removal below drops nothing: SIMPLE and MEDIUM give
        // 4×4 = 16 pairs and HARD gives 5×5 = 25. MEDIUM has 1 but not -1, and HARD has neither.
        int[] easy1 = new int[]{-2, -1, 1, 2};
        int[] easy2 = new int[]{-2, -1, 1, 2};

        int[] medium1 = new int[]{-3, -2, 1, 3};
        int[] medium2 = new int[]{-3, -2, 1, 3};

        int[] hard1 = new int[]{-4, -3, -2, 3, 4};
        int[] hard2 = new int[]{-4, -3, -2, 3, 4};

        int[] values1 = new int[]{};
        int[] values2 = new int[]{};

        if (difficulty == Difficulty.SIMPLE) {
            values1 = easy1;
            values2 = easy2;
        } else if (difficulty == Difficulty.MEDIUM) {
            values1 = medium1;
            values2 = medium2;
        } else if (difficulty == Difficulty.HARD) {
            values1 = hard1;
            values2 = hard2;
        }

        for (int d1 : values1)
            for (int d2 : values2)
                nonZeroPairs.add(new ParamValues(d1, d2, 0));

        // remove 0 0 pair
        Iterator<ParamValues> iter = nonZeroPairs.iterator();
        while (iter.hasNext()) {
            ParamValues pair = iter.next();
            if (pair.first == 0 && pair.second == 0)
                iter.remove();
        }
        Collections.shuffle(nonZeroPairs);
    }
}
