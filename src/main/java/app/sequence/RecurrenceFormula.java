/*
 * Models one candidate formula for a number sequence as a postfix token list, which generate
 * builds at random and mutate and crossover vary. evaluate runs that list on a value stack for one
 * position of a term list. The matching and scoring methods call it at each position from a start
 * index chosen by which of a[n-1], a[n-2] or a[n-3] appears in displayText, filling unknown terms
 * with predictions and comparing known ones within ExpressionUtils.EPSILON. The partial-sum
 * variants treat the input as running totals and predict differences, kept in pendingTerms.
 * Results land in the shared fields error, lastValue, savedTerms and pendingTerms, which
 * computePartialSumError, buildInfo and renderLines read later.
 */
package app.sequence;

import app.ads.FormulaInfo;
import app.sequence.math.ExpressionToken;
import app.sequence.math.ExpressionUtils;
import app.sequence.math.FormulaPair;
import app.sequence.math.ScoredValue;
import app.sequence.math.SolverNode;
import app.sequence.math.TermList;
import app.sequence.operator.BinaryOp;
import app.sequence.operator.DivideOperator;
import app.sequence.operator.OperatorRegistry;
import app.sequence.function.SequenceFunction;
import matcher.ValueLabel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptableObject;

public class RecurrenceFormula {
	/**
	 * Default mutation probability; mutate uses the rate passed to it instead.
	 */
	static double mutationRate = .02;
	/**
	 * Chance that crossover exchanges a pair of same-type tokens between the two children at one
	 * position.
	 */
	static double crossoverRate = .5;

	/**
	 * Copy of an input list with its unknown slots replaced by predictions, stored by the matching
	 * methods; renderLines reads it without slot 0 in place of the terms passed to it.
	 */
	private TermList savedTerms;

	/**
	 * Difference list built by matchesPartialSums, with a -1.0 placeholder in slot 0;
	 * computePartialSumError evaluates the next difference from it, and it stays null unless
	 * setPendingTerms or a successful matchesPartialSums sets it.
	 */
	private TermList pendingTerms;
	public double order;
	/**
	 * When set, fills unknown slots below a position in matchesSequence and evaluateError, in
	 * place of the token list.
	 */
	public SequenceFunction customFunction;
	/**
	 * Postfix order: each OPERATION token combines the two values or texts pushed before it, so a
	 * well-formed list holds one more operand than operations.
	 */
	public List tokens = new ArrayList();
	public String formulaText = "";
	public String displayText = "";
	public String note = "";

	public int depth = 0;

	public String details = "";

	public String source = "";

	public String methodName = "";

	public String label = "";

	public String kind = "";

	public int index = -1;
	/**
	 * Last error measure written by the matching and scoring methods; 1000000.0 marks a failed or
	 * rejected formula.
	 */
	private double error = 0.0;
	/**
	 * Prediction for the term after the last one, from computeError; renderLines appends it as the
	 * final entry of the script array a.
	 */
	public double lastValue = 0.0;

	public String errorMessage = "";

	public double rangeLow = 0.0;

	public double rangeHigh = 0.0;

	public int tokenIndex = 0;

	public String extraInfo = "";

	public boolean valid = false;

	public int generation = 0;

	/**
	 * Constant values given to customFunction and exposed to scripts as c; simplifyWithConstants
	 * treats entries near 0, 1 and -1 specially. renderLines reads its size, so with null it
	 * returns an empty result.
	 */
	public ArrayList constants = null;

	/**
	 * Text with brace-delimited script blocks and a[n-k] references; each renderLines call
	 * replaces it with its simplified form.
	 */
	public String template = "";

	/**
	 * Brackets a stack entry labelled as a sum or difference, so it stays grouped when it becomes
	 * a factor or a base.
	 */
	private String wrapOperand(ExpressionToken tok) {
		String symbol = tok.getSymbol();
		return tok.getLabel().equals("+") || tok.getLabel().equals("-")
				? "(" + symbol + ")"
				: symbol;
	}

