/*
 * Every entry point (solveSequence, solveForced and solveSummed) goes through solveWith. solveWith
 * optionally fills gaps, takes the degree from the known prefix, solves a linear system for the
 * coefficients, and then checks and fills every term through evaluate. polynomialSolution turns
 * the coefficients into an expanded string. For three or four coefficients it also tries a
 * factored one through quadraticForm or cubicForm. formatTable renders the difference table kept
 * as the solution source. solveSequence may solve twice, and solveSummed reads degree and
 * coefficients back through evaluate, so both rely on the state the latest solveWith left.
 */
package app.sequence.solver;

import app.sequence.SequenceConstants;
import app.sequence.RecurrenceFormula;
import app.sequence.SequenceItem;
import app.sequence.UnknownItem;

import app.sequence.math.ExpressionUtils;
import app.sequence.math.SolutionList;
import app.sequence.math.TermList;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Finds a polynomial in n that fits the known terms by finite differences, then fills unknown
 * terms and predicts the next one. The fields degree and coefficients are overwritten by every
 * solveWith call and read by evaluate, so calls on one instance must not interleave.
 */
public class PolynomialSolver {

	/**
	 * Set by findDifferenceOrder inside solveWith. It is -1 after a failed search, and then
	 * evaluate's loop never runs and it returns 0.
	 */
	int degree;
	/**
	 * Highest power first, so entry j multiplies n^(degree-j). It holds degree+1 usable entries
	 * after a successful solveWith.
	 */
	ArrayList coefficients;

	/**
	 * When true, every solution keeps its filled term list even if no term was unknown.
	 */
	boolean includeTerms;
	/**
	 * When true, the label shows the factored form whenever one was found, and falls back to the
	 * expanded form otherwise.
	 */
	boolean useNaturalForm = false;

	public PolynomialSolver(boolean includeTerms) {
		this.includeTerms = includeTerms;
	}

	public PolynomialSolver(boolean includeTerms, boolean useNaturalForm) {
		this.includeTerms = includeTerms;
		this.useNaturalForm = useNaturalForm;
	}

	/**
	 * Zero counts as positive, so a zero part is printed with "+".
	 */
	static String signOf(double d) {
		return d >= 0.0D ? "+" : "-";
	}

	/**
	 * Tries to rewrite a*n^2+b*n+c as j*(p*n+q)^2+r with whole p, q and r, where j divides both a
	 * and b: p = sqrt(a/j), q = (b/j)/(2p), r = c - j*q^2. Example 2n^2+4n+5: j=1 fails because
	 * sqrt(2) is not whole; j=2 gives p=1, q=1, r=3, so "2*(n+1)^2+3". Returns "" when no divisor
	 * works.
	 */
	static String quadraticForm(ArrayList arraylist) {

		ArrayList arraylist1;
		int i;
		// Candidates come from the rounded first two coefficients, but each one is then tested
		// against the unrounded values. A fractional coefficient therefore fails the isWhole steps
		// and ends with "".
		arraylist1 = commonDivisors(ExpressionUtils.roundToInt((Double)arraylist.get(0)), ExpressionUtils
				.roundToInt((Double)arraylist.get(1)));
		i = 0; 
		// Divisors are tried in ascending order, so the smallest j that fits wins.
		while(i < arraylist1.size()){ 
			
			int j = ((Integer)arraylist1.get(i)).intValue();
			double k = ((Double)arraylist.get(0)).doubleValue()/(double)j;
			if(ExpressionUtils.isWhole(k)){
				double l = ((Double)arraylist.get(1)).doubleValue()/(double)j;
				if(ExpressionUtils.isWhole(l)){
					// p must be a whole square root: a/j = 4 gives p = 2, while a/j = 2 is
					// rejected.
					double i1 = Math.sqrt(k);
					if(ExpressionUtils.isWhole(i1)){
						double j1 = l/(2D * i1);
						if(ExpressionUtils.isWhole(j1)){
							// r is what is left of c once j*q^2 is taken out. Example: 2n^2+4n+5
							// with j = 2 and q = 1 gives 5 - 2 = 3.
							double k1 = ((Double)arraylist.get(2)).doubleValue()-((double)j*j1 * j1);
							if(ExpressionUtils.isWhole(k1)){
								// The pieces of the text. s is the j factor, left out for j = 1.
								// s1 is the p factor, left out when p is within EPSILON of 1. s2
								// and s3 are signed q and r, each left out when within EPSILON of
								// zero.
								String s = j != 1 ? String.valueOf(j) + "*" : "";
								String s1 = Math.abs(i1 - 1.0D) >= ExpressionUtils.EPSILON ? (new StringBuilder(
										String.valueOf(ExpressionUtils.formatNumber(i1)))).append("*").toString() : "";
								String s2 = Math.abs(j1) >= ExpressionUtils.EPSILON ? (new StringBuilder(String.valueOf(signOf(j1))))
										.append(ExpressionUtils.formatNumber(Math.abs(j1))).toString() : "";
								String s3 = Math.abs(k1) >= ExpressionUtils.EPSILON ? (new StringBuilder(String.valueOf(signOf(k1))))
										.append(ExpressionUtils.formatNumber(Math.abs(k1))).toString() : "";
								// These are the polynomial's values (d, d3, d5) and the values of
								// p*n+q (d2, d4, d6) at n = 1, 2 and 3, as used by the checks
								// below.
								double d = ((Double)arraylist.get(0)).doubleValue() * 1.0D * 1.0D + ((Double)arraylist.get(1)).doubleValue() * 1.0D + ((Double)arraylist
										.get(2)).doubleValue();
								double d2 = i1 * 1.0D + j1;
								double d3 = ((Double)arraylist.get(0)).doubleValue() * 2D * 2D + ((Double)arraylist.get(1)).doubleValue() * 2D + ((Double)arraylist
										.get(2)).doubleValue();
								double d4 = i1 * 2D + j1;
								double d5 = ((Double)arraylist.get(0)).doubleValue() * 3D * 3D + ((Double)arraylist.get(1)).doubleValue() * 3D + ((Double)arraylist
										.get(2)).doubleValue();
								double d6 = i1 * 3D + j1;
								// Checks the rewritten form against the polynomial at n=1, 2 and
								// 3. A candidate that is off by more than EPSILON is skipped.
								if(Math.abs(d - ((double)j * d2 * d2 + k1)) > ExpressionUtils.EPSILON){
									i++; 
									continue;
								}
								if(Math.abs(d3 - ((double)j * d4 * d4 + k1)) > ExpressionUtils.EPSILON){
									i++; 
									continue;
								}
								if(Math.abs(d5 - ((double)j * d6 * d6 + k1)) > ExpressionUtils.EPSILON){
									i++; 
									continue;
								}
								// When q is zero and p is 1 the parentheses are left out, giving "n^2".
								if(j1 != 0.0D || !s1.isEmpty())
									return (new StringBuilder(String.valueOf(s))).append("(").append(s1).append("n").append(s2).append(")^2").append(s3).toString();
								else
									return (new StringBuilder(String.valueOf(s))).append(s1).append("n").append(s2).append("^2").append(s3).toString();
							}
						}
					}
				}
			}
			i++;
		}
		return "";
	}

