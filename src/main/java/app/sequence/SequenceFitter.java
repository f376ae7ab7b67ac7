package app.sequence;

import app.sequence.math.SolutionList;
import app.sequence.math.TermList;
import app.sequence.operator.BinaryOp;
import app.sequence.operator.OperatorRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import static app.sequence.math.ExpressionUtils.EPSILON;
import static app.sequence.math.ExpressionUtils.hasUnknown;
import static app.sequence.math.ExpressionUtils.formatNumber;
import static app.sequence.math.ExpressionUtils.formatSigned;
import static app.sequence.math.ExpressionUtils.getMaxDecimalDigits;

/**
 * Provides static methods for fitting recurrence relations to a sequence's terms.
 */
public abstract class SequenceFitter {

    /**
     * Analyze the two-operator case: each term is of the form a[n-1] op1 c1*n + c0 (even n) or
     * a[n-1] op2 d1*n + d0 (odd n) for all "known" terms.
     */
    public static FlaggedStep fitTwoOps( TermList terms, String op1, String op2)
    {
        RecurrenceFormula myFits = new RecurrenceFormula();
        ArrayList<Integer> knownPairs;  // positions (n) whose term and preceding term are known
        LinearFit onesEven = new LinearFit(0,0,"");  // coefficients and String for a[n-1] op1 onesEven.slope*n + onesEven.intercept
        LinearFit onesOdd = new LinearFit(0,0,"");  // coefficients and String for a[n-1] op2 onesOdd.slope*n + onesOdd.intercept

        // Find the linear fit for even positions
        //
        // Find and record up to two positions (n) having known terms, starting from the left end.
        knownPairs = findEvenPositions(terms);
        if (knownPairs.size() < 1)
            return new FlaggedStep(false, myFits);

        if (knownPairs.size() == 1)
        // Special handling required when there's only one known pair
        {
            // A single pair only yields a constant step (slope 0), so it is accepted only when
            // getCount() is above 3.
            if (terms.getCount() <= 3)  // too few terms
                return new FlaggedStep(false, myFits);

            // Fit a constant from this one pair
            if (op1.equals("+"))
                onesEven = fitAddSingle(terms, knownPairs.get(0));
            else if (op1.equals("*"))
                onesEven = fitMulSingle(terms, knownPairs.get(0));
            else if (op1.equals("/"))
                onesEven = fitDivSingle(terms, knownPairs.get(0));
        }
        else
        // There is more than one pair; the second one found is the higher position
        {
            // The elements of knownPairs are the positions (n) with known elements.
            if (op1.equals("+"))
                onesEven = fitAddPair(terms, knownPairs.get(1), knownPairs.get(0));
            else if (op1.equals("*"))
                onesEven = fitMulPair(terms, knownPairs.get(1), knownPairs.get(0));
            else if (op1.equals("/"))
                onesEven = fitDivPair(terms, knownPairs.get(1), knownPairs.get(0));
        }

        // Find the linear fit for odd positions
        //
        knownPairs = findOddPositions(terms);
        if (knownPairs.size() < 1)
            return new FlaggedStep(false, myFits);

        if (knownPairs.size() == 1)
        // Special handling required when there's only one known pair
        {
            if (terms.getCount() <= 3)  // too few terms
                return new FlaggedStep(false, myFits);

            // Fit a constant from this one pair
            if (op2.equals("+"))
                onesOdd = fitAddSingle(terms, knownPairs.get(0));
            else if (op2.equals("*"))
                onesOdd = fitMulSingle(terms, knownPairs.get(0));
            else if (op2.equals("/"))
                onesOdd = fitDivSingle(terms, knownPairs.get(0));
        }
        else
        // There is more than one pair; the second one found is the higher position
        {
            // The elements of knownPairs are the positions (n) with known elements.
            if (op2.equals("+"))
                onesOdd = fitAddPair(terms, knownPairs.get(1), knownPairs.get(0));
            else if (op2.equals("*"))
                onesOdd = fitMulPair(terms, knownPairs.get(1), knownPairs.get(0));
            else if (op2.equals("/"))
                onesOdd = fitDivPair(terms, knownPairs.get(1), knownPairs.get(0));
        }

        // The fits are now in onesEven and onesOdd

        // Compute each term from its predecessor and check it against the known terms;
        // unknown terms are filled in with the computed value.
        int n;
        // Computed values are written to trialTerms, and each step reads its predecessor from
        // trialTerms, so a filled-in term feeds the next one.
        TermList trialTerms = new TermList(terms);
        BinaryOp eOp;
        BinaryOp oOp;

        eOp = OperatorRegistry.getOperators().get(op1);
        oOp = OperatorRegistry.getOperators().get(op2);

        for (n = 1; n < terms.size(); ++n)  // terms[0] is known, skip it.
        {
            // t = computed value for the n+1th term
            double t;

            // A fit method that returned null makes the dereference below throw, so the catch
            // turns that into a failed fit too, as it does for any exception from apply.
            try {
                // Index n holds position n+1; even positions step with op1 and onesEven, odd
                // positions with op2 and onesOdd.
                if ((n+1) % 2 == 0)
                    t = eOp.apply(trialTerms.get(n-1).getValue(), onesEven.slope*(n+1) + onesEven.intercept);
                else
                    t = oOp.apply(trialTerms.get(n-1).getValue(), onesOdd.slope*(n+1) + onesOdd.intercept);
            }
            catch ( Exception ex) {
                return new FlaggedStep(false, myFits);
            }

            // Unknown terms take the computed value and later steps build on it; one known term
            // off by more than EPSILON (or not a number) rejects the whole fit.
            if (trialTerms.get(n).isUnknown())
                trialTerms.set(n, new SequenceItem(t, SequenceConstants.OperandType.NUMBER));
            else if (!(Math.abs(t - trialTerms.get(n).getValue()) <= EPSILON))
                return new FlaggedStep(false, myFits);
        }

        double lastValue;
        try {
            // After the loop n equals terms.size(), so this predicts position size+1, the term
            // after the last; its parity picks the operator as in the loop.
            if ((trialTerms.size()+1) % 2 == 0)
                lastValue = eOp.apply(trialTerms.get(n-1).getValue(), onesEven.slope*(n+1) + onesEven.intercept);
            else
                lastValue = oOp.apply(trialTerms.get(n-1).getValue(), onesOdd.slope*(n+1) + onesOdd.intercept);
        }

        catch ( Exception ex) {
            // The marker also becomes the last step listed in details.
            lastValue = -1.23456789E08;  // marker value when the next term cannot be computed
        }

        // If we get here, we have a fit. Populate a RecurrenceFormula object.
        myFits.setFormulaText("a[n-1] " + op2 + " " + onesOdd.description + " for n=3,5,7...\r\n"
                + "a[n-1] " + op1 + " " + onesEven.description + " for n=2,4,6,...");
        myFits.extraInfo = "";
        if (hasUnknown(terms))
            myFits.setSavedTerms(trialTerms);
        myFits.label = "a[n-1] " + op2 + " " + onesOdd.description + ";a[n-1] " + op1 + " " + onesEven.description;
        myFits.index = 4;

        int maxDecimals = Math.max(getMaxDecimalDigits(new double[]{onesEven.slope, onesEven.intercept}),
                getMaxDecimalDigits(new double[]{onesOdd.slope, onesOdd.intercept}));
        myFits.depth = maxDecimals;
        // Depth is 0 for integer coefficients with at most one nonzero per fit, 1 when a fit's
        // slope and intercept are both nonzero, and maxDecimals+1 (at least 2) when
        // getMaxDecimalDigits reports decimals. fitAll keeps only depth 0 and 1.
        if ( myFits.depth == 0)  // a formula with both slope and intercept counts as depth 1
        {
            // && binds tighter than ||, so this reads as (even slope and intercept both nonzero)
            // or (odd slope and intercept both nonzero).
            if ( Math.abs(onesEven.slope) > EPSILON && Math.abs(onesEven.intercept) > EPSILON
                    || ( Math.abs(onesOdd.slope) > EPSILON) && Math.abs(onesOdd.intercept) > EPSILON)
                myFits.depth = 1;
        }
        else
            myFits.depth = maxDecimals + 1;

        // Details list the first term followed by each step, e.g. "1 +2, *3, ..."
        myFits.details = describeMixed( trialTerms, lastValue, op1, op2);
        // Every known term matched within EPSILON, so the fit is recorded with zero error.
        myFits.setError(0);
        myFits.order = 0;
        myFits.lastValue = lastValue;

        return new FlaggedStep(true, myFits);
    }

