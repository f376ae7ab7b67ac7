/*
 * Overrides four of the base pools: a secondary pool made only of 1s, plus non-zero pairs, triples
 * and pairs taken from per-difficulty tables. Each fill method returns early while its list still
 * has entries; otherwise it builds the cross product of the chosen tables, drops any (0, 0) pair
 * and shuffles. The inherited poll methods remove entries from the front, so a pool is rebuilt
 * only after it has been fully drained. fillPrimary is inherited unchanged.
 */
package app.numberseries;

import com.dorsarix.numberseriestest.NumberSeriesTestActivity.Difficulty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ConstantSeriesBank extends QuestionBank {
    public List extraTerms = new ArrayList();

    public ConstantSeriesBank(Difficulty df) {
        super(df);
    }

    @Override
    public void fillSecondary() {
        // Guard keeps the remaining order; a fresh shuffle happens only once the pool is empty.
        if (!secondaryTerms.isEmpty())
            return;

        // All three tables are fifteen 1s, so the pool is the same at every difficulty and gives
        // fifteen polls of 1 before it is rebuilt.
        int[] easy = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        int[] medium = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        int[] hard = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

        int[] values = new int[]{};
        if (difficulty == Difficulty.SIMPLE)
            values = easy;
        else if (difficulty == Difficulty.MEDIUM)
            values = medium;
        else if (difficulty == Difficulty.HARD)
            values = hard;

        // An unmatched difficulty leaves values empty, so the pool stays empty and a later poll on
        // it fails.
        for (int d : values)
            secondaryTerms.add(new ParamValues(d, 0, 0));
        Collections.shuffle(secondaryTerms);
    }

    @Override
    public void fillNonZeroPairs() {
        if (!nonZeroPairs.isEmpty())
            return;

        // None of these tables contain 0, so the removal below drops nothing. SIMPLE and MEDIUM
        // each give 6×6 = 36 pairs and HARD gives 7×7 = 49. HARD skips -1 and 1 as well as 4 to 6.
        int[] easy1 = new int[]{-3, -2, -1,       1,  2,  3};
        int[] easy2 = new int[]{-3, -2, -1,       1,  2,  3};

        int[] medium1 = new int[]{-3, -2, -1, 4, 5, 6};
        int[] medium2 = new int[]{-3, -2, -1, 4, 5, 6};

        int[] hard1 = new int[]{-3,    -2,     2,  3,      7, 8, 9};
        int[] hard2 = new int[]{-3,    -2,     2,  3,      7, 8, 9};

        int[] values1 = new int[]{};
        int[] values2 = new int[]{};

        if (difficulty == Difficulty.SIMPLE) {
            values1 = easy1;
            values2 = easy2;
        } else if (difficulty == Difficulty.MEDIUM) {
            values1 = medium1;
            values2 = medium2;
        } else if (difficulty == Difficulty.HARD) {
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
        while (iter.hasNext()) {
            ParamValues pair = iter.next();
            if (pair.first == 0 && pair.second == 0)
                iter.remove();
        }
        Collections.shuffle(nonZeroPairs);
    }

    @Override
    public void fillTriples() {
        if (!tripleTerms.isEmpty())
            return;

        // Same tables as the base fillTriples: SIMPLE 5³ = 125, MEDIUM 6³ = 216 and HARD 11³ =
        // 1331 entries, all built at once each time the pool runs dry.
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

        if (difficulty == Difficulty.SIMPLE) {
            values1 = easy1;
            values2 = easy2;
            values3 = easy3;
        } else if (difficulty == Difficulty.MEDIUM) {
            values1 = medium1;
            values2 = medium2;
            values3 = medium3;
        } else if (difficulty == Difficulty.HARD) {
            values1 = hard1;
            values2 = hard2;
            values3 = hard3;
        }

        // Nested order makes d1 vary slowest; the shuffle afterwards removes that ordering.
        for (int d1 : values1)
            for (int d2 : values2)
                for (int d3 : values3)
                    tripleTerms.add(new ParamValues(d1, d2, d3));
        Collections.shuffle(tripleTerms);
    }

    @Override
    public void fillPairs() {
        if (!pairTerms.isEmpty())
            return;

        // Differs from the base pair tables only in SIMPLE, which adds 4 to both lists: 6×6 = 36
        // pairs instead of 25. MEDIUM gives 36 and HARD 121.
        int[] easy1 = new int[]{-2, -1, 1, 2, 3, 4};
        int[] easy2 = new int[]{-2, -1, 1, 2, 3, 4};

        int[] medium1 = new int[]{-5, -4, -3, 3, 4, 5};
        int[] medium2 = new int[]{-5, -4, -3, 3, 4, 5};

        int[] hard1 = new int[]{-10, -9, -8, -7, -6, 5, 6, 7, 8, 9, 10};
        int[] hard2 = new int[]{-10, -9, -8, -7, -6, 5, 6, 7, 8, 9, 10};

        int[] values1 = new int[]{};
        int[] values2 = new int[]{};

        if (difficulty == Difficulty.SIMPLE) {
            values1 = easy1;
            values2 = easy2;
        } else if (difficulty == Difficulty.MEDIUM) {
            values1 = medium1;
            values2 = medium2;
        } else if (difficulty == Difficulty.HARD) {
            values1 = hard1;
            values2 = hard2;
        }

        for (int d1 : values1)
            for (int d2 : values2)
                pairTerms.add(new ParamValues(d1, d2, 0));
        Collections.shuffle(pairTerms);
    }
}