	/**
	 * "+" for an operand text that holds a + or - outside its brackets (a leading sign aside), so
	 * that it is bracketed like a sum when combined; else "".
	 */
	static String sumLabel(String text) {
		// depth counts open brackets of all three kinds. Example: "a[n-1]-2" reaches the '-' at
		// depth 0 and gives "+"; "-3" gives "" since position 0 is skipped; "(a+b)" gives "" since
		// its sign is at depth 1.
		int depth = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ("([{".indexOf(c) >= 0) {
				depth++;
			} else if (")]}".indexOf(c) >= 0) {
				depth--;
			} else if (depth == 0 && i > 0 && "+-".indexOf(c) >= 0) {
				return "+";
			}
		}
		return "";
	}

	/**
	 * Only a subtracted sum needs brackets, since a+(b+c) reads the same as a+b+c but a-(b+c)
	 * differs from a-b+c.
	 */
	private String wrapNegatedOperand(ExpressionToken tok, String op) {
		String symbol = tok.getSymbol();
		return (tok.getLabel().equals("+") || tok.getLabel().equals("-"))
				&& op.equals("-")
				? "(" + symbol + ")"
				: symbol;
	}

	/**
	 * Orders the parents so first holds the longer token list; on equal counts they swap too.
	 * firstChild then follows second's token layout and secondChild follows first's, and since
	 * swaps only exchange tokens of the same type, each child keeps its parent's stack depth at
	 * every position and stays valid postfix.
	 */
	static FormulaPair crossover(RecurrenceFormula first, RecurrenceFormula second) {
		RecurrenceFormula swapContainer;
		if (first.getTokenCount() <= second.getTokenCount()) {
			swapContainer = second; second = first; first = swapContainer;
		}

		RecurrenceFormula firstChild = new RecurrenceFormula();
		RecurrenceFormula secondChild = new RecurrenceFormula();

		int point = 0;
		int firstCount = first.getTokenCount();
		int secondCount = second.getTokenCount();
		// Two one-token parents cannot be recombined position by position, so each child joins
		// both operands, in opposite orders, under a random operation; the two children share the
		// same two Token objects.
		if (firstCount == secondCount && secondCount == 1) {
			Token leftToken = new Token(second.getToken(point));
			Token rightToken = new Token(first.getToken(point));

			firstChild.addToken(leftToken);
			firstChild.addToken(rightToken);
			firstChild.addRandomOperation();

			secondChild.addToken(rightToken);
			secondChild.addToken(leftToken);
			secondChild.addRandomOperation();
		} else {
			while (point < secondCount) {
				Token leftToken = new Token(second.getToken(point));
				Token rightToken = new Token(first.getToken(point));
				boolean useSwap = leftToken.type == rightToken.type
						&& ExpressionUtils.nextRandomDouble() < crossoverRate;
				if (useSwap) {
					firstChild.addToken(rightToken);
					secondChild.addToken(leftToken);
				} else {
					firstChild.addToken(leftToken);
					secondChild.addToken(rightToken);
				}
				++point;
			}

			// Tokens of the longer parent past the shorter one's length go only to secondChild,
			// completing its copy of first's layout. Example: parents of 5 and 3 tokens give
			// children of 3 and 5 tokens.
			while (secondCount < firstCount) {
				secondChild.addToken(new Token(first.getToken(secondCount)));
				++secondCount;
			}
		}

		FormulaPair pair = new FormulaPair(firstChild, secondChild);
		return pair;
	}

	public String toExpression(boolean javaOutput) {
		if (tokens.isEmpty()) {
			return "";
		}
		// Each stack entry is an ExpressionToken whose text is the expression so far and whose
		// label is its top operator, or "+" for an operand whose text holds a top-level sign; the
		// label decides where brackets go.
		Deque stack = new LinkedList();

		for (Iterator iter = tokens.iterator(); iter.hasNext();) {
			Token tok = (Token) iter.next();
			String operator = tok.getOperator();
			// Tokens whose operator is not + or - land here; besides *, / and ^, any other token
			// is pushed as an operand by the last two branches.
			if (!operator.equals("+") && !operator.equals("-")) {
				if (operator.equals("*") || operator.equals("/")) {
					// The right operand is popped first because postfix pushes it last.
					ExpressionToken rightToken = (ExpressionToken) stack.pop();
					String right = wrapOperand(rightToken);

					// A negative right factor is bracketed, so a*-2 is written a*(-2), and so is a
					// product or quotient divided by, so a/(b*c) keeps its meaning.
					if (right.startsWith("-") || operator.equals("/")
							&& (rightToken.getLabel().equals("*") || rightToken.getLabel().equals("/"))) {
						right = "(" + right + ")";
					}

					String left = wrapOperand((ExpressionToken) stack.pop());
					ExpressionToken result = new ExpressionToken(
							left + operator + right, operator, SequenceConstants.TokenType.OPERATION);

					stack.push(result);
				} else if (operator.equals("^")) {
					String right = wrapOperand((ExpressionToken) stack.pop());
					String left = wrapOperand((ExpressionToken) stack.pop());
					String expr;
					// A negative exponent is bracketed. Java output becomes Math.pow(2 ,3) for 2
					// and 3, while plain output brackets the whole power as (2^3).
					if (right.startsWith("-")) {
						expr = "(" + right + ")";
					} else {
						expr = right;
					}
					if (javaOutput) {
						expr = "Math.pow(" + left + " ," + expr + ")";
					} else {
						expr = "(" + left + operator + expr + ")";
					}

					ExpressionToken result2 = new ExpressionToken(expr, operator, SequenceConstants.TokenType.OPERATION);

					stack.push(result2);
				} else if (javaOutput) {
					stack.push(new ExpressionToken(tok.getLabelText(), sumLabel(tok.getLabelText()), SequenceConstants.TokenType.OPERAND));
				} else {
					ExpressionToken tok2 = new ExpressionToken(tok.getText(), sumLabel(tok.getText()), SequenceConstants.TokenType.OPERAND);
					stack.push(tok2);
				}
			} else {
				// Sign merging: a right side starting with '-' loses it and flips the operator, so
				// left "a" and right "-2" give "a+2" under - and "a-2" under +. A subtracted sum
				// is already bracketed by wrapNegatedOperand, so its text starts with '(' and is
				// left alone.
				String opSymbol = operator;
				String right = wrapNegatedOperand((ExpressionToken) stack.pop(), opSymbol);
				String left = ((ExpressionToken) stack.pop()).getSymbol();
				if (right.startsWith("-")) {
					if (opSymbol.equals("-")) {
						right = right.substring(1);
						opSymbol = "+";
					} else if (opSymbol.equals("+")) {
						right = right.substring(1);
						opSymbol = "-";
					}
				}

				stack.push(new ExpressionToken(left + opSymbol + right, opSymbol, SequenceConstants.TokenType.OPERATION));
			}
		}

		// For a well-formed list exactly one entry remains here.
		return ((ExpressionToken) stack.pop()).getSymbol();
	}

	public String toJavaExpression() {
		return toExpression(true);
	}

	public TermList getSavedTerms() {
		return savedTerms;
	}

	public TermList getPendingTerms() {
		return pendingTerms;
	}

	public int getDepth() {
		return depth;
	}

	/**
	 * Copies this formula's text fields into a FormulaInfo, joining the non-empty ones into
	 * description with CRLF breaks and a "Formula: " prefix. The Rhino context is entered at the
	 * start and exited just before returning.
	 */
	public FormulaInfo buildInfo(TermList terms) {
		Context cx = Context.enter();
		cx.initStandardObjects();
		cx.setOptimizationLevel(-1);

		FormulaInfo info = new FormulaInfo();
		info.formulaText = getFormulaText();
		info.formula = getFormulaText();
		// Only ^ differs between the plain and Java forms, so the Java rewrite is needed only when
		// the text contains it.
		if (info.formula.contains("^")) {
			info.javaFormula = this.toJavaExpression();
		} else {
			info.javaFormula = info.formula;
		}

		info.label = this.label;
		info.description = info.formula;
		// extraInfo is added only when the formula text contains an n.
		if (info.description.contains("n") && !this.extraInfo.equals("")) {
			info.description = info.description + "\r\n" + this.extraInfo;
		}
		info.methodName = this.methodName;
		if (!info.methodName.isEmpty()) {
			info.description = info.description + "\r\nMethod: " + this.methodName;
		}
		info.details = this.details;
		if (!info.details.isEmpty()) {
			info.description = info.description + "\r\n" + this.details;
		}

		info.source = this.source;
		if (!this.note.trim().isEmpty()) {
			info.description = info.description + "\r\n" + this.note;
		}
		info.order = this.order;
		info.error = getError();
		// With no error message, the field carries the formatted last prediction instead.
		if (!this.errorMessage.isEmpty()) {
			info.errorMessage = this.errorMessage;
		} else {
			info.errorMessage = ExpressionUtils.formatDouble(this.lastValue);
		}
		info.note = this.note;
		// The fallback method name is set after description is built, so description never
		// mentions it.
		if (info.methodName == null || info.methodName.equals(""))
			info.methodName = "Heuristic algorithm";
		info.index = this.index;

		info.description = "Formula: " + info.description;
		Context.exit();
		return info;
	}

	/**
	 * Rebuilds the token list as an ExpressionNode tree: operands become leaves named by the
	 * token's name, or by its formatted value when unnamed, and each operation joins the top two
	 * nodes. A malformed list throws while popping, which the catch turns into an empty string.
	 */
	public String buildInfix() {
		Stack nodeStack = new Stack();

		int tokenCount = tokens.size();
		try {
			for (int index = 0; index < tokenCount; ++index) {
				if (((Token) tokens.get(index)).type == SequenceConstants.TokenType.OPERATION) {
					ExpressionNode rightNode = (ExpressionNode) nodeStack.pop();
					ExpressionNode leftNode = (ExpressionNode) nodeStack.pop();
					nodeStack.add(new ExpressionNode(leftNode, rightNode,
							((Token) tokens.get(index)).operator));
				} else {
					String numText = ((Token) tokens.get(index)).getName().equals("")
							? ExpressionUtils.formatNumber(((Token) tokens.get(index)).getValue())
							: ((Token) tokens.get(index)).getName();
					nodeStack.add(new ExpressionNode(numText));
				}
			}

			ExpressionNode root = (ExpressionNode) nodeStack.pop();
			root = ExpressionNode.simplifyFully(root);
			return toInfix(root);
		} catch (Exception e) {
			return "";
		}
	}

	public Token getToken(int index) {
		Token val = (Token) tokens.get(index);
		return val;
	}

	public int getTokenCount() {
		return tokens.size();
	}

	/**
	 * Tells whether terms change after the seed positions: true for count 1, true when any slot
	 * from count+1 on differs from the one before, and otherwise, for short lists only, true when
	 * the next prediction differs from the last term. Example: count 2 and six entries compare
	 * slots 3 to 5 with their predecessors; if all are equal, 6-1-3 is 2, above 1, so the result
	 * is false.
	 */
	boolean hasVariation(int count, TermList terms) {
		if (count == 1) {
			return true;
		}

		int i = count + 1;
		try {

			for (i = count + 1; i < terms.size(); i++) {
				if (terms.get(i).getValue() == terms.get(i - 1).getValue())
					continue;
				return true;
			}

			if (terms.size() - 1 - (count + 1) <= 1) {
				double val = evaluate(terms, terms.size());
				if (terms.get(terms.size() - 1).getValue() != val)
					return true;
			}
		} catch (Exception e) {
		}

		// Also reached when evaluation throws, so a failing formula counts as having no variation.
		return false;
	}

	/**
	 * Each token changes independently with probability mutationRate. Operation tokens take one of
	 * the first four entries of SequenceConstants.operators; named operands become a random entry
	 * of solutionTerms, taking its value, text, name and expression; unnamed constants shift by a
	 * random integer near half their magnitude.
	 */
	public void mutate(double mutationRate, ArrayList solutionTerms) {
		int index = 0;
		int randomPick = 0;
		int tokenCount = tokens.size();
		for (index = 0; index < tokenCount; index++)
			if (ExpressionUtils.nextRandomDouble() < mutationRate) {
				if (((Token) tokens.get(index)).type == SequenceConstants.TokenType.OPERATION) {
					randomPick = ExpressionUtils.randomIntInRange(1, 4);
					((Token) tokens.get(index)).operator = (String) SequenceConstants.operators.get(randomPick - 1);
				} else if (((Token) tokens.get(index)).type == SequenceConstants.TokenType.OPERAND)
					if (((Token) tokens.get(index)).name.length() > 0) {
						randomPick = ExpressionUtils.randomIntInRange(1, solutionTerms.size());
						((Token) tokens.get(index)).setValue(((SolverNode) solutionTerms.get(randomPick - 1)).getValue());
						((Token) tokens.get(index)).name = ((SolverNode) solutionTerms.get(randomPick - 1)).getText();
						((Token) tokens.get(index)).label = ((SolverNode) solutionTerms.get(randomPick - 1)).getName();
						((Token) tokens.get(index)).function = ((SolverNode) solutionTerms.get(randomPick - 1)).getExpression();
					} else {
						// The bounds come from half the magnitude truncated: a value of 7 passes
						// -3 and 4, and any value below 2 in magnitude passes 0 and 1.
						double scale = ((Token) tokens.get(index)).getValue() / 2.0;
						int delta = ExpressionUtils.randomIntInRange(-(int) Math.abs(scale), (int) Math.abs(scale) + 1);
						((Token) tokens.get(index)).addValue(delta);
					}
			}
	}

	/**
	 * Simplifies a template for the given constant values: left-side terms that mention a constant
	 * near 0 are dropped, c[i]* multipliers for a constant near 1 are removed, {c[i]}* for one
	 * near -1 becomes a minus sign, and a right side after '=' is re-attached. Example:
	 * "c[0]*a[n-1] + c[1]*n - c[2] = x" with constants 0, 1, 5 gives "n - c[2] = x". An exception
	 * returns the result built so far, which starts empty.
	 */
	public String simplifyWithConstants(String formula, ArrayList terms) {
		String formulaText = formula;
		String result = "";
		ArrayList subTerms = new ArrayList();
		try {
			// Returns "" when the constants are null, empty or all near zero.
			if (!hasNonZero(terms))
				return "";

			ArrayList zeroValues = new ArrayList();
			ArrayList positiveValues = new ArrayList();
			ArrayList negativeValues = new ArrayList();
			for (int i = 0; i < terms.size(); i++) {
				if (Math.abs(((Double) terms.get(i))) < ExpressionUtils.EPSILON) {
					zeroValues.add(new ValueLabel(((Double) terms.get(i)), "c[" + String.valueOf(i) + "]"));
					continue;
				}
				if (Math.abs(((Double) terms.get(i)) - 1.0) < ExpressionUtils.EPSILON) {
					positiveValues.add(new ValueLabel(((Double) terms.get(i)), "c[" + String.valueOf(i) + "]"));
					continue;
				}
				if (Math.abs(((Double) terms.get(i)) + 1.0) < ExpressionUtils.EPSILON) {
					negativeValues.add(new ValueLabel(((Double) terms.get(i)), "c[" + String.valueOf(i) + "]"));
				}
			}
			// Without any constant near 0, 1 or -1 there is nothing to simplify, so the text is
			// returned as given.
			if ((zeroValues.size() == 0) && (positiveValues.size() == 0) && (negativeValues.size() == 0))
				return formula;

			String rhsText = "";
			int equalsIndex = formula.indexOf("=");
			if (equalsIndex > 0) {
				formulaText = formula.substring(0, equalsIndex);
				rhsText = formula.substring(equalsIndex + 1);
			}

			int i = 0;

			int depth = 0;
			// split the left side into top-level terms at + and - signs
			splitLoop:
			while (true) {
				// onlySign stays true while the current term holds only spaces and signs, so a
				// leading sign never causes a split.
				boolean onlySign = true;
				for (; i < formulaText.length(); i++) {
					char c = formulaText.charAt(i);
					if (" -+".indexOf(c) < 0) {
						onlySign = false;
					}
					if ("({[".indexOf(c) >= 0) {
						depth++;
					}
					if (")}]".indexOf(c) >= 0) {
						depth--;
					}
					// A split happens only at a + or - outside all brackets. The sign stays at the
					// head of the next term.
					if ((onlySign) || (depth != 0) || ("+-".indexOf(c) < 0))
						continue;
					subTerms.add(formulaText.substring(0, i));
					formulaText = formulaText.substring(i).trim();
					i = 0;
					continue splitLoop;
				}
				subTerms.add(formulaText);
				break;
			}
			StringBuilder sb = new StringBuilder();

			for (Object st : subTerms) {
				boolean clean_term = true;
				// A term is dropped when it mentions the label of any near-zero constant.
				for (ValueLabel vl : (ArrayList<ValueLabel>) zeroValues) {
					if (!((String)st).contains(vl.label))
						continue;
					clean_term = false;
					break;
				}

				if (!clean_term)
					continue;
				// Each term after the first carries its own sign; a leading "+" is dropped.
				if (sb.length() == 0)
					sb.append(((String)st).startsWith("+") ? ((String)st).substring(1) : (String)st);
				else {
//当前项内容添加到结果字符串末尾
					sb.append((String)st);
				}
			}

			result = sb.toString();

			// The four patterns cover the braced and plain forms, with and without a space before
			// '*'.
			for (ValueLabel vl : (ArrayList<ValueLabel>) positiveValues) {
				if (result.contains(vl.label)) {
					result = result.replace("{" + vl.label + "}*", "");
					result = result.replace("{" + vl.label + "} *", "");
					result = result.replace(vl.label + "*", "");
					result = result.replace(vl.label + " *", "");
				}
			}

			// For constants near -1 only the braced forms are rewritten.
			for (ValueLabel nl : (ArrayList<ValueLabel>) negativeValues) {
				if (result.contains(nl.label)) {
					result = result.replace("{" + nl.label + "}*", "-");
					result = result.replace("{" + nl.label + "} *", "-");
				}

			}

			result = result.trim();

			// One pair of outer parentheses is removed only when the first '(' closes at the last
			// character; the scan stops once depth drops below zero, as in "(a)+(b)", leaving the
			// text unchanged.
			if ((result.charAt(0) == '(') && (result.charAt(result.length() - 1) == ')')) {
				int parenDepth = 0;
                for (i = 1; i < result.length() - 1; i++) {
                    if (result.charAt(i) == '(') {
                        parenDepth++;
                    } else if (result.charAt(i) == ')') {
                        parenDepth--;
                    }
                    if (parenDepth >= 0) continue;
                    break;
				}
				if (parenDepth == 0) {
					result = result.substring(1, result.length() - 1);
				}
			}
			if (rhsText.length() > 0) {
				result = result + " = " + rhsText.trim();
			}
		} catch (Exception exception) {
		}

		return result;
	}

	public void setError(double error) {
		this.error = error;
	}

	public void setFormulaText(String formulaText) {
		this.formulaText = formulaText;
	}

	public void setSavedTerms(TermList terms) {
		savedTerms = terms;
	}

	public void setPendingTerms(TermList terms) {
		pendingTerms = terms;
	}

	/**
	 * Joins the tokens in postfix order, each after a space, showing a name if present, else an
	 * operator, else the formatted value. The matching methods search this text for a[n-1] to
	 * a[n-3], so it must be rebuilt after tokens change; evaluateError and evaluatePartialSums
	 * rebuild it only when it is empty.
	 */
	public void updateDisplayText() {
		StringBuilder sb = new StringBuilder();

		for (Iterator iter = tokens.iterator(); iter.hasNext();) {
			Token tok = (Token) iter.next();
			if (tok.name.length() > 0) {
				sb.append(' ');
				sb.append(tok.name);
				continue;
			}
			if (tok.operator.length() > 0) {
				sb.append(' ');
				sb.append(tok.operator);
				continue;
			}
			sb.append(' ');
			sb.append(ExpressionUtils.formatNumber(tok.getValue()));
		}

		displayText = sb.toString();
	}

	/**
	 * Returns num spaces; formatOutput uses it to align lines.
	 */
	String spaces(int num) {
		if (num == 0) {
			return "";
		}
		char[] chars = new char[num];
		Arrays.fill(chars, ' ');
		return new String(chars);
	}

	public void addToken(Token token) {
		tokens.add(token);
	}

	public void addConstant(SolverNode sn) {
		double value = sn.getValue();
		String name = sn.getText();
		Token token = new Token(SequenceConstants.TokenType.OPERAND, value, name, sn.getExpression());
		tokens.add(token);
	}

	public void addRandomOperand(ArrayList terms) {
		// Picks one solver node at random from terms, which must be non-empty, and appends it as
		// an operand token with its value, text and expression.
		int index = ExpressionUtils.randomIntInRange(0, terms.size() - 1);
		double value = ((SolverNode) terms.get(index)).getValue();
		String name = ((SolverNode) terms.get(index)).getText();
		Token token = new Token(SequenceConstants.TokenType.OPERAND, value, name, ((SolverNode) terms.get(index)).getExpression());
		tokens.add(token);
	}

	public void addRandomOperation() {
		int index;
		index = ExpressionUtils.randomIntInRange(0, SequenceConstants.operators.size() - 1);
		Token token = new Token(SequenceConstants.TokenType.OPERATION, (String) SequenceConstants.operators.get(index));
		tokens.add(token);
	}

	public void addOperation(String op) {
		Token token = new Token(SequenceConstants.TokenType.OPERATION, op);
		tokens.add(token);
	}

	public boolean rollChance() {
		// True for 5 of the 100 possible draws, about a 5% chance; generate uses it to insert an
		// extra operand.
		return ExpressionUtils.randomIntInRange(1, 100) <= 5;
	}

	public String getFormula() {
		return formatFormula(false);
	}

	/**
	 * Strips one outer bracket pair only when the inside has no other '(', so "(a)*(b)" is kept
	 * whole, and stores the text as formulaText.
	 */
	public String formatFormula(boolean label) {
		String result = buildInfix();
		if (result.startsWith("(") && result.endsWith(")")) {
			String formula = result.substring(1, result.length() - 1);
			if (!formula.contains("("))
				result = formula;
		}
		setFormulaText(result);
		return result;
	}

	/**
	 * Returns the prediction for the position after the last term and stores it in lastValue; on
	 * failure it stores -1.0 and sets errorMessage to "err".
	 */
	public double computeError(TermList terms, SequenceConstants.SequenceKind seqType) {
		if (seqType == SequenceConstants.SequenceKind.PARTIALSUM) {
			return computePartialSumError(terms);
		}
		try {
			lastValue = evaluate(terms, terms.size());
		} catch (Exception ex) {
			lastValue = -1.0;
			errorMessage = "err";
		}

		return lastValue;
	}

	/**
	 * The partial-sum prediction is the last known term plus the next difference evaluated against
	 * pendingTerms, so a successful matchesPartialSums must have set that list first.
	 */
	double computePartialSumError(TermList terms) {
		try {
			double val = evaluate(pendingTerms, terms.size());
			lastValue = terms.get(terms.size() - 1).getValue() + val;
		} catch (Exception ex) {
			lastValue = -1.0;
			errorMessage = "err";
		}

		return lastValue;
	}

	/**
	 * Checks the formula at every position from the start index to the end of a copy of input.
	 * Predictions fill unknown slots, so later positions use them; a known term off by EPSILON or
	 * more, an exception, or an infinite or NaN value rejects. fastMode rejects three-back
	 * recurrences outright. The filled copy becomes savedTerms only when firstUnknown is positive.
	 */
	boolean matchesSequence(TermList input, boolean fastMode, SequenceConstants.SequenceKind seqType, int firstUnknown, int firstKnown) {
		if (seqType == SequenceConstants.SequenceKind.PARTIALSUM) {
			return matchesPartialSums(input, fastMode, firstUnknown);
		}
		TermList work = new TermList(input);

		//是否克隆了对象
		boolean copyMade = firstUnknown > 0;

		int size = work.size();
		int i;
		if (displayText.contains("a[n-3]")) {
			if (fastMode) {
				return false;
			}
			i = 4;
		} else {
			if (displayText.contains("a[n-2]")) {
				i = 3;
			} else {
			if (displayText.contains("a[n-1]")) {
				i = 2;
			} else {
				i = 1;
			}
			}
		}

		// Unknowns below firstKnown are filled from the highest index down, each from
		// customFunction.
		if ((firstKnown > 1) && (customFunction != null)) {
			for (int ix = firstKnown - 1; ix >= 1; ix--) {
				//如果未知项
				if (work.get(ix).isUnknown()) {
					double val2 = customFunction.evaluate(work, ix + 1, constants);
					//更新当前元素
					SequenceItem ti2 = new SequenceItem(val2, SequenceConstants.OperandType.QUESTION_MARK);
					work.set(ix, ti2);
				}
			}
		}

		double val = 0.0;
		while (i < size) {
			try {
				val = evaluate(work, i);
				if ((Double.isInfinite(val)) || (Double.isNaN(val))) {
					error = 1000000.0;
					return false;
				}
				//当前元素为未知？
				if (work.get(i).isUnknown()) {
					SequenceItem ti = new SequenceItem(val, SequenceConstants.OperandType.QUESTION_MARK);
					work.set(i, ti);
				} else if (Math.abs(work.get(i).getValue() - val) >= ExpressionUtils.EPSILON) {
					return false;
				}

			} catch (Exception ex) {
				return false;
			}
			++i;
		}

		//克隆了对象并且计算结果正常
		if (copyMade) {
			savedTerms = new TermList(work);
		}
		// After a full loop i equals size, so this compares the last term with its own matched
		// prediction. If the list is no longer than the start index, the loop never runs and val
		// stays 0; example: size 3 with start 4 compares slot 2 with 0, true only when that term
		// is near zero.
		error = Math.abs(work.get(Math.min(i, size - 1)).getValue() - val);

		return error < ExpressionUtils.EPSILON;
	}

	/**
	 * Magnitudes are compared after rounding to float.
	 */
	boolean hasNonZero(ArrayList terms) {
		if (terms == null) {
			return false;
		}
		if (terms.size() == 0) {
			return false;
		}
		for (Iterator iter = terms.iterator(); iter.hasNext();) {
			Double value = (Double) iter.next();
			if (Math.abs(value.floatValue()) > ExpressionUtils.EPSILON) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Treats input as running totals: innerTerms gets a -1.0 placeholder, the seed differences a1,
	 * a2-a1 and so on below the start index, then one predicted difference per position. Each
	 * prediction is added to sum and compared with the term there, or fills an unknown slot.
	 * Example: start 2 and input 1, 3, 6 seed difference 1; predictions 2 and 3 give sums 3 and 6,
	 * a match.
	 */
	boolean matchesPartialSums(TermList input, boolean fastMode, int firstUnknown) {
		boolean unknownItemFound = false;
		TermList innerTerms = new TermList();

		innerTerms.add(new SequenceItem(-1.0, SequenceConstants.OperandType.NUMBER));

		TermList work = new TermList(input);
		//数组大小
		int size = work.size();
		int i = 0;

		// 从显示文本判断起始索引
		if (displayText.contains("a[n-3]")) {
			if (fastMode) return false;
			i = 4;
		} else {
			if (displayText.contains("a[n-2]")) i = 3;
			else if (displayText.contains("a[n-1]")) i = 2;
			else i = 1;
		}

		// With firstUnknown at 0 or above but below the start index, too few terms are set. A
		// negative value skips this check.
		if ((firstUnknown >= 0) && (firstUnknown < i)) {
			error = 1000000.0;
			return false;
		}

		// Three-back recurrences are rejected for partial sums.
		if (i >= 4) return false;

		double val = 0.0;
		double sum = 0.0;
		for (int ix = 1; ix < i; ix++) {
			if (input.get(ix).isUnknown()) {
				return false;
			}
			if (ix > 1) val = input.get(ix).getValue() - input.get(ix - 1).getValue();
			else
				val = input.get(ix).getValue();

			innerTerms.add(new SequenceItem(val, SequenceConstants.OperandType.NUMBER));
			sum += val;
		}

		int ix = i;
		while (ix < size) {
			try {
				val = evaluate(innerTerms, ix);
				innerTerms.add(new SequenceItem(val, SequenceConstants.OperandType.NUMBER));

				if ((Double.isInfinite(val)) || (Double.isNaN(val))) {
					error = 1000000.0;
					return false;
				}
				sum += val;
				//当前值是未知项？
				if (work.get(ix).isUnknown()) {
					SequenceItem ti = new SequenceItem(sum, SequenceConstants.OperandType.QUESTION_MARK);
					work.set(ix, ti);
					unknownItemFound = true;
				} else if (Math.abs(work.get(ix).getValue() - sum) >= ExpressionUtils.EPSILON) {
					return false;
				}

			} catch (Exception ex) {
				return false;
			}
			++ix;
		}

		// Rejects when hasVariation finds no change in the differences after the seeds.
		if (!hasVariation(i, innerTerms)) {
			error = 1000000.0;
			return false;
		}

		//更新临时数组
		pendingTerms = innerTerms;

		if (unknownItemFound) {
			savedTerms = new TermList(work);
		}

		// A full match leaves error at zero.
		error = 0.0;
		return true;
	}

	/**
	 * Like matchesSequence without fastMode, customFunction or firstUnknown handling, and it
	 * rejects when any slot below the start index, slot 0 included, is unknown. It never writes
	 * error, so its result reflects the value left by an earlier call.
	 */
	public boolean isExactMatch(TermList input) {
		boolean unknownItemFound = false;
		TermList work = new TermList(input);
		//起始索引
		int i;
		if (displayText.contains("a[n-3]")) {
			i = 4;
		} else {
			if (displayText.contains("a[n-2]")) {
				i = 3;
			} else {
			if (displayText.contains("a[n-1]")) {
				i = 2;
			} else {
				i = 1;
			}
			}
		}
		//原本序列有未知项？
		for (int ix = 0; ix < i; ix++) {
			if (input.get(ix).isUnknown()) {
				return false;
			}
		}

		double val = 0.0;
		while (i < work.size()) {
			try {
				val = evaluate(work, i);
				if ((Double.isInfinite(val)) || (Double.isNaN(val))) {
					return false;
				}
				//有未知项？待填
				if (work.get(i).isUnknown()) {
					SequenceItem ti = new SequenceItem(val, SequenceConstants.OperandType.QUESTION_MARK);
					work.set(i, ti);
					unknownItemFound = true;
				} else if (Math.abs(work.get(i).getValue() - val) >= ExpressionUtils.EPSILON) {
					return false;
				}

			} catch (Exception ex) {
				return false;
			}
			++i;
		}

		if (unknownItemFound) {
			savedTerms = new TermList(work);
		}

		return error < ExpressionUtils.EPSILON;
	}

	/**
	 * Runs the postfix tokens on a stack of doubles for position i of input. An operation pops the
	 * right then the left value and applies the BinaryOp registered for its operator; an unnamed
	 * operand pushes its literal value, a named one its function's result for input and i, or 0.0
	 * without a function. Division by zero throws SequenceException; an empty or malformed list
	 * throws from the stack pop.
	 */
	public double evaluate(TermList input, int i) throws SequenceException {
		Stack stack = new Stack();
		int tokenCount = tokens.size();
		for (int index = 0; index < tokenCount; ++index) {
			double d;
			if (((Token) tokens.get(index)).type == SequenceConstants.TokenType.OPERATION) {
				Double d2 = (Double) stack.pop();
				Double d1 = (Double) stack.pop();
				BinaryOp op = (BinaryOp) OperatorRegistry.getOperators()
						.get(((Token) tokens.get(index)).operator);
				if ((op instanceof DivideOperator) && (d2.doubleValue() == 0.0)) {
					throw new SequenceException("Custom: Div by zero");
				}
				d = op.apply(d1, d2).doubleValue();
			} else {
				d = 0.0;
				if (((Token) tokens.get(index)).getName().equals("")) {
					d = ((Token) tokens.get(index)).getValue();
				} else if (((Token) tokens.get(index)).function != null) {
					d = ((Token) tokens.get(index)).function.evaluate(input, i);
				}
			}

			stack.add(Double.valueOf(d));
		}

		return ((Double) stack.pop()).doubleValue();
	}

	/**
	 * Returns (error, prediction) at position, with 1000000 for both on failure. With firstUnknown 0
	 * or less, unknown slots are filled in the caller's list itself.
	 */
	public ScoredValue evaluateError(TermList terms, int position, int firstUnknown, SequenceConstants.SequenceKind seqType) {
		double val = 0.0;
		double result = 1000000.0;

		try {
			if (seqType == SequenceConstants.SequenceKind.PARTIALSUM)
				return evaluatePartialSums(terms, position, firstUnknown);
			TermList work = terms;
			if (firstUnknown > 0) {
				work = new TermList(terms);
			}
			if (displayText.length() == 0) {
				updateDisplayText();
			}
			//含未知项
			if (customFunction == null) {
				// Without customFunction, unknown slots below position are filled in ascending
				// order from the formula itself, so each fill can use the ones before it.
				for (int index = 1; index < position; index++) {
					if (!work.get(index).isUnknown()) continue;
					val = evaluate(work, index);
					if ((Double.isInfinite(val)) || (Double.isNaN(val))) {
						error = 1000000.0;
						return new ScoredValue(result, result);
					}
					SequenceItem tiq = new SequenceItem(evaluate(work, index), SequenceConstants.OperandType.NUMBER);
					work.set(index, tiq);
				}

			} else {
				// customFunction fills them from the top down instead, as in matchesSequence.
				for (int ix = position - 1; ix >= 1; ix--) {
					if (!work.get(ix).isUnknown()) continue;
					val = customFunction.evaluate(work, ix + 1, constants);
					SequenceItem ti = new SequenceItem(val, SequenceConstants.OperandType.QUESTION_MARK);
					work.set(ix, ti);
				}
			}

			double targetVal = work.get(position).getValue();
			val = evaluate(work, position);

			if ((Double.isInfinite(val)) || (Double.isNaN(val))) {
				error = 1000000.0;
				return new ScoredValue(result, result);
			}
			// error is the absolute gap between prediction and target; an exception before this
			// leaves result at 1000000.0.
			error = Math.abs(val - targetVal);
			result = val;
		}
		catch (Exception ex) {
			error = 1000000.0;
		}

		return new ScoredValue(error, result);
	}

	/**
	 * Partial-sum form of evaluateError: rebuilds the seed differences from terms, predicts each
	 * difference up to and including position, and compares running sums with known terms or fills
	 * unknown ones. It returns the gap and running sum at the first mismatch; otherwise error with
	 * 0.0, where error is 0, or 1000000.0 for start index 4, an unknown seed, a non-finite
	 * prediction or no variation. An exception gives 1000000.0 for both.
	 */
	public ScoredValue evaluatePartialSums(TermList terms, int position, int firstUnknown)
	{
		double err = 1E+006;
		double result = 1E+006;
		double dpartial = 0.0D;

		TermList work = terms;

		TermList innerTerms = new TermList();

		innerTerms.add(new SequenceItem(-1.0D, SequenceConstants.OperandType.NUMBER));
		try
		{
			if (firstUnknown > 0) {
				work = new TermList(terms);
			}
			if (displayText.length() == 0) {
				updateDisplayText();
			}
			error = 0.0D;

			int i = 0;

			if (displayText.contains("a[n-3]")) {
				i = 4;
			} else {
				if (displayText.contains("a[n-2]")) i = 3;
				else if (displayText.contains("a[n-1]")) i = 2;
				else
					i = 1;
			}
			if (i >= 4) return new ScoredValue(1000000.0D, 0.0D);

			double dprev = 0.0D;
			for (int ix = 1; ix < i; ix++) {
				if (terms.get(ix).isUnknown()) { error = 1000000.0D;
					return new ScoredValue(err, 0.0D);
				}
				if (ix > 1) dpartial = terms.get(ix).getValue() - terms.get(ix - 1).getValue();
				else {
					dpartial = terms.get(ix).getValue();
				}
				innerTerms.add(new SequenceItem(dpartial, SequenceConstants.OperandType.NUMBER));
				dprev += dpartial;
			}

			boolean mismatch = false;
			for (int ix = i; ix <= position; ix++) {
				dpartial = evaluate(innerTerms, ix);
				innerTerms.add(new SequenceItem(dpartial, SequenceConstants.OperandType.NUMBER));

				if ((Double.isInfinite(dpartial)) || (Double.isNaN(dpartial))) {
					error = 1000000.0D;
					break;
				}
				dprev += dpartial;
				if (work.get(ix).isUnknown()) {
					// Filled slots take type NUMBER here, unlike the QUESTION_MARK used by the
					// matching methods.
					SequenceItem t = new SequenceItem(dprev, SequenceConstants.OperandType.NUMBER);
					work.set(ix, t);
				} else {
					// A sum within EPSILON of the known term counts as equal, as elsewhere.
					if (Math.abs(dprev - work.get(ix).getValue()) > ExpressionUtils.EPSILON) {
						error = Math.abs(dprev - work.get(ix).getValue());
						mismatch = true;
						break;
					}
				}
			}
			// the running sum is only reported when a known term disagrees
			if (!mismatch) {
				dprev = 0.0D;
			}
			
			// hasVariation runs only when no other error was found.
			if ((error == 0.0D) && 
				(!hasVariation(i, innerTerms)))
				error = 1000000.0D;
			result = dprev;
		}
		catch (Exception ex) {
			error = 1000000.0D;
		}

		return new ScoredValue(error, result);
	}

	/**
	 * Builds a random valid postfix list with an operand count drawn from 1 to desiredTokens and
	 * one fewer operations. Example: 3 operands with no extra-operand rolls give operand, operand,
	 * operation, operand, operation; after the first operation the depth is 1 but only two
	 * operands exist, so a third is pushed.
	 */
	public void generate(int desiredTokens, ArrayList terms) {
		int index = 0;
		int minTokens = 1;
		int actualTokens = ExpressionUtils.randomIntInRange(minTokens, desiredTokens);

		if (actualTokens == 1) {
			addRandomOperand(terms);
		} else {
			// ix is the number of operands on the evaluation stack, index the number of operands added
			int ix = 0;
			do {
				if (ix == 0) {
					addRandomOperand(terms);
				} else if (ix == 1) {
					addRandomOperand(terms);
				} else {
					if (ix <= 1) {
						continue;
					}
					// Past two stack entries, an operand is added only on a rollChance hit while
					// operands remain; otherwise an operation pops one entry, and the loop stops
					// once all operands are used and one entry is left.
					if (rollChance() && (index < actualTokens)) {
						addRandomOperand(terms);
					} else {
						addRandomOperation();
						ix--;
						continue;
					}
				}
				ix++;
				index++;
			} while ((index != actualTokens) || (ix != 1));
		}
	}

	/**
	 * Renders an ExpressionNode tree as infix, bracketing a child only where precedence or sign
	 * demands; a leaf counts as "+" when its text has a top-level sign. Example: "/" over leaf a
	 * and a "*" node of b and c gives a/(b*c), and "-" over a and a "+" node gives a-(b+c).
	 */
	public String toInfix(ExpressionNode node) {
		if (node.hasValue()) {
			return node.value;
		}
//树根（运算符）
		String leftText = toInfix(node.getLeft());
		String op = node.getOperator();
//树右侧节点
		String rightText = toInfix(node.getRight());
//左子树节点运算符
		String leftOp = node.getLeft().hasValue() ? sumLabel(leftText) : node.getLeft().operator;

		if ((leftOp.length() > 0) && ("+-".contains(leftOp)) && ("*/^".contains(op))) {
			leftText = "(" + leftText + ")";
		}
//右子树节点运算符
		String rightOp = node.getRight().hasValue() ? sumLabel(rightText) : node.getRight().operator;

		// Sums under *, / or ^ are bracketed first; the later cases apply only when this one did
		// not match.
		if (("*/^".contains(op)) && (rightOp.length() > 0) && ("+-".contains(rightOp))) {
			rightText = "(" + rightText + ")";
		} else if (op.equals("^")) {
			if (((rightOp.length() > 0) && ("+-*/".contains(rightOp))) || (rightText.startsWith("-"))) {
				rightText = "(" + rightText + ")";
			}
			if (((leftOp.length() > 0) && ("+-*/".contains(leftOp))) && ((!leftText.startsWith("(")) || (!leftText.endsWith(")")))) {
				leftText = "(" + leftText + ")";
			}
		} else if ((op.equals("*")) && (rightOp.equals("/"))) {
			rightText = "(" + rightText + ")";
		} else if ((op.equals("-")) && ((rightOp.equals("-")) || (rightOp.equals("+")))) {
			rightText = "(" + rightText + ")";
		} else if ((op.equals("/")) && ((rightOp.equals("+")) || (rightOp.equals("-")) || (rightOp.equals("/")) || (rightOp.equals("*")))) {
			rightText = "(" + rightText + ")";
		} else if ((op.equals("*")) && (rightText.startsWith("-"))) {
			rightText = "(" + rightText + ")";
		}
		return leftText + op + rightText;
	}

	public double getError() {
		return error;
	}

	/**
	 * Joins the rendered lines with CRLF, padding each on the left so every '=' lands at column
	 * maxIndex. Example: "a[2]=3" and "a[10]=7" give maxIndex 5, so the first line gets one space.
	 * Any failure or no lines gives "".
	 */
	public String formatOutput(Context cx, ScriptableObject scope, TermList terms)
	{
		try {
			StringBuilder sb = new StringBuilder();
			RenderResult rr = renderLines(cx, scope, terms);
			List lines = rr.lines;

			if (lines.size() <= 0) return "";
			int maxIndex = rr.maxIndex;
			for (Iterator iter = lines.iterator(); iter.hasNext(); ) {
				String line = (String)iter.next();
				if (sb.length() > 0)
					sb.append("\r\n");
				int pad = maxIndex - line.indexOf('=');
				sb.append(spaces(pad) + line);
			}

			return sb.toString();
		} catch (Throwable ex) {	
		
		}
		
		return "";		
	}

	/**
	 * Collects the text left of '=' in each rendered line; a failure returns the names gathered so
	 * far.
	 */
	public List getVariableNames(Context cx, ScriptableObject scope, TermList terms) {
		List result = new ArrayList();
		try {
			RenderResult rr = renderLines(cx, scope, terms);
			List lines = rr.lines;

			for (Iterator iter = lines.iterator(); iter.hasNext(); ) {
				String line = (String)iter.next();
				int pos = line.indexOf('=');
				result.add(line.trim().substring(0, pos));
			}
		}catch (Throwable ex) {
		}

		return result;
	}

	/**
	 * Renders one text line per index. Values come from savedTerms without slot 0 when set, else
	 * from terms; scripts see a as a 1-based array with -1.0 in slot 0, the terms, and lastValue
	 * appended, and c as the constants. Each braced block of the simplified template becomes a %s
	 * slot and a compiled script; every n from the start index to one past the last term runs all
	 * scripts and fills the slots. Any failure gives an empty result with maxIndex 0.
	 */
	public RenderResult renderLines(Context cx, ScriptableObject scope, TermList terms) {
		int maxIndex = 0;

		List scriptDetails = new ArrayList();
		List lines = new ArrayList();
		int ix;
		try {
      String saveTemplate = template;
      
			TermList work;
			if (getSavedTerms() == null) work = terms; else
				work = getSavedTerms().skip(1);
			String formulaText;
			int i;
			// The start index comes from the template before simplification, which can drop terms
			// and their references.
			if (saveTemplate.contains("a[n-3]")) {
				i = 4;
			} else {
				if (saveTemplate.contains("a[n-2]")) {
					i = 3;
				} else {
					if (saveTemplate.contains("a[n-1]"))
						i = 2;
					else {
						i = 1;
					}
				}
			}
			template = simplifyWithConstants(template, constants);
			formulaText = template;

			Object[] a = new Object[work.size() + 2];
			a[0] = Double.valueOf(-1.0D);
			for (ix = 1; ix < work.size() + 1; ix++) {
				a[ix] = Double.valueOf(work.get(ix - 1).getValue());
			}
			// Here ix equals work.size()+1, the slot after the last term.
			a[ix] = Double.valueOf(lastValue);

			Object[] jsConst = new Object[constants.size()];
			for (ix = 0; ix < jsConst.length; ix++) {
				jsConst[ix] = constants.get(ix);
			}
			ScriptableObject.putProperty(scope, "a", cx.newArray(scope, a));
			ScriptableObject.putProperty(scope, "c", cx.newArray(scope, jsConst));

			int start = 0;
			while (start >= 0) {
				start = formulaText.indexOf('{');
				if (start < 0) break;

				int end = formulaText.indexOf('}', start);
				if (end < 0) {
					break;
				}
				String scriptText = formulaText.substring(start + 1, end);
				String trimmedScript = scriptText.trim();
				boolean sumOfDigits = false;
				// A block starting with SOD in any case is flagged as a digit sum and has every
				// "sod" removed from its script text; a block wrapped in parentheses gets negative
				// results bracketed.
				if (trimmedScript.toUpperCase().startsWith("SOD")) {
					sumOfDigits = true;
					scriptText = scriptText.replaceAll("(?i)sod", "");
				}
				boolean bracketed = (trimmedScript.startsWith("(")) && (trimmedScript.endsWith(")"));

				// Replacing the first block each pass moves the search on, so the %s slots line up
				// with scriptDetails in order.
				formulaText = formulaText.substring(0, start) + "%s" + formulaText.substring(end + 1);

				Script cs = cx.compileString(scriptText, "script", 1, null);
				ScriptWrapper sd = new ScriptWrapper(cs, sumOfDigits, bracketed);
				scriptDetails.add(sd);
			}

			boolean hasDigitSum = false;
			boolean digitSumHasFraction = false;
			boolean digitSumIsWhole = false;
			// Runs to work.size()+1 inclusive, so the last line shows the appended prediction.
			for (ix = i; ix < work.size() + 2; ix++) {
				List values = new ArrayList();
				ScriptableObject.putProperty(scope, "n", Integer.valueOf(ix));
				for (Iterator iter = scriptDetails.iterator(); iter.hasNext(); ) {
                    ScriptWrapper sd = (ScriptWrapper)iter.next();
					Object res = sd.script.exec(cx, scope);
					Double number = (Double)Context.jsToJava(res, Object.class);
        if (sd.sumOfDigits) {
                        String dstr = ExpressionUtils.formatDigitSum(number);
						values.add(ExpressionUtils.formatDigitSum(number.doubleValue()));
                        if (dstr.contains(".")) digitSumHasFraction = true;
                        else if (dstr.length() >= 1) digitSumIsWhole = true;
						
        hasDigitSum = true;
        } 
        else if ((sd.bracketed) && (number.doubleValue() < 0.0D)) {
						values.add("(" + ExpressionUtils.formatNumber(number.doubleValue()) + ")");
                    }
        else
                    {
						values.add(ExpressionUtils.formatNumber(number.doubleValue()));
                    }
				}

                // Once any digit-sum value appears, a value with a decimal point, or no non-empty
                // whole value, discards all lines.
                if ((hasDigitSum) && ((digitSumHasFraction) || (!digitSumIsWhole))) {
                    return new RenderResult(new ArrayList(), 0);            
                }
				String evaluatedText = String.format(formulaText, values.toArray(new String[values.size()]));
				// Quotes are removed and sign pairs left by substitution are merged, so "a+-2"
				// becomes "a-2" and "a--2" becomes "a+2".
				evaluatedText = evaluatedText.replace("'", "");
				evaluatedText = evaluatedText.replace("--", "+");
				evaluatedText = evaluatedText.replace("+-", "-");
				evaluatedText = evaluatedText.replace("++", "+");

				// maxIndex tracks the rightmost '=' among the lines, for alignment in
				// formatOutput.
				int index = evaluatedText.indexOf('=');
				if (index > maxIndex) {
					maxIndex = index;
				}
				lines.add(evaluatedText);
			}
		} catch (Throwable ex) {
			return new RenderResult(new ArrayList(), 0);
		}

		return new RenderResult(lines, maxIndex);
	}

	/**
	 * Reads formulaText, not displayText, to name the first index the recurrence covers.
	 */
	public String getIndexRange()
	{
		if (formulaText.contains("a[n-3]"))
			return "n=4,5,6,...";
		if (formulaText.contains("a[n-2]"))
			return "n=3,4,5,...";
		if (formulaText.contains("a[n-1]"))
			return "n=2,3,4,...";
		return "n=1,2,3,...";
	}

	public String getFormulaText() {
		return formulaText;
	}
	
	/**
	 * Lines rendered by renderLines, with the largest '=' position among them for alignment.
	 */
	public class RenderResult
	{
		public List lines;
		public int maxIndex;

		RenderResult(List lines, int maxIndex)
		{
			this.lines = lines;
			this.maxIndex = maxIndex;
		}
	}
}
