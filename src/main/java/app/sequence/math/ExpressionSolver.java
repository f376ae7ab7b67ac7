/*
 * tokenize turns each term's text into tokens, toRpn puts them in postfix order, and evaluate
 * computes their value; any "?" makes that value NaN. toMatrix treats each term's sub-items as its
 * postfix tokens and lines up terms of equal size, so each row holds the same position of every
 * term. tokensFromRow turns an operand row back into a TermList, and toInfix rebuilds an
 * expression from one column.
 */
package app.sequence.math;

import app.sequence.ExpressionNode;
import app.sequence.RecurrenceFormula;
import app.sequence.SequenceConstants.OperandType;
import app.sequence.SequenceConstants.TokenType;
import app.sequence.SequenceItem;
import app.sequence.SimpleToken;
import app.sequence.Token;
import app.sequence.UnknownItem;
import app.sequence.operator.OperatorRegistry;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Terms written as expressions, such as "2*3+1" or "?+4": their tokens, postfix order and value,
 * and the table whose rows are the postfix positions and whose columns are the terms.
 */
public class ExpressionSolver {

    /**
     * Numbers, "?", + - * / ^ and brackets as SimpleTokens, or null for any other character or for
     * two terms in a row. A minus at the start or after "(" or an operator belongs to the number
     * after it; before anything else it is written as -1*.
     */
    public static ArrayList tokenize(String text) {
        ArrayList<Token> tokens = new ArrayList<>();
        try {
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                // && binds tighter than ||: a minus is unary when no token comes before it, or
                // when the token before it is an operator other than ")". In "3-2" it is binary;
                // in "3*-2" it is unary, and "-2" becomes one number.
                boolean unary = c == '-' && (tokens.isEmpty() || tokens.get(tokens.size() - 1).isOperator()
                        && !tokens.get(tokens.size() - 1).isRightParen());
                Token last = tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (last != null && (last.isOperand() || last.isQuestionMark()) && (Character.isDigit(c) || c == '.' || c == '?')) {
                    // Two terms in a row ("5 2") make no expression.
                    return null;
                } else if (Character.isDigit(c) || c == '.' || unary && i + 1 < text.length()
                        && (Character.isDigit(text.charAt(i + 1)) || text.charAt(i + 1) == '.')) {
                    // The scan accepts any run of digits and dots, so "1.2.3" is taken whole. If
                    // building that token throws NumberFormatException, the catch below returns
                    // null.
                    int end = i + 1;
                    while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.')) {
                        end++;
                    }
                    tokens.add(new SimpleToken(text.substring(i, end)));
                    i = end;
                } else if (unary) {
                    // For "-(2+1)" the minus has no digit after it, so the tokens become -1 * ( 2
                    // + 1 ).
                    tokens.add(new SimpleToken("-1"));
                    tokens.add(new SimpleToken(TokenType.OPERATION, "*"));
                    i++;
                } else if (c == '?') {
                    tokens.add(new SimpleToken("?"));
                    i++;
                } else if ("+-*/^".indexOf(c) >= 0) {
                    tokens.add(new SimpleToken(TokenType.OPERATION, String.valueOf(c)));
                    i++;
                } else if (c == '(') {
                    tokens.add(new SimpleToken(TokenType.PRENTHESIS_LEFT, "("));
                    i++;
                } else if (c == ')') {
                    tokens.add(new SimpleToken(TokenType.PRENTHESIS_RIGHT, ")"));
                    i++;
                } else {
                    return null;
                }
            }
        } catch (NumberFormatException e) {
            return null;
        }
        // Empty text, or text made only of whitespace, gives no tokens and returns null.
        return tokens.isEmpty() ? null : tokens;
    }

    private static int precedence(String operator) {
        // ^ ranks 3, * and / rank 2, and every other operator, that is + and -, ranks 1.
        return operator.equals("^") ? 3 : operator.equals("*") || operator.equals("/") ? 2 : 1;
    }

    /** The tokens in postfix order (shunting-yard); ^ groups from the right. */
    public static ArrayList toRpn(ArrayList tokens) {
        ArrayList<Token> output = new ArrayList<>();
        Stack<Token> operators = new Stack<>();
        for (Object o : tokens) {
            Token token = (Token) o;
            if (token.isOperand() || token.isQuestionMark()) {
                output.add(token);
            } else if (token.isBinaryOperator()) {
                int p = precedence(token.getOperator());
                while (!operators.isEmpty() && operators.peek().isBinaryOperator()) {
                    int top = precedence(operators.peek().getOperator());
                    // An operator of equal rank is popped first unless the incoming one is ^. So
                    // "8-3-2" gives 8 3 - 2 -, while "2^3^2" gives 2 3 2 ^ ^.
                    if (top > p || top == p && !token.getOperator().equals("^")) {
                        output.add(operators.pop());
                    } else {
                        break;
                    }
                }
                operators.push(token);
            } else if (token.isLeftParen()) {
                operators.push(token);
            } else if (token.isRightParen()) {
                // An unmatched ")" pops every stacked operator and is then dropped.
                while (!operators.isEmpty() && !operators.peek().isLeftParen()) {
                    output.add(operators.pop());
                }
                if (!operators.isEmpty()) {
                    operators.pop();
                }
            }
        }
        while (!operators.isEmpty()) {
            Token token = operators.pop();
            // An unmatched "(" is discarded, so "(2+1" gives the same postfix as "2+1".
            if (!token.isLeftParen()) {
                output.add(token);
            }
        }
        return output;
    }

    /** The value of postfix tokens; a "?" counts as NaN. */
    public static double evaluate(ArrayList rpn) {
        Stack<Double> stack = new Stack<>();
        for (Object o : rpn) {
            Token token = (Token) o;
            if (token.isBinaryOperator()) {
                // The right operand is popped first because it was pushed last. For "8 3 -" this
                // computes 8 - 3 = 5, not 3 - 8.
                Double right = stack.pop();
                Double left = stack.pop();
                stack.push(OperatorRegistry.getOperators().get(token.getOperator()).apply(left, right));
            } else {
                stack.push(token.isQuestionMark() ? Double.NaN : token.getValue());
            }
        }
        // Postfix with too few values makes Stack.pop throw EmptyStackException. Values left below
        // the top are ignored.
        return stack.pop();
    }

    private static String cellText(Token token) {
        if (token.isQuestionMark()) {
            return "?";
        }
        return token.isOperator() ? token.getOperator() : ExpressionUtils.formatNumber(token.getValue());
    }

    /**
     * One row per postfix position and one column per term, plus a last column left empty for the
     * next term. A term without tokens ("?") takes the operators of the others and "?" for every
     * operand. Terms of different shapes give a table with no rows.
     */
    public static String[][] toMatrix(TermList terms) {
        ArrayList shape = null;
        // Only the sizes of the token lists are compared, not which operators they hold. Terms
        // without sub-items, such as "?", are skipped here.
        for (SequenceItem item : terms) {
            ArrayList subItems = item.getSubItems();
            if (subItems == null) {
                continue;
            }
            if (shape == null) {
                shape = subItems;
            } else if (subItems.size() != shape.size()) {
                return new String[0][];
            }
        }
        if (shape == null) {
            return new String[0][];
        }
        // For the terms 2*3, ? and 4*5, the shape 2 3 * gives a 3-row, 4-column grid. The "?"
        // column becomes "?", "?", "*", and the fourth column is "".
        String[][] grid = new String[shape.size()][terms.size() + 1];
        for (int col = 0; col < terms.size(); col++) {
            ArrayList subItems = terms.get(col).getSubItems();
            for (int row = 0; row < shape.size(); row++) {
                if (subItems != null) {
                    grid[row][col] = cellText((Token) subItems.get(row));
                } else {
                    Token token = (Token) shape.get(row);
                    grid[row][col] = token.isBinaryOperator() ? token.getOperator() : "?";
                }
            }
        }
        for (String[] row : grid) {
            row[terms.size()] = "";
        }
        return grid;
    }

    /** The terms of one table row, all columns but the last; "?" gives an unknown term. */
    public static TermList tokensFromRow(String[][] grid, int row) {
        TermList terms = new TermList();
        // The last column, left empty for the next term, is never parsed. An operator cell such as
        // "*" makes parseDouble throw NumberFormatException, so only operand rows can be read.
        for (int col = 0; col < grid[row].length - 1; col++) {
            String cell = grid[row][col];
            terms.add(cell.equals("?") ? new UnknownItem() : new SequenceItem(Double.parseDouble(cell), OperandType.NUMBER));
        }
        return terms;
    }

    /** A table column, postfix from top to bottom, written as infix with the brackets it needs. */
    public static String toInfix(String[] rpnColumn) {
        Stack<ExpressionNode> stack = new Stack<>();
        for (String cell : rpnColumn) {
            // Only a single operator character counts as an operator, so a negative number such as
            // "-3" is pushed as an operand.
            if (cell.length() == 1 && "+-*/^".contains(cell)) {
                // The right node is popped first, in the same order as in evaluate, so the order
                // of operands in - / ^ is kept.
                ExpressionNode right = stack.pop();
                ExpressionNode left = stack.pop();
                stack.push(new ExpressionNode(left, right, cell));
            } else {
                stack.push(new ExpressionNode(cell));
            }
        }
        return new RecurrenceFormula().toInfix(stack.pop());
    }
}
