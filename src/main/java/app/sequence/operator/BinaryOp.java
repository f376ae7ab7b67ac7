package app.sequence.operator;

import java.util.function.BinaryOperator;

/**
 * One of the five arithmetic operators of SequenceConstants.operators.
 */
public interface BinaryOp extends BinaryOperator<Double> {
}
