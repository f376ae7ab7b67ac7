/*
 * Fits formulas in which a[n] is a constant plus multiples of one or two expressions, such as
 * digitSum of a previous term or of a power of the index, reusing the fitting in RecurrenceSolver.
 * addSumOfDigitsCandidates fits each expression and queues the results. generateSequences turns
 * the queue into RecurrenceFormula objects scored against the padded terms. matchingSequences
 * keeps those whose isExactMatch accepts a target list padded the same way.
 */
package matcher;

import app.sequence.RecurrenceFormula;
import app.sequence.SequenceConstants.OperandType;
import app.sequence.SequenceConstants.SequenceKind;
import app.sequence.SequenceConstants.TokenType;
import app.sequence.SequenceItem;
import app.sequence.Token;
import app.sequence.math.ExpressionUtils;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;

import java.util.ArrayList;

public class SumOfDigitsSolver extends RecurrenceSolver {

    public SumOfDigitsSolver(TermList terms) {
        // Padding happens before super, so firstUnknown, firstKnown and lastKnown are derived from
        // the padded list.
        super(withLeadingDummy(terms), SequenceKind.SIMPLESEQUENCE);
    }

    // Prepends a placeholder term so that the real terms start at index 1.
    static TermList withLeadingDummy(TermList terms) {
        TermList padded = new TermList(terms);
        padded.add(0, new SequenceItem(-11111.0, OperandType.ZERO_ITEM));
        return padded;
    }

    /**
     * digitSum receives a[n-1]*n, e.g. 36 for a[n-1] = 12 and n = 3.
     */
    private static double digitSumOfScaledTerm(TermList terms, int n) {
        return ExpressionUtils.digitSum(terms.get(n - 1).getValue() * n);
    }

    private static double digitSumOfPrevious(TermList terms, int n) {
        return ExpressionUtils.digitSum(terms.get(n - 1).getValue());
    }

    /**
     * Ignores the terms; n*n is int arithmetic, so it overflows for n above 46340.
     */
    private static double squareOfIndex(TermList terms, int n) {
        return n * n;
    }

    /**
     * a[n-1] is squared as a double before digitSum, e.g. 144 for a previous term of 12.
     */
    private static double digitSumOfSquare(TermList terms, int n) {
        double prev = terms.get(n - 1).getValue();
        return ExpressionUtils.digitSum(prev * prev);
    }

    /**
     * Reads a[n-1] and a[n-2], so n must be at least 2.
     */
    private static double digitSumProductOfTwo(TermList terms, int n) {
        return ExpressionUtils.digitSum(terms.get(n - 1).getValue())
                * ExpressionUtils.digitSum(terms.get(n - 2).getValue());
    }

    private static double digitSumOfIndexSquare(TermList terms, int n) {
        return ExpressionUtils.digitSum(n * n);
    }

    /**
     * n*n*n is int arithmetic and overflows for n above 1290.
     */
    private static double digitSumOfIndexCube(TermList terms, int n) {
        return ExpressionUtils.digitSum(n * n * n);
    }

    private static double previousPlusDigitSum(TermList terms, int n) {
        double prev = terms.get(n - 1).getValue();
        return prev + ExpressionUtils.digitSum(prev);
    }

    private static double previousTimesDigitSum(TermList terms, int n) {
        double prev = terms.get(n - 1).getValue();
        return prev * ExpressionUtils.digitSum(prev);
    }

    /**
     * Each call builds the digit-sum candidates afresh before converting them. A candidate that
     * throws is skipped.
     */
    public SolutionList generateSequences() {
        // Clearing first keeps repeated calls from piling up earlier candidates.
        candidates.clear();
        addSumOfDigitsCandidates();

        SolutionList generated = new SolutionList();
        for (Candidate candidate : (ArrayList<Candidate>) candidates) {
            try {
                RecurrenceFormula sod = new RecurrenceFormula();
                sod.generation = 1;
                sod.note = candidate.title;
                sod.tokens.addAll(candidate.tokens);
                sod.constants = candidate.coefficients;
                sod.template = candidate.description;
                // Scored against the solver's padded terms; unlike buildResults, no label or
                // evaluator is copied across.
                sod.evaluateError(terms, lastKnown, firstUnknown, sequenceType);
                sod.getFormula();
                sod.index = 8;
                generated.add(sod);
            } catch (Throwable e) {
            }
        }
        return generated;
    }

