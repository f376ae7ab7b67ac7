/*
 * Holds an arithmetic expression as a binary tree and rewrites it with local algebraic rules.
 * simplifyOnce looks only at a node and its direct children, folding numeric operands, dropping
 * identity operands and merging a constant into a +/- subtree; simplifyFully applies it bottom-up.
 * Rewritten nodes share subtrees with the input instead of copying them.
 */
package app.sequence;

import app.sequence.math.ExpressionUtils;

import static app.sequence.math.ExpressionUtils.EPSILON;
import static app.sequence.math.ExpressionUtils.formatNumber;
import static java.lang.Math.abs;

public class ExpressionNode {

    /**
     * Both children are null for a leaf and must be set for an operator node, since simplifyOnce
     * reads them without checks.
     */
    ExpressionNode left;
    ExpressionNode right;
    String operator = "";
    /**
     * A non-empty value marks a leaf; operator nodes keep it empty.
     */
    String value = "";

    public ExpressionNode(ExpressionNode _left, ExpressionNode _right, String _operator) {
        left = _left;
        right = _right;
        operator = _operator;
    }

    /**
     * Matches shapes like (x + 3) + 2, where the right child and the left subtree's right operand
     * are numeric leaves whose constants can be merged.
     */
    static boolean canCombine(ExpressionNode node) {
        return (!node.left.hasValue() &&
                "+-".contains(node.left.operator) &&
                node.right.hasValue() &&
                node.right.isNumeric() &&
                node.left.right.isNumeric());
    }

    /**
     * Applies at most one rewrite, the first matching branch for the operator, and returns the
     * input node itself when none matches.
     */
    public static ExpressionNode simplifyOnce(ExpressionNode node) {
        if (node.operator.equalsIgnoreCase("+")) {
            if (node.left.isNumeric() && node.right.isNumeric()) {
                node = new ExpressionNode(formatNumber(node.left.getNumericValue() + node.right.getNumericValue()));
            } else if (node.right.isNumeric() && node.right.isNegative()) {
                // removeSign alters node.right itself, which the new node reuses, so the caller's
                // tree changes too: x + -4 becomes x - 4.
                node.right.removeSign();
                node = new ExpressionNode(node.left, node.right, "-");
            } else if (node.left.hasValue() && node.left.value.equalsIgnoreCase("0")) {
                node = new ExpressionNode(node.right);
            } else if (node.right.hasValue() && node.right.value.equalsIgnoreCase("0")) {
                node = new ExpressionNode(node.left);
            } else if (canCombine(node)) {
                // For (x + 3) + 2, newValue is 2 + 3 = 5, giving x + 5; for (x - 3) + 2 it is 2 -
                // 3 = -1, so the sign moves into the operator and the result is x - 1. A result
                // within EPSILON of zero drops the constant, leaving x.
                double newValue;
                if (node.left.operator.equalsIgnoreCase("+")) {
                    newValue = node.right.getNumericValue() + node.left.right.getNumericValue();
                } else {
                    newValue = node.right.getNumericValue() - node.left.right.getNumericValue();
                }
                if (abs(newValue) < EPSILON) {
                    node = new ExpressionNode(node.left.left);
                } else {
                    node = new ExpressionNode(node.left.left, new ExpressionNode(formatNumber(abs(newValue))), newValue < 0 ? "-" : "+");
                }
            }
        } else if (node.operator.equalsIgnoreCase("-")) {
            if (node.left.isNumeric() && node.right.isNumeric()) {
                node = new ExpressionNode(formatNumber(node.left.getNumericValue() - node.right.getNumericValue()));
            } else if (node.right.isNumeric() && node.right.isNegative()) {
                node.right.removeSign();
                node = new ExpressionNode(node.left, node.right, "+");
            } else if (node.right.hasValue() && node.right.value.equals("0")) {
                node = new ExpressionNode(node.left);
            } else if (canCombine(node)) {
                double newValue;
                if (node.left.operator.equalsIgnoreCase("+")) {
                    // The outer constant is subtracted: (x + 3) - 5 gives -5 + 3 = -2, so the
                    // result is x - 2.
                    newValue = -node.right.getNumericValue() + node.left.right.getNumericValue();
                } else {
                    newValue = -node.right.getNumericValue() - node.left.right.getNumericValue();
                }
                if (abs(newValue) < EPSILON) {
                    node = new ExpressionNode(node.left.left);
                } else {
                    node = new ExpressionNode(node.left.left, new ExpressionNode(formatNumber(abs(newValue))), newValue < 0 ? "-" : "+");
                }
            }
        } else if (node.operator.equalsIgnoreCase("*")) {
            // Numeric folding is tried before the identity and zero rules.
            if (node.left.isNumeric() && node.right.isNumeric()) {
                node = new ExpressionNode(formatNumber(node.left.getNumericValue() * node.right.getNumericValue()));
            } else if (node.left.hasValue() && node.left.value.equals("1")) {
                node = new ExpressionNode(node.right);
            } else if (node.right.hasValue() && node.right.value.equals("1")) {
                node = new ExpressionNode(node.left);
            } else if ((node.left.hasValue() && node.left.value.equals("0")) || node.right.hasValue() && node.right.value.equals("0")) {
                node = new ExpressionNode("0");
            }
        } else if (node.operator.equalsIgnoreCase("/")) {
            // Division is not evaluated numerically; only a 0 numerator or a divisor of 1 is
            // simplified.
            if (node.left.hasValue() && node.left.value.equals("0")) {
                node = new ExpressionNode("0");
            } else if (node.right.hasValue() && node.right.value.equals("1")) {
                node = new ExpressionNode(node.left);
            }
        } else if (node.operator.equalsIgnoreCase("^")) {
            // x^1 gives x, while x^0 and 1^x both give the leaf 1.
            if (node.right.hasValue() && node.right.value.equals("1")) {
                node = new ExpressionNode(node.left);
            } else if (node.right.hasValue() && node.right.value.equals("0")) {
                node = new ExpressionNode("1");
            } else if (node.left.hasValue() && node.left.value.equals("1")) {
                node = new ExpressionNode("1");
            }
        }
        return node;
    }


