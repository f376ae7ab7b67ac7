package app.sequence;

import app.sequence.SequenceConstants.SolveMethod;
import app.sequence.math.ExpressionUtils;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;
import app.sequence.solver.PolynomialSolver;

import java.util.ArrayList;

import static app.sequence.SequenceConstants.OperandType.NUMBER;
import static app.sequence.SequenceConstants.OperandType.QUESTION_MARK;

/**
 * Splits a sequence into its even-index and odd-index terms, solves each separately, and combines
 * the two formulas and next values.
 */
public abstract class InterleavedSequenceSolver {
	// ================================================================================
	// == Static methods.
	// ================================================================================

	public static SolutionList solveInterleaved(TermList items, SolveMethod solveMethod) {
		SolutionList resultList = new SolutionList();
		// The first term must be known, and at least five terms overall.
		if (items.get(0).isUnknown())
			return resultList;
		// Must have a minimum of five known terms.
		if (items.countKnown() < 5)
			return resultList;

		RecurrenceFormula rf = new RecurrenceFormula();
		ArrayList<RecurrenceFormula> recurrenceFormulaOdd = new ArrayList<>();
		ArrayList<RecurrenceFormula> recurrenceFormulaEven = new ArrayList<>();
		TermList oddTerms = new TermList();
		TermList evenTerms = new TermList();
		TermList localitems = new TermList();

		// Work out the odd and even sequences of the data.
		SolutionList result = new SolutionList();

		if (items.size() < 4)
			return new SolutionList();

		// Index 0 is even, so evenTerms holds the 1st, 3rd, 5th... terms and oddTerms holds the 2nd,
		// 4th... This is why the formula of evenTerms is later described as "for odd items".
		for (int j = 0; j < items.size(); j++)
			if (j % 2 == 0)
				evenTerms.add(items.get(j));
			else
				oddTerms.add(items.get(j));

		ProgressionSolver progressionSolver = new ProgressionSolver(false);
		// The two methods try the same solvers in opposite order. progressionSolver is shared, so its
		// slope and intercept fields reflect whichever fit ran last.
		if (solveMethod == SolveMethod.COMMONDIFF_METHOD) {
			// Solve each sub-sequence and get formula.
			PolynomialSolver polynomialSolver = new PolynomialSolver(false, true);
			recurrenceFormulaOdd = polynomialSolver.solveSequence(oddTerms);
			if (recurrenceFormulaOdd.size() == 0)
				recurrenceFormulaOdd = progressionSolver.solve(oddTerms);
			recurrenceFormulaEven = polynomialSolver.solveSequence(evenTerms);
			if (recurrenceFormulaEven.size() == 0)
				recurrenceFormulaEven = progressionSolver.solve(evenTerms);
		} else if (solveMethod == SolveMethod.GEOMETRIC_PROGRESSION_METHOD) {
			// Solve each sub-sequence and get formula.
			PolynomialSolver polynomialSolver = new PolynomialSolver(false, true);
			recurrenceFormulaOdd = progressionSolver.solve(oddTerms);
			if (recurrenceFormulaOdd.size() == 0)
				recurrenceFormulaOdd = polynomialSolver.solveSequence(oddTerms);
			recurrenceFormulaEven = progressionSolver.solve(evenTerms);
			if (recurrenceFormulaEven.size() == 0)
				recurrenceFormulaEven = polynomialSolver.solveSequence(evenTerms);
		} else if (solveMethod == SolveMethod.SEVEN_ITEMS && ((oddTerms.size() == 3 && !ExpressionUtils.hasUnknown(oddTerms))
				|| (oddTerms.size() > 3 && !oddTerms.take(3).hasUnknown()
						&& oddTerms.get(3).getKind() == QUESTION_MARK))) {
			// Solve each sub-sequence and get formula.
			PolynomialSolver polynomialSolver = new PolynomialSolver(false, true);
			recurrenceFormulaEven = polynomialSolver.solveSequence(evenTerms);
			if (recurrenceFormulaEven.size() == 0)
				return resultList;
			TermList oddList = oddTerms.take(3);
			if (oddList.size() == 3) {
				// Extrapolates one term by second differences. For 1, 4, 9: sd0=3, sd1=5, sd2=2,
				// next = 9 + (2+5) = 16.
				double sd1 = oddList.get(2).getValue() - oddList.get(1).getValue();
				double sd0 = oddList.get(1).getValue() - oddList.get(0).getValue();
				double sd2 = sd1 - sd0;
				double nextOddValue = oddList.get(2).getValue()
						+ (sd2 + oddList.get(2).getValue() - oddList.get(1).getValue());
				oddList.add(new SequenceItem(nextOddValue, NUMBER));
				recurrenceFormulaOdd = polynomialSolver.solveSequence(oddList);
				if (recurrenceFormulaOdd.size() > 0) {
					localitems = new TermList(oddTerms);
					// The leading placeholder makes position ij line up with the value passed to
					// polynomialSolver.evaluate. withoutFirst(1) drops it again. Any known term that
					// disagrees aborts the whole solve.
					localitems.add(0, new SequenceItem(-1, NUMBER));
					for (int ij = 1; ij < localitems.size(); ij++)
						if (localitems.get(ij).isUnknown())
							localitems.set(ij, new SequenceItem(polynomialSolver.evaluate(ij), NUMBER));
						else if (Math.abs(localitems.get(ij).getValue() - polynomialSolver.evaluate(ij)) > ExpressionUtils.EPSILON)
							return resultList;
					// One position past the last odd-index term, used for its next value.
					int newIndex = localitems.size();
					if (ExpressionUtils.hasUnknown(items))
						recurrenceFormulaOdd.get(0).setSavedTerms(localitems.withoutFirst(1));
					// Set last value.
					recurrenceFormulaOdd.get(0).lastValue = (polynomialSolver.evaluate(newIndex));
				}
			}
		}

		// Both halves must have a solution or nothing is returned.
		if (recurrenceFormulaOdd.size() <= 0 || recurrenceFormulaEven.size() <= 0)
			return resultList;

		String savedEven = recurrenceFormulaEven.get(0).getSavedTerms() != null
				? " " + recurrenceFormulaEven.get(0).getSavedTerms().describe()
				: (" " + evenTerms.describe());
		String savedOdd = recurrenceFormulaOdd.get(0).getSavedTerms() != null
				? " " + recurrenceFormulaOdd.get(0).getSavedTerms().describe()
				: (" " + oddTerms.describe());
		rf.label = recurrenceFormulaEven.get(0).label + ";" + recurrenceFormulaOdd.get(0).label;
		rf.index = (3);
		rf.setFormulaText(recurrenceFormulaEven.get(0).getFormulaText() + " for odd items" + savedEven + ",\r\n"
				+ recurrenceFormulaOdd.get(0).getFormulaText() + " for even items" + savedOdd);
		rf.setError(0);
		rf.order = (0);
		rf.extraInfo = ("");

		// The next term's index equals items.size(). If the size is even, the next term comes from
		// evenTerms. For size 6, index 6 belongs to evenTerms and index 7 to oddTerms. rangeLow is the
		// next term and rangeHigh the one after it.
		if (items.size() % 2 == 0) {
			rf.errorMessage = (ExpressionUtils.formatNumber(recurrenceFormulaEven.get(0).lastValue) + ", "
					+ ExpressionUtils.formatNumber(recurrenceFormulaOdd.get(0).lastValue));
			rf.rangeLow = (recurrenceFormulaEven.get(0).lastValue);
			rf.rangeHigh = (recurrenceFormulaOdd.get(0).lastValue);
		} else {
			rf.errorMessage = (ExpressionUtils.formatNumber(recurrenceFormulaOdd.get(0).lastValue) + ", "
					+ ExpressionUtils.formatNumber(recurrenceFormulaEven.get(0).lastValue));
			rf.rangeLow = (recurrenceFormulaOdd.get(0).lastValue);
			rf.rangeHigh = (recurrenceFormulaEven.get(0).lastValue);
		}

		// Merges the filled halves alternately, starting with evenTerms because index 0 is even.
		// evenTerms can be one longer, and that extra term is appended.
		if (oddTerms.hasUnknown() || evenTerms.hasUnknown()) {
			// Interleave the filled-in sub-sequences.
			if (recurrenceFormulaEven.get(0).getSavedTerms() == null)
				recurrenceFormulaEven.get(0).setSavedTerms(evenTerms);
			// Reaching here under SEVEN_ITEMS means localitems was filled and checked above, so it
			// replaces any odd saved terms.
			if (solveMethod == SolveMethod.SEVEN_ITEMS) {
				recurrenceFormulaOdd.get(0).setSavedTerms(localitems.withoutFirst(1));
			} else if (recurrenceFormulaOdd.get(0).getSavedTerms() == null)
				recurrenceFormulaOdd.get(0).setSavedTerms(oddTerms);
			rf.setSavedTerms(new TermList());
			int minSize = Math.min(recurrenceFormulaEven.get(0).getSavedTerms().size(),
					recurrenceFormulaOdd.get(0).getSavedTerms().size());

			for (int j = 0; j < minSize; j++) {
				rf.getSavedTerms().add(recurrenceFormulaEven.get(0).getSavedTerms().get(j));
				rf.getSavedTerms().add(recurrenceFormulaOdd.get(0).getSavedTerms().get(j));
			}

			if (recurrenceFormulaEven.get(0).getSavedTerms().size() > recurrenceFormulaOdd.get(0).getSavedTerms()
					.size())
				rf.getSavedTerms().add(recurrenceFormulaEven.get(0).getSavedTerms().get(minSize));

		}
		// One more than the larger minimum order of the two halves.
		rf.depth = (Math.max(ExpressionUtils.getMinimumOrder(recurrenceFormulaOdd),
				ExpressionUtils.getMinimumOrder(recurrenceFormulaEven)) + 1);

		result.add(rf);

		return result;
	}
}
