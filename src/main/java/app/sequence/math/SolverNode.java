/*
 * Holds a value that setValue can change, next to a text and a ValueFunction that are fixed once
 * the object is built.
 */
package app.sequence.math;

import app.sequence.function.ValueFunction;

/**
 * An operand the formula search may place: a constant (empty text) or a named term such as
 * a[n-1] with the function that reads it.
 */
public class SolverNode {
    private double value;
    private final String text;
    private final ValueFunction expression;

    public SolverNode(double value, String text, ValueFunction expression) {
        this.value = value;
        this.text = text;
        this.expression = expression;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /** The name, "" for a constant. */
    public String getText() {
        return text;
    }

    /** The name as written in JavaScript, which is the same text. */
    public String getName() {
        // Returns the same field as getText, so the two never differ.
        return text;
    }

    public ValueFunction getExpression() {
        return expression;
    }
}
