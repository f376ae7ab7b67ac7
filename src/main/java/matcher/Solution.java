package matcher;

import app.sequence.function.SequenceFunction;

import java.util.ArrayList;

/**
 * Result of a coefficient fit. tokens holds the formula in postfix order, and coefficients holds
 * the fitted values with the constant last.
 */
public class Solution {
    public ArrayList tokens;
    public ArrayList coefficients;
    public String label = "";
    public String description;
    SequenceFunction evaluator;

    public Solution(ArrayList tokens, ArrayList coefficients, String description) {
        this.tokens = tokens;
        this.coefficients = coefficients;
        this.description = description;
    }

    public Solution(ArrayList tokens, ArrayList coefficients, String description, SequenceFunction evaluator) {
        this.tokens = tokens;
        this.coefficients = coefficients;
        this.description = description;
        this.evaluator = evaluator;
    }
}