    /**
     * Analyze the one-operator case: each term is of the form a[n-1] op c1*n + c0 for all "known" terms.
     */
    public static FlaggedStep fitOneOp(TermList terms, String op1)
    {
        RecurrenceFormula myFits = new RecurrenceFormula();
        ArrayList<Integer> knownPairs;  // positions (n) whose term and preceding term are known
        LinearFit fit = new LinearFit(0,0,"");  // coefficients and String for a[n-1] op1 fit.slope*n + fit.intercept

        // Find and record up to two positions (n) having known terms, starting from the left end.
        knownPairs = findKnownPairs(terms);
        // A linear step needs two pairs; unlike fitTwoOps there is no constant fallback for a
        // single pair.
        if (knownPairs.size() < 2)
            return new FlaggedStep(false, myFits);

        // The second pair found is the higher position.
        // The elements of knownPairs are the positions (n) with known elements.
        if (op1.equals("+"))
            fit = fitAddPair(terms, knownPairs.get(1), knownPairs.get(0));
        else if (op1.equals("*"))
            fit = fitMulPair(terms, knownPairs.get(1), knownPairs.get(0));
        else if (op1.equals("/"))
            fit = fitDivPair(terms, knownPairs.get(1), knownPairs.get(0));

        // The fit is now in fit

        // Compute each term from its predecessor and check it against the known terms;
        // unknown terms are filled in with the computed value.
        int n;
        TermList trialTerms = new TermList(terms);
        BinaryOp opr = OperatorRegistry.getOperators().get(op1);

        for (n = 1; n < terms.size(); ++n)  // terms[0] is known, skip it.
        {
            // t = computed value for the n+1th term
            double t;

            try {
                t = opr.apply(trialTerms.get(n-1).getValue(), fit.slope*(n+1) + fit.intercept);
            }
            catch ( Exception ex) {
                return new FlaggedStep(false, myFits);
            }

            if (trialTerms.get(n).isUnknown())
                trialTerms.set(n, new SequenceItem(t, SequenceConstants.OperandType.NUMBER));
            else if (!(Math.abs(t - trialTerms.get(n).getValue()) <= EPSILON))
                return new FlaggedStep(false, myFits);
        }

        double lastValue;

        try {
            lastValue = opr.apply(trialTerms.get(n-1).getValue(), fit.slope*(n+1) + fit.intercept);
        }
        catch ( Exception ex) {
            lastValue = -1.23456789E08;  // marker value when the next term cannot be computed
        }

       // If we get here, we have a fit. Populate a RecurrenceFormula object.
        myFits.setFormulaText("a[n-1] " + op1 + " " + fit.description);
        if (hasUnknown(terms))
            myFits.setSavedTerms(trialTerms);
        myFits.label = "a[n-1] " + op1 + " " + fit.description;
        myFits.index = 41;

        int maxDecimals = getMaxDecimalDigits(new double[]{fit.slope, fit.intercept});
        myFits.depth = maxDecimals;
        if ( myFits.depth == 0)  // a formula with both slope and intercept counts as depth 1
        {
            if ( Math.abs(fit.slope) > EPSILON && Math.abs(fit.intercept) > EPSILON)
                myFits.depth = 1;
        }
        else
            myFits.depth = maxDecimals + 1;

        // Details list the first term followed by each step, e.g. "1 /2, /3, ..."
        myFits.details = describeSingle(trialTerms, lastValue, op1);
        myFits.setError(0);
        myFits.order = 0;
        myFits.lastValue = lastValue;
        myFits.extraInfo = "n=2,3...";

        return new FlaggedStep(true, myFits);
    }

