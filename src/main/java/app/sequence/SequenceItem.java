/*
 * Holds one term of a sequence: a numeric value and a kind, where isUnknown tests for
 * QUESTION_MARK and isZero tests for ZERO_ITEM. The fields have no setters, so the solvers replace
 * a term with a new item instead of changing it. The four-argument constructor also sets a label
 * and sub-items, which otherwise stay empty and null.
 */
package app.sequence;

import app.sequence.SequenceConstants.OperandType;

import java.util.ArrayList;

import static app.sequence.SequenceConstants.OperandType.QUESTION_MARK;
import static app.sequence.SequenceConstants.OperandType.ZERO_ITEM;

public class SequenceItem {
	// ================================================================================
	// == Internal data structure representing a sequence of numbers.
	// ================================================================================
	private double value = 0;
	private OperandType kind; // NUMBER, QUESTION_MARK, ZERO_ITEM etc.
	private String label = "";
	/**
	 * Stays null unless a list is passed to the four-argument constructor.
	 */
	private ArrayList subItems = null;

	// ================================================================================
	// == Constructor and static methods. Also methods to access private fields.
	// ================================================================================

	public SequenceItem(double value, OperandType kind) {
		this.value = value;
		this.kind = kind;
	}

	public boolean isUnknown() {
		return (kind == QUESTION_MARK);
	}

	public boolean isZero() {
		return (kind == ZERO_ITEM);
	}

	public String getLabel() {
		return label;
	}

	public ArrayList getSubItems() {
		return subItems;
	}

	public OperandType getKind() {
		return kind;
	}

	public double getValue() {
		return value;
	}

	public SequenceItem(double value, OperandType kind, String label, ArrayList subItems) {
		this.value = value;
		this.kind = kind;
		this.label = label;
		this.subItems    = subItems;
	}

}
