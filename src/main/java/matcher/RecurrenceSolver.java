/*
 * Fits formulas in which a[n] is a linear combination of token functions plus an optional
 * constant, and turns the accepted fits into scored solution steps. selectTerms picks sample
 * indices with known values, and buildMatrix turns them into an augmented system for
 * ExpressionUtils.solveLinearSystem. guessFormula or guessFormulaPlain then turns the coefficients
 * into tokens wrapped in a Solution. Subclasses hand those to addSolution or addCandidate, which
 * queue them in candidates, and buildResults converts and scores each one. The index fields are
 * set once in the constructor from terms, which the helpers read.
 */
package matcher;

import app.sequence.RecurrenceFormula;
import app.sequence.SequenceConstants.SequenceKind;
import app.sequence.SequenceConstants.TokenType;
import app.sequence.TextSolutionStep;
import app.sequence.Token;
import app.sequence.function.SequenceFunction;
import app.sequence.math.ExpressionUtils;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;

import java.util.ArrayList;

import static app.sequence.math.ExpressionUtils.EPSILON;
import static java.lang.Math.abs;

public abstract class RecurrenceSolver {

    /**
     * KX_PLUS_c may add a constant column to each row; KX never does and uses only tokens.length
     * rows.
     */
    public enum SolveMode { KX, KX_PLUS_c }

    /**
     * Passed to ExpressionUtils.groupSequenceBlocks; guessFormula switches to SECOND only after
     * the FIRST sample gives identical rows.
     */
    public enum SearchPhase { FIRST, SECOND }

    public TermList terms;
    public int firstUnknown;
    public int firstKnown;
    public int lastKnown;
    public SequenceKind sequenceType;

    public ArrayList candidates = new ArrayList();

    public RecurrenceSolver(TermList terms, SequenceKind sequenceType) {
        this.terms = terms;
        this.firstUnknown = ExpressionUtils.findFirstUnknownIndex(terms);
        this.firstKnown = ExpressionUtils.findFirstKnownIndex(terms);
        this.lastKnown = ExpressionUtils.findStartIndex(terms, firstUnknown);
        this.sequenceType = sequenceType;
    }

    /**
     * Back-solves a[n-1] from a[n] for a[n] = c0*tokens[0] + c1*tokens[1] + c2, with tokens[0]
     * written as computeRatio times a[n-1]. With constants [2, 1, 3], a[n] = 15, tokens[1] = 2 and
     * ratio 1, it gives (15 - 2 - 3) / 2 = 5. A ratio of 0 makes the double division infinite or
     * NaN rather than throwing.
     */
    private double evaluateTerm(Token[] tokens, TermList terms, int n, ArrayList constants) {
        return (terms.get(n).getValue() - (Double)constants.get(1)*valueOfSecondOperand(tokens, n) - (Double)constants.get(2))
                / (computeRatio(tokens, n)*(Double)constants.get(0));
    }

    /**
     * Drops a fit when every coefficient is within EPSILON of zero or no tokens were built. A fit
     * with an evaluator is kept wherever the first unknown term is. Others need firstUnknown -1 or
     * at least minDepth.
     */
    public void addSolution(String title, Solution formula, int minDepth) {
        ArrayList coeffs;

        // hasNonZero also rejects null and empty lists, so a fit with no coefficients stops here.
        if (!hasNonZero(formula.coefficients)) return;
        ArrayList tokens = formula.tokens;
        coeffs = formula.coefficients;
        // tokens is null when guessFormula caught an exception while building them.
        if (tokens == null) return;

        if (formula.evaluator != null) {
            candidates.add(new Candidate(title, tokens, coeffs, formula.description, formula.label, formula.evaluator));
        } else if (firstUnknown == -1 || firstUnknown >= minDepth) {
            candidates.add(new Candidate(title, tokens, coeffs, formula.description, formula.label));
        }
    }

