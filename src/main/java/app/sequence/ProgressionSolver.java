/*
 * Fits a sequence either as a first-order recurrence a[n] = slope*a[n-1] + intercept, found from
 * the first three consecutive known terms, or as an arithmetic formula slope*n + intercept, found
 * from the first two. solve tries the recurrence first and falls back to the arithmetic fit only
 * when the recurrence yields nothing. Each fit fills unknown terms, rejects any known term that is
 * off by more than EPSILON, and predicts the next term. On success it stores slope and intercept
 * in the public fields that formatFormula reads.
 */
package app.sequence;

import app.sequence.math.ExpressionUtils;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;

import static app.sequence.SequenceConstants.OperandType.NUMBER;

public class ProgressionSolver {
	/**
	 * Written only after a successful fit, so a failed call leaves the previous fit in place.
	 */
	public double slope;
	public double intercept;
	// ================================================================================
	// == Member variables.
	// ================================================================================
	boolean includeTerms;

	// ================================================================================
	// == Constructors and factory methods.
	// ================================================================================

	public ProgressionSolver(boolean withInputValues) {
		includeTerms = withInputValues;
	}

	/**
	 * Measures the part left after truncation toward zero, so -2.5 gives -0.5. The value counts as
	 * short when that part formats to at most seven characters.
	 */
	public boolean hasShortFraction(double value) {
		double valueDecimalPart = value - (int) value;
		String fractionString = ExpressionUtils.formatDouble(valueDecimalPart);
		return (fractionString.length() <= 7);
	}

	/**
	 * Renders the stored fit as an operator suffix. A zero intercept gives only a multiplier, with
	 * negative slopes in parentheses such as *(-2). A slope of 1 gives only the signed intercept,
	 * such as +3. Any other fit gives both, such as *2+3 or *2-3.
	 */
	public String formatFormula() {
		String formula;
		double slope = this.slope;
		double intercept = this.intercept;
		if (Math.abs(intercept) < ExpressionUtils.EPSILON) {
			String formattedSlope;
			formattedSlope = ExpressionUtils.formatNumber(slope);
			if (formattedSlope.startsWith("-")) {
				formattedSlope = "(" + formattedSlope + ")";
			}
			formula = "*" + formattedSlope;
		} else {
			if (Math.abs(slope - 1) < ExpressionUtils.EPSILON) {
				formula = intercept >= 0 ? "+" : "";
				formula = formula + ExpressionUtils.formatNumber(intercept);
			} else {
				String formattedSlope = ExpressionUtils.formatNumber(slope);
				if (formattedSlope.startsWith("-")) {
					formattedSlope = "(" + formattedSlope + ")";
				}
				formula = intercept >= 0 ? "*" + formattedSlope + "+" + ExpressionUtils.formatNumber(intercept)
						: "*" + formattedSlope + "-" + ExpressionUtils.formatNumber(Math.abs(intercept));
			}
		}

		return formula;
	}

	/**
	 * Returns at most the result of one kind of fit per call.
	 */
	public SolutionList solve(TermList items) {
		SolutionList result = new SolutionList();
		// 0-th item must be known.
		if (items.get(0).isUnknown())
			return result;

		SolutionList linear = this.solveLinearRecurrence(items);
		if (linear.size() > 0)
			result.addAll(linear);
		else {
			SolutionList arithmetic = this.solveArithmetic(items);
			if (arithmetic.size() > 0)
				result.addAll(arithmetic);
		}
		return result;
	}

