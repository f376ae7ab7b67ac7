/*
 * Tests a sequence against eight fixed three-step cycles of "+" and "*". For each cycle,
 * solvePattern derives one operand per step from the known terms. It then replays the cycle from
 * the first term, filling unknowns, checking known terms and predicting the next one, and
 * describePattern turns the result into a step list. solveOperatorPatterns runs all eight cycles
 * and returns every fit, ordered by depth.
 */
package app.sequence;

import app.sequence.math.ExpressionUtils;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import static app.sequence.SequenceConstants.OperandType.NUMBER;
import static app.sequence.SequenceConstants.OperandType.QUESTION_MARK;

public abstract class OperatorPatternSolver {
	// ================================================================================
	// == Static methods to solve specific patterns in sequences.
	// ================================================================================

	public static FlaggedStep solvePattern(TermList items, ArrayList pattern) {
		// Returned with its default fields on every failure, so callers must check the flag before
		// using the step.
		RecurrenceFormula rf = new RecurrenceFormula();
		double valueOfF = 0;
		// Any exception, such as a pattern entry that is not a String or an index past the end of
		// a short list, is reported as a failed fit rather than thrown.
		try {
			// Solve operators.
			TermList ops = new TermList();
			// Each operand comes from the first adjacent known pair at that pattern position,
			// stepping by the pattern length: a difference for "+" and a ratio for "*", whose pair
			// must start with a nonzero term. If no pair is found, or the entry is neither symbol,
			// ops falls behind j and the pattern fails.
			// Example: pattern +,+,* on 1, 3, 5, 10 gives operands 2, 2, 2.
			for (int j = 0; j < pattern.size(); j++) {
				if (((String) pattern.get(j)).equals("+"))
					// See if it is addition pattern.
					for (int ij = j; ij < items.size() - 1; ij += pattern.size())
						if (!items.get(ij).isUnknown() && !items.get(ij + 1).isUnknown()) {
							ops.add(new SequenceItem(items.get(ij + 1).getValue() - items.get(ij).getValue(), NUMBER));
							break;
						}
				if (((String) pattern.get(j)).equals("*"))
					// See if it is multiplication pattern.
					for (int ij = j; ij < items.size() - 1; ij += pattern.size())
						if (!items.get(ij).isUnknown() && !items.get(ij + 1).isUnknown() && items.get(ij).getValue() != 0) {
							ops.add(new SequenceItem(items.get(ij + 1).getValue() / items.get(ij).getValue(), NUMBER));
							break;
						}
				// ops gains at most one operand per pattern position, so a size other than j+1
				// means no usable pair was found for position j.
				if (ops.size() - 1 != j)
					return new FlaggedStep(false, rf);
			}

			// Substitute new computed values.
			TermList localitems = new TermList(items);
			// Walks forward, so term j-1 is already checked or filled when term j is computed. The
			// operator for term j is pattern position (j-1) modulo the length: with +,+,* on 1, 3,
			// 5, 10, term 3 uses position 2, and 5*2 gives 10, which matches.
			for (int j = 1; j < localitems.size(); j++) {
				int ij = (j - 1) % pattern.size();
				if (((String) pattern.get(ij)).equals("+")) {
					valueOfF = localitems.get(j - 1).getValue() + ops.get(ij).getValue();
					// A filled term keeps kind QUESTION_MARK, so it still reports isUnknown while
					// getValue returns the computed value.
					if (localitems.get(j).isUnknown())
						localitems.set(j, new SequenceItem(valueOfF, QUESTION_MARK));
					else if (Math.abs(valueOfF - localitems.get(j).getValue()) > ExpressionUtils.EPSILON)
						return new FlaggedStep(false, rf);
				} else if (((String) pattern.get(ij)).equals("*")) {
					valueOfF = localitems.get(j - 1).getValue() * ops.get(ij).getValue();
					if (localitems.get(j).isUnknown())
						localitems.set(j, new SequenceItem(valueOfF, QUESTION_MARK));
					else if (Math.abs(valueOfF - localitems.get(j).getValue()) > ExpressionUtils.EPSILON)
						return new FlaggedStep(false, rf);
				}
			}
			// The term after the last index follows the same cycle: for 1, 3, 5, 10 the next
			// position is 3 mod 3 = 0, so 10+2 gives 12.
			int ij = (localitems.size() - 1) % pattern.size();
			if (((String) pattern.get(ij)).equals("+"))
				valueOfF = localitems.get(localitems.size() - 1).getValue() + ops.get(ij).getValue();
			else if (((String) pattern.get(ij)).equals("*"))
				valueOfF = localitems.get(localitems.size() - 1).getValue() * ops.get(ij).getValue();
			else
				valueOfF = 0;

			rf.setFormulaText("");
			rf.extraInfo = "";
			// Filled terms are kept only when the input had gaps.
			if (ExpressionUtils.hasUnknown(items))
				rf.setSavedTerms(localitems);
			rf.setFormulaText("Alternating addition, subtraction, multiplication.");
			rf.label = "Alternating addition, subtraction, multiplication.";
			rf.index = (121);
			// Depth is always 0 here, so every successful fit passes the depth filter in
			// solveOperatorPatterns.
			rf.depth = (0);
			rf.details = describePattern(localitems, pattern, ops, valueOfF);
			rf.setError(0);
			rf.order = (0);
			rf.lastValue = (valueOfF);
		} catch (Exception ex) {
			return new FlaggedStep(false, rf);
		}
		return new FlaggedStep(true, rf);
	}

