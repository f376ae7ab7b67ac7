/*
 * Passed to TypeSearch.search to choose which formula group it returns.
 */
package search;

/**
 * What TypeSearch looks for: TYPE1 formulas in n alone, TYPE2 formulas that read earlier terms.
 */
public enum SearchType {
    TYPE1,
    TYPE2
}
