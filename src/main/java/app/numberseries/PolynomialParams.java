/*
 * Lets QuestionBank fill its pools and then filters them in place. secondaryTerms loses every
 * entry whose first value is 0, and nonZeroPairs loses every pair with 0 in either place.
 */
package app.numberseries;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;

/**
 * Coefficients and first terms of the square and cube questions: QuestionBank's pools without
 * zero coefficients, since a zero drops n^3, n^2 or a[n-1] from the formula, as in the other
 * coefficient banks.
 */
public class PolynomialParams extends QuestionBank {
    public PolynomialParams(Difficulty df) {
        super(df);
    }

    @Override
    public void fillSecondary() {
        super.fillSecondary();
        // The casts expect every pool entry to be a ParamValues; any other type throws
        // ClassCastException.
        secondaryTerms.removeIf(params -> ((ParamValues) params).first == 0);
    }

    @Override
    public void fillNonZeroPairs() {
        super.fillNonZeroPairs();
        nonZeroPairs.removeIf(pair -> ((ParamValues) pair).first == 0 || ((ParamValues) pair).second == 0);
    }
}
