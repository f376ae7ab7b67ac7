/*
 * Marks a term as unknown: both constructors give it kind QUESTION_MARK, so isUnknown is true, and
 * the same fixed value. The second constructor also sets a label and sub-items.
 */
package app.sequence;

import java.util.ArrayList;

import static app.sequence.SequenceConstants.OperandType.QUESTION_MARK;

public class UnknownItem extends SequenceItem {
	// ================================================================================
	// == Constructor and static methods. Also methods to access private fields.
	// ================================================================================

	public UnknownItem() {
		super(-1.02030405E08, QUESTION_MARK);
	}
	
	public UnknownItem(String label, ArrayList subs) {
		super(-1.02030405E08, QUESTION_MARK, label, subs);
	}
}
