/*
 * Replaces the base primary pool with small positive values, 1–3, 4–6 or 7–9 by difficulty, each
 * wrapped as ParamValues(d, 0, 0) and shuffled.
 */
package app.numberseries;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;

import java.util.Collections;

public class ConsecutiveBank extends QuestionBank {
    public ConsecutiveBank(Difficulty df) {
        super(df);
    }

    @Override
    public void fillPrimary(){
        int[]  easy = new int[]{1, 2, 3};
        int[]  medium = new int[]{4, 5, 6};
        int[]  hard = new int[]{7, 8, 9};

        int[] values = new int[]{};
        if (difficulty == Difficulty.SIMPLE)
            values = easy;
        else
        if (difficulty == Difficulty.MEDIUM)
            values = medium;
        else
        if (difficulty == Difficulty.HARD)
            values = hard;

        for (int d : values)
            primaryTerms.add(new ParamValues(d, 0, 0));
        Collections.shuffle(primaryTerms);
    }
}
