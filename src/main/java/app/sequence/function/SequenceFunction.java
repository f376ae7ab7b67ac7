/*
 * A single-method interface, so a lambda can supply each recurrence's backward step. constants is
 * a raw list whose element types the callers must agree on.
 */
package app.sequence.function;

import app.sequence.math.TermList;

import java.util.ArrayList;

/**
 * The inverse of a fitted recurrence: given a[n] and the fitted constants, it gives a[n-1], so
 * unknown leading terms can be filled backward.
 */
@FunctionalInterface
public interface SequenceFunction {
    double evaluate(TermList terms, int n, ArrayList constants);
}
