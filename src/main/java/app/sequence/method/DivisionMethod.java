/*
 * Measures each step as a quotient and rebuilds a term by multiplying by the step. projectValue
 * applies step to the last term, so both paths share one rule.
 */
package app.sequence.method;

import app.sequence.math.ExpressionUtils;
import app.sequence.math.TermList;

/**
 * Steps are ratios: a[i] / a[i-1]. A zero term gives an infinite step.
 */
public class DivisionMethod implements Method {
    @Override
    public double computeValue(TermList terms, int i) {
        // By double arithmetic, a non-zero term over zero gives an infinity, and 0/0 gives NaN.
        return terms.get(i).getValue() / terms.get(i - 1).getValue();
    }

    @Override
    public String describeStep(TermList terms, int i) {
        // Always prefixed with "*", even for ratios below 1. Example: 2 then 1 gives "*" followed
        // by the formatted 0.5.
        return "*" + ExpressionUtils.formatNumber(computeValue(terms, i));
    }

    @Override
    public double projectValue(TermList terms, double nextStep) {
        return step(terms.get(terms.size() - 1).getValue(), nextStep);
    }

    @Override
    public double step(double previous, double stepValue) {
        return previous * stepValue;
    }
}