	/**
	 * Same idea for cubics: a*n^3+b*n^2+c*n+d = j*(p*n+q)^3+r with p = cbrt(a/j), q =
	 * (b/j)/(3p^2), r = d - j*q^3. The linear coefficient c takes no part in deriving the form and
	 * is only tested through the checks at n=1, 2 and 3. Example n^3+3n^2+3n+2 gives p=1, q=1,
	 * r=1, so "(n+1)^3+1".
	 */
	static String cubicForm(ArrayList arraylist) {

		  int j;
		  ArrayList arraylist1;
		  double k1;
		  double l;
		  double k;
		  // Candidates must divide the rounded a, b and c.
		  arraylist1 = commonDivisorsOfThree(ExpressionUtils.roundToInt((Double)arraylist.get(0)), ExpressionUtils.roundToInt((Double)arraylist.get(1))
		          , ExpressionUtils.roundToInt((Double)arraylist.get(2)));
		  int i =0;
		  while (i < arraylist1.size()) {
			  j = ((Integer)arraylist1.get(i)).intValue();
			  k = ((Double)arraylist.get(0)).doubleValue() / (double)j;
			  if (ExpressionUtils.isWhole(k)) {
				  l = ((Double)arraylist.get(1)).doubleValue() / (double)j;
				    if (ExpressionUtils.isWhole(l)) {
				    	// c/j must be whole too, or this divisor is skipped.
				    	double k2 = ((Double)arraylist.get(2)).doubleValue() / (double)j;
					      if(ExpressionUtils.isWhole(k2)){
					    	  k1 = Math.cbrt(k);
						      if (ExpressionUtils.isWhole(k1)) {
						    	  // Example: a/j = 8 gives p = 2, so q = (b/j)/12; b/j = 12 then
						    	  // gives q = 1.
						    	  double l1 = l / (3* k1 * k1);
								      if(ExpressionUtils.isWhole(l1)){
								    	  // r is the constant d with j*q^3 removed. Example:
								    	  // n^3+3n^2+3n+2 gives 2 - 1 = 1.
								    	  double i2 = ((Double)arraylist.get(3)).doubleValue() - (j * l1 * l1 * l1);
									      if(ExpressionUtils.isWhole(i2)){
									    	  String s = j != 1 ? (String.valueOf(j)) + ("*") : "";
										      String s1 = Math.abs(k1 - 1.0D) >= ExpressionUtils.EPSILON ? (String.valueOf(ExpressionUtils.formatNumber(k1))) + ("*") : "";
										      String s2 = Math.abs(l1) >= ExpressionUtils.EPSILON ? (String.valueOf(signOf(l1)))+ ExpressionUtils.formatNumber(Math.abs(l1)) : "";
										      String s3 = Math.abs(i2) >= ExpressionUtils.EPSILON ? (String.valueOf(signOf(i2))) + ExpressionUtils.formatNumber(Math.abs(i2)) : "";
										      double d6 = ((Double)arraylist.get(0)).doubleValue() * 1.0D * 1.0D * 1.0D + ((Double)arraylist.get(1)).doubleValue() * 1.0D * 1.0D + ((Double)arraylist.get(2)).doubleValue() * 1.0D + ((Double)arraylist.get(3)).doubleValue();
										      double d8 = k1 * 1.0D + l1;
										      double d10 = ((Double)arraylist.get(0)).doubleValue() * 2D * 2D * 2D + ((Double)arraylist.get(1)).doubleValue() * 2D * 2D + ((Double)arraylist.get(2)).doubleValue() * 2D + ((Double)arraylist.get(3)).doubleValue();
										      double d12 = k1 * 2D + l1;
										      double d14 = ((Double)arraylist.get(0)).doubleValue() * 3D * 3D * 3D + ((Double)arraylist.get(1)).doubleValue() * 3D * 3D + ((Double)arraylist.get(2)).doubleValue() * 3D + ((Double)arraylist.get(3)).doubleValue();
										      double d16 = k1 * 3D + l1;
										      // All three checks must pass before a string is
										      // returned. A failure at any one moves on to the
										      // next divisor.
										      if(!(Math.abs(d6 - ((double)j * d8 * d8 * d8 + i2)) > ExpressionUtils.EPSILON)){
										    	  if(!(Math.abs(d10 - ((double)j * d12 * d12 * d12 + i2)) > ExpressionUtils.EPSILON)){
										    		  if(!((Math.abs(d14 - ((double)j * d16 * d16 * d16 + i2)) > ExpressionUtils.EPSILON)))
										    			  if(l1!=0.0D){
										    				  return (new StringBuilder(String.valueOf(s))).append("(").append(s1).append("n").append(s2).append(")^3").append(s3).toString();
										    			  }
										    			  else{
										    				  return (new StringBuilder(String.valueOf(s))).append(s1).append("n").append(s2).append("^3").append(s3).toString();
										    			  }
										    	  } 
										      }
									      }
									      
									  }
							}
						} 
					}
				}
			  i++;
			}

		return "";
	}

