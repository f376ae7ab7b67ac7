/*
 * Checks PolynomialSolver's plain, forced and summed modes, and HeuristicSolver, which solves the
 * steps between terms. Each test uses a known series and checks the formula or filled terms and
 * the next term. The heuristic tests enter a JavaScript context, run it interpreted and exit it in
 * finally.
 */
package app.sequence.solver;

import app.sequence.RecurrenceFormula;
import org.junit.Test;
import org.mozilla.javascript.Context;

import static app.sequence.math.Terms.of;
import static org.junit.Assert.assertEquals;

public class PolynomialSolverTest {

    @Test
    public void solveSequenceFindsPolynomialInN() {
        RecurrenceFormula square = new PolynomialSolver(false).solveSequence(of("1, 4, 9, 16")).get(0);
        // The kind field carries the alternative notation of the same formula.
        assertEquals("n*n", square.getFormulaText());
        assertEquals("or n^2", square.kind);
        assertEquals(25, square.lastValue, 0);
        // The two-argument constructor also finds these forms: 2*1^2+1 = 3 and 2*2^2+1 = 9.
        assertEquals("2*n^2+1", new PolynomialSolver(false, true).solveSequence(of("3, 9, 19, 33")).get(0).getFormulaText());
        // (3*1)^2+1 = 10 and (3*2)^2+1 = 37.
        assertEquals("(3*n)^2+1", new PolynomialSolver(false, true).solveSequence(of("10, 37, 82, 145")).get(0).getFormulaText());
    }

    @Test
    public void solveForcedFillsAGapByVanishingDifferences() {
        // Filling in 4 and 25 makes the differences 3, 5, 7, 9 rise evenly, which gives 36 as the
        // next term.
        RecurrenceFormula forced = new PolynomialSolver(false).solveForced(of("1, ?, 9, 16, ?")).get(0);
        assertEquals("1, 4, 9, 16, 25", forced.getSavedTerms().describe());
        assertEquals(36, forced.lastValue, 0);
    }

    @Test
    public void solveSummedReadsPartialSums() {
        RecurrenceFormula summed = new PolynomialSolver(false).solveSummed(of("1, 3, 6, 10, 15")).get(0);
        // The differences of 1, 3, 6, 10, 15 are 2, 3, 4, 5, so the summand is n and the next term
        // is 15+6 = 21.
        assertEquals("n", summed.getFormulaText());
        assertEquals(21, summed.lastValue, 0);
    }

    @Test
    public void heuristicSolvesTheDifferences() {
        Context cx = Context.enter();
        try {
            // Level -1 makes the context interpret scripts instead of compiling them to classes.
            cx.setOptimizationLevel(-1);
            RecurrenceFormula step = new HeuristicSolver(false, cx, cx.initStandardObjects())
                    .solveSequence(of("1, 2, 4, 7, 11, 16")).get(0);
            assertEquals(12, step.index);
            // The steps 1, 2, 3, 4, 5 continue with 6, so 16+6 = 22.
            assertEquals(22, step.lastValue, 0);
            // The first line of source lists the given terms and the predicted one, separated by
            // ";;".
            assertEquals("1;;2;;4;;7;;11;;16;;22", step.source.split("\r\n")[0]);
        } finally {
            Context.exit();
        }
    }

    @Test
    public void heuristicFillsUnknownTermsFromTheirSteps() {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            HeuristicSolver solver = new HeuristicSolver(false, cx, cx.initStandardObjects());
            // An unknown second term leaves the first step unknown too.
            RecurrenceFormula step = solver.solveSequence(of("1, ?, 4, 7, 11, 16")).get(0);
            // A filled value of 2 restores the steps 1, 2, 3, 4, 5 of the earlier series.
            assertEquals("1, 2, 4, 7, 11, 16", step.getSavedTerms().describe());
            assertEquals(22, step.lastValue, 0);
            // Both step formulas fit the known steps; only the second, a[n-1]*(n-1), fills the gap.
            step = solver.solveSequence(of("1, -2, -2, -5, ?, -26")).get(0);
            // A filled value of 1 gives the steps 6 and then -27 around the gap.
            assertEquals("1, -2, -2, -5, 1, -26", step.getSavedTerms().describe());
            assertEquals(106, step.lastValue, 0);
        } finally {
            Context.exit();
        }
    }
}
