/*
 * Collects constants for the sequence code: the unknownSymbol string, enums that classify
 * operands, tokens, sequence kinds, index modes and solve methods, and a list of binary operator
 * symbols.
 */
package app.sequence;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Some constants for sequence module.
 */
public abstract class SequenceConstants {

    public static String unknownSymbol = "?";

    public static enum OperandType {

        NUMBER,
        QUESTION_MARK,
        CONTAINS_QUESTION_MARK,
        ZERO_ITEM
    };
    public static enum SequenceKind {
        SIMPLESEQUENCE,
        PARTIALSUM
    };

    public static enum AddIndexMode {
        ADD_I_MINUS_1,
        NOT_ADD_I_MINUS_1
    };

    public static enum TokenType {

        OPERAND,
        OPERATION,
        FUNCTION,
        PRENTHESIS_LEFT,
        PRENTHESIS_RIGHT,
        QUESTION_MARK
    };

    /**
     * Holds the same five symbols that ExpressionNode.simplifyOnce dispatches on.
     */
    public static ArrayList operators = new ArrayList<String>(Arrays.asList("+", "-", "*", "/", "^"));

    public static enum SolveMethod {
        COMMONDIFF_METHOD,
        GEOMETRIC_PROGRESSION_METHOD,
        SEVEN_ITEMS
    };

}
