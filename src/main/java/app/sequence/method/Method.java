package app.sequence.method;

import app.sequence.math.TermList;

/**
 * How one term leads to the next: the step between two terms, its label, and the term a step
 * gives.
 */
public interface Method {
    /** The step from term i-1 to term i. */
    double computeValue(TermList terms, int i);

    /** The label of that step in the explanation table. */
    String describeStep(TermList terms, int i);

    /** The term after the last one, given the next step. */
    double projectValue(TermList terms, double nextStep);

    /** The term after previous, given the step. */
    double step(double previous, double stepValue);
}
