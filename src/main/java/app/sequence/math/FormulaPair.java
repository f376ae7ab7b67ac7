/*
 * Carries the two formulas a crossover returns in public fields, which the constructor sets and
 * any holder may later replace.
 */
package app.sequence.math;

import app.sequence.RecurrenceFormula;

/**
 * The two children of a crossover.
 */
public class FormulaPair {
    public RecurrenceFormula first;
    public RecurrenceFormula second;

    public FormulaPair(RecurrenceFormula first, RecurrenceFormula second) {
        this.first = first;
        this.second = second;
    }
}
