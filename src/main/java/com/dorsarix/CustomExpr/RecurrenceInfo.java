/*
 * Pairs a recurrence type with an interval and a label; only the type is public, and the interval
 * is read through getInterval.
 */
package com.dorsarix.CustomExpr;

public class RecurrenceInfo {
    public enum RecurrenceType {
        RECURRENT_SIMPLE, RECURRENT_COMPLEX, NON_RECURRENT
    }

    public RecurrenceType recurrence;
    int interval;
    String label;

    public RecurrenceInfo(RecurrenceType recurrence, int interval, String label) {
        this.recurrence = recurrence;
        this.interval = interval;
        this.label = label;
    }

    public int getInterval() { return interval; }
}
