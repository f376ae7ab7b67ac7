/*
 * solve calls findSolutions once for each of the four operator pairs, on sequences of at least
 * seven terms. findSolutions first reads f and g from the first known neighbours in each slot
 * group. It then walks the terms forward, filling unknowns and rejecting any known term that
 * disagrees, and packs the next term and buildExplanation's text into one RecurrenceFormula. Both
 * methods read the shared static slot tables, so they always agree on which index uses which
 * operation.
 */
package app.sequence;

import app.sequence.SequenceConstants.OperandType;
import app.sequence.math.ExpressionUtils;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static app.sequence.math.ExpressionUtils.EPSILON;
import static app.sequence.math.ExpressionUtils.hasUnknown;
import static app.sequence.math.ExpressionUtils.formatNumber;
import static java.lang.Math.abs;

/**
 * Finds sequences built from two alternating operations, each applied twice in a row: operator1
 * with constant f, then operator2 with constant g. For example, with "+",2 and "*",3 the sequence
 * is 1, 3, 5, 15, 45, 47, 49, and the next term is 147.
 */
public abstract class AlternatingPairSolver {

    /**
     * An index i in firstSlots means term i comes from term i-1 through operator1 and f;
     * secondSlots do the same with operator2 and g. Index 0 is in neither, so i-1 is never
     * negative. Indexes past 12 are never derived or checked.
     */
    static Integer firstSlots[] = new Integer[]{1, 2, 5, 6, 9, 10};
    static Integer secondSlots[] = new Integer[]{3, 4, 7, 8, 11, 12};

    /**
     * These lists hold Integer, so contains(i) with an int index autoboxes and matches.
     */
    static List firstSlotList = Arrays.asList(firstSlots);
    static List secondSlotList = Arrays.asList(secondSlots);

    /**
     * Recovers the constant linking two neighbours: the difference for "+", the ratio for "*". The
     * ratio is refused when num1 is at most EPSILON, which includes every negative num1. Any other
     * operator throws.
     */
    static double inverseOperate(SequenceItem num1, SequenceItem num2, String operator) throws SequenceException {
        if (operator.equals("+")) {
            return num2.getValue() - num1.getValue();
        } else if (operator.equals("*") && num1.getValue() > EPSILON) {
            return num2.getValue() / num1.getValue();
        } else {
            throw new SequenceException("Not supported operation");
        }
    }

    /**
     * Forward step matching inverseOperate; it throws for anything but "+" and "*".
     */
    static double applyOperation(SequenceItem num1, double num2, String operator) throws SequenceException {
        if (operator.equals("+")) {
            return num1.getValue() + num2;
        } else if (operator.equals("*")) {
            return num1.getValue() * num2;
        } else {
            throw new SequenceException("Not supported operation");
        }
    }