	public SolutionList solveArithmetic(TermList items) {
		SolutionList result = new SolutionList();
		RecurrenceFormula ar = new RecurrenceFormula();
		int knownRun = 0;
		int lastKnownIndex = -1;
		int firstKnownIndex = -1;

		// Finds the first two consecutive known terms, because each unknown resets the counter.
		// firstKnownIndex and lastKnownIndex are set to the positions of that pair.
		int j = 0;
		while (j < items.size()) {
			if (!items.get(j).isUnknown())
				knownRun++;
			else
				knownRun = 0;

			if (knownRun == 2) {
				firstKnownIndex = j - 1;
				lastKnownIndex = j;
				break;
			}
			j++;
		}

		// No two adjacent known terms means there is no fit.
		if (firstKnownIndex == -1)
			return result;
		double slope;
		double intercept;
		if (Math.abs(lastKnownIndex - firstKnownIndex) < ExpressionUtils.EPSILON)
			return result;
		// The pair is adjacent, so the slope is their difference. n is the 1-based position, hence
		// lastKnownIndex + 1. For 3, 5, ?, 9 the pair at indexes 0 and 1 gives slope 2 and
		// intercept 5 - 2*2 = 1.
		slope = ((items.get(lastKnownIndex).getValue() - items.get(firstKnownIndex).getValue())
				/ (lastKnownIndex - firstKnownIndex));
		intercept = items.get(lastKnownIndex).getValue() - slope * (lastKnownIndex + 1);
		if (!hasShortFraction(slope))
			return result;

		if (!hasShortFraction(intercept))
			return result;

		ar.depth = Math.max(ExpressionUtils.countSignificantDigits(slope),
				ExpressionUtils.countSignificantDigits(intercept));
		String saveFormula = Math.abs(slope - 1) < ExpressionUtils.EPSILON ? "n"
				: Math.abs(slope) > ExpressionUtils.EPSILON ? ExpressionUtils.formatSigned(slope) + "*n" : "";
		if (Math.abs(intercept) > ExpressionUtils.EPSILON)
			saveFormula += !(saveFormula.equals("")) ? "+" + ExpressionUtils.formatSigned(intercept)
					: ExpressionUtils.formatSigned(intercept);

		if (Math.abs(slope) < ExpressionUtils.EPSILON && Math.abs(intercept) < ExpressionUtils.EPSILON)
			saveFormula = "0";

		ar.details    = "Sequence Type: Arithmetic Progression";
		TermList localitems = new TermList(items);
		j = 0;
		// The post-increment makes j run from 1 to size inside the body, so j is n and j-1 is the
		// index. For 3, 5, ?, 9 this fills index 2 with 2*3 + 1 = 7, and 9 then checks out as 2*4
		// + 1.
		while (j++ < localitems.size()) {
			double calculatedValue = slope * j + intercept;
			if (localitems.get(j - 1).isUnknown())
				localitems.set(j - 1, new SequenceItem(calculatedValue, NUMBER));
			else if (Math.abs(calculatedValue - localitems.get(j - 1).getValue()) > ExpressionUtils.EPSILON)
				return result;
		}

		// Sequence ok. Return formula.
		double lastValue = slope * (localitems.size() + 1) + intercept;
		ar.setFormulaText(saveFormula);
		ar.extraInfo = "n=1,2,3...";
		ar.label = saveFormula;
		ar.index = 2;
		// Filled terms are kept when the input had gaps or when the constructor asked for them.
		if (ExpressionUtils.hasUnknown(items) || this.includeTerms)
			ar.setSavedTerms(localitems);
		ar.setError(0);
		ar.order = (0);
		ar.lastValue = (lastValue);
		result.add(ar);
		this.slope = (slope);
		this.intercept = (intercept);
		return result;
	}

