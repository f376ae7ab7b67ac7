/*
 * Holds shuffled pools of ParamValues, one per kind of term, filled from per-difficulty tables and
 * handed out one entry at a time. A fill method builds a pool (single values, cross-product pairs
 * or triples) and shuffles it; a poll method removes and returns its first entry. Most fill
 * methods return early while their pool is non-empty, so calling fill before each poll yields a
 * fresh, reshuffled pool only once the old one is used up. Subclasses swap in their own tables by
 * overriding single fill methods.
 */
package app.numberseries;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QuestionBank {
    /**
     * Set once in the constructor; it picks the table each fill method uses. A value other than
     * SIMPLE, MEDIUM or HARD leaves every pool empty.
     */
    Difficulty difficulty;

    /**
     * Raw lists of ParamValues. They are public, so emptying one from outside makes its next
     * guarded fill rebuild it.
     */
    public List primaryTerms = new ArrayList();
    public List pairTerms = new ArrayList();
    public List tripleTerms = new ArrayList();

    public List reserveTerms = new ArrayList();
    public List bonusTerms = new ArrayList();

    public List nonZeroPairs = new ArrayList();
    public List secondaryTerms = new ArrayList();

    public QuestionBank(Difficulty df){
        difficulty = df;
    }

    /**
     * No emptiness guard: each call appends 13, 19 or 22 entries by difficulty and reshuffles the
     * whole list, including entries left from earlier calls. Zero never appears, and MEDIUM and
     * HARD leave a gap around it.
     */
    public void fillPrimary(){
        int[] easy = new int[]{-5, -4, -3, -2, -1, 1, 2, 3, 4, 5, 6, 7, 8};
        int[] medium = new int[]{-15, -14, -13, -12, -11, -10, -9, -8, -7, -6, 6, 7, 8, 9, 10, 11, 12, 13, 14};
        int[] hard = new int[]{-30, -29, -28, -27, -26, -25, -24, -23, -22, -21, -20, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30};

        int[] values = new int[]{};
        if (difficulty == Difficulty.SIMPLE)
            values = easy;
        else
        if (difficulty == Difficulty.MEDIUM)
            values = medium;
        else
        if (difficulty == Difficulty.HARD)
            values = hard;

        for (int d : values)
            primaryTerms.add(new ParamValues(d, 0, 0));
        Collections.shuffle(primaryTerms);
    }

    public void fillSecondary(){
        if (!secondaryTerms.isEmpty())
            return;

        // SIMPLE includes 0; the tables hold 9, 8 and 10 values.
        int[]  easy = new int[]{-3, -2, -1, 0,  1, 2, 3, 4, 5};
        int[]  medium =   new int[]{ -8, -7, -6, -5, -4, 5, 6, 7};
        int[]  hard =   new int[]{  -5, -4, 8, 9, 10, 11, 12, 13, 14, 15};

        int[] values = new int[]{};
        if (difficulty == Difficulty.SIMPLE)
            values = easy;
        else
        if (difficulty == Difficulty.MEDIUM)
            values = medium;
        else
        if (difficulty == Difficulty.HARD)
            values = hard;

        for (int d : values)
            secondaryTerms.add(new ParamValues(d, 0, 0));
        Collections.shuffle(secondaryTerms);
    }

    public void fillNonZeroPairs(){
        if (!nonZeroPairs.isEmpty())
            return;

        // Each table holds 0 once, so the cross product has exactly one (0, 0) pair, removed
        // below: SIMPLE gives 3×3 − 1 = 8 pairs, and MEDIUM and HARD give 5×5 − 1 = 24. Pairs with
        // a single zero, such as (0, 2), stay.
        int[]  easy1 = new int[]{-1, 0, 1};
        int[]  easy2 = new int[]{-1, 0, 1};

        int[]  medium1 =   new int[]{ -3, -2, 0, 2, 3};
        int[]  medium2 =   new int[]{ -3, -2, 0, 2, 3};

        int[]  hard1 =   new int[]{  -5, -4, 0, 4, 5};
        int[]  hard2 =   new int[]{  -5, -4, 0, 4, 5};

        int[] values1 = new int[]{};
        int[] values2 = new int[]{};

        if (difficulty == Difficulty.SIMPLE){
            values1 = easy1;
            values2 = easy2;
        } else
        if (difficulty == Difficulty.MEDIUM){
            values1 = medium1;
            values2 = medium2;
        } else
        if (difficulty == Difficulty.HARD){
            values1 = hard1;
            values2 = hard2;
        }

        for (int d1 : values1)
        for (int d2 : values2)
            nonZeroPairs.add(new ParamValues(d1, d2, 0));

        // remove 0 0 pair
        Iterator<ParamValues> iter = nonZeroPairs.iterator();
        // Removing through the iterator lets the list shrink during the scan without a
        // ConcurrentModificationException.
        while (iter.hasNext()){
            ParamValues pair = iter.next();
            if (pair.first == 0 && pair.second == 0)
                iter.remove();
        }
        Collections.shuffle(nonZeroPairs);
    }

    public void fillTriples(){
        if (!tripleTerms.isEmpty())
            return;

        // No triple table contains 0: SIMPLE gives 125 entries, MEDIUM 216 and HARD 1331.
        int[] easy1 = new int[]{-2, -1, 1, 2, 3};
        int[] easy2 = new int[]{-2, -1, 1, 2, 3};
        int[] easy3 = new int[]{-2, -1, 1, 2, 3};

        int[] medium1 = new int[]{-5, -4, -3, 3, 4, 5};
        int[] medium2 = new int[]{-5, -4, -3, 3, 4, 5};
        int[] medium3 = new int[]{-5, -4, -3, 3, 4, 5};

        int[] hard1 = new int[]{-10, -9, -8, -7, -6, 5, 6, 7, 8, 9, 10};
        int[] hard2 = new int[]{-10, -9, -8, -7, -6, 5, 6, 7, 8, 9, 10};
        int[] hard3 = new int[]{-10, -9, -8, -7, -6, 5, 6, 7, 8, 9, 10};

        int[] values1 = new int[]{};
        int[] values2 = new int[]{};
        int[] values3 = new int[]{};

        if (difficulty == Difficulty.SIMPLE){
            values1 = easy1;
            values2 = easy2;
            values3 = easy3;
        } else
        if (difficulty == Difficulty.MEDIUM){
            values1 = medium1;
            values2 = medium2;
            values3 = medium3;
        } else
        if (difficulty == Difficulty.HARD){
            values1 = hard1;
            values2 = hard2;
            values3 = hard3;
        }

        for (int d1 : values1)
        for (int d2 : values2)
        for (int d3 : values3)
            tripleTerms.add(new ParamValues(d1, d2, d3));
        Collections.shuffle(tripleTerms);
    }

    public void fillPairs(){
        if (!pairTerms.isEmpty())
            return;

        // SIMPLE gives 25 pairs, MEDIUM 36 and HARD 121, each with third value 0.
        int[] easy1 = new int[]{-2, -1, 1, 2, 3};
        int[] easy2 = new int[]{-2, -1, 1, 2, 3};

        int[] medium1 = new int[]{-5, -4, -3, 3, 4, 5};
        int[] medium2 = new int[]{-5, -4, -3, 3, 4, 5};

        int[] hard1 = new int[]{-10, -9, -8, -7, -6, 5, 6, 7, 8, 9, 10};
        int[] hard2 = new int[]{-10, -9, -8, -7, -6, 5, 6, 7, 8, 9, 10};

        int[] values1 = new int[]{};
        int[] values2 = new int[]{};

        if (difficulty == Difficulty.SIMPLE){
            values1 = easy1;
            values2 = easy2;
        } else
        if (difficulty == Difficulty.MEDIUM){
            values1 = medium1;
            values2 = medium2;
        } else
        if (difficulty == Difficulty.HARD){
            values1 = hard1;
            values2 = hard2;
        }

        for (int d1 : values1)
        for (int d2 : values2)
            pairTerms.add(new ParamValues(d1, d2, 0));
        Collections.shuffle(pairTerms);
    }

    /**
     * Poll methods never refill, so the matching fill must run first and again whenever the pool
     * has been drained.
     */
    public ParamValues pollPrimary(){
        return takeFirst(primaryTerms);
    }

    public ParamValues pollSecondary(){
        return takeFirst(secondaryTerms);
    }

    public ParamValues pollNonZeroPair(){
        return takeFirst(nonZeroPairs);
    }

    /**
     * This throws IndexOutOfBoundsException on an empty list. remove(Object) drops index 0,
     * because the first element equal to head is head itself.
     */
    public ParamValues takeFirst(List list){
        ParamValues head = (ParamValues)list.get(0);
        // remove(Object) searches from the front and then shifts the remaining entries, so each
        // poll costs time linear in the pool size.
        list.remove(head);
        return head;
    }

    public ParamValues pollPair(){
        return takeFirst(pairTerms);
    }

    /**
     * Takes from the same pairTerms list as pollPair, so the two share one pool and one refill
     * cycle.
     */
    public ParamValues pollPairAlt(){
        return takeFirst(pairTerms);
    }
}
