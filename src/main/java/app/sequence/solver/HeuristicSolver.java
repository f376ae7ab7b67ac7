/*
 * Predicts the next term of a sequence by turning it into a derived sequence of step values and
 * solving that sequence instead. solveSequence passes a copy of the input to trySolve, once for
 * the difference method and once for the division method. trySolve solves the step values with the
 * inherited solver or, with more than four known terms, with a K*a[n-1]+L progression. Only when
 * both methods fail does it try the a[n-1]-based candidate formulas from SimpleSequenceSolver.
 * Each successful path fills unknown steps and terms, projects the next term back through the
 * method, appends it, and builds a text table of rows formatted to width 2n-1.
 */
package app.sequence.solver;

import app.sequence.ProgressionSolver;
import app.sequence.RecurrenceFormula;
import app.sequence.SequenceConstants.OperandType;
import app.sequence.SequenceItem;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;
import app.sequence.method.DifferenceMethod;
import app.sequence.method.DivisionMethod;
import app.sequence.method.Method;
import app.sequence.method.ValueItem;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

import static app.sequence.math.ExpressionUtils.EPSILON;
import static app.sequence.math.ExpressionUtils.formatNumber;
import static app.sequence.math.ExpressionUtils.formatSequence;
import static java.lang.Math.abs;
import static java.lang.Math.max;

public class HeuristicSolver extends PolynomialSolver {
    /**
     * Rhino context and scope, used here only to pass to getVariableNames when labelling the rows
     * of a candidate formula.
     */
    Context context;
    ScriptableObject scope;

    public HeuristicSolver(boolean includeTerms, Context context, ScriptableObject scope) {
        super(includeTerms);
        this.context = context;
        this.scope = scope;
    }

    /**
     * Builds the explanation table: the terms row, the step row, then rows of plain differences
     * until a row counts as constant. It returns an empty string if a row shrinks to one item or
     * fewer first, and trySolve reads that as no solution.
     */
    String buildExplanation(TermList terms, TermList differences) {
        // Leaves room for items and gaps between them, e.g. 5 terms give width 9.
        int width = terms.size() + terms.size() - 1;
        String explanation = formatSequence(terms, width, false) + "\r\n" + formatSequence(differences, width, true);
        int repeat = 0;
        do {
            differences = differences(differences);
            explanation += "\r\n" + formatSequence(differences, width, true);
            if(differences.size() <= 1) {
                explanation = "";
                break;
            }
            // Caps the loop at nine extra rows; after the cap the text is returned even though no
            // constant row was reached.
            if(++repeat > 8) {
                break;
            }
        } while(!isConstantDifference(differences));
        return explanation;
    }

    /**
     * Produces one step value per adjacent pair of terms, so n terms give n-1 values, each
     * labelled by method.describeStep.
     */
    TermList computeStepValues(TermList terms, Method method) {
        TermList values = new TermList();
        for(int i = 1; i < terms.size(); ++i) {
            ValueItem nextValue;
            // An unknown on either side of the pair gives a question-mark placeholder with an
            // empty label, which appendNextStep may later replace.
            if(terms.get(i - 1).isUnknown() || terms.get(i).isUnknown()) {
                nextValue = new ValueItem(0.0, OperandType.QUESTION_MARK);
                nextValue.label = "";
            } else {
                double value = method.computeValue(terms, i);
                // An infinite step, such as from a division by zero, discards every step value,
                // and the empty list tells callers that this method does not apply.
                if(Double.isInfinite(value)) {
                    values = new TermList();
                    break;
                }
                nextValue = new ValueItem(value, OperandType.NUMBER);
                nextValue.label = method.describeStep(terms, i);
            }
            values.add(nextValue);
        }
        return values;
    }

