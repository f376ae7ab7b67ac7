/*
 * Replaces the inherited label with a public mutable field. That field starts as empty text until
 * a caller assigns it.
 */
package app.sequence.method;

import app.sequence.SequenceConstants.OperandType;
import app.sequence.SequenceItem;

/**
 * A step value with the text shown for it in the explanation table.
 */
public class ValueItem extends SequenceItem {
    public String label = "";

    public ValueItem(double value, OperandType kind) {
        super(value, kind);
    }

    @Override
    public String getLabel() {
        return label;
    }
}
