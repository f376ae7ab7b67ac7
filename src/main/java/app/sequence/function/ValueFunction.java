/*
 * Lambdas implement only apply. evaluate is a default that forwards to it, so both names always
 * give the same value.
 */
package app.sequence.function;

import app.sequence.math.TermList;

/**
 * The value of one operand at the 1-based position n, read from the terms before it. The matcher
 * calls it as apply, RecurrenceFormula as evaluate.
 */
@FunctionalInterface
public interface ValueFunction {
    double apply(TermList terms, int n);

    default double evaluate(TermList terms, int n) {
        return apply(terms, n);
    }
}
