/*
 * Plain double division: a zero divisor yields an infinity or NaN.
 */
package app.sequence.operator;

/**
 * a / b. Callers test for it to refuse an exact zero divisor.
 */
public class DivideOperator implements BinaryOp {
    @Override
    public Double apply(Double a, Double b) {
        return a / b;
    }
}