    /**
     * higher and lower are 1-based positions from the find methods, with higher > lower, so
     * (higher - lower) is never zero; a[p] sits at index p-1 and a[p-1] at index p-2. Returns null
     * if reading the terms throws.
     */
    public static LinearFit fitDivPair(ArrayList  terms, int higher, int lower)
    {
        double slope;
        double intercept;

        try {
            // For division the step divisor is a[p-1] / a[p], since a[p] = a[p-1] / (slope*p +
            // intercept). Example: 12, 6, 2 gives divisors 2 at p=2 and 3 at p=3, so slope 1 and
            // intercept 0. Double division by a zero term gives an infinite or NaN value, not an
            // exception.
            slope = (((SequenceItem) terms.get(higher-2)).getValue() / ((SequenceItem) terms.get(higher-1)).getValue()
                    - ((SequenceItem) terms.get(lower-2)).getValue() / ((SequenceItem) terms.get(lower-1)).getValue())
                    / (higher - lower);

            intercept = ((SequenceItem) terms.get(higher-2)).getValue() / ((SequenceItem) terms.get(higher-1)).getValue()
                    - higher * slope;


        }
        catch (Exception ex) {
            return null;
        }
        String formula;

        if (Math.abs(slope) <= EPSILON)
            formula =  formatSigned(intercept);
        else
        {
            String str = formatNumber(slope);
            // A slope of exactly 1 prints as "n"; any nonzero intercept is appended and the whole
            // sum parenthesized.
            if (slope == 1d)
                formula = "n";
            else
                formula = str + " * n";
            if (intercept != 0d)
                formula = "(" + formula + " + " + formatSigned(intercept) + ")";
        }

        return new LinearFit(slope, intercept, formula);
    }