    /**
     * Adds the predicted term to terms in place, which is why solveSequence hands it a copy. It
     * returns null when neither the common-difference route nor the progression route gives a
     * consistent result.
     */
    RecurrenceFormula trySolve(TermList terms, Method method) {
        TermList values = computeStepValues(terms, method); // compute step values using this method
        if(values.size() > 0) {
            SolutionList solutions = super.solveSequence(values); // try solving step values using common difference
            if(solutions.size() > 0) {
                appendNextStep(values, solutions.get(0));
                TermList filledTerms = fillUnknowns(terms, values, method);
                // The next step value found for the derived sequence is turned back into the next
                // original term by the method.
                SequenceItem next = new SequenceItem(method.projectValue(terms, solutions.get(0).lastValue), OperandType.NUMBER);
                terms.add(next);
                // Recomputed after the new term is added so that the explanation includes the
                // predicted step.
                TermList differences = computeStepValues(terms, method); // compute step values using this method
                if(differences.size() > 0) {
                    String fullText = buildExplanation(terms, differences);
                    if(fullText.length() > 0) {
                        return buildResult(next.getValue(), fullText, "", filledTerms, 1, method);
                    }
                }
            } else {
                // The progression fallback needs at least five known terms, since it fits a K and
                // an L to the step values.
                if(terms.countKnownTerms() > 4) {
                    ProgressionSolver progressionSolver = new ProgressionSolver(false);
                    solutions = progressionSolver.solve(values);
                    if(solutions.size() > 0) {
                        appendNextStep(values, solutions.get(0));
                        TermList filledTerms = fillUnknowns(terms, values, method);

                        String solution2 = progressionSolver.formatFormula();
                        double value = method.projectValue(terms, solutions.get(0).lastValue);
                        terms.add(new SequenceItem(value, OperandType.NUMBER));
                        int width = terms.size() + terms.size() - 1;
                        TermList differences = computeStepValues(terms, method); // compute step values using this method
                        if(differences.size() == 0) {
                            return null;
                        }

                        String fullText = formatSequence(terms, width, false) + "\r\n" + formatSequence(differences, width, true);
                        TermList solutionValues = new TermList();
                        // Each row of the table after the first step gets the same formula label,
                        // so there is one label fewer than there are step values.
                        for(int j = 0, distance = differences.size() - 1; j < distance; ++j) {
                            ValueItem nextValue = new ValueItem(0.0, OperandType.NUMBER);
                            nextValue.label = solution2;
                            solutionValues.add(nextValue);
                        }
                        RecurrenceFormula result = buildResult(value, fullText + "\r\n" + formatSequence(solutionValues, width, true), "", filledTerms, 2, method);

                        // Checks that every step equals the previous step times slope plus
                        // intercept within EPSILON, e.g. steps 2,5,11 with slope 2 and intercept
                        // 1. A single mismatch rejects the result even though it was already
                        // built.
                        for(int i = 1; i < differences.size(); ++i) {
                            double workValue = differences.get(i - 1).getValue() * progressionSolver.slope + progressionSolver.intercept;
                            if(abs(workValue - differences.get(i).getValue()) > EPSILON) {
                                return null;
                            }
                        }
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tries each candidate formula found over the step values and keeps those whose extended step
     * row still matches exactly. Each kept result is labelled per row with the variable names
     * reported by the candidate.
     */
    SolutionList solveFormulaCandidates(TermList terms, Method method) {
        SolutionList solutions = new SolutionList();
        TermList stepValues = computeStepValues(terms, method); // compute step values using this method
        if(stepValues.size() > 0) {
            SimpleSequenceSolver candidateSolver = new SimpleSequenceSolver(stepValues);
            SolutionList candidates = candidateSolver.solveCandidates(stepValues);
            for(RecurrenceFormula candidate : candidates) {
                // Only recurrence formulas that refer to the previous step are used, since they
                // can predict the next step from the last one.
                if(candidate.getFormulaText().contains("a[n-1]")) {
                    // Works on copies so the term and steps added for this candidate stay out of
                    // terms and out of the next candidate's steps.
                    TermList saveTerms = new TermList(terms);
                    TermList values = new TermList(stepValues);

                    appendNextStep(values, candidate);
                    TermList filledTerms = fillUnknowns(saveTerms, values, method);
                    double next = method.projectValue(saveTerms, candidate.lastValue);
                    saveTerms.add(new SequenceItem(next, OperandType.NUMBER));
                    values = computeStepValues(saveTerms, method); // compute step values using this method
                    TermList cloneValues = new TermList(values);
                    // The leading zero item matches the layout that
                    // SimpleSequenceSolver.solveCandidates used when it matched the candidate.
                    cloneValues.add(0, new SequenceItem(1111.0, OperandType.ZERO_ITEM));
                    if(candidate.isExactMatch(cloneValues)) {
                        int width = saveTerms.size() + saveTerms.size() - 1;
                        String fullText = formatSequence(saveTerms, width, false) + "\r\n" + formatSequence(values, width, true);
                        List<String> workFormulaList = candidate.getVariableNames(context, scope, values);
                        if(workFormulaList.size() != 0) {
                            TermList solutionValues = new TermList();
                            int maxLength = 0;
                            // Needs workFormulaList to hold at least values.size()-1 entries;
                            // fewer would make get(i) throw.
                            for(int i = 0, distance = values.size() - 1; i < distance; ++i) {
                                ValueItem nextValue = new ValueItem(0.0, OperandType.NUMBER);
                                nextValue.label = workFormulaList.get(i);
                                maxLength = max(nextValue.label.length(), maxLength);
                                solutionValues.add(nextValue);
                            }
                            solutions.add(buildResult(next, fullText + "\r\n" + formatSequence(solutionValues, width, true), candidate.getFormulaText(), filledTerms, 11, method));
                        }
                    }
                }
            }
        }
        return solutions;
    }

    /**
     * Wraps a prediction in a RecurrenceFormula whose label lists three steps separated by
     * semicolons. The type picks the wording of step 2: 1 for common difference, 2 for the
     * progression, 11 for a candidate expression. Any other type keeps the "Tap to see
     * explanation" text as the label.
     */
    RecurrenceFormula buildResult(double lastValue, String text, String formulaText, TermList terms, int type, Method method) {
        RecurrenceFormula solution;
        solution = new RecurrenceFormula();
        solution.lastValue = lastValue;
        solution.displayText = "Tap to see explanation";
        solution.label = solution.displayText;
        solution.setFormulaText(solution.displayText);
        solution.methodName = "Heuristic algorithm";
        solution.source = text;
        solution.index = 12;
        String firstStep = "";
        // Methods other than these two leave the first step text empty.
        if(method instanceof DifferenceMethod) {
            firstStep = "1.Create a new sequence from the differences of the subsequent and previous members of the initial sequence.";
        } else if(method instanceof DivisionMethod) {
            firstStep = "1.Create a new sequence from the results of dividing the next element by the previous one.";
        }
        if(type == 1) {
            solution.label = firstStep + ";";
            solution.label += "2.Calculate Next Number of new sequence using Common Difference method.;";
            solution.label += "3.Calculate Next Number of initial sequence using Next Number of new sequence.";
        } else if(type == 2) {
            solution.label = firstStep + ";";
            solution.label += "2.Calculate Next Number of new sequence using formula a[n-1]*K+L.;";
            solution.label += "3.Calculate Next Number of initial sequence using Next Number of new sequence.";
        } else if(type == 11) {
            solution.label = firstStep + ";";
            solution.label += "2.Calculate Next Number of new sequence using (" + formulaText + ") expression.;";
            solution.label += "3.Calculate Next Number of initial sequence using Next Number of new sequence.";
        }
        solution.setSavedTerms(terms);
        return solution;

    }

    /**
     * Fills each unknown term from the term before it and the matching step, working left to right
     * so that a filled term can feed the next unknown. The first term is never filled.
     */
    TermList fillUnknowns(TermList values, TermList steps, Method method) {
        TermList workValues = null;
        boolean hasUnknowns = false;
        for(int i = 1; i < values.size(); ++i) {
            if(values.get(i).isUnknown()) {
                double value = method.step(values.get(i - 1).getValue(), steps.get(i - 1).getValue());
                // values is changed in place, so the caller's terms also end up filled.
                values.set(i, new SequenceItem(value, OperandType.NUMBER));
                hasUnknowns = true;
            }
        }
        if(hasUnknowns) {
            workValues = new TermList(values);
        }
        // Returns null when nothing was unknown, and a copy of the filled terms otherwise.
        return workValues;
    }

    /**
     * Replaces unknown step values with the solution's saved values at the same positions, then
     * appends the solution's next value. values must be at least as long as the saved terms once
     * any leading zero item is dropped.
     */
    void appendNextStep(TermList values, RecurrenceFormula solution) {
        TermList savedTerms = solution.getSavedTerms();
        if(savedTerms != null) {
            // The saved terms may start with a zero sentinel item that has no matching step value,
            // so it is skipped to keep the positions aligned.
            if(savedTerms.get(0).isZero()) {
                savedTerms = savedTerms.skip(1);
            }
            for(int j = 0; j < savedTerms.size(); ++j) {
                if(values.get(j).isUnknown()) {
                    ValueItem newValue = new ValueItem(savedTerms.get(j).getValue(), OperandType.NUMBER);
                    newValue.label = formatNumber(savedTerms.get(j).getValue());
                    values.set(j, newValue);
                }
            }
        }
        // After this, values has one entry per term of the filled sequence, which fillUnknowns
        // relies on when it reads steps.get(i-1).
        values.add(new SequenceItem(solution.lastValue, OperandType.NUMBER));
    }

    /**
     * Takes plain subtraction of neighbouring values, whatever the method, so the explanation rows
     * below the step row are always difference rows.
     */
    @Override
    TermList differences(TermList values) {
        TermList differences = new TermList();
        for(int i = 1; i < values.size(); ++i) {
            differences.add(new SequenceItem(values.get(i).getValue() - values.get(i - 1).getValue(), OperandType.NUMBER));
        }
        return differences;
    }

    /**
     * Returns no solutions when fewer than four terms are known. Each method works on its own copy
     * of terms because trySolve and solveFormulaCandidates append the predicted term.
     */
    @Override
    public SolutionList solveSequence(TermList terms) {
        SolutionList solutions = new SolutionList();
        int knownTermCount = terms.countKnownTerms();
        if(knownTermCount >= 4) {
            List<Method> methods = new ArrayList<Method>();
            methods.add(new DifferenceMethod());
            methods.add(new DivisionMethod());
            for(Method method : methods) {
                RecurrenceFormula solution = trySolve(new TermList(terms), method);
                if(solution != null) {
                    solutions.add(solution);
                }
            }
            // The candidate search needs more than four known terms and runs only when both
            // methods have failed.
            if(solutions.size() == 0) {
                if(terms.countKnownTerms() > 4) {
                    for(Method method : methods) {
                        solutions.addAll(solveFormulaCandidates(new TermList(terms), method));
                    }
                }
            }
        }
        return solutions;
    }
}