	/**
	 * Returns the divisors of gcd(a, b) in ascending order. If the gcd is zero or negative, the
	 * loop never runs and the list is empty.
	 */
	public static ArrayList commonDivisors(int a, int b) {
        ArrayList<Integer> divisors = new ArrayList<>();
        int gcd = gcd(a, b);
		System.out.println("Common Divisors of " + a + " and " + b + ":");
		// Trial division up to the gcd. Example: gcd 12 gives 1, 2, 3, 4, 6, 12.
		for (int i = 1; i <= gcd; i++) {
			if (gcd % i == 0) {
				divisors.add(i);
			}
		}
        return divisors;
	}
	
public static ArrayList commonDivisorsOfThree(int a, int b, int c) {
        
        // The divisors of gcd(a, b) that also divide gcd(a, c) are exactly those dividing all
        // three. Example: 6, 9, 12 keep 1 and 3.
        ArrayList abDivisors = commonDivisors(a, b);
        ArrayList aDivisors = commonDivisors(a, c);
        // Removals go to this copy, so the loop over abDivisors is never changed while it runs.
        ArrayList result = new ArrayList<>(abDivisors);

        // Keep only those that also divide c
        for (Object divisor : abDivisors) {
            if (!aDivisors.contains(divisor)) {
                // divisor is typed Object, so this calls remove(Object) and drops that value
                // rather than the entry at that index.
                result.remove(divisor);
            }
        }
        return result;
    }

	/**
	 * Euclid's algorithm by recursion; gcd(x, 0) is x.
	 */
	public static int gcd(int x, int y) {
        // The result's sign follows Java's %, so it can be negative: gcd(-2, 4) = -2, and
        // commonDivisors then finds nothing.
        if (y == 0) {
            return x;
        }
        return gcd(y, x%y);
    }


	/**
	 * Copies terms up to, but not including, the first unknown. Known terms after a gap take no
	 * part in finding the degree, but solveWith still checks them against the formula.
	 */
	static ArrayList prefixOfKnown(ArrayList arraylist) {

		ArrayList<SequenceItem> series;
		series = new ArrayList<SequenceItem>();

		for (int i = 0; i < arraylist.size(); i++) {
			SequenceItem l = (SequenceItem) arraylist.get(i);
			// Example: 1, 4, ?, 16 gives 1, 4.
			if (l.isUnknown())
				break;
			series.add(l);
		}
		return series;
	}

	/**
	 * Largest significant-digit count among the first i+1 coefficients.
	 */
	static int maxDigits(ArrayList arraylist, int i) {
		// The list must hold at least i+1 coefficients.
		int j = 0;

		for (int k = 0; k < i + 1; k++) {
			int l = ExpressionUtils.countSignificantDigits(((Double)arraylist.get(k)).doubleValue());
			if (l > j)
				j = l;
		}

		return j;
	}

	/**
	 * Builds the expanded form from coefficients stored highest power first, so entry j multiplies
	 * i^(i-j). Zero coefficients are skipped and a coefficient of 1 is printed without a factor.
	 * Example [1,0,0] with i=2 gives "i*i".
	 */
	static FormulaForms polynomialSolution(ArrayList arraylist, int i) {

		FormulaForms result;
		StringBuilder stringBuilder = new StringBuilder();

		// Terms are joined with "+", and a negative coefficient is wrapped by parenthesize, as in
		// "+(-3)*i". If every coefficient is zero, the expanded form is empty.
		for (int j = 0; j < i + 1; j++) {
			if (((Double)arraylist.get(j)).doubleValue() == 0.0D)
				continue;
			if (!stringBuilder.toString().isEmpty())
				stringBuilder.append("+");
			if (Math.abs(((Double)arraylist.get(j)).doubleValue() - 1.0D) < ExpressionUtils.EPSILON) {
				stringBuilder.append(repeatPower("i", i - j));
			} else {
				stringBuilder.append(parenthesize(ExpressionUtils.formatWithFraction(((Double)arraylist.get(j)).doubleValue())));
				String s2 = repeatPower("i", i - j);
				// repeatPower gives "1" for the constant term, so no "*1" is added after its
				// coefficient.
				if (!s2.isEmpty() && !s2.equals("1")) {
					stringBuilder.append("*");
					stringBuilder.append(s2);
				}
			}
		}

		String s = "";
		// A factored form is attempted only for a list of exactly three or four coefficients.
		// Otherwise it stays "".
		if (arraylist.size() == 3)
			s = quadraticForm(arraylist);
		else if (arraylist.size() == 4)
			s = cubicForm(arraylist);
		result = new FormulaForms(s, stringBuilder.toString());

		return result;
	}

	/**
	 * Returns how many rounds of differencing are needed before the values become constant, which
	 * is the polynomial degree. Example 1,4,9,16: first differences 3,5,7 vary, second differences
	 * 2,2 agree, so the result is 2. Returns -1 for fewer than two terms or when no constant row
	 * appears within size-2 rounds.
	 */
	static int findDifferenceOrder(ArrayList arraylist) {
		// The loop runs at most size-2 rounds, or one round for two terms. A returned degree is
		// therefore at most size-2 when there are three or more terms. Example 1, 2, 4, 8: rows 1,
		// 2, 4 and 1, 2 both vary, j reaches 3 and the result is -1.
		int i = arraylist.size();
		if (i < 2)
			return -1;
		int j = 1;
		// A two-term list always returns 1, because a single difference is trivially constant.
		do {
			ArrayList<SequenceItem> d;
			// Seeded with the first difference, so the comparison at k = 1 always matches.
			double d1 = ((SequenceItem) arraylist.get(1)).getValue() - ((SequenceItem) arraylist.get(0)).getValue();
			d = new ArrayList<SequenceItem>();
			boolean constant = true;
			for (int k = 1; k < arraylist.size(); k++) {
				double d2 = ((SequenceItem) arraylist.get(k)).getValue() - ((SequenceItem) arraylist.get(k - 1)).getValue();
				d.add(new SequenceItem(d2, SequenceConstants.OperandType.NUMBER));
				if (Math.abs(d1 - d2) > ExpressionUtils.EPSILON)
					constant = false;
				d1 = d2;
			}

			if (constant)
				return j;
			// The next round works on the difference row, which is one item shorter.
			arraylist = new ArrayList(d);
			j++;
		} while (j < i - 1);
		return -1;
	}