    /**
     * Queues a bare token list with null coefficients and an empty description. It uses the same
     * depth rule as addSolution but skips the non-zero check, and its empty label routes it to a
     * RecurrenceFormula in buildResults.
     */
    public void addCandidate(String title, ArrayList tokens, int minDepth) {
        if (tokens == null) return;
        if (firstUnknown == -1 || firstUnknown >= minDepth) {
            candidates.add(new Candidate(title, tokens, null, ""));
        }
    }

    /**
     * Each candidate becomes a step scored with evaluateError against this solver's terms, then
     * getFormula runs and the step is added, in candidate order.
     */
    public void buildResults(SolutionList result) {
        for (Candidate candidate : (ArrayList<Candidate>) candidates) {
            try {
                // A non-empty label chooses a TextSolutionStep, which also receives the label
                // through setText; otherwise the same fields go into a RecurrenceFormula.
                if (candidate.label.length() > 0) {
                    TextSolutionStep item = new TextSolutionStep();
                    item.generation = 1;
                    item.note = candidate.title;
                    item.tokens.addAll(candidate.tokens);
                    item.setText(candidate.label);
                    item.constants = candidate.coefficients;
                    item.template = candidate.description;
                    item.customFunction = candidate.evaluator;
                    item.evaluateError(terms, lastKnown, firstUnknown, sequenceType);
                    item.getFormula();
                    result.add(item);
                } else {
                    RecurrenceFormula rf = new RecurrenceFormula();
                    rf.generation = 1;
                    rf.note = candidate.title;
                    rf.tokens.addAll(candidate.tokens);
                    rf.constants = candidate.coefficients;
                    rf.template = candidate.description;
                    rf.customFunction = candidate.evaluator;
                    rf.evaluateError(terms, lastKnown, firstUnknown, sequenceType);
                    rf.getFormula();
                    result.add(rf);
                }
            } catch (Throwable ex) {
                // A throw from any step leaves this candidate out of result; the message is read
                // and discarded, and the loop moves on.
                ex.getMessage();
            }
        }
    }

    /**
     * True as soon as one entry's absolute value, after narrowing to float, exceeds EPSILON; [0.0,
     * 0.0, 2.0] returns true at the third entry, while null, empty or all-zero lists give false.
     */
    public boolean hasNonZero(ArrayList coeffs) {
        if (coeffs == null) return false;
        if (coeffs.size() == 0) return false;
        for (Double coeff : (ArrayList<Double>)coeffs){
            if (abs(coeff.floatValue()) > EPSILON)
                return true;
        }
        return false;
    }

    /**
     * Counts occurrences of "a[n-1]" but stops at two: "SumOfDigits(a[n-1])" gives 1, "a[n-1] +
     * SumOfDigits(a[n-1])" gives 2 and "n*n" gives 0. guessFormula needs a count of 1 to attach an
     * evaluator.
     */
    int countRecurrenceDepth(String recurrence) {
        int result = 0;
        int first = recurrence.indexOf("a[n-1]");
        if (first >= 0) {
            result++;
            if (recurrence.indexOf("a[n-1]", first + 1) >= 0) result++;
        }
        return result;
    }

    /**
     * The first token's value at pos0 divided by the previous term. For example, 6 over a previous
     * term of 3 gives 2. It is 0.0 when the previous term is within EPSILON of zero. pos0 must be
     * at least 1.
     */
    double computeRatio(Token[] tokens, int pos0) {
        double value = tokens[0].function.apply(terms, pos0);
        return abs(terms.get(pos0 - 1).getValue()) > EPSILON ? value/terms.get(pos0 - 1).getValue() : 0.0;
    }

    /**
     * Value of the second token at pos0, so tokens must hold at least two entries.
     */
    double valueOfSecondOperand(Token[] tokens,int pos0) {
        return tokens[1].function.apply(terms, pos0);
    }

