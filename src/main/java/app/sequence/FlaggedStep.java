/*
 * Pairs a RecurrenceFormula with a boolean flag in one package-private holder.
 */
package app.sequence;

class FlaggedStep {
    boolean flag;
    RecurrenceFormula step;

    FlaggedStep(boolean _flag, RecurrenceFormula _step) {
        flag = _flag;
        step = _step;
    }
}