    public static LinearFit fitDivSingle(ArrayList  terms, int i0)
    {
        double slope = 0d;
        double intercept;
        int higher;

        higher = i0;
        try {
            // With one pair only a constant step is derived: slope stays 0 and the intercept is
            // that pair's divisor a[p-1] / a[p], so only the formatSigned branch below runs.
            slope = 0d;

            intercept = ((SequenceItem) terms.get(higher-2)).getValue() / ((SequenceItem) terms.get(higher-1)).getValue()
                    - higher * slope;

        }
        catch (Exception ex) {
            return null;
        }

        String formula;

        if (Math.abs(slope) <= EPSILON)
            formula =  formatSigned(intercept);
        else
        {
            String str = formatNumber(slope);
            if ((String.valueOf(slope)).equals("1"))
                formula = "n";
            else
                formula = str + " * n";
            if (intercept != 0d)
                formula = "(" + formula + " + " + formatSigned(intercept) + ")";
        }

        return new LinearFit(slope, intercept, formula);
    }

    public static ArrayList<Integer> findEvenPositions( ArrayList<SequenceItem> terms)
    {
        // Find and record positions (n) having known terms, starting from the left.
        ArrayList<Integer> knownPairs = new ArrayList<>();
        int n = 1;

        while (n < terms.size())
        // Move from left to right until we find a pair of adjacent knowns
        {
            // Position p = n+1 must be even, with a[p] (index n) and a[p-1] (index n-1) both
            // known. Starting at n=1 makes position 2 the first candidate. At most two positions
            // are returned, lowest first.
            if (((n+1) % 2 == 0) && terms.get(n).getKind() != SequenceConstants.OperandType.QUESTION_MARK
                    && terms.get(n-1).getKind() != SequenceConstants.OperandType.QUESTION_MARK) {
                knownPairs.add(n + 1);
                if (knownPairs.size() >= 2) // We have two such pairs. We're done.
                    break;
            }
            n++;
        }
        return knownPairs;
    }

