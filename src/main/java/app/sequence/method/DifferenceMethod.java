/*
 * Measures each step as a subtraction and rebuilds a term by adding the step back. projectValue
 * reuses step on the last term, so both paths give the same rule.
 */
package app.sequence.method;

import app.sequence.math.ExpressionUtils;
import app.sequence.math.TermList;

/**
 * Steps are differences: a[i] - a[i-1].
 */
public class DifferenceMethod implements Method {
    @Override
    public double computeValue(TermList terms, int i) {
        // Needs i of at least 1; i = 0 reads index -1 and throws.
        return terms.get(i).getValue() - terms.get(i - 1).getValue();
    }

    @Override
    public String describeStep(TermList terms, int i) {
        double value = computeValue(terms, i);
        // A zero step counts as non-negative and is shown with "+". Example: -2 gives "-2" and 3
        // gives "+3".
        return value < 0 ? ExpressionUtils.formatNumber(value) : "+" + ExpressionUtils.formatNumber(value);
    }

    @Override
    public double projectValue(TermList terms, double nextStep) {
        // Example: last term 5 with next step 3 gives 8.
        return step(terms.get(terms.size() - 1).getValue(), nextStep);
    }

    @Override
    public double step(double previous, double stepValue) {
        return previous + stepValue;
    }
}
