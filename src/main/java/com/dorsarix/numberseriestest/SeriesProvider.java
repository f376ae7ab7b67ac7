/*
 * Declares the one method that hands out a single generated SeriesItem.
 */
package com.dorsarix.numberseriestest;

public interface SeriesProvider  {
    SeriesItem getSeriesItem();

}