    /**
     * Returns at most one step. The list is empty when a constant cannot be found, a known term
     * disagrees, both halves are the same operation, or a step is +0 or *1.
     */
    static SolutionList findSolutions(TermList terms, String operator1, String operator2) {

        SolutionList result = new SolutionList();

        // Unknowns are filled in this copy, while terms itself is still read by the hasUnknown check.
        TermList filled = new TermList(terms);

        boolean foundF = false;
        boolean foundG = false;

        try {
            double f = 0;
            double g = 0;

            // The first pair of known neighbours in a first slot fixes f, and the first in a
            // second slot fixes g. The loop stops once both are found.
            for (int i = 0; i < filled.size(); i++) {
                if (firstSlotList.contains(i)) {
                    if (!foundF) {
                        // Both neighbours must be known. In 1, ?, 5, 15, 45, 47, 49, indexes 1 and
                        // 2 are skipped, index 3 gives g = 15 / 5 = 3, and index 5 gives f = 47 -
                        // 45 = 2.
                        if (!filled.get(i - 1).isUnknown() && !filled.get(i).isUnknown()) {
                            // In the class example, i = 1 gives f = 3 - 1 = 2.
                            f = inverseOperate(filled.get(i - 1), filled.get(i), operator1);
                            foundF = true;
                        }
                    }
                }

                if (secondSlotList.contains(i)) {
                    if (!foundG) {
                        if (!filled.get(i - 1).isUnknown() && !filled.get(i).isUnknown()) {
                            // In the class example, i = 3 gives g = 15 / 5 = 3.
                            g = inverseOperate(filled.get(i - 1), filled.get(i), operator2);
                            foundG = true;
                        }
                    }
                }

                if (foundF && foundG) {
                    break;
                }
            }

            // reverse engineering failed, return empty list
            if (!foundF || !foundG) {
                return result;
            }

            // Runs left to right so a filled unknown feeds the next derived term. Known terms must
            // match their derived value within EPSILON.
            for (int i = 0; i < filled.size(); i++) {

                if (firstSlotList.contains(i)) {
                    double expected = applyOperation(filled.get(i - 1), f, operator1);

                    if (filled.get(i).isUnknown()) {
                        // The filled value is stored as a plain NUMBER item, so it is known for
                        // the next index and for the explanation.
                        filled.set(i, new SequenceItem(expected, OperandType.NUMBER));
                    } else {
                        if (abs(filled.get(i).getValue() - expected) > EPSILON) {
                            return new SolutionList();
                        }
                    }
                }

                if (secondSlotList.contains(i)) {
                    double expected = applyOperation(filled.get(i - 1), g, operator2);

                    if (filled.get(i).isUnknown()) {
                        filled.set(i, new SequenceItem(expected, OperandType.NUMBER));
                    } else {
                        if (abs(filled.get(i).getValue() - expected) > EPSILON) {
                            return new SolutionList();
                        }
                    }
                }
            }

            //operators are similar and constants are similar, can't identify the pattern
            if (abs(f - g) < EPSILON && operator1.equals(operator2)) {
                return new SolutionList();
            }

            // For example, 2, 2, 2, 5, 8, 8, 8 under "*","+" fits with f = 1 and g = 3, but the *1
            // steps change nothing, so the fit is rejected.
            if (
                    (abs(f) < EPSILON && operator1.equals("+")) ||  // a sequence of  value + x , this gives con sequence
                            (abs(g) < EPSILON && operator2.equals("+")) || // a sequence of  value + x , this gives con sequence
                            (abs(f - 1) < EPSILON && operator1.equals("*")) || // a sequence of  value * x , this gives geoconstant sequence
                            (abs(g - 1) < EPSILON && operator2.equals("*"))  // a sequence of  value * x , this gives geoconstant sequence

                    ) {
                return new SolutionList();
            }

            // next value in the sequence after solving
            double lastValue = 0;
            // The next value sits at index filled.size(). With 7 terms that is index 7, a second
            // slot, so the example gives 49 * 3 = 147. Any size past 12 also takes the g branch.
            if (firstSlotList.contains(filled.size())) {
                lastValue = applyOperation(filled.get(filled.size() - 1), f, operator1);
            } else { // last is f
                lastValue = applyOperation(filled.get(filled.size() - 1), g, operator2);
            }

            RecurrenceFormula solutionStep = new RecurrenceFormula();
            solutionStep.setFormulaText("");
            solutionStep.extraInfo = "";

            if (hasUnknown(terms)) {    // checked on the original terms, as filled may have been modified
                // The filled copy, with its derived values, is stored only when the input had
                // unknowns. A fully known input keeps no saved terms.
                solutionStep.setSavedTerms(filled);
            }
            solutionStep.label = "See explanation";
            solutionStep.setFormulaText("See explanation");
            solutionStep.index = 6;
            solutionStep.depth = 0;
            solutionStep.details = buildExplanation(filled, lastValue, f, g, operator1, operator2);
            // An error of 0 matches the checks above: every known term has already agreed with its
            // derived value within EPSILON.
            solutionStep.setError(0);
            solutionStep.order = 0;
            solutionStep.lastValue = lastValue;
            result.add(solutionStep);

            return result;

        } catch (Exception e) {
        }
        // Any exception, such as an unsupported operator or a divisor at most EPSILON, leaves
        // result empty, because add is the last step that can throw.
        return result;
    }

    /**
     * Produces the first term and a space, then one operator-and-constant per step,
     * comma-separated, including the step to nextValue. A negative constant after "+" collapses
     * to a single minus sign.
     */
    public static String buildExplanation(ArrayList sequence, double nextValue, double f, double g, String operator1, String operator2) {

        // The callers pass at least seven terms, so index 0 exists.
        String result = formatNumber(((SequenceItem) sequence.get(0)).getValue()) + " ";

        // Copied so that appending nextValue does not change the caller's list.
        ArrayList extended = new ArrayList<SequenceItem>(sequence);
        // The appended next term makes the loop write one more step, the one that leads to
        // nextValue.
        extended.add(new SequenceItem(nextValue, OperandType.NUMBER));

        // For the class example, eight items give seven steps, and the operators run +, +, *, *,
        // +, +, *, with f after each + and g after each *.
        for (int i = 1; i < extended.size(); i++) {
            if (i > 1) {
                result = result + ",";
            }

            if (firstSlotList.contains(i)) {
                String newText = operator1 + formatNumber(f);
                // With "+" and f = -2, "+-2" becomes "-2"; with "*" the text stays "*-2".
                newText = newText.replace("+-","-");
                newText = newText.replace("--","+");
                result = result + newText;
            }

            if (secondSlotList.contains(i)) {
                String newText = operator2 + formatNumber(g);
                newText = newText.replace("+-","-");
                newText = newText.replace("--","+");
                result = result + newText;
            }
        }

        return result;
    }


    /**
     * Fewer than 7 terms gives no result; seven terms reach index 6, covering first slots 1, 2, 5,
     * 6 and second slots 3, 4. All four operator pairs are tried.
     */
    public static SolutionList solve(TermList terms) {
        SolutionList result = new SolutionList();
        if (terms.size()<7) {
            return result;
        }

        // Each call runs on the unchanged terms, because findSolutions fills only its own copy. So
        // up to four steps can be returned, one for each operator pair.
        result.addAll(findSolutions(terms, "+", "+"));

        result.addAll(findSolutions(terms, "+", "*"));

        result.addAll(findSolutions(terms, "*", "+"));

        result.addAll(findSolutions(terms, "*", "*"));

        // sort the results by depth
        Collections.sort(result, new Comparator<RecurrenceFormula>() {
            // Sorts ascending by depth. Collections.sort is stable and every step from
            // findSolutions has depth 0, so the order stays ++, +*, *+, **.
            @Override
            public int compare(RecurrenceFormula m1, RecurrenceFormula m2) {
                if (m1.depth == m2.depth) {
                    return 0;
                } else if (m1.depth < m2.depth) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        return result;
    }
}