    public static String describeMixed(ArrayList<SequenceItem> terms, double lastValue, String op1, String op2)
    {
        StringBuilder builder = new StringBuilder(formatNumber(terms.get(0).getValue()) + " ");
        ArrayList<SequenceItem> extended = new ArrayList<>(terms);
        // The predicted next term is appended so details show one step past the given terms,
        // including the marker value when it could not be computed.
        extended.add(new SequenceItem(lastValue, SequenceConstants.OperandType.NUMBER));

        for (int i = 1; i < extended.size(); i++)
        {
            if (i > 1)
                builder.append(", ");
            if (i % 2 != 0)  // index i is position n = i+1, so odd i is an even position
            {
                if (op1.equals("+"))
                    builder.append(formatDelta(extended.get(i).getValue() - extended.get(i-1).getValue()));
                else if (op1.equals("/"))
                {
                    builder.append("/");
                    // For "/" the printed value is the divisor, previous / current, the reverse of
                    // the "*" ratio.
                    builder.append(formatNumber(extended.get(i-1).getValue() / extended.get(i).getValue()));
                }
                else if (op1.equals("*"))
                {
                    builder.append('*');
                    builder.append(formatNumber(extended.get(i).getValue() / extended.get(i-1).getValue()));
                }
            }
            else if (op2.equals("+"))
                builder.append(formatDelta(extended.get(i).getValue() - extended.get(i-1).getValue()));
            else if (op2.equals("/"))
            {
                builder.append('/');
                builder.append(formatNumber(extended.get(i-1).getValue() / extended.get(i).getValue()));
            }
            else if (op2.equals("*"))
            {
                builder.append('*');
                builder.append(formatNumber(extended.get(i).getValue() / extended.get(i-1).getValue()));
            }
        }
        return builder.toString();
    }

    public static String describeSingle(ArrayList<SequenceItem> terms, double lastValue, String op1)
    {
        StringBuilder builder = new StringBuilder(formatNumber(terms.get(0).getValue()) + " ");
        ArrayList<SequenceItem> extended = new ArrayList<>(terms);
        extended.add(new SequenceItem(lastValue, SequenceConstants.OperandType.NUMBER));

        for (int i = 1; i < extended.size(); i++)
        {
            if (i > 1)
                builder.append(", ");
            if (op1.equals("+"))
                builder.append(formatDelta(extended.get(i).getValue() - extended.get(i-1).getValue()));
            else if (op1.equals("/"))
            {
                builder.append('/');
                // The printed divisor is previous / current, matching a[n] = a[n-1] / divisor.
                builder.append(formatNumber(extended.get(i-1).getValue() / extended.get(i).getValue()));
            }
            else if (op1.equals("*"))
            {
                builder.append('*');
                builder.append(formatNumber(extended.get(i).getValue() / extended.get(i-1).getValue()));
            }
        }
        return builder.toString();
    }

    public static ArrayList<Integer> findKnownPairs( ArrayList<SequenceItem> terms)
    {
        // Find and record two positions (n) whose term and preceding term are known, starting from the left.
        ArrayList<Integer> knownPairs = new ArrayList<>();

        // Starting at n=2 makes position 3 the first pair; position 2 is never used for fitting,
        // though the verification loop in fitOneOp still checks it.
        for (int n = 2; n < terms.size(); n++)
        {
            if (terms.get(n).getKind() != SequenceConstants.OperandType.QUESTION_MARK
                    && terms.get(n-1).getKind() != SequenceConstants.OperandType.QUESTION_MARK) {
                knownPairs.add(n + 1);
                if (knownPairs.size() >= 2) // We have two such pairs. We're done.
                    break;
            }
        }
        return knownPairs;
    }