    /**
     * Each row holds the token values at one sample index, then 1.0 when the constant column is
     * used, then the sample's known value as the right-hand side.
     */
    public ArrayList buildMatrix(ArrayList itemPositions, Token[] tokens, SolveMode mode) {
        ArrayList matrix = new ArrayList();
        int npos = itemPositions.size();
        int size = 0;
        boolean useConstant = false;

        if (mode == SolveMode.KX_PLUS_c) {
            size = itemPositions.size();
            // The constant column appears only with exactly tokens.length + 1 samples, which makes
            // the system square: 2 tokens and 3 samples give three rows [t0, t1, 1.0, value],
            // while 2 samples give two rows [t0, t1, value].
            useConstant = tokens.length + 1 == npos;
        } else {
            // KX reads the first tokens.length samples and ignores any extra one, so itemPositions
            // must hold at least that many.
            size = tokens.length;
        }
        for (int i = 0; i < size; i++) {
            ArrayList values = new ArrayList();
            for (int k = 0; k < tokens.length; k++) {
                double item = tokens[k].function.apply(terms, ((IndexedValue)itemPositions.get(i)).index);
                values.add(item);
            }
            if (useConstant) {
                values.add(1.0);
            }
            values.add(((IndexedValue)itemPositions.get(i)).value);
            matrix.add(values);
        }

        return matrix;
    }

    /**
     * Fits a[n] = computeRatio(n)*a[n-1] + c*tokens[1](n) between two known terms, with the first
     * coefficient fixed at 1. Unrolling from pos to pos1 gives a[pos1] = a[pos] times the product
     * of ratios, plus c times the sum of each tokens[1](i) times the later ratios. c is then the
     * remainder divided by that sum. For a[1] = 3, a[2] = 7, ratio 1 and tokens[1](2) = 2:
     * remainder 4, sum 2, result [1.0, 2.0].
     */
    ArrayList solveLinear(Token[] tokens,int pos,int pos1) {
        ArrayList coefficients;

        double last = terms.get(pos).getValue();
        for (int i = pos + 1; i <= pos1; i++) {
            last *= computeRatio(tokens, i);
        }
        last = terms.get(pos1).getValue() - last;

        double ratio = 0.0;
        for (int i = pos+1; i <= pos1; i++) {
            double ratio1 = valueOfSecondOperand(tokens, i);
            for (int k = i+1; k <= pos1; k++) {
                ratio1 *= computeRatio(tokens, k);
            }
            ratio += ratio1;
        }

        // A sum near zero returns null instead of dividing. That includes pos1 <= pos, where both
        // loops are empty.
        if (abs(ratio) < EPSILON) return null;
        coefficients = new ArrayList();
        coefficients.add(1.0);
        coefficients.add(last/ratio);

        return coefficients;
    }

    /**
     * Picks up to tokens.length + 1 known samples. When a token name mentions a previous term,
     * they come from the first block of ExpressionUtils.groupSequenceBlocks; otherwise from the
     * whole list starting at index 1. The result is an empty list, never null, when fewer than
     * tokens.length samples are found or a sample does not match terms at its full-list index.
     */
    public ArrayList selectTerms(Token[] tokens, SearchPhase searchPhase) {
        boolean usesFirstPrevious = false;
        boolean usesSecondPrevious = false;
        ArrayList itemPositions;
        ArrayList<Segment> segments;
        int maxValues = tokens.length;

        // Detection is by substring: a name containing "[n-2]" sets its flag and ends the scan,
        // even if it also contains "[n-1]".
        for (int i=0; i<tokens.length; i++) {
            String token = tokens[i].getName();
            if (token.contains("[n-2]")) {
               usesSecondPrevious = true;
               break;
            }
            if (token.contains("[n-1]")) {
               usesFirstPrevious = true;
            }
        }

        itemPositions = new ArrayList();
        if (usesFirstPrevious || usesSecondPrevious) {
            segments = ExpressionUtils.groupSequenceBlocks(terms, searchPhase);
            if (segments == null) return itemPositions;
            if (segments.size() == 0) return itemPositions;

            TermList list = segments.get(0).terms;
            int offset = segments.get(0).offset;

            // Skipping the first one or two entries of the block keeps the previous terms a sample
            // needs inside it. With one "[n-1]" token, offset 0 and a block of at least three
            // terms, samples are indices 1 and 2.
            int j = 1;
            if (usesSecondPrevious) j++;

            itemPositions = new ArrayList();
            for (; j < list.size(); j++) {
                itemPositions.add(new IndexedValue(offset + j, list.get(j).getValue()));
                if (itemPositions.size() >= maxValues + 1) break;
            }
        } else {
            int j = 1;
            if (usesFirstPrevious || usesSecondPrevious) j++;

            for (; j < terms.size(); j++) {
                if (!terms.get(j).isUnknown())
                    itemPositions.add(new IndexedValue(j, terms.get(j).getValue()));
                if (itemPositions.size() >= maxValues + 1) break;
            }
        }

        if (itemPositions.size() < maxValues)
            return new ArrayList();
        // Each sample is compared exactly with terms at its full-list index, and any mismatch
        // empties the result.
        for (int i = 0; i < itemPositions.size(); i++)
        {
            if (terms.get(((IndexedValue)itemPositions.get(i)).index).getValue() != ((IndexedValue)itemPositions.get(i)).value)
                return new ArrayList();
        }

        return itemPositions;
    }

