/*
 * Carries a search's outcome: status and message start as empty text, while results and items
 * start null until something fills them.
 */
package app.sequence.math;

import app.ads.FormulaInfo;

import java.util.ArrayList;

/**
 * The outcome of a search: the local solutions, or the rows fetched from the server.
 */
public class SearchResult {
    public String status = "";
    public String message = "";
    public SolutionList results;
    public ArrayList<FormulaInfo> items;
}
