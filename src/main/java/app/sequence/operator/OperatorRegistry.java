/*
 * Fills one static map once, when the class is loaded.
 */
package app.sequence.operator;

import java.util.HashMap;
import java.util.Map;

/**
 * The operators by their symbol: "+", "-", "*", "/" and "^".
 */
public class OperatorRegistry {
    private static final Map<String, BinaryOp> operators = new HashMap<>();

    static {
        operators.put("+", (a, b) -> a + b);
        operators.put("-", (a, b) -> a - b);
        operators.put("*", (a, b) -> a * b);
        operators.put("/", new DivideOperator());
        operators.put("^", Math::pow);
    }

    /**
     * Hands out the shared mutable map itself, so any change a caller makes is seen by every later
     * lookup.
     */
    public static Map<String, BinaryOp> getOperators() {
        return operators;
    }
}
