/*
 * Bundles one generated series: its type, its terms, the 1-based term positions the test hides,
 * and the formula object that builds its explanation text and equation lines.
 */
package com.dorsarix.numberseriestest;

import app.sequence.RecurrenceFormula;

import app.sequence.math.TermList;

import java.util.List;

public class SeriesItem {
    public RecurrenceFormula generator;
    public TermList terms;
    List hiddenPositions;// list of questioned chars
    NumberSeriesTestActivity.SeriesType seriesType;

    public SeriesItem(NumberSeriesTestActivity.SeriesType type, TermList ts, List holePositions, RecurrenceFormula formula) {
        seriesType = type;
        terms = ts;
        hiddenPositions = holePositions;
        generator = formula;
    }
}
