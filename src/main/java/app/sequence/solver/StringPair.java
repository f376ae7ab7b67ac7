package app.sequence.solver;

/**
 * Two mutable, package-visible strings held together.
 */
class StringPair {
    String first, second;

    StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
