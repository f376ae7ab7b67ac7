/*
 * Runs each solver on one typical series and checks its formula text or step details together with
 * lastValue, the next term it predicts. The interleaved solver is run under three methods and
 * reports the next term of each half in errorMessage. FormulaSearch is also checked to return
 * nothing while its static cancelled flag is set.
 */
package app.sequence;

import app.sequence.SequenceConstants.SequenceKind;
import app.sequence.SequenceConstants.SolveMethod;
import app.sequence.math.ConfigFlags;
import app.sequence.math.SolutionList;
import org.junit.Test;

import static app.sequence.math.Terms.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SolversTest {

    @Test
    public void progressionFindsArithmeticAndGeometricSteps() {
        RecurrenceFormula arithmetic = new ProgressionSolver(false).solve(of("3, 5, 7, 9")).get(0);
        assertEquals("a[n-1]+2", arithmetic.getFormulaText());
        // Step 2 after 9 gives 11.
        assertEquals(11, arithmetic.lastValue, 0);
        RecurrenceFormula geometric = new ProgressionSolver(false).solve(of("2, 6, 18, 54")).get(0);
        assertEquals("a[n-1]*3", geometric.getFormulaText());
        assertEquals("Sequence Type: Geometric Progression", geometric.details);
        // Ratio 3 after 54 gives 162.
        assertEquals(162, geometric.lastValue, 0);
    }

    @Test
    public void interleavedSolvesEachHalf() {
        RecurrenceFormula commonDifference = InterleavedSequenceSolver.solveInterleaved(
                of("1, 10, 2, 20, 3, 30, 4, 40"), SolveMethod.COMMONDIFF_METHOD).get(0);
        assertEquals("n for odd items 1, 2, 3, 4,\r\n10*n for even items 10, 20, 30, 40", commonDifference.getFormulaText());
        // errorMessage holds the next term of each half: 5 after 4 for the odd items, then 50
        // after 40 for the even items.
        assertEquals("5, 50", commonDifference.errorMessage);
        // With seven terms the eighth is an even item, so it comes first: 27*3 = 81, then 5 for
        // the odd half.
        assertEquals("81, 5", InterleavedSequenceSolver.solveInterleaved(
                of("1, 3, 2, 9, 3, 27, 4"), SolveMethod.GEOMETRIC_PROGRESSION_METHOD).get(0).errorMessage);
        // The even items 1, 4, 9 are squares, so 16 comes next, then 5 for the odd half.
        assertEquals("16, 5", InterleavedSequenceSolver.solveInterleaved(
                of("1, 1, 2, 4, 3, 9, 4"), SolveMethod.SEVEN_ITEMS).get(0).errorMessage);
    }

    @Test
    public void fitAllFindsAlternatingOperations() {
        RecurrenceFormula fit = SequenceFitter.fitAll(of("1, 3, 9, 11, 33, 35")).get(0);
        assertEquals("1 +2, *3, +2, *3, +2, *3", fit.details);
        // The alternation continues with *3: 35*3 = 105.
        assertEquals(105, fit.lastValue, 0);
    }

    @Test
    public void operatorPatternFindsThreeStepCycle() {
        RecurrenceFormula pattern = OperatorPatternSolver.solveOperatorPatterns(of("1, 3, 5, 10, 12, 14, 28")).get(0);
        assertEquals("1 +2, +2, *2, +2, +2, *2, +2", pattern.details);
        // The cycle continues with +2: 28+2 = 30.
        assertEquals(30, pattern.lastValue, 0);
    }

    @Test
    public void alternatingOperationsEachAppliedTwice() {
        RecurrenceFormula step = AlternatingPairSolver.solve(of("1, 3, 5, 15, 45, 47, 49")).get(0);
        assertEquals("1 +2,+2,*3,*3,+2,+2,*3", step.details);
        // The pattern continues with *3: 49*3 = 147.
        assertEquals(147, step.lastValue, 0);
    }

    @Test
    public void formulaSearchFindsFibonacciAndStopsWhenCancelled() {
        SolutionList found = new FormulaSearch(2500, 20, of("1, 1, 2, 3, 5, 8, 13"), 3,
                SequenceKind.SIMPLESEQUENCE, new ConfigFlags()).findFormulas();
        boolean fibonacci = false;
        for (RecurrenceFormula f : found) {
            // Either order of the two earlier terms is accepted; the predicted term must be 8+13 =
            // 21.
            fibonacci |= f.getFormulaText().matches("a\\[n-[12]]\\+a\\[n-[12]]") && f.lastValue == 21 && f.index == 5;
        }
        assertTrue(fibonacci);
        // cancelled is static and shared by every search, so it is reset in finally; otherwise
        // later tests would get nothing back.
        FormulaSearch.cancelled = true;
        try {
            assertEquals(0, new FormulaSearch(2500, 20, of("1, 1, 2, 3, 5, 8, 13"), 3,
                    SequenceKind.SIMPLESEQUENCE, new ConfigFlags()).findFormulas().size());
        } finally {
            FormulaSearch.cancelled = false;
        }
    }
}
