/*
 * Adds queries over known and unknown items to a plain ArrayList, along with text renderings and
 * copied slices. Several methods are aliases that delegate to one implementation, so a change in
 * behaviour belongs in the delegate. The skip and take methods clamp k into range and copy the
 * chosen span into a new TermList, so later adds or removes on either list do not affect the
 * other.
 */
package app.sequence.math;

import app.sequence.SequenceItem;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The terms of a sequence. The sub-lists share their items with this list.
 */
public class TermList extends ArrayList<SequenceItem> {

    public TermList() {
    }

    public TermList(Collection<? extends SequenceItem> items) {
        super(items);
    }

    /** The index of the last known term, -1 when none is known. */
    public int maxIndex() {
        // Scans from the end, so trailing unknowns are passed over. Example: 1, 4, ?, ? gives 1.
        for (int i = size() - 1; i >= 0; i--) {
            if (!get(i).isUnknown()) {
                return i;
            }
        }
        return -1;
    }

    public int getCount() {
        return size();
    }

    public int countKnown() {
        int count = 0;
        for (SequenceItem item : this) {
            if (!item.isUnknown()) {
                count++;
            }
        }
        return count;
    }

    public int countKnownTerms() {
        return countKnown();
    }

    public boolean hasUnknown() {
        for (SequenceItem item : this) {
            if (item.isUnknown()) {
                return true;
            }
        }
        return false;
    }

    /** True when the last term is unknown. */
    public boolean hasMissingTail() {
        // An empty list gives false, not an exception.
        return !isEmpty() && get(size() - 1).isUnknown();
    }

    /** The values as "1, 2, 3"; solvers keep the kind of a filled term, so its value is shown too. */
    public String describe() {
        StringBuilder text = new StringBuilder();
        for (SequenceItem item : this) {
            if (text.length() > 0) {
                text.append(", ");
            }
            // Unknown items are not marked here, so whatever value they hold is printed like any
            // other term.
            text.append(ExpressionUtils.formatNumber(item.getValue()));
        }
        return text.toString();
    }

    /** The terms as "2, 4, 6, ?": the sequence a result row shows. */
    public String getTermsString() {
        StringBuilder text = new StringBuilder();
        for (SequenceItem item : this) {
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(item.isUnknown() ? "?" : ExpressionUtils.formatNumber(item.getValue()));
        }
        return text.toString();
    }

    public String toDisplayString() {
        return getTermsString();
    }

    /** The list without its first k terms. */
    public TermList skip(int k) {
        // A negative k counts as 0 and a k past the end gives an empty list. Example: skip(5) on
        // three terms gives an empty list, and skip(-1) gives a copy of all three.
        return new TermList(subList(Math.min(Math.max(k, 0), size()), size()));
    }

    public TermList withoutFirst(int k) {
        return skip(k);
    }

    public TermList drop(int k) {
        return skip(k);
    }

    /** The first k terms. */
    public TermList take(int k) {
        // Clamped the same way: take(10) on three terms copies all three, and take(0) gives an
        // empty list.
        return new TermList(subList(0, Math.min(Math.max(k, 0), size())));
    }

    public TermList prefix(int k) {
        return take(k);
    }
}