    /**
     * Zero counts as "+".
     */
    public String signSymbol(double a) {
        return a >= 0.0 ? "+" : "-";
    }


    /**
     * Fallback order: a fit with a constant. If that fails, a second-phase sample when every row
     * is identical, otherwise a fit without the constant column. Then, only with includeAny, the
     * solveLinear fit between the first two known terms at or after firstKnown.
     */
    public Solution guessFormula(Token[] tokens, boolean includeAny) {
        ArrayList itemPositions;
        int index;
        int pos0;
        int pos1;
        ArrayList solve = null;
        int decimalPlaces = 0;
        ArrayList formulaTokens = null;
        SequenceFunction sequenceFunction;

        itemPositions = selectTerms(tokens, SearchPhase.FIRST);
        if (itemPositions == null) return null;
        try {
            solve = ExpressionUtils.solveLinearSystem(buildMatrix(itemPositions, tokens, SolveMode.KX_PLUS_c));
            if (solve == null) {
                ArrayList matrix = buildMatrix(itemPositions, tokens, SolveMode.KX_PLUS_c);
                // Identical rows cannot determine the coefficients, so the samples are drawn again
                // with SearchPhase.SECOND.
                if (allRowsEqual(matrix)) {
                    itemPositions = selectTerms(tokens, SearchPhase.SECOND);
                    if (itemPositions == null) return null;
                    solve = ExpressionUtils.solveLinearSystem(buildMatrix(itemPositions, tokens,  SolveMode.KX_PLUS_c));
                } else
                if (((ArrayList)matrix.get(0)).size() > tokens.length) {
                    // Otherwise the fit is retried without a constant, using only the first
                    // tokens.length samples.
                    solve = ExpressionUtils.solveLinearSystem(buildMatrix(itemPositions, tokens,  SolveMode.KX));
                }
            }
            // With includeAny, pos0 is the first known term at or after firstKnown, and pos1 is
            // the next known term after it. If either search runs off the end, index 1 is used
            // instead. With every term known and firstKnown 1, that gives pos0 1 and pos1 2.
            if ((solve == null || solve.isEmpty()) && includeAny) {
                for (pos0 = firstKnown; pos0 < terms.size(); pos0++)
                    if (!terms.get(pos0).isUnknown()) break;
                for (pos1 = (pos0 < terms.size() ? pos0 : 1) + 1; pos1 < terms.size(); pos1++)
                    if (!terms.get(pos1).isUnknown()) break;
                solve = solveLinear(tokens, pos0 < terms.size() ? pos0 : 1, pos1 < terms.size() ? pos1 : 1);
            }
            if (solve != null) {
                double[] arr = new double[solve.size()];
                for (int i = 0; i < solve.size(); i++) {
                    arr[i] = (double)solve.get(i);
                }
                decimalPlaces = ExpressionUtils.getMaxDecimalDigits(arr);
            }
            // With no coefficients, or decimalPlaces above 1, and at least two terms, the fit
            // becomes all ones with a zero constant, e.g. [1.0, 1.0, 0.0] for two tokens.
            // decimalPlaces keeps its value, so no coefficient operand is written below and the
            // formula is the plain sum of the tokens.
            if (((solve == null) || (solve.size() == 0) || (decimalPlaces > 1)) && (terms.size() >= 2)) {
                solve = new ArrayList();
                for (int i = 0; i < tokens.length+1; i++) {
                    if (i == tokens.length)
                        solve.add(0.0);
                    else
                        solve.add(1.0);
                }
            }
            formulaTokens = new ArrayList();
            index = 0;
            // c0 and "*" follow tokens[0] only when c0 is not 1, and c0 keeps its sign there.
            formulaTokens.add(tokens[0]);
            if (abs((double)solve.get(index) - 1) > EPSILON && decimalPlaces <= 1) {
                formulaTokens.add(new Token(TokenType.OPERAND, (double)solve.get(index), "", null));
                formulaTokens.add(new Token(TokenType.OPERATION, "*"));
            }
            index++;
            // Each later token gets |c| and "*" when |c| is not 1, then "+" or "-" from the sign
            // of c. With decimalPlaces at most 1, [2, -3, 4] over two tokens yields t0 2 * 3 t1 *
            // - 4 +, that is 2*t0 - 3*t1 + 4.
            for (int i = index; i<tokens.length; i++) {
                if (abs(abs((double)solve.get(i)) - 1) > EPSILON & decimalPlaces <= 1) {
                    formulaTokens.add(new Token(TokenType.OPERAND, abs((double)solve.get(i)), "", null));
                    formulaTokens.add(tokens[i]);
                    formulaTokens.add(new Token(TokenType.OPERATION, "*"));
                } else {
                    formulaTokens.add(tokens[i]);
                }
                String op = signSymbol((double)solve.get(i));
                formulaTokens.add(new Token(TokenType.OPERATION, op));
            }
            if (formulaTokens.isEmpty()) return null;
            Double last = (Double)solve.get(solve.size() - 1);
            // The constant is written as |c| and a sign operator only when solve has tokens.length
            // + 1 entries and the constant is not near zero.
            if (solve.size() == tokens.length+1 && abs(last) > EPSILON && decimalPlaces <= 1) {
                formulaTokens.add(new Token(TokenType.OPERAND, abs(last), "", null));
                formulaTokens.add(new Token(TokenType.OPERATION, signSymbol(last)));
            }
        } catch (Exception ex) {
            // Any exception leaves formulaTokens null, which addSolution then rejects, while solve
            // keeps whatever was computed.
            formulaTokens = null;
        }

        try {
            // Pads solve with zeros to tokens.length + 1 entries, so the two values from
            // solveLinear grow to three for two tokens and evaluateTerm can read constants 0 to 2.
            // A null solve throws here and is ignored.
            if (solve.size() < tokens.length + 1) {
                for (int i = solve.size(); i < tokens.length + 1; i++)
                    solve.add(0.0);
            }
        } catch (Exception ex) {}

        String title = tokens[0].getName();
        // An evaluator is attached only for two tokens whose first name holds a single "a[n-1]"
        // without "a[n-1]^", "a[n-2]" or "a[n-3]". evaluateTerm reads a[n] from the terms it is
        // given, but the token values come from this solver's terms.
        if (countRecurrenceDepth(title) == 1 && tokens.length == 2 && !title.contains("a[n-1]^") && !title.contains("a[n-2]") && !title.contains("a[n-3]")) {
            sequenceFunction = (TermList terms, int n, ArrayList constants) ->
                    { return evaluateTerm(tokens, terms, n, constants); };

            return new Solution(formulaTokens, solve, "", sequenceFunction);
        }

        return new Solution(formulaTokens, solve, "");
    }

