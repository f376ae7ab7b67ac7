/*
 * A mutable record with public fields; its only behaviour is ordering. Solvers fill the first
 * group of fields, the adapter and the other screens read the second, and compareByFitness sorts
 * rows by ascending error. An instance either starts empty or holds the eleven values the second
 * constructor takes.
 */
package app.ads;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Comparator;

/**
 * One row of the result list: a solution's texts, a separator row or a native-ad row. Every text
 * starts empty, never null, since the screens call methods on them.
 */
public class FormulaInfo {
    // Written by RecurrenceFormula.buildInfo.
    public String formulaText = "";
    public String formula = "";
    public String javaFormula = "";
    public String label = "";
    public String description = "";
    public String methodName = "";
    public String details = "";
    public String source = "";
    public String errorMessage = "";
    public String note = "";
    public double order;
    public double error;
    public int index;

    // Read by the screens.
    public String method = "";
    public String expression = "";
    public String nextNumber = "";
    public String explanation = "";
    public String operandsText = "";
    public String expressionJs = "";
    public String expressionSmall = "";
    public String expressionSmall2 = "";
    public String commonDiffTree = "";
    public String sequence = "";
    public int algorithmId;
    public boolean separator;
    /**
     * Starts null. It is set only on the rows that carry a native ad.
     */
    public NativeAd nativeAd;

    /** Best fit first: the smaller error. */
    public static final Comparator<FormulaInfo> compareByFitness = new Comparator<FormulaInfo>() {
        @Override
        public int compare(FormulaInfo a, FormulaInfo b) {
            // Double.compare sorts NaN after every number. For example, errors 0.3, NaN and 0.1
            // sort as 0.1, 0.3, NaN.
            return Double.compare(a.error, b.error);
        }
    };

    public FormulaInfo() {
    }

    /**
     * Fields that this constructor does not take keep their starting values: "" for texts, 0 for
     * numbers, false for separator and null for nativeAd.
     */
    public FormulaInfo(String expression, String label, String description, double order, double error,
                       String nextNumber, String sequence, String explanation, String method, String formula,
                       int algorithmId) {
        this.expression = expression;
        this.label = label;
        this.description = description;
        this.order = order;
        this.error = error;
        this.nextNumber = nextNumber;
        this.sequence = sequence;
        this.explanation = explanation;
        this.method = method;
        this.formula = formula;
        this.algorithmId = algorithmId;
    }
}
