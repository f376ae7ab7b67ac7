/*
 * Test helper that turns comma-separated text into a TermList, keeping the given order.
 */
package app.sequence.math;

import app.sequence.SequenceConstants.OperandType;
import app.sequence.SequenceItem;
import app.sequence.UnknownItem;

/** Test input: a term list from text, "?" for an unknown term. */
public class Terms {
    public static TermList of(String text) {
        TermList terms = new TermList();
        for (String value : text.split(",")) {
            value = value.trim();
            // Items are trimmed first; anything other than "?" goes to Double.parseDouble, so a
            // malformed number throws NumberFormatException.
            terms.add(value.equals("?") ? new UnknownItem() : new SequenceItem(Double.parseDouble(value), OperandType.NUMBER));
        }
        return terms;
    }
}
