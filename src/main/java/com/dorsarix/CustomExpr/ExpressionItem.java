/*
 * Holds one custom expression: its type, the single and even/odd expression texts, a description
 * and a Rhino Function. The no-argument constructor makes every string empty and leaves type and
 * function null.
 */
package com.dorsarix.CustomExpr;

import java.util.Comparator;

import org.mozilla.javascript.Function;

public class ExpressionItem {
    public enum ExpressionType {
        SIMPLE_EXPR, EVEN_ODD_EXPR
    }

    public ExpressionType type;
    public String expression;
    public String evenExpression;
    public String oddExpression;
    public String description;
    public Function function;

    public ExpressionItem() {
        expression = "";
        evenExpression = "";
        oddExpression = "";
        description = "";
    }

    public ExpressionItem(ExpressionType type, String expression, String evenExpression, String oddExpression, String description, Function function) {
        this.type = type;
        this.expression = expression;
        this.evenExpression = evenExpression;
        this.oddExpression = oddExpression;
        this.description = description;
        this.function = function;
    }

    /**
     * Casts both arguments to String and orders them lexicographically with compareTo, so any
     * non-String element throws ClassCastException.
     */
    public static Comparator expressionComparator = new Comparator(){
        public int compareStrings(String s1, String s2) {
            return s1.compareTo(s2);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareStrings((String) o1, (String) o2);
        }
    };
}