    /**
     * Rewrites the root once; if it stays an operator node without two leaf children, both
     * children are simplified recursively and the rebuilt node gets one more rewrite. No further
     * passes follow, so a pattern exposed by that last rewrite stays until the next call.
     */
    public static ExpressionNode simplifyFully(ExpressionNode node) {
        if (node.hasValue()) {
            return node;
        } else {
            ExpressionNode simpler = simplifyOnce(node);
            if (simpler.hasValue()) {
                return simpler;
            } else if (simpler.left.hasValue() && simpler.right.hasValue()) {
                simpler = simplifyOnce(simpler);
                return simpler;
            } else {
                ExpressionNode leftSimpler = simplifyFully(simpler.left);
                ExpressionNode rightSimpler = simplifyFully(simpler.right);
                simpler = new ExpressionNode(leftSimpler, rightSimpler, simpler.operator);
                simpler = simplifyOnce(simpler);
                return simpler;
            }

        }
    }

    public ExpressionNode getLeft() {
        return left;
    }

    public String getOperator() {
        return operator;
    }


    public ExpressionNode getRight() {
        return right;
    }

    public boolean hasValue() {
        return value.length() > 0;
    }

    public boolean isNumeric() {
        return ExpressionUtils.isNumeric(value);
    }

    public boolean isNegative() {
        return value.startsWith("-");
    }

    public void removeSign() {
        if (value.startsWith("-")) {
            value = value.substring(1);
        }
    }

    /**
     * Unparseable text yields 0.0 rather than an exception, so simplifyOnce checks isNumeric
     * before each use.
     */
    public Double getNumericValue() {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public ExpressionNode(String _value) {
        value = _value;
    }

    /**
     * Shallow copy: a leaf copies only its value, and an operator node shares its child objects
     * with other.
     */
    public ExpressionNode(ExpressionNode other) {
        if (other.hasValue()) {
            value = other.value;
        } else {
            left = other.left;
            right = other.right;
            operator = other.operator;
        }

    }

}
