/*
 * Holds a fitted slope and intercept together with their description. The three fields are
 * package-visible and not final.
 */
package app.sequence;

/**
 * A step slope*n + intercept and its text.
 */
class LinearFit {
    double slope;
    double intercept;
    String description;

    LinearFit(double slope, double intercept, String description) {
        this.slope = slope;
        this.intercept = intercept;
        this.description = description;
    }
}
