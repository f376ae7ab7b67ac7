package app.sequence.math;

import app.sequence.RecurrenceFormula;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

/**
 * The results of a search, in the order they are shown.
 */
public class SolutionList extends ArrayList<RecurrenceFormula> {

    public SolutionList() {
    }

    public SolutionList(int capacity) {
        super(capacity);
    }

    public SolutionList(Collection<? extends RecurrenceFormula> formulas) {
        super(formulas);
    }

    /** A copy sorted by the postfix display text. */
    public SolutionList sortedByText() {
        SolutionList sorted = new SolutionList(this);
        sorted.sort(Comparator.comparing((RecurrenceFormula f) -> f.displayText));
        return sorted;
    }

    /** A copy sorted by formula text, then generation, then note. */
    public SolutionList sortedByFormula() {
        SolutionList sorted = new SolutionList(this);
        sorted.sort(Comparator.comparing(RecurrenceFormula::getFormulaText)
                .thenComparingInt(f -> f.generation)
                .thenComparing(f -> f.note));
        return sorted;
    }

    /** Named formulas (tokenIndex -1) first, then by tokenIndex, shorter formulas first. */
    public void sortResults() {
        sort(Comparator.comparingInt((RecurrenceFormula f) -> f.tokenIndex)
                .thenComparingInt(f -> f.getFormulaText().length()));
    }

    /** The first n results. */
    public SolutionList limit(int n) {
        return new SolutionList(subList(0, Math.min(Math.max(n, 0), size())));
    }

    public SolutionList head(int n) {
        return limit(n);
    }

    public SolutionList toList() {
        return new SolutionList(this);
    }

    public Iterable<RecurrenceFormula> items() {
        return this;
    }

    /** Adds at index, or at the end when the list is shorter. */
    public void insert(int index, RecurrenceFormula formula) {
        add(Math.min(Math.max(index, 0), size()), formula);
    }
}