	/**
	 * Prints only the first term's value, then one step per following term, including the
	 * predicted term appended to select. For 1, 3, 5, 10 with +,+,* and prediction 12, the steps
	 * read +2, +2, *2, +2 after the first term.
	 */
	public static String describePattern(ArrayList localitems, ArrayList pattern, TermList ops, double valueOfF) {
		StringBuilder steps;

		steps = new StringBuilder(ExpressionUtils.formatNumber(((SequenceItem) localitems.get(0)).getValue()) + " ");
		ArrayList select = new ArrayList(localitems);
		select.add(new SequenceItem(valueOfF, NUMBER));
		for (int ij, j = 1; j < select.size(); j++)
		{
			if (j > 1)
				steps.append(", ");
			ij = (j - 1) % pattern.size();
			if (((String) pattern.get(ij)).equals("+")) {
				steps.append(formatSigned(ops.get(ij).getValue()));
			} else if (((String) pattern.get(ij)).equals("*")) {
				steps.append('*');
				steps.append(ExpressionUtils.formatNumber(ops.get(ij).getValue()));
			}
		}
		return steps.toString();
	}

	public static SolutionList solveOperatorPatterns(TermList items) {
		// Must be at least six known terms.
		SolutionList sl = new SolutionList();
		if (items.countKnown() < 6)
			return sl;
		// First item must be known.
		if (items.get(0).isUnknown())
			return sl;
		if (items.get(0).isUnknown()) {
			return sl;
		}
		// Each cycle is tried on its own, so one sequence can give several fits, each with its own
		// prediction.
		FlaggedStep fsp = solvePattern(items, new ArrayList<Object>(Arrays.asList(new String[] { "+", "+", "+" })));
		if (fsp.flag && fsp.step.depth <= 1)
			sl.add(fsp.step);
		fsp = solvePattern(items, new ArrayList<Object>(Arrays.asList(new String[] { "+", "+", "*" })));
		if (fsp.flag && fsp.step.depth <= 1)
			sl.add(fsp.step);
		fsp = solvePattern(items, new ArrayList<Object>(Arrays.asList(new String[] { "+", "*", "+" })));
		if (fsp.flag && fsp.step.depth <= 1)
			sl.add(fsp.step);
		fsp = solvePattern(items, new ArrayList<Object>(Arrays.asList(new String[] { "*", "+", "+" })));
		if (fsp.flag && fsp.step.depth <= 1)
			sl.add(fsp.step);
		fsp = solvePattern(items, new ArrayList<Object>(Arrays.asList(new String[] { "+", "*", "*" })));
		if (fsp.flag && fsp.step.depth <= 1)
			sl.add(fsp.step);
		fsp = solvePattern(items, new ArrayList<Object>(Arrays.asList(new String[] { "*", "+", "*" })));
		if (fsp.flag && fsp.step.depth <= 1)
			sl.add(fsp.step);
		fsp = solvePattern(items, new ArrayList<Object>(Arrays.asList(new String[] { "*", "*", "+" })));
		if (fsp.flag && fsp.step.depth <= 1)
			sl.add(fsp.step);
		fsp = solvePattern(items, new ArrayList<Object>(Arrays.asList(new String[] { "*", "*", "*" })));
		if (fsp.flag && fsp.step.depth <= 1)
			sl.add(fsp.step);

		// Sort the solutions.
		Collections.sort(sl, new Comparator<Object>() {
			public int compareComplexity(RecurrenceFormula o1, RecurrenceFormula o2) {
				if (o1.depth == o2.depth)
					return 0;
				else
					return o1.depth < o2.depth ? -1 : 1;
			}

			@Override
			public int compare(Object o1, Object o2) {
				return compareComplexity((RecurrenceFormula) o1, (RecurrenceFormula) o2);
			}
		});

		return sl;
	}

	/**
	 * Prefixes "+" to zero and positive values; negative values rely on formatNumber for their
	 * sign.
	 */
	static String formatSigned(double d) {
		return d < 0 ? ExpressionUtils.formatNumber(d) : "+" + ExpressionUtils.formatNumber(d);
	}
}