	/**
	 * Writes s multiplied by itself i times, e.g. "i*i*i" for 3. A power of 0 or less gives "1",
	 * which callers treat as "no factor".
	 */
	static String repeatPower(String s, int i) {
		if (i <= 0)
			return "1";
		StringBuilder stringbuilder = new StringBuilder(s);
		if (i == 1)
			return stringbuilder.toString();
		for (int j = 1; j < i; j++) {
			stringbuilder.append("*");
			stringbuilder.append(parenthesize(s));
		}

		return stringbuilder.toString();
	}

	/**
	 * Wraps negative values so that they can follow "+" or "*" without producing "+-".
	 */
	static String parenthesize(String s) {
		return s.startsWith("-") ? (new StringBuilder("(")).append(s).append(")").toString() : s;
	}

	/**
	 * Lists the terms and then successive difference rows, stopping after the first constant row
	 * or after at most nine rows. Each row is formatted to width 2*size-1.
	 */
	String formatTable(TermList terms) {
		String s;
		int j = 0;
		TermList termlist = terms;
		String s1 = "   " + formatValues(terms) + "   ";
		int k = s1.length();
		// The width is 2*size-1 (5 for three terms) and is used for every row, so the rows line up
		// under the terms.
		k = termlist.size() + (termlist.size() - 1);
		s = ExpressionUtils.formatSequence(termlist, k, false);
		do {
			j++;
			termlist = differences(termlist);
			String s2 = ExpressionUtils.formatSequence(termlist, k, true);
			s = (new StringBuilder(String.valueOf(s))).append("\r\n").append(s2).toString();
		} while (!isConstantDifference(termlist) && j <= 8);
		return s;
	}

	/**
	 * A list of zero or one items counts as constant.
	 */
	boolean isConstantDifference(TermList termlist) {
		for (int i = 1; i < termlist.size(); i++)
			if (Math.abs(((SequenceItem) termlist.get(i - 1)).getValue() - ((SequenceItem) termlist.get(i)).getValue()) > ExpressionUtils.EPSILON)
				return false;

		return true;
	}

	/**
	 * Evaluates the sum of coefficients[j]*i^(degree-j) for the last solved polynomial. Example:
	 * coefficients [1,0,0] with degree 2 give evaluate(3) = 9.
	 */
	public double evaluate(int i) {
		double d = 0.0D;
		// Reads degree and coefficients from the last successful solveWith. Zero coefficients add
		// nothing, and the branch for 1 gives the same value as the general case.
		for (int j = 0; j < degree + 1; j++) {
			if (((Double)coefficients.get(j)).doubleValue() == 0.0D)
				continue;
			if (Math.abs(((Double)coefficients.get(j)).doubleValue() - 1.0D) < ExpressionUtils.EPSILON)
				d += Math.pow(i, degree - j);
			else
				d += ((Double)coefficients.get(j)).doubleValue() * Math.pow(i, degree - j);
		}

		return d;
	}

	TermList differences(TermList termlist) {

		TermList differences;
		differences = new TermList();

		// Each result item is a new NUMBER item, and the list is one shorter than the input. Input
		// of zero or one item gives an empty list.
		for (int i = 1; i < termlist.size(); i++)
			differences.add(new SequenceItem(termlist.get(i).getValue() - termlist.get(i - 1).getValue(), SequenceConstants.OperandType.NUMBER));

		return differences;
	}

	String formatValues(TermList termlist) {

		String s;
		// Only its size (size-1) is used. Three spaces go between values but none after the last
		// one, e.g. "1   4   9".
		AbstractCollection differences = differences(termlist);
		s = "";
		for (int i = 0; i < termlist.size(); i++) {
			s = (new StringBuilder(String.valueOf(s))).append(ExpressionUtils.formatDouble(((SequenceItem) termlist.get(i)).getValue())).toString();
			if (i < differences.size())
				s = (new StringBuilder(String.valueOf(s))).append(padding(3, ' ')).toString();
		}

		return s;
	}

	/**
	 * Gives "" for a count of zero or less.
	 */
	protected String padding(int i, char char1) {

		String s1;
		if(i> 0){
			char[] buf = new char[i];
			Arrays.fill(buf, char1);
			s1 = new String(buf);		
		}
		else{
			s1 = "";
		}
		return s1;

	}

	/**
	 * When the first term is unknown but the last is known, the list is solved in reverse first.
	 * The reversed saved terms are then written back into the unknown leading positions, and the
	 * completed list is solved forward.
	 */
	public SolutionList solveSequence(TermList termlist) {
		// Expects a non-empty list, because get(0) on an empty one throws.
		SolutionList solutionlist = new SolutionList();
		if (((SequenceItem) termlist.get(0)).isUnknown()
				&& !((SequenceItem) termlist.get(termlist.size() - 1)).isUnknown()) {
			// Reversing puts the known last term first, so prefixOfKnown starts from it. keepTerms
			// is true, so the filled reversed list comes back through getSavedTerms.
			solutionlist = solveWith(reversed(termlist), true, false);
			if (solutionlist.size() > 0) {
				TermList termlist1 = new TermList(termlist);
				TermList termlist2 = ((RecurrenceFormula)solutionlist.get(0)).getSavedTerms();
				if (termlist2 != null) {
					for (int i = termlist2.size() - 1; i >= 0; i--) {
						// Maps reversed index i back to its position in the original order.
						int j = (termlist2.size() - 1) - i;
						// Only gaps are overwritten; given terms stay as the caller wrote them.
						if (((SequenceItem)termlist1.get(j)).isUnknown())
							termlist1.set(j, new SequenceItem(((SequenceItem)termlist2.get(i)).getValue(), SequenceConstants.OperandType.NUMBER));
					}

					// This forward solve overwrites degree and coefficients, so later evaluate
					// calls follow the forward polynomial. If the reverse solve found nothing, an
					// empty list is returned without this step.
					solutionlist = solveWith(termlist1, true, false);
				}
			}
		} else {
			solutionlist = solveWith(termlist, false, false);
		}
		return solutionlist;
	}