    public static LinearFit fitMulPair(ArrayList  terms, int higher, int lower)
    {
        double slope;
        double intercept;
        String formula;

        try {
            // For multiplication the step factor is a[p] / a[p-1], the inverse of the ratio used
            // in fitDivPair. Example: factors 3 at p=3 and 4 at p=4 give slope 1 and intercept 0.
            slope = (((SequenceItem) terms.get(higher-1)).getValue() / ((SequenceItem) terms.get(higher-2)).getValue()
                    - ((SequenceItem) terms.get(lower-1)).getValue() / ((SequenceItem) terms.get(lower-2)).getValue())
                    / (higher - lower);

            intercept = ((SequenceItem) terms.get(higher-1)).getValue() / ((SequenceItem) terms.get(higher-2)).getValue()
                    - higher * slope;

        }
        catch (Exception ex) {
            return null;
        }

        if (Math.abs(slope) <= EPSILON)
            formula =  formatSigned(intercept);
        else
        {
            String str = formatNumber(slope);
            if (slope == 1d)
                formula = "n";
            else
                formula = str + " * n";
            if (intercept != 0d)
                formula = "(" + formula + " + " + formatSigned(intercept) + ")";
        }

        return new LinearFit(slope, intercept, formula);
    }

    public static LinearFit fitMulSingle(ArrayList terms, int i0)
    {
        double slope = 0d;
        double intercept;
        String formula;
        int higher = i0;

        try {
            // Slope stays 0 and the intercept is the pair's factor a[p] / a[p-1], so only the
            // formatSigned branch below runs.
            slope = 0d;
            intercept = ((SequenceItem) terms.get(higher - 1)).getValue() / ((SequenceItem) terms.get(higher - 2)).getValue()
                    - higher * slope;
        }
        catch (Exception ex) {
            return null;
        }

        if (Math.abs(slope) <= EPSILON)
            formula =  formatSigned(intercept);
        else
        {
            String str = formatNumber(slope);
            if ((String.valueOf(slope)).equals("1"))
                formula = "n";
            else
                formula = str + " * n";
            if (intercept != 0d)
                formula = "(" + formula + " + " + formatSigned(intercept) + ")";
        }

        return new LinearFit(slope, intercept, formula);
    }

    public static ArrayList<Integer> findOddPositions( ArrayList<SequenceItem> terms)
    {
        ArrayList<Integer> knownPairs = new ArrayList<>();
        int n = 2;

        // Find and record two positions (n) having known terms, starting from the left end.
        while (n < terms.size()) // Move from left to right until we find odd-position known terms that are adjacent
        {
            // Position p = n+1 must be odd; starting at n=2 makes position 3 the first candidate,
            // since position 1 has no predecessor.
            if (((n+1) % 2 != 0) && terms.get(n).getKind() != SequenceConstants.OperandType.QUESTION_MARK
                    && terms.get(n-1).getKind() != SequenceConstants.OperandType.QUESTION_MARK){
                knownPairs.add(n + 1);
                if (knownPairs.size() >= 2) // We have two such pairs. We're done.
                    break;
            }
            n++;
        }
        return knownPairs;
    }

    public static LinearFit fitAddPair(ArrayList  terms, int higher, int lower)
    {
        double slope;
        double intercept;
        String formula;

        try {
            // The differences d(p) = a[p] - a[p-1] are taken as linear in p, so the slope is their
            // change per position between the two pairs. Example: for 1, 3, 6, 10 the pairs at p=3
            // and p=4 give d=3 and d=4, so slope 1, intercept 3 - 3*1 = 0, and the formula reads
            // "n".
            slope = (((SequenceItem) terms.get(higher-1)).getValue() - ((SequenceItem) terms.get(lower-1)).getValue()
                    - (((SequenceItem) terms.get(higher-2)).getValue() - ((SequenceItem) terms.get(lower-2)).getValue()))
                    / (higher - lower);

            intercept = ((SequenceItem) terms.get(higher-1)).getValue() - ((SequenceItem) terms.get(higher-2)).getValue()
                    - higher * slope;
        }
        catch (Exception ex) {
            return null;
        }

        if (Math.abs(slope) <= EPSILON)
            formula =  formatSigned(intercept);
        else
        {
            String str = formatNumber(slope);
            if (slope == 1d)
                formula = "n";
            else
                formula = str + " * n";
            if (intercept != 0d)
                formula = "(" + formula + " + " + formatSigned(intercept) + ")";
        }
        return new LinearFit(slope, intercept, formula);
    }

