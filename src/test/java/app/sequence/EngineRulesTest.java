/*
 * Checks rules shared across the sequence solvers. Unknown "?" terms must appear filled in the
 * saved terms. Inputs that are too short or fit nothing must give empty lists. Fits must never
 * carry NaN from a zero divisor. Formula texts must keep their meaning through Java conversion and
 * constant simplification. Inputs come from Terms.of, and only the first result or the result
 * count is checked.
 */
package app.sequence;

import app.sequence.SequenceConstants.SequenceKind;
import app.sequence.SequenceConstants.SolveMethod;
import app.sequence.SequenceConstants.TokenType;
import app.sequence.math.ConfigFlags;
import app.sequence.math.SolverNode;
import app.sequence.math.TermList;
import app.sequence.solver.HeuristicSolver;
import matcher.SumOfDigitsSolver;
import org.junit.Test;
import org.mozilla.javascript.Context;
import search.SearchType;
import search.TypeSearch;

import java.util.ArrayList;
import java.util.Arrays;

import static app.sequence.math.Terms.of;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EngineRulesTest {

    @Test
    public void unknownTermsAreFilled() {
        // 3, 5, ?, 9 has step 2, so the gap becomes 5+2 = 7.
        assertEquals("3, 5, 7, 9", new ProgressionSolver(false).solve(of("3, 5, ?, 9")).get(0).getSavedTerms().describe());
        // A leading unknown is solved on the reversed list.
        assertEquals("1, 4, 9, 16, 25", new app.sequence.solver.PolynomialSolver(false)
                .solveSequence(of("?, 4, 9, 16, 25")).get(0).getSavedTerms().describe());
        // The steps +2, +2, *3, *3 from 1 give 3, then 3+2 = 5, then 5*3 = 15, so the gap is 5.
        assertEquals("1, 3, 5, 15, 45, 47, 49", AlternatingPairSolver.solve(of("1, 3, ?, 15, 45, 47, 49")).get(0).getSavedTerms().describe());
        // Alternating +2 and *3 from 1 gives 3, 9, then 9+2 = 11 for the gap, then 33.
        assertEquals("1, 3, 9, 11, 33, 35", SequenceFitter.fitAll(of("1, 3, 9, ?, 33, 35")).get(0).getSavedTerms().describe());
        boolean filled = false;
        for (RecurrenceFormula f : new FormulaSearch(2500, 20, of("1, 1, 2, ?, 5, 8, 13"), 3,
                SequenceKind.SIMPLESEQUENCE, new ConfigFlags()).findFormulas()) {
            // FormulaSearch's saved terms carry one extra leading item; the gap between 2 and 5
            // must be 3 and the next term 8+13 = 21.
            filled |= f.getSavedTerms().describe().equals("-11111, 1, 1, 2, 3, 5, 8, 13") && f.lastValue == 21;
        }
        assertTrue(filled);
    }

    @Test
    public void tooFewTermsGiveNothing() {
        // Six terms, one fewer than the seven this solver handles in the case above, give nothing.
        assertEquals(0, AlternatingPairSolver.solve(of("1, 3, 5, 15, 45, 47")).size());
        assertEquals(0, OperatorPatternSolver.solveOperatorPatterns(of("1, 3, 5, 10, ?, 14")).size());
        assertEquals(0, InterleavedSequenceSolver.solveInterleaved(of("1, 10, 2, ?, 3"), SolveMethod.COMMONDIFF_METHOD).size());
        assertEquals(0, new app.sequence.solver.PolynomialSolver(false).solveSequence(of("5")).size());
        // HeuristicSolver evaluates through a JavaScript Context, which is entered on this thread
        // and exited in finally even when the assertion fails.
        Context cx = Context.enter();
        try {
            assertEquals(0, new HeuristicSolver(false, cx, cx.initStandardObjects()).solveSequence(of("1, 2, ?, 7")).size());
        } finally {
            Context.exit();
        }
    }

    @Test
    public void noFitGivesNothing() {
        // An irregular list that no solver should fit; each one must return an empty list rather
        // than throw.
        TermList digits = of("3, 1, 4, 1, 5, 9, 2, 6");
        assertEquals(0, new ProgressionSolver(false).solve(digits).size());
        assertEquals(0, new app.sequence.solver.PolynomialSolver(false).solveSequence(digits).size());
        assertEquals(0, SequenceFitter.fitAll(digits).size());
        assertEquals(0, OperatorPatternSolver.solveOperatorPatterns(digits).size());
        assertEquals(0, AlternatingPairSolver.solve(digits).size());
        assertEquals(0, InterleavedSequenceSolver.solveInterleaved(digits, SolveMethod.COMMONDIFF_METHOD).size());
        assertEquals(0, new SumOfDigitsSolver(digits).matchingSequences(digits).size());
        assertEquals(0, new TypeSearch(digits).search(digits, SearchType.TYPE1).size());
    }

    @Test
    public void fitsThatDivideByZeroAreRejected() {
        // Zero terms would make a quotient fit divide by zero, so any fit that is kept must not
        // show NaN in its text.
        for (RecurrenceFormula fit : SequenceFitter.fitAll(of("1, 0, 2, 0, 3, 0"))) {
            assertTrue(fit.getFormulaText(), !fit.getFormulaText().contains("NaN"));
        }
        // No multiplier is taken from a zero term, so no pattern fits here.
        assertEquals(0, OperatorPatternSolver.solveOperatorPatterns(of("0, 0, 1, 3, 4, 5, 7, 9")).size());
    }

    @Test
    public void formulaTextsKeepTheirMeaning() {
        RecurrenceFormula quotient = new RecurrenceFormula();
        quotient.addConstant(new SolverNode(0, "a[n-1]", null));
        quotient.addConstant(new SolverNode(2, "", null));
        quotient.addConstant(new SolverNode(0, "n", null));
        quotient.addOperation("*");
        quotient.addOperation("/");
        // The parentheses keep 2*n together; without them the text would divide by 2 and then
        // multiply by n.
        assertEquals("a[n-1]/(2*n)", quotient.toJavaExpression());
        // The factor 1 goes; the subtraction stays.
        assertEquals("{a[n-1]}-{c[1]} = {a[n]}", quotient.simplifyWithConstants(
                "{c[0]}*{a[n-1]}-{c[1]} = {a[n]}", new ArrayList<>(Arrays.asList(1.0, 3.0))));
        // sqrt takes one operand, so it is not binary even though its token type is OPERATION.
        assertFalse(new Token(TokenType.OPERATION, "sqrt", null).isBinaryOperator());
    }
}
