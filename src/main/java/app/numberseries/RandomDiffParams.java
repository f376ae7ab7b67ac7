/*
 * Only passes the difficulty to QuestionBank's constructor and overrides nothing, so its pools are
 * exactly the ones QuestionBank fills.
 */
package app.numberseries;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;

/**
 * Multiplier and subtrahend pairs of the alternating multiply/subtract questions: QuestionBank's
 * pairs, none of them 0.
 */
public class RandomDiffParams extends QuestionBank {
    public RandomDiffParams(Difficulty df) {
        super(df);
    }
}
