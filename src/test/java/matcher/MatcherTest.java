/*
 * Checks how formulas are fitted to short term lists. exactFits pads the terms with a placeholder
 * at index 0 and lets a SequenceMatcher build results from its standard formulas. It then joins
 * the exact fits one per line, each ending in a newline, so a test can look for one whole formula
 * text or table title. Other tests call solveLinear and SumOfDigitsSolver directly.
 */
package matcher;

import app.sequence.RecurrenceFormula;
import app.sequence.SequenceConstants.OperandType;
import app.sequence.SequenceConstants.SequenceKind;
import app.sequence.SequenceConstants.TokenType;
import app.sequence.SequenceItem;
import app.sequence.Token;
import app.sequence.math.ConfigFlags;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;
import org.junit.Test;

import java.util.Arrays;

import static app.sequence.math.Terms.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MatcherTest {

    /** The formulas the matcher fits exactly, by formula text or, for tables, by title. */
    static String exactFits(String terms, boolean letters) {
        TermList padded = padded(terms);
        ConfigFlags flags = new ConfigFlags();
        // With enabled off, letter tables such as month initials do not fit, as the first test's
        // last assertion shows.
        flags.enabled = letters;
        SequenceMatcher matcher = new SequenceMatcher(padded, SequenceKind.SIMPLESEQUENCE, flags);
        matcher.addStandardFormulas();
        SolutionList formulas = new SolutionList();
        matcher.buildResults(formulas);
        StringBuilder fits = new StringBuilder();
        for (RecurrenceFormula f : formulas) {
            // An error of exactly 0 is required; near fits are left out.
            if (f.getError() == 0) {
                // A nonempty note, such as a table title, is reported instead of the formula text.
                fits.append(f.note.isEmpty() ? f.getFormulaText() : f.note).append('\n');
            }
        }
        return fits.toString();
    }

    /** The terms with the placeholder at index 0. */
    static TermList padded(String terms) {
        TermList padded = of(terms);
        // With the placeholder first, the first real term sits at index 1, so it is n=1.
        padded.add(0, new SequenceItem(-11111, OperandType.ZERO_ITEM));
        return padded;
    }

    @Test
    public void matcherFitsTemplatesAndLetterTables() {
        // Each term is twice the previous plus one: 5 = 2*2+1 and 47 = 23*2+1.
        assertTrue(exactFits("2, 5, 11, 23, 47", false).contains("a[n-1]*2+1\n"));
        // J, F, M, A, M as letter positions.
        assertTrue(exactFits("10, 6, 13, 1, 13", true).contains("Months (English)\n"));
        assertFalse(exactFits("10, 6, 13, 1, 13", false).contains("Months (English)"));
    }

    /** The prime operand at n is the nth prime, 2 at n=1. */
    @Test
    public void primeTemplatesReadTheNthPrime() {
        // The differences 3, 5, 7, 11 are the 2nd to 5th primes, so the second term is n=2.
        assertTrue(exactFits("1, 4, 9, 16, 27", false).contains("a[n-1]+(Prime Numbers)\n"));
        // The steps are +3, -5, +7, -11, +13, so the sign is + at even n.
        assertTrue(exactFits("10, 13, 8, 15, 4, 17", false).contains("a[n-1]+(Prime Numbers)*(-1)^n\n"));
        // The steps are -3, +5, -7, so the sign is + at odd n.
        assertTrue(exactFits("10, 7, 12, 5, 16, 3", false).contains("a[n-1]+(Prime Numbers)*(-1)^(n+1)\n"));
    }

    /** A zero previous term gives a ratio of 0, not 0/0: a[n] = a[n-1] + 5 is unrolled from 0, 5. */
    @Test
    public void unrolledFitStepsOverAZeroPreviousTerm() {
        Token[] tokens = {new Token(TokenType.OPERAND, "a[n-1]", (TermList t, int n) -> t.get(n - 1).getValue()),
                new Token(TokenType.OPERAND, "1", (TermList t, int n) -> 1)};
        SequenceMatcher matcher = new SequenceMatcher(padded("0, 5"), SequenceKind.SIMPLESEQUENCE, null);
        // The coefficients follow the token order: 5 = 1*0 + 5*1.
        assertEquals(Arrays.asList(1.0, 5.0), matcher.solveLinear(tokens, 1, 2));
    }

    @Test
    public void sumOfDigitsAddsTheDigitSum() {
        TermList terms = of("1, 2, 4, 8, 16, 23, 28, 38");
        RecurrenceFormula found = new SumOfDigitsSolver(terms).matchingSequences(terms).get(0);
        assertEquals("a[n-1] + SumOfDigits(a[n-1])", found.getFormulaText());
        // 38 + (3+8) = 49; earlier, 16 + 7 = 23 and 28 + 10 = 38.
        assertEquals(49, found.lastValue, 0);
        assertEquals(8, found.index);
        // A second call on the same solver finds the same formulas, not each one twice.
        SumOfDigitsSolver solver = new SumOfDigitsSolver(terms);
        assertEquals(solver.matchingSequences(terms).size(), solver.matchingSequences(terms).size());
        // An operand that is a sum is bracketed where a coefficient multiplies it.
        terms = of("1, 5, 21, 49, 125");
        // Check: (5+5)*2+1 = 21 and (49+13)*2+1 = 125.
        assertEquals("(a[n-1] + SumOfDigits(a[n-1]))*2+1",
                new SumOfDigitsSolver(terms).matchingSequences(terms).get(0).getFormulaText());
    }
}