    /**
     * Same fit as guessFormula, without the solveLinear fallback or an evaluator. It returns null
     * when no system is solved and swaps the coefficients for ones only when terms[1] is known. A
     * failure while padding also nulls the tokens.
     */
    public Solution guessFormulaPlain(Token[] tokens) {
        ArrayList itemPositions;
        int index;
        ArrayList solve = null;
        int decimalPlaces = 0;
        ArrayList formulaTokens = null;

        itemPositions = selectTerms(tokens, SearchPhase.FIRST);
        if (itemPositions == null) return null;
        try {
            solve = ExpressionUtils.solveLinearSystem(buildMatrix(itemPositions, tokens, SolveMode.KX_PLUS_c));
            if (solve == null) {
                ArrayList matrix = buildMatrix(itemPositions, tokens, SolveMode.KX_PLUS_c);
                if (allRowsEqual(matrix)) {
                    itemPositions = selectTerms(tokens, SearchPhase.SECOND);
                    if (itemPositions == null) return null;
                    solve = ExpressionUtils.solveLinearSystem(buildMatrix(itemPositions, tokens,  SolveMode.KX_PLUS_c));
                } else
                if (((ArrayList)matrix.get(0)).size() > tokens.length) {
                    solve = ExpressionUtils.solveLinearSystem(buildMatrix(itemPositions, tokens,  SolveMode.KX));
                }
            }
            if (solve == null) return null;
            double[] arr = new double[solve.size()];
            for (int i = 0; i < solve.size(); i++) {
                arr[i] = (double)solve.get(i);
            }
            decimalPlaces = ExpressionUtils.getMaxDecimalDigits(arr);
            if (((solve.size() == 0) || (decimalPlaces > 1)) && (terms.size() >= 2 && !terms.get(1).isUnknown())) {
                solve = new ArrayList();
                for (int i = 0; i < tokens.length+1; i++) {
                    if (i == tokens.length)
                        solve.add(0.0);
                    else
                        solve.add(1.0);
                }
            }
            formulaTokens = new ArrayList();
            index = 0;
            formulaTokens.add(tokens[0]);
            if (abs((double)solve.get(index) - 1) > EPSILON && decimalPlaces <= 1) {
                formulaTokens.add(new Token(TokenType.OPERAND, (double)solve.get(index), "", null));
                formulaTokens.add(new Token(TokenType.OPERATION, "*"));
            }
            index++;
            for (int i = index; i<tokens.length; i++) {
                if (abs(abs((double)solve.get(i)) - 1) > EPSILON & decimalPlaces <= 1) {
                    formulaTokens.add(new Token(TokenType.OPERAND, abs((double)solve.get(i)), "", null));
                    formulaTokens.add(tokens[i]);
                    formulaTokens.add(new Token(TokenType.OPERATION, "*"));
                } else {
                    formulaTokens.add(tokens[i]);
                }
                String op = signSymbol((double)solve.get(i));
                formulaTokens.add(new Token(TokenType.OPERATION, op));
            }
            Double last = (Double)solve.get(solve.size() - 1);
            if (solve.size() == tokens.length+1 && abs(last) > EPSILON && decimalPlaces <= 1) {
                formulaTokens.add(new Token(TokenType.OPERAND, abs(last), "", null));
                formulaTokens.add(new Token(TokenType.OPERATION, signSymbol(last)));
            }
        } catch (Exception ex) {
            formulaTokens = null;
        }

        try {
            if (solve.size() < tokens.length + 1) {
                for (int i = solve.size(); i < tokens.length + 1; i++)
                    solve.add(0.0);
            }
        } catch (Exception ex) {
            formulaTokens = null;
        }

        return new Solution(formulaTokens, solve, "");
    }


    /**
     * Compares each row with the one before it, entry by entry within EPSILON, over the later
     * row's length. No rows or one row count as equal, and rows [3, 1, 5] and [3, 1, 5] give true.
     */
    public boolean allRowsEqual(ArrayList values) {
        for (int i=1; i<values.size(); i++)  {
            int size = ((ArrayList)values.get(i)).size();
            for (int j=0; j<size; j++) {
                if (abs((double)((ArrayList)values.get(i)).get(j) - (double)((ArrayList)values.get(i-1)).get(j)) > EPSILON)
                    return false;
            }
        }
        return true;
    }

}
