/*
 * Matches the step values from HeuristicSolver against two recurrence templates, c0*a[n-1]*n+c1
 * and c0*a[n-1]*(n-1)+c1. The terms are passed to the inherited RecurrenceSolver with a zero
 * sentinel item in front. solveCandidates registers the templates, turns each inherited candidate
 * into a RecurrenceFormula, and keeps only those that match the sentinel-prefixed terms exactly.
 */
package app.sequence.solver;

import app.sequence.RecurrenceFormula;
import app.sequence.SequenceConstants;
import app.sequence.SequenceItem;
import app.sequence.Token;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;
import matcher.Candidate;
import matcher.RecurrenceSolver;
import matcher.Solution;

import java.util.ArrayList;

public class SimpleSequenceSolver extends RecurrenceSolver {
    /**
     * Prepends a ZERO_ITEM sentinel to a copy of the terms, leaving the caller's list unchanged.
     */
    static TermList withSentinel(TermList terms) {
        TermList withSentinel = new TermList(terms);
        withSentinel.add(0,new SequenceItem(-11111.0, SequenceConstants.OperandType.ZERO_ITEM));

        return withSentinel;
    }

    public SimpleSequenceSolver(TermList terms) {
        super(withSentinel(terms), SequenceConstants.SequenceKind.SIMPLESEQUENCE);
    }

    /**
     * Operand for a[n-1]*n: at i=3 it gives the term at index 2 times 3.
     */
    private static double multiplyByIndex(TermList terms, int i) {
        return terms.get(i-1).getValue()*i;
    }

    /**
     * Operand for a[n-1]*(n-1): at i=3 it gives the term at index 2 times 2.
     */
    private static double multiplyByPreviousIndex(TermList terms, int i) {
        return terms.get(i-1).getValue()*(i-1);
    }

    /**
     * Registers the two single-token templates with the inherited solver; the description
     * placeholders name the constants and operands.
     */
    public void addFormulas() {
        Token token = new Token(SequenceConstants.TokenType.OPERAND, "a[n-1]*n", (term,i) -> multiplyByIndex(term,i));
        Solution formula = guessFormula(new Token[]{token}, false);
        formula.description = "{c[0]}*{a[n-1]}*{n}+{c[1]} = {a[n]}";
        addSolution("", formula, 2);

        token = new Token(SequenceConstants.TokenType.OPERAND, "a[n-1]*(n-1)", (term,i) -> multiplyByPreviousIndex(term,i));
        formula = guessFormula(new Token[]{token}, false);
        formula.description = "{c[0]}*{a[n-1]}*{n-1}+{c[1]} = {a[n]}";
        addSolution("", formula, 2);
    }

    /**
     * Calls addFormulas each time it runs, then builds one RecurrenceFormula with index 11 for
     * each inherited candidate, evaluating its error against the sentinel-prefixed terms.
     */
    public SolutionList buildCandidates() {
        addFormulas();
        SolutionList candidates = new SolutionList();

        for(Candidate candidate : (ArrayList<Candidate>) this.candidates) {
            try {
                RecurrenceFormula testFormula = new RecurrenceFormula();
                testFormula.generation = 1;
                ArrayList<Token> tokensList = candidate.tokens;
                testFormula.note = candidate.title;
                testFormula.tokens.addAll(tokensList);
                testFormula.constants = candidate.coefficients;
                testFormula.template = candidate.description;
                testFormula.evaluateError(terms, lastKnown, firstUnknown, sequenceType);
                testFormula.getFormula();
                testFormula.index = 11;
                candidates.add(testFormula);
            } catch(Throwable e) {
                continue;
            }
        }
        return candidates;
    }

    /**
     * Keeps each formula that exactly matches the component terms with a leading zero item, and
     * recomputes its error on its saved terms or on that prefixed list.
     */
    public SolutionList solveCandidates(TermList componentTerms) {
        SolutionList exactMatchList = new SolutionList();

        SolutionList formulas = buildCandidates();
        TermList zeroItems = new TermList(componentTerms);
        zeroItems.add(0, new SequenceItem(1111.0, SequenceConstants.OperandType.ZERO_ITEM));

        for(RecurrenceFormula formula : formulas) {
            if(formula.isExactMatch(zeroItems)) {
                TermList testTerms = formula.getSavedTerms();
                if(testTerms == null) {
                    testTerms = zeroItems;
                }
                // computeError is given a list that always begins with a zero item, adding one
                // when the saved terms lack it.
                if(!testTerms.get(0).isZero()) {    // ensure a zero element
                    testTerms.add(0, new SequenceItem(1111.0, SequenceConstants.OperandType.ZERO_ITEM));
                }
                formula.computeError(testTerms, sequenceType);
                exactMatchList.add(formula);
            }
        }
        return exactMatchList;
    }
}