	public SolutionList solveForced(TermList termlist) {
		// Both flags are set: the filled terms are always kept, and gap filling is attempted.
		return solveWith(termlist, true, true);
	}

	/**
	 * Passing true for fillGaps first tries to fill gaps by vanishing finite differences, starting
	 * with the highest order. A lower-order filler runs only when the one above returned null and
	 * maxIndex()+1 is below that filler's threshold.
	 */
	public SolutionList solveWith(TermList termlist, boolean keepTerms, boolean fillGaps) {

		SolutionList solutionlist = new SolutionList();
		TermList termlist1 = new TermList(termlist);

		// The number of positions up to and including the last known term. Example: 1, 4, ?, 16, ?
		// gives 4.
		int i = termlist1.maxIndex() + 1;
		int n = termlist1.size();

		if (fillGaps)
		{
			// Example with maxIndex()+1 = 5: the sextic and quintic fillers are tried, and the
			// quartic one too (5 < 6), but not the cubic one, because 5 is not below 5.
			TermList termlist2 = fillMissingSextic(termlist1);
			if (termlist2 == null && i < 7)
			{
				termlist2 = fillMissingQuintic(termlist1);
				if (termlist2 == null && i < 6)
				{
					termlist2 = fillMissingQuartic(termlist1);
					if (termlist2 == null && i < 5)
						termlist2 = fillMissingCubic(termlist1);
				}
			}
			// A null result leaves the copy as it was, gaps included.
			if (termlist2 != null)
				termlist1 = termlist2;
		}

		try {
			RecurrenceFormula solution = new RecurrenceFormula();

			ArrayList arraylist = new ArrayList();
			ArrayList arraylist2 = prefixOfKnown(termlist1);
			// Fewer than two known leading terms, or no constant difference row, ends the search
			// with an empty list.
			degree = findDifferenceOrder(arraylist2);
			if (degree < 0) {
				return solutionlist;
			}
			// Builds the system "sum of c_l * n^(degree-l) = term_n" for n = 1..degree+1, one row
			// per equation with the term value as its last entry. Example for degree 2 and n=2:
			// row 4, 2, 1, t2.
			for (int j = 0; j < degree + 1; j++) {
				ArrayList arraylist1 = new ArrayList();
				for (int l = 0; l < degree + 1; l++) {
					double d = Math.pow(j + 1, degree - l);
					arraylist1.add(Double.valueOf(d));
				}

				// arraylist2 always has the degree+1 rows needed. Two terms give degree 1. Three
				// or more give at most size-2, so one or more prefix terms stay out of the system
				// and are tested in the check loop below.
				arraylist1.add(Double.valueOf(((SequenceItem) arraylist2.get(j)).getValue()));
				arraylist.add(arraylist1);
			}

			coefficients = ExpressionUtils.solveLinearSystem(arraylist);
			FormulaForms forms = polynomialSolution(coefficients, degree);
			// depth is the largest significant-digit count among the coefficients.
			solution.depth = maxDigits(coefficients, degree);
			// A copy is taken so that inserting the placeholder does not shift termlist1.
			TermList termlist3 = new TermList(termlist1);
			// A placeholder at index 0 makes list positions equal the 1-based n used by evaluate.
			termlist3.add(0, new SequenceItem(-1D, SequenceConstants.OperandType.NUMBER));
			// Unknown terms are filled from the formula. Any known term that disagrees by more
			// than EPSILON rejects the whole solution.
			for (int k1 = 1; k1 < termlist3.size(); k1++)
				if (((SequenceItem) termlist3.get(k1)).isUnknown())
					termlist3.set(k1, new SequenceItem(evaluate(k1), SequenceConstants.OperandType.NUMBER));
				else if (Math.abs(((SequenceItem) termlist3.get(k1)).getValue() - evaluate(k1)) > ExpressionUtils.EPSILON)
					return solutionlist;

			// termlist3 holds size+1 entries, so this is the term that follows the last one given.
			// Example: four terms give evaluate(5).
			double nextValue = evaluate(termlist3.size());
			if (useNaturalForm) {
				// The factored form is written with n already, so replacing 'i' only changes the
				// expanded form.
				String form = forms.factoredForm.isEmpty() ? forms.polynomialForm : forms.factoredForm;
				solution.label = form.replace('i', 'n');
				solution.setFormulaText(form.replace('i', 'n'));
			} else {
				solution.label = forms.polynomialForm.replace('i', 'n');
				solution.setFormulaText(forms.polynomialForm.replace('i', 'n'));
				// Holds the factored form as an alternative reading beside the expanded label.
				if (!forms.factoredForm.isEmpty())
					solution.kind = "or " + forms.factoredForm.replace('i', 'n');
			}

			// The fit was checked against every known term within EPSILON, so the error is set to
			// 0. lastValue carries the predicted term.
			solution.index = 1;
			solution.extraInfo = "n=1,2,3...";
			solution.methodName = "Common Difference";
			solution.setError(0.0D);
			solution.order = 0.0D;
			solution.lastValue = nextValue;
			solutionlist.add(solution);

			// Skipping the placeholder makes index 0 the first term again.
			if (ExpressionUtils.hasUnknown(termlist1) || includeTerms || keepTerms)
				solution.setSavedTerms(termlist3.skip(1));
			TermList termlist4;
			// In this case ExpressionUtils.hasUnknown found no gap in termlist1 and neither flag
			// was set, so the table is built from the given terms plus the prediction.
			if (solution.getSavedTerms() == null) {
				termlist4 = new TermList(termlist1);
				termlist4.add(new SequenceItem(nextValue, SequenceConstants.OperandType.NUMBER));
			} else {
				termlist4 = new TermList(solution.getSavedTerms());
				termlist4.add(new SequenceItem(nextValue, SequenceConstants.OperandType.NUMBER));
			}

			// source holds the difference table text that formatTable built.
			solution.source = formatTable(termlist4);
			return solutionlist;
		} catch (Exception exception) {
			// Any exception, such as one from the linear solver, yields an empty list, the same as
			// finding no formula.
			SolutionList solutionlist1 = new SolutionList();
			return solutionlist1;
		}

	}

