/*
 * Builds the pair pool from two unequal value lists per difficulty, overriding only the base pair
 * table; every other pool keeps the inherited tables.
 */
package app.numberseries;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;

import java.util.Collections;

public class AsymmetricPairBank extends QuestionBank {

    public AsymmetricPairBank(Difficulty df) {
        super(df);
    }

    @Override
    public void fillPairs() {
        // The rebuild is skipped while pairs remain, so polling drains the shuffled pool before a
        // new one is made.
        if (!pairTerms.isEmpty())
            return;

        int[] easy1 = new int[]{-2, -1, 2, 3};
        int[] easy2 = new int[]{-3, -2, -1, 2, 3, 4};

        int[] medium1 = new int[]{-5, -4, -3, 3, 4, 5};
        int[] medium2 = new int[]{-5, -4, -3, 3, 4, 5};

        int[] hard1 = new int[]{-10, -9, -8, -7, -6, 5, 6, 7, 8, 9, 10};
        int[] hard2 = new int[]{-5, -4, -3, 3, 4, 5, 6};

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

        // Cross product: SIMPLE gives 4×6 = 24 pairs, MEDIUM 6×6 = 36, HARD 11×7 = 77, each with
        // third value 0; an unmatched difficulty adds none.
        for (int d1 : values1)
            for (int d2 : values2)
                pairTerms.add(new ParamValues(d1, d2, 0));
        Collections.shuffle(pairTerms);
    }
}