	/**
	 * From three consecutive known terms a, b, c it takes slope = (c - b)/(b - a) and intercept =
	 * c - slope*b. For 2, 5, 11 that gives slope 2 and intercept 1, so the next term is 23. Equal
	 * a and b are rejected to avoid dividing by zero, which leaves constant runs to
	 * solveArithmetic.
	 */
	public SolutionList solveLinearRecurrence(TermList items) {
		SolutionList result = new SolutionList();
		RecurrenceFormula rf = new RecurrenceFormula();
		double slope;
		double intercept;
		int knownRun = 0;
		int lastKnownIndex = -1;
		int middleKnownIndex = -1;
		int firstKnownIndex = -1;
		int j = 0;
		while (j < items.size()) {
			if (!items.get(j).isUnknown())
				knownRun++;
			else
				knownRun = 0;

			if (knownRun == 3) {
				firstKnownIndex = j - 2;
				middleKnownIndex = j - 1;
				lastKnownIndex = j;
				break;
			}
			j++;
		}

		if (firstKnownIndex == -1)
			return result;
		// Finally we can do the actual calculation
		if (Math.abs(items.get(middleKnownIndex).getValue() - items.get(firstKnownIndex).getValue()) < ExpressionUtils.EPSILON)
			return result;
		slope = ((items.get(lastKnownIndex).getValue() - items.get(middleKnownIndex).getValue())
				/ (items.get(middleKnownIndex).getValue() - items.get(firstKnownIndex).getValue()));
		intercept = items.get(lastKnownIndex).getValue() - slope * items.get(middleKnownIndex).getValue();

		// Both coefficients must pass hasShortFraction, which screens out fits whose decimals run
		// long.
		if (!hasShortFraction(slope) || !hasShortFraction(intercept))
			return result;

		rf.depth = (Math.max(ExpressionUtils.countSignificantDigits(slope),
				ExpressionUtils.countSignificantDigits(intercept)));

		String saveFormula = Math.abs(slope - 1) < ExpressionUtils.EPSILON ? "a[n-1]"
				: Math.abs(slope) > ExpressionUtils.EPSILON ? "a[n-1]*" + ExpressionUtils.formatSigned(slope) : "";
		if (Math.abs(intercept) > ExpressionUtils.EPSILON)
			saveFormula += !(saveFormula.equals("")) ? "+" + ExpressionUtils.formatSigned(intercept)
					: ExpressionUtils.formatSigned(intercept);

		if (Math.abs(slope) < ExpressionUtils.EPSILON && Math.abs(intercept) < ExpressionUtils.EPSILON)
			saveFormula = "0";

		rf.details = ("Sequence Type: Heuristic Algorithm");
		// A slope other than 1 with a zero intercept is labelled geometric, and a slope of 1 with
		// a nonzero intercept is labelled arithmetic. Every other fit is labelled heuristic.
		if (Math.abs(slope - 1) > ExpressionUtils.EPSILON && Math.abs(intercept) < ExpressionUtils.EPSILON)
			rf.details = ("Sequence Type: Geometric Progression");
		else if (Math.abs(slope - 1) <= ExpressionUtils.EPSILON && Math.abs(intercept) > ExpressionUtils.EPSILON)
			rf.details = ("Sequence Type: Arithmetic Progression");
		TermList localitems = new TermList(items);
		// With a zero slope every term after index 0 must equal the intercept. Otherwise each
		// term is derived from the one before. Either way index 0 is the seed and is never checked.
		if (Math.abs(slope) > ExpressionUtils.EPSILON) {
			j = 1;
			while (j < localitems.size()) {
				double valueOfF = localitems.get(j - 1).getValue() * slope + intercept;
				if (localitems.get(j).isUnknown())
					localitems.set(j, new SequenceItem(valueOfF, NUMBER));
				else if (Math.abs(valueOfF - localitems.get(j).getValue()) > ExpressionUtils.EPSILON)
					return result;
				j++;
			}
		} else {
			j = 1;
			while (j < localitems.size()) {
				if (localitems.get(j).isUnknown())
					localitems.set(j, new SequenceItem(intercept, NUMBER));
				else if (Math.abs(intercept - localitems.get(j).getValue()) > ExpressionUtils.EPSILON)
					return result;
				j++;
			}
		}

		// Sequence ok. Return formula.
		double lastValue = localitems.get(localitems.size() - 1).getValue() * slope + intercept;
		rf.setFormulaText(saveFormula);
		// Index 0 is the seed, so the formula applies from the second term on.
		rf.extraInfo = ("n=2,3...");
		rf.label = saveFormula;
		rf.index = 2;
		if (ExpressionUtils.hasUnknown(items) || this.includeTerms)
			rf.setSavedTerms(localitems);
		rf.setError(0.0);
		rf.order = (0.0);
		rf.lastValue = (lastValue);
		result.add(rf);
		this.slope = (slope);
		this.intercept = (intercept);
		return result;
	}
}