	/**
	 * Treats the sequence as partial sums. Each term from the second onward is replaced by its
	 * difference from the previous one (unknown when either side is not a number), and that
	 * difference sequence is solved. The first term is kept, so the difference formula at n=1 must
	 * equal it.
	 */
	public SolutionList solveSummed(TermList termlist) {

		SolutionList solutionlist = new SolutionList();
		// The running sums below need a known start, so an unknown first term ends the search.
		if (((SequenceItem) termlist.get(0)).isUnknown())
			return solutionlist;
		// The first term stays as it is, so the difference formula must reproduce it at n = 1.
		TermList termlist1 = new TermList(termlist);
		for (int i = 1; i < termlist.size(); i++) {
			if (((SequenceItem) termlist.get(i - 1)).getKind() == SequenceConstants.OperandType.NUMBER && ((SequenceItem) termlist.get(i)).getKind() == SequenceConstants.OperandType.NUMBER) {

				double d = ((SequenceItem) termlist.get(i)).getValue() - ((SequenceItem) termlist.get(i - 1)).getValue();
				termlist1.set(i, new SequenceItem(d, SequenceConstants.OperandType.NUMBER));
			} else {
				termlist1.set(i, new UnknownItem());
			}
		}

		// This call sets degree and coefficients, which the evaluate calls below depend on.
		SolutionList solutionlist1 = solveSequence(termlist1);
		if (solutionlist1.size() == 0)
			return new SolutionList();
		TermList termlist2 = new TermList(termlist);
		// The placeholder makes k2 equal to the 1-based n that evaluate expects.
		termlist2.add(0, new SequenceItem(-1D, SequenceConstants.OperandType.NUMBER));
		double d1 = 0.0D;
		// Running sums of the difference formula must reproduce every known original term. Unknown
		// terms receive the running sum.
		for (int k2 = 1; k2 < termlist2.size(); k2++) {
			d1 += evaluate(k2);
			if (((SequenceItem) termlist2.get(k2)).isUnknown())
				termlist2.set(k2, new SequenceItem(d1, SequenceConstants.OperandType.NUMBER));
			else if (Math.abs(d1 - ((SequenceItem) termlist2.get(k2)).getValue()) > ExpressionUtils.EPSILON)
				return new SolutionList();
		}

		// d2 is the next difference, and d1 + d2 is the next original term. Example 1, 3, 6, 10:
		// the differences 1, 2, 3, 4 fit n, the running sums 1, 3, 6, 10 match, d2 = evaluate(5) =
		// 5, and lastValue = 10 + 5 = 15.
		double d2 = evaluate(termlist2.size());
		// When the difference solve kept its terms, those move to the pending terms and the saved
		// terms become the filled original sequence. Otherwise the unfilled difference list
		// becomes the pending terms.
		if (((RecurrenceFormula)solutionlist1.get(0)).getSavedTerms() != null) {
			termlist1 = new TermList(((RecurrenceFormula)solutionlist1.get(0)).getSavedTerms());
			((RecurrenceFormula)solutionlist1.get(0)).setSavedTerms(termlist2.skip(1));
		}
		((RecurrenceFormula)solutionlist1.get(0)).lastValue = d1 + d2;
		((RecurrenceFormula)solutionlist1.get(0)).setPendingTerms(termlist1);
		((RecurrenceFormula)solutionlist1.get(0)).details = "";
		return solutionlist1;
	}

