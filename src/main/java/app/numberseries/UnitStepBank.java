/*
 * Overrides two pools: a secondary pool of fifteen 1s at every difficulty, and a non-zero-pair
 * pool built from tables without 0. The other pools come from the base class. Each method rebuilds
 * only when its list is empty and shuffles the new entries.
 */
package app.numberseries;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;

import java.util.Collections;
import java.util.Iterator;

public class UnitStepBank extends QuestionBank {

    public UnitStepBank(Difficulty df) {
        super(df);
    }

    @Override
    public void fillSecondary() {
        if (!secondaryTerms.isEmpty())
            return;

        // Every table is fifteen 1s, so each poll yields 1 whatever the difficulty, and the pool
        // is rebuilt after fifteen polls.
        int[] easy = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        int[] medium = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        int[] hard = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

        int[] values = new int[]{};
        if (difficulty == Difficulty.SIMPLE)
            values = easy;
        else if (difficulty == Difficulty.MEDIUM)
            values = medium;
        else if (difficulty == Difficulty.HARD)
            values = hard;

        for (int d : values)
            secondaryTerms.add(new ParamValues(d, 0, 0));
        Collections.shuffle(secondaryTerms);
    }

    @Override
    public void fillNonZeroPairs() {
        if (!nonZeroPairs.isEmpty())
            return;

        // None of these tables contain 0, so the removal below drops nothing: SIMPLE and MEDIUM
        // each give 6×6 = 36 pairs.
        int[] easy1 = new int[]{-3, -2, -1,       1,  2,  3};
        int[] easy2 = new int[]{-3, -2, -1,       1,  2,  3};

        int[] medium1 = new int[]{-3, -2, -1, 4, 5, 6};
        int[] medium2 = new int[]{-3, -2, -1, 4, 5, 6};

        // HARD has nine values, from -3 to 9 without -1, 0, 1 and 4, giving 9×9 = 81 pairs. It
        // keeps 5, unlike the HARD table in the constant-series bank.
        int[] hard1 = new int[]{-3,    -2,     2,  3,      5, 6, 7, 8, 9};
        int[] hard2 = new int[]{-3,    -2,     2,  3,      5, 6, 7, 8, 9};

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
        // Removing through the iterator lets the list shrink during the scan without a
        // ConcurrentModificationException.
        while (iter.hasNext()) {
            ParamValues pair = iter.next();
            if (pair.first == 0 && pair.second == 0)
                iter.remove();
        }
        Collections.shuffle(nonZeroPairs);
    }
}
