/*
 * Overrides only the pair pool, crossing a first list with a longer second list that reaches 50,
 * which gives many more pairs than the base tables.
 */
package app.numberseries;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;

import java.util.Collections;

public class OffsetPairBank extends QuestionBank {
    public OffsetPairBank(Difficulty df) {
        super(df);
    }

    @Override
    public void fillPairs() {
        if (!pairTerms.isEmpty())
            return;

        // SIMPLE has 0 only in the first list: 13×12 = 156 pairs, so (0, x) can occur but (x, 0)
        // cannot. MEDIUM gives 11×15 = 165 and HARD 11×19 = 209, the second lists adding multiples
        // of 10 or 5 up to 50.
        int[] easy1 = new int[]{-2, -1, 0,  1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        int[] easy2 = new int[]{-2, -1,     1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

        int[] medium1 = new int[]{-5, -4, -3, 3, 4, 5, 6, 7, 8, 9, 10};
        int[] medium2 = new int[]{-5, -4, -3, 3, 4, 5, 6, 7, 8, 9, 10, 20, 30, 40, 50};

        int[] hard1 = new int[]{-10, -9, -8, -7, -6, 5, 6, 7, 8, 9, 10};
        int[] hard2 = new int[]{-10, -9, -8, -7, -6, 5, 6, 7, 8, 9, 10, 15, 20, 25, 30, 35, 40, 45, 50};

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

        // Third value is 0 for every entry; the whole list is shuffled once after the loops.
        for (int d1 : values1)
            for (int d2 : values2)
                pairTerms.add(new ParamValues(d1, d2, 0));
        Collections.shuffle(pairTerms);
    }
}
