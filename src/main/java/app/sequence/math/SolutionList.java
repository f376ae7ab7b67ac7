/*
 * Holds search results as a plain ArrayList of RecurrenceFormula, with helpers that sort copies or
 * the list itself, cut it to a length and insert at a clamped index. fetchCustomExpressions runs
 * each compiled custom expression over the terms through Rhino. It builds a JavaScript array with
 * a pad at slot 0 and calls the function for every place from the first safe one to one past the
 * last term. Computed values go into unknown slots so later calls read them, and every known term
 * must match within EPSILON.
 */
package app.sequence.math;

import app.sequence.RecurrenceFormula;
import app.sequence.SequenceConstants;
import app.sequence.SequenceItem;
import com.dorsarix.CustomExpr.ExpressionItem;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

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
        // Only the copy is sorted, so this list keeps its order.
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
        // This sorts the list in place, unlike the sorted copies above.
        sort(Comparator.comparingInt((RecurrenceFormula f) -> f.tokenIndex)
                .thenComparingInt(f -> f.getFormulaText().length()));
    }

    /** The first n results. */
    public SolutionList limit(int n) {
        // n is clamped to 0 through size(), so a negative n gives an empty list and a large one
        // gives the whole list; the sublist view is copied into a new list.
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
        // Clamping keeps an out-of-range index from throwing: -2 inserts at the front.
        add(Math.min(Math.max(index, 0), size()), formula);
    }

    /**
     * The custom expressions that fit the terms, as "Custom Expression" formulas whose lastValue is
     * the term after the list, as the solvers give it. Each item's compiled function
     * (MainActivity.loadCustomExpressions; items without one are skipped) is called as f(a, n) with n
     * the 1-based place and a[1] the first term (slot 0 a pad). The first n keeps every a[n-j] at
     * index 1 or above; an unknown term takes the computed value (kept as the saved terms), and at
     * least one known term must be checked. The items come loaded from file.
     */
    public static SolutionList fetchCustomExpressions(android.content.Context context, TermList terms, String file,
                                                      org.mozilla.javascript.Context cx, ScriptableObject scope,
                                                      ArrayList preloadedItems) {
        SolutionList found = new SolutionList();
        for (Object element : preloadedItems) {
            ExpressionItem item = (ExpressionItem) element;
            Function function = item.function;
            if (function == null) {
                continue;
            }
            // An even/odd item becomes one conditional on n; that text both picks the start and
            // becomes the formula text.
            String text = item.type == ExpressionItem.ExpressionType.EVEN_ODD_EXPR
                    ? "n % 2 == 0 ? (" + item.evenExpression + ") : (" + item.oddExpression + ")"
                    : item.expression;
            // The deepest reference sets the start, so a[n-j] never falls below 1: a text with
            // [n-2] starts at n = 3, where it reads a[1].
            int first = text.contains("[n-3]") ? 4 : text.contains("[n-2]") ? 3 : text.contains("[n-1]") ? 2 : 1;
            Object[] values = new Object[terms.size() + 1];
            // Slot 0 is a pad, so term i sits at a[i + 1] and the function sees 1-based places.
            values[0] = -123d;
            for (int i = 1; i < values.length; i++) {
                values[i] = terms.get(i - 1).getValue();
            }
            Scriptable a = cx.newArray(scope, values);
            // The computed values go into filled, never into terms.
            TermList filled = new TermList(terms);
            int checked = 0;
            boolean fits = true;
            double value = Double.NaN;
            try {
                // The loop runs one place past the last term, so the final call's result, left in
                // value, is the next term. A mismatch ends the loop early.
                for (int n = first; n <= terms.size() + 1 && fits; n++) {
                    // Context.toNumber turns the script's result into a double; a result with no
                    // numeric meaning gives NaN.
                    value = org.mozilla.javascript.Context.toNumber(function.call(cx, scope, scope, new Object[]{a, n}));
                    if (n <= terms.size() && terms.get(n - 1).isUnknown()) {
                        // Writing the value into a means later calls that read this place see the
                        // computed term, not the unknown's own value.
                        a.put(n, a, value);
                        filled.set(n - 1, new SequenceItem(value, SequenceConstants.OperandType.NUMBER));
                    } else if (n <= terms.size()) {
                        // Each known term must match within EPSILON, and one miss rejects the
                        // item.
                        fits = Math.abs(value - terms.get(n - 1).getValue()) <= ExpressionUtils.EPSILON;
                        checked++;
                    }
                }
            } catch (Exception e) {
                // Any error thrown by the call rejects only this item, not the whole search.
                fits = false;
            }
            // checked > 0 rejects items whose start lies past every known term, such as a [n-3]
            // text on two terms. Worked through for [2, 4, ?, 8] and a[n-1]+2: n = 2 checks 4, n =
            // 3 fills in 6, n = 4 checks 8, and n = 5 gives lastValue 10.
            if (fits && checked > 0 && !Double.isNaN(value) && !Double.isInfinite(value)) {
                RecurrenceFormula formula = new RecurrenceFormula();
                formula.setFormulaText(text);
                formula.label = item.description;
                formula.methodName = "Custom Expression";
                formula.lastValue = value;
                // Saved terms are kept only when something was filled in.
                if (terms.hasUnknown()) {
                    formula.setSavedTerms(filled);
                }
                found.add(formula);
            }
        }
        return found;
    }

    /** ExpressionSearchTask's name for fetchCustomExpressions. */
    public static SolutionList findSolutions(android.content.Context context, TermList terms, String file,
                                             org.mozilla.javascript.Context cx, ScriptableObject scope,
                                             ArrayList preloadedItems) {
        // Every argument is passed through unchanged.
        return fetchCustomExpressions(context, terms, file, cx, scope, preloadedItems);
    }
}
