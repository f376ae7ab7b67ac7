/*
 * A block of terms; offset plus a local index gives the full-list index.
 */
package matcher;

import app.sequence.math.TermList;

public class Segment {
    public int offset;
    public TermList terms = new TermList();
}