	// Fills one missing term among the first four so that the third difference vanishes.
	TermList fillMissingCubic(TermList termlist) {

		// The work is done on a copy, so the caller's list stays unchanged whatever the outcome.
		TermList termlist1 = new TermList(termlist);
		if (termlist1.size() < 4) {
			termlist1 = null;
			return termlist1;
		}
		// With no gap in the first four terms, null tells solveWith to keep its list.
		if (!termlist1.prefix(4).hasUnknown()) {
			termlist1 = null;
			return termlist1;
		}
		// Only exactly one gap is filled. With two or more, the gaps remain and the final check
		// returns null.
		int i = 0;
		for (int j = 0; j < 4; j++)
			if (((SequenceItem) termlist1.get(j)).isUnknown())
				i++;

		// All four values are read, including the unknown one's, which its own branch never uses.
		double d = ((SequenceItem) termlist1.get(0)).getValue();
		double d1 = ((SequenceItem) termlist1.get(1)).getValue();
		double d2 = ((SequenceItem) termlist1.get(2)).getValue();
		double d3 = ((SequenceItem) termlist1.get(3)).getValue();
		if (i == 1) {
			double d4;
			if (((SequenceItem) termlist1.get(0)).isUnknown()) {
				// The third difference t3-3t2+3t1-t0 = 0 is solved for the missing term. Example
				// 1,4,9,?: t3 = 1-12+27 = 16.
				d4 = (d1 * 3D + d3) - d2 * 3D;
				// A filled value for which ExpressionUtils.countSignificantDigits reports more
				// than zero is refused, and null is returned.
				if (ExpressionUtils.countSignificantDigits(d4) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(0, new SequenceItem(d4, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(1)).isUnknown()) {
				d4 = (d - d3 + d2 * 3D) / 3D;
				if (ExpressionUtils.countSignificantDigits(d4) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(1, new SequenceItem(d4, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(2)).isUnknown()) {
				d4 = (d1 * 3D + d3 - d) / 3D;
				if (ExpressionUtils.countSignificantDigits(d4) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(2, new SequenceItem(d4, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(3)).isUnknown()) {
				d4 = (d - d1 * 3D) + d2 * 3D;
				if (ExpressionUtils.countSignificantDigits(d4) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(3, new SequenceItem(d4, SequenceConstants.OperandType.NUMBER));
			}
		}
		if (termlist1.prefix(4).hasUnknown()) {
			termlist1 = null;
			return termlist1;
		}
		return termlist1;
	}

	// Fills one missing term among the first five so that the fourth difference vanishes.
	TermList fillMissingQuartic(TermList termlist) {

		// The work is done on a copy, and at least five terms are needed.
		TermList termlist1 = new TermList(termlist);
		if (termlist1.size() < 5) {
			termlist1 = null;
			return termlist1;
		}
		if (!termlist1.prefix(5).hasUnknown()) {
			termlist1 = null;
			return termlist1;
		}
		int i = 0;
		for (int j = 0; j < 5; j++)
			if (((SequenceItem) termlist1.get(j)).isUnknown())
				i++;

		double d = ((SequenceItem) termlist1.get(0)).getValue();
		double d1 = ((SequenceItem) termlist1.get(1)).getValue();
		double d2 = ((SequenceItem) termlist1.get(2)).getValue();
		double d3 = ((SequenceItem) termlist1.get(3)).getValue();
		double d4 = ((SequenceItem) termlist1.get(4)).getValue();
		// Only a single gap is filled; two or more fall through to the null at the end.
		if (i == 1) {
			double d5;
			if (((SequenceItem) termlist1.get(0)).isUnknown()) {
				// The fourth difference t4-4t3+6t2-4t1+t0 = 0 is solved for whichever single term
				// is missing.
				d5 = (d1 * 4D + d3 * 4D) - d2 * 6D - d4;
				if (ExpressionUtils.countSignificantDigits(d5) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(0, new SequenceItem(d5, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(1)).isUnknown()) {
				// t1 = (t0+6t2-4t3+t4)/4. Example 1, ?, 9, 16, 25: (1+54-64+25)/4 = 4.
				d5 = -((d3 * 4D - d2 * 6D - d) - d4) / 4D;
				if (ExpressionUtils.countSignificantDigits(d5) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(1, new SequenceItem(d5, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(2)).isUnknown()) {
				d5 = ((d1 * 4D + d3 * 4D) - d - d4) / 6D;
				if (ExpressionUtils.countSignificantDigits(d5) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(2, new SequenceItem(d5, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(3)).isUnknown()) {
				d5 = -((d1 * 4D - d2 * 6D - d) - d4) / 4D;
				if (ExpressionUtils.countSignificantDigits(d5) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(3, new SequenceItem(d5, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(4)).isUnknown()) {
				d5 = (d1 * 4D + d3 * 4D) - d2 * 6D - d;
				if (ExpressionUtils.countSignificantDigits(d5) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(4, new SequenceItem(d5, SequenceConstants.OperandType.NUMBER));
			}
		}
		if (termlist1.prefix(5).hasUnknown()) {
			termlist1 = null;
			return termlist1;
		}
		return termlist1;
	}

	// Fills one missing term among the first six so that the fifth difference vanishes.
	TermList fillMissingQuintic(TermList termlist) {

		// The work is done on a copy, and at least six terms are needed.
		TermList termlist1 = new TermList(termlist);
		if (termlist1.size() < 6) {
			termlist1 = null;
			return termlist1;
		}
		if (!termlist1.prefix(6).hasUnknown()) {
			termlist1 = null;
			return termlist1;
		}
		int i = 0;
		for (int j = 0; j < 6; j++)
			if (((SequenceItem) termlist1.get(j)).isUnknown())
				i++;

		double d = ((SequenceItem) termlist1.get(0)).getValue();
		double d1 = ((SequenceItem) termlist1.get(1)).getValue();
		double d2 = ((SequenceItem) termlist1.get(2)).getValue();
		double d3 = ((SequenceItem) termlist1.get(3)).getValue();
		double d4 = ((SequenceItem) termlist1.get(4)).getValue();
		double d5 = ((SequenceItem) termlist1.get(5)).getValue();
		// Only a single gap is filled; two or more fall through to the null at the end.
		if (i == 1) {
			double d6;
			if (((SequenceItem) termlist1.get(0)).isUnknown()) {
				// The fifth difference t5-5t4+10t3-10t2+5t1-t0 = 0 is solved for whichever single
				// term is missing.
				d6 = ((d5 - d4 * 5D + d3 * 10D) - d2 * 10D) + d1 * 5D;
				if (ExpressionUtils.countSignificantDigits(d6) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(0, new SequenceItem(d6, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(1)).isUnknown()) {
				// Example 1, ?, 9, 16, 25, 36: 36-125+160-90 = -19, and -(-19-1)/5 = 4.
				d6 = -(((d5 - d4 * 5D + d3 * 10D) - d2 * 10D) - d) / 5D;
				if (ExpressionUtils.countSignificantDigits(d6) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(1, new SequenceItem(d6, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(2)).isUnknown()) {
				d6 = (((d5 - d4 * 5D + d3 * 10D) + d1 * 5D) - d) / 10D;
				if (ExpressionUtils.countSignificantDigits(d6) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(2, new SequenceItem(d6, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(3)).isUnknown()) {
				d6 = -(((d5 - d4 * 5D - d2 * 10D) + d1 * 5D) - d) / 10D;
				if (ExpressionUtils.countSignificantDigits(d6) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(3, new SequenceItem(d6, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(4)).isUnknown()) {
				d6 = (((d5 + d3 * 10D - d2 * 10D) + d1 * 5D) - d) / 5D;
				if (ExpressionUtils.countSignificantDigits(d6) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(4, new SequenceItem(d6, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(5)).isUnknown()) {
				// This holds the negated value of t5, so both the check and the stored term use
				// -d6.
				d6 = -5D * d4 + d3 * 10D - d2 * 10D + d1 * 5D - d;
				if (ExpressionUtils.countSignificantDigits(-d6) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(5, new SequenceItem(-d6, SequenceConstants.OperandType.NUMBER));
			}
		}
		if (termlist1.prefix(6).hasUnknown()) {
			termlist1 = null;
			return termlist1;
		}
		return termlist1;
	}

	// Fills one or two missing terms among the first seven using vanishing finite differences.
	TermList fillMissingSextic(TermList termlist) {

		// Unlike the smaller fillers, this one has no early null for a gap-free prefix. With no
		// unknowns the copy passes the final check and comes back non-null, so solveWith tries no
		// lower filler.
		TermList termlist1 = new TermList(termlist);
		if (termlist1.size() < 7) {
			termlist1 = null;
			return termlist1;
		}
		int i = 0;
		for (int j = 0; j < 7; j++)
			if (((SequenceItem) termlist1.get(j)).isUnknown())
				i++;

		double d = ((SequenceItem) termlist1.get(0)).getValue();
		double d1 = ((SequenceItem) termlist1.get(1)).getValue();
		double d2 = ((SequenceItem) termlist1.get(2)).getValue();
		double d3 = ((SequenceItem) termlist1.get(3)).getValue();
		double d4 = ((SequenceItem) termlist1.get(4)).getValue();
		double d5 = ((SequenceItem) termlist1.get(5)).getValue();
		double d6 = ((SequenceItem) termlist1.get(6)).getValue();
		// Only a single gap among the first seven uses the sixth difference.
		if (i == 1) {
			double d7;
			if (((SequenceItem) termlist1.get(0)).isUnknown()) {
				// The sixth difference t6-6t5+15t4-20t3+15t2-6t1+t0 = 0 is solved for whichever
				// single term is missing.
				d7 = ((d3 * 20D + d5 * 6D - d4 * 15D) - d2 * 15D + d1 * 6D) - d6;
				if (ExpressionUtils.countSignificantDigits(d7) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(0, new SequenceItem(d7, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(1)).isUnknown()) {
				d7 = -((d3 * 20D + d5 * 6D - d4 * 15D - d2 * 15D - d) - d6) / 6D;
				if (ExpressionUtils.countSignificantDigits(d7) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(1, new SequenceItem(d7, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(2)).isUnknown()) {
				d7 = (((d3 * 20D + d5 * 6D - d4 * 15D) + d1 * 6D) - d - d6) / 15D;
				if (ExpressionUtils.countSignificantDigits(d7) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(2, new SequenceItem(d7, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(3)).isUnknown()) {
				d7 = -((d5 * 6D - d4 * 15D - d2 * 15D + d1 * 6D - d) - d6) / 20D;
				if (ExpressionUtils.countSignificantDigits(d7) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(3, new SequenceItem(d7, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(4)).isUnknown()) {
				d7 = ((d3 * 20D + d5 * 6D - d2 * 15D + d1 * 6D) - d - d6) / 15D;
				if (ExpressionUtils.countSignificantDigits(d7) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(4, new SequenceItem(d7, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(5)).isUnknown()) {
				d7 = -((d3 * 20D - d4 * 15D - d2 * 15D + d1 * 6D - d) - d6) / 6D;
				if (ExpressionUtils.countSignificantDigits(d7) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(5, new SequenceItem(d7, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(6)).isUnknown()) {
				d7 = (d3 * 20D + d5 * 6D - d4 * 15D - d2 * 15D + d1 * 6D) - d;
				if (ExpressionUtils.countSignificantDigits(d7) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(6, new SequenceItem(d7, SequenceConstants.OperandType.NUMBER));
			}
		} else if (i == 2) {
			double d8d9;
			double d9;
			double d10;
			// With two unknowns, two fifth differences must vanish instead. The one starting at t1
			// gives t1 = t6-5t5+10t4-10t3+5t2, and the one starting at t0 then gives t0 from that
			// value. The order matters because t0 needs the filled t1.
			if (((SequenceItem) termlist1.get(0)).isUnknown() && ((SequenceItem) termlist1.get(1)).isUnknown()) {
				d9 = d3 * 10D;
				// Example ?, ?, 9, 16, 25, 36, 49: t1 = 49-180+250-160+45 = 4, and then t0 =
				// 160+36-125-90+20 = 1.
				d10 = d4 * 10D + d6 - d5 * 5D - d9 + d2 * 5D;
				d8d9 = d9 + d5 - d4 * 5D - d2 * 10D + d10 * 5D;

				if (ExpressionUtils.countSignificantDigits(d8d9) > 0 || ExpressionUtils.countSignificantDigits(d10) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(0, new SequenceItem(d8d9, SequenceConstants.OperandType.NUMBER));
				termlist1.set(1, new SequenceItem(d10, SequenceConstants.OperandType.NUMBER));
			} else if (((SequenceItem) termlist1.get(0)).isUnknown() && ((SequenceItem) termlist1.get(2)).isUnknown()) {
				// Here the fifth difference starting at t1 is solved for t2 first, and the one
				// starting at t0 then uses that t2.
				d9 = d3 * 10D;
				d10 = (d5 * 5D + d9 - d4 * 10D + d1 - d6) / 5D;
				d8d9 = (d9 + d5 - d4 * 5D - d10 * 10D + d1 * 5D);
				if (ExpressionUtils.countSignificantDigits(d8d9) > 0 || ExpressionUtils.countSignificantDigits(d10) > 0) {
					termlist1 = null;
					return termlist1;
				}
				termlist1.set(0, new SequenceItem(d8d9, SequenceConstants.OperandType.NUMBER));
				termlist1.set(2, new SequenceItem(d10, SequenceConstants.OperandType.NUMBER));
			}
		}
		// The result is null whenever any of the first seven terms is still unknown.
		if (termlist1.prefix(7).hasUnknown()) {
			termlist1 = null;
			return termlist1;
		}
		return termlist1;
	}

	/**
	 * Builds a new list in reverse order. The items themselves are shared with the input, not
	 * copied.
	 */
	public TermList reversed(TermList termlist) {
		TermList termlist1 = new TermList();
		for (int i = termlist.size() - 1; i >= 0; i--)
			termlist1.add(((SequenceItem) termlist.get(i)));

		return termlist1;
	}

}