    public static LinearFit fitAddSingle(ArrayList  terms, int i0)
    {
        // One pair. Construct a "horizontal" linear fit
        int higher = i0;
        double slope;
        double intercept;
        String formula;

        try {
            // Slope stays 0 and the intercept is the pair's difference a[p] - a[p-1], so only the
            // formatSigned branch below runs.
            slope = 0d;
            intercept = ((SequenceItem) terms.get(higher - 1)).getValue() - ((SequenceItem) terms.get(
                    higher - 2)).getValue()
                    - higher * slope;
        }
        catch (Exception ex) {
            return null;
        }

        if (Math.abs(slope) <= EPSILON)
            formula =  formatSigned(intercept);
        else
        {
            String str = formatNumber(slope);
            if ((String.valueOf(slope)).equals("1"))
                formula = "n";
            else
                formula = str + " * n";
            if (intercept != 0d)
                formula = "(" + formula + " + " + formatSigned(intercept) + ")";
        }
        return new LinearFit(slope, intercept, formula);
    }

    /**
     * Tries recurrences of the form a[n-1] op (c1*n + c0), with two operators alternating by the parity of n
     * or with a single "/" operator, against the known terms of the sequence.
     *
     * @return SolutionList containing the fits of depth at most 1, sorted by depth
     */
    public static SolutionList fitAll(TermList termList) {

        SolutionList solutions = new SolutionList();

        // Every computed term is built from terms[0], so nothing can be derived without it.
        if (termList.get(0).isUnknown())  // The first term must be known.
            return solutions;

        FlaggedStep tentativeFit;

        // Each ordered operator pair is tried: op1 drives even positions and op2 odd ones, so
        // "+","/" and "/","+" are different fits. Only "/" is tried as a single operator.
        tentativeFit = fitTwoOps(termList, "+", "/");
        if (tentativeFit.flag && (tentativeFit.step.depth <= 1))
            solutions.add(tentativeFit.step);

        tentativeFit = fitTwoOps(termList, "/", "+");
        if (tentativeFit.flag && (tentativeFit.step.depth <= 1))
            solutions.add(tentativeFit.step);

        tentativeFit = fitTwoOps(termList, "+", "*");
        if (tentativeFit.flag && (tentativeFit.step.depth <= 1))
            solutions.add(tentativeFit.step);

        tentativeFit = fitTwoOps(termList, "*", "+");
        if (tentativeFit.flag && (tentativeFit.step.depth <= 1))
            solutions.add(tentativeFit.step);

        tentativeFit = fitTwoOps(termList, "*", "/");
        if (tentativeFit.flag && (tentativeFit.step.depth <= 1))
            solutions.add(tentativeFit.step);

        tentativeFit = fitTwoOps(termList, "/", "*");
        if (tentativeFit.flag && (tentativeFit.step.depth <= 1))
            solutions.add(tentativeFit.step);

        tentativeFit = fitTwoOps(termList, "/", "/");
        if (tentativeFit.flag && (tentativeFit.step.depth <= 1))
            solutions.add(tentativeFit.step);

        tentativeFit = fitTwoOps(termList, "*", "*");
        if (tentativeFit.flag && (tentativeFit.step.depth <= 1))
            solutions.add(tentativeFit.step);

        tentativeFit = fitTwoOps(termList, "+", "+");
        if (tentativeFit.flag && (tentativeFit.step.depth <= 1))
            solutions.add(tentativeFit.step);

        tentativeFit = fitOneOp( termList, "/");
        if (tentativeFit.flag && (tentativeFit.step.depth <= 1))
            solutions.add(tentativeFit.step);

        // All possible fits done. Sort them by depth
        Collections.sort(solutions, (Comparator) (o1, o2) -> {
            if (((RecurrenceFormula) o1).depth == ((RecurrenceFormula) o2).depth)
                return 0;
            else
                return (((RecurrenceFormula) o1).depth < ((RecurrenceFormula) o2).depth) ? -1 : 1;
        });

        return solutions;
    }

    static String formatDelta(double delta)
    {
        // Zero and positive deltas get an explicit "+"; negatives are printed as formatNumber
        // gives them.
        return delta < 0.0 ? formatNumber(delta) : "+" + formatNumber(delta);
    }

}