    /**
     * Rebuilds all candidates through generateSequences on each call. The target gets the same
     * placeholder at index 0 as the constructor's list, so formula indices line up with it.
     */
    public SolutionList matchingSequences(TermList targetTerms) {
        TermList padded = new TermList(targetTerms);
        padded.add(0, new SequenceItem(-11111.0, OperandType.ZERO_ITEM));

        SolutionList matched = new SolutionList();
        for (RecurrenceFormula formula : generateSequences()) {
            if (formula.isExactMatch(padded)) {
                // computeError uses the formula's saved terms when it has them, otherwise the
                // padded target.
                TermList saved = formula.getSavedTerms();
                TermList target = (saved != null) ? saved : padded;
                formula.computeError(target, sequenceType);
                matched.add(formula);
            }
        }
        return matched;
    }

    /**
     * The third addSolution argument is the least firstUnknown: 2 for a[n-1], 3 for a[n-2], and 1 for
     * index-only forms. false turns off the solveLinear fallback.
     */
    public void addSumOfDigitsCandidates() {
        Solution sod;
        // One-token fits give two coefficients [c0, c1], which {c[0]} and {c[1]} in the
        // description refer to. The description is set afterwards because guessFormula leaves it
        // empty.
        sod = guessFormula(new Token[]{new Token(TokenType.OPERAND, "SumOfDigits(a[n-1]*n)",
                (TermList t, int n)->digitSumOfScaledTerm(t, n))
                }, false);
        sod.description = "{c[0]}*{sod(a[n-1]*n)}+{c[1]} = {a[n]}";
        addSolution("", sod, 2);

        // Two tokens give three coefficients, with the constant as c[2]. squareOfIndex ignores the
        // terms, so only the first token reads a[n-1].
        sod = guessFormula(new Token[]{
                new Token(TokenType.OPERAND, "SumOfDigits(a[n-1])", (TermList t, int n)->digitSumOfPrevious(t, n)),
                new Token(TokenType.OPERAND, "n*n", (TermList t, int n)->squareOfIndex(t, n))
                }, false);
        sod.description = "{c[0]}*{sod(a[n-1])}+{c[1]}*{n}*{n}+{c[2]} = {a[n]}";
        addSolution("", sod, 2);

        sod = guessFormula(new Token[]{new Token(TokenType.OPERAND, "SumOfDigits(a[n-1]*a[n-1])",
                (TermList t, int n)->digitSumOfSquare(t, n))
                }, false);
        sod.description = "{c[0]}*{sod(a[n-1]*a[n-1])}+{c[1]} = {a[n]}";
        addSolution("", sod, 2);

        // Its function reads a[n-2] as well, and this call asks for a firstUnknown of at least 3.
        sod = guessFormula(new Token[]{new Token(TokenType.OPERAND, "SumOfDigits(a[n-1])*SumOfDigits(a[n-2])",
                (TermList t, int n)->digitSumProductOfTwo(t, n))
                }, false);
        sod.description = "{c[0]}*{sod(a[n-1])}*{sod(a[n-2])}+{c[1]} = {a[n]}";
        addSolution("", sod, 3);

        // These expressions read only the index n, so minDepth 1 accepts any firstUnknown of 1 or
        // more, or -1.
        sod = guessFormula(new Token[]{new Token(TokenType.OPERAND, "SumOfDigits(n*n)",
                (TermList t, int n)->digitSumOfIndexSquare(t, n))
                }, false);
        sod.description = "{c[0]}*{sod(n*n)}+{c[1]} = {a[n]}";
        addSolution("", sod, 1);

        sod = guessFormula(new Token[]{new Token(TokenType.OPERAND, "SumOfDigits(n*n*n)",
                (TermList t, int n)->digitSumOfIndexCube(t, n))
                }, false);
        sod.description = "{c[0]}*{sod(n*n*n)}+{c[1]} = {a[n]}";
        addSolution("", sod, 1);

        sod = guessFormula(new Token[]{new Token(TokenType.OPERAND, "a[n-1] + SumOfDigits(a[n-1])",
                (TermList t, int n)->previousPlusDigitSum(t, n))
                }, false);
        sod.description = "{c[0]}*({a[n-1]}+{sod(a[n-1])})+{c[1]} = {a[n]}";
        addSolution("", sod, 2);

        sod = guessFormula(new Token[]{new Token(TokenType.OPERAND, "a[n-1] * SumOfDigits(a[n-1])",
                (TermList t, int n)->previousTimesDigitSum(t, n))
                }, false);
        sod.description = "{c[0]}*({a[n-1]}*{sod(a[n-1])})+{c[1]} = {a[n]}";
        addSolution("", sod, 2);
    }
}
