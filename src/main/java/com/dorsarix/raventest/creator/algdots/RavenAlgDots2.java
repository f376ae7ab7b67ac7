/*
 * Builds the removing-squares puzzle on a 5x5 grid over the unit square. Each cell in buildItems
 * is a fresh path filled by addSquare calls, and one grid path from buildGrid is attached as
 * subPath to all nine cells. In each row, the second cell repeats the first minus one square, and
 * the third repeats the second minus another, so the count falls by one per column. In all three
 * rows, the square removed last is the centre cell (2, 2). buildSolutions builds its own grid and
 * five square patterns the same way.
 */
package com.dorsarix.raventest.creator.algdots;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.dorsarix.raventest.CustPath;
import com.dorsarix.raventest.R;
import com.dorsarix.raventest.creator.RavenAlgBase;

import java.util.ArrayList;
import java.util.List;

public class RavenAlgDots2 extends RavenAlgBase
{
    /**
     * A grey of 150 per channel and a 3-unit line width, passed through buildGrid to every cell's
     * grid in both builders.
     */
    int gridColor = Color.rgb(150, 150, 150);
    float gridLineWidth = 3f;

    public RavenAlgDots2()
    {
        instructionResId = R.string.puzzle_dots_instr_connectdots;
    }

    @Override
    public List buildItems()
    {
        CustPath sub;
        Path.FillType fillType = Path.FillType.EVEN_ODD;
        List images = new ArrayList();
        // Built once and assigned as subPath to every item cell.
        sub = buildGrid(gridColor, gridLineWidth);

        List rowImages = new ArrayList();
        CustPath image = new CustPath(Paint.Style.FILL_AND_STROKE);
        image.subPath = sub;
        // x counts columns and y counts rows, each from 0 to 4, because addSquare places x along
        // the horizontal axis and y along the vertical axis.
        addSquare(image, 0, 1, .2f);
        addSquare(image, 2, 0, .2f);
        addSquare(image, 3, 1, .2f);
        addSquare(image, 1, 2, .2f);
        addSquare(image, 2, 2, .2f);
        addSquare(image, 3, 2, .2f);
        addSquare(image, 4, 2, .2f);
        addSquare(image, 1, 3, .2f);
        rowImages.add(image);

        // Holds the same squares as the previous cell except (1, 2), so seven remain.
        image = new CustPath(Paint.Style.FILL_AND_STROKE);
        image.subPath = sub;
        addSquare(image, 0, 1, .2f);
        addSquare(image, 2, 0, .2f);
        addSquare(image, 3, 1, .2f);
        addSquare(image, 2, 2, .2f);
        addSquare(image, 3, 2, .2f);
        addSquare(image, 4, 2, .2f);
        addSquare(image, 1, 3, .2f);
        rowImages.add(image);

        // Drops (2, 2) as well, leaving six squares.
        image = new CustPath(Paint.Style.FILL_AND_STROKE);
        image.subPath = sub;
        addSquare(image, 0, 1, .2f);
        addSquare(image, 2, 0, .2f);
        addSquare(image, 3, 1, .2f);
        addSquare(image, 3, 2, .2f);
        addSquare(image, 4, 2, .2f);
        addSquare(image, 1, 3, .2f);
        rowImages.add(image);

        // A row's three cells are appended together, so the list is row-major: indices 0–2, 3–5
        // and 6–8.
        images.addAll(rowImages);

        rowImages = new ArrayList();
        image = new CustPath(Paint.Style.FILL_AND_STROKE);
        image.subPath = sub;
        addSquare(image, 0, 2, .2f);
        addSquare(image, 3, 1, .2f);
        addSquare(image, 2, 1, .2f);
        addSquare(image, 2, 2, .2f);
        addSquare(image, 2, 3, .2f);
        addSquare(image, 2, 4, .2f);
        addSquare(image, 1, 3, .2f);
        rowImages.add(image);

        // Row two starts from seven squares. This cell drops (2, 1), and the next cell drops (2,
        // 2).
        image = new CustPath(Paint.Style.FILL_AND_STROKE);
        image.subPath = sub;
        addSquare(image, 0, 2, .2f);
        addSquare(image, 3, 1, .2f);
        addSquare(image, 2, 2, .2f);
        addSquare(image, 2, 3, .2f);
        addSquare(image, 2, 4, .2f);
        addSquare(image, 1, 3, .2f);
        rowImages.add(image);

        image = new CustPath(Paint.Style.FILL_AND_STROKE);
        image.subPath = sub;
        addSquare(image, 0, 2, .2f);
        addSquare(image, 3, 1, .2f);
        addSquare(image, 2, 3, .2f);
        addSquare(image, 2, 4, .2f);
        addSquare(image, 1, 3, .2f);
        rowImages.add(image);

        images.addAll(rowImages);

        rowImages = new ArrayList();
        image = new CustPath(Paint.Style.FILL_AND_STROKE);
        image.subPath = sub;
        addSquare(image, 4, 1, .2f);
        addSquare(image, 0, 2, .2f);
        addSquare(image, 1, 1, .2f);
        addSquare(image, 2, 2, .2f);
        addSquare(image, 3, 3, .2f);
        addSquare(image, 4, 4, .2f);
        addSquare(image, 2, 4, .2f);
        rowImages.add(image);

        // Row three drops (1, 1) here and (2, 2) in the next cell, which repeats the two-step
        // removal of rows one and two.
        image = new CustPath(Paint.Style.FILL_AND_STROKE);
        image.subPath = sub;
        addSquare(image, 4, 1, .2f);
        addSquare(image, 0, 2, .2f);
        addSquare(image, 2, 2, .2f);
        addSquare(image, 3, 3, .2f);
        addSquare(image, 4, 4, .2f);
        addSquare(image, 2, 4, .2f);
        rowImages.add(image);

        image = new CustPath(Paint.Style.FILL_AND_STROKE);
        image.subPath = sub;
        addSquare(image, 4, 1, .2f);
        addSquare(image, 0, 2, .2f);
        addSquare(image, 3, 3, .2f);
        addSquare(image, 4, 4, .2f);
        addSquare(image, 2, 4, .2f);
        rowImages.add(image);

        images.addAll(rowImages);

        return images;
    }

    @Override
    public List buildSolutions()
    {
        CustPath sub = buildGrid(gridColor, gridLineWidth);
        List solutions = new ArrayList();
        // Each option is its own path built from a fixed list of squares, tied to the grid made at
        // the start of this method.
        CustPath solution = new CustPath(Paint.Style.FILL_AND_STROKE);
        addSquare(solution, 3, 2, .2f);
        addSquare(solution, 1, 3, .2f);
        addSquare(solution, 3, 1, .2f);
        addSquare(solution, 2, 2, .2f);
        solution.close();
        solution.subPath = sub;
        solutions.add(solution);

        solution = new CustPath(Paint.Style.FILL_AND_STROKE);
        addSquare(solution, 0, 4, .2f);
        addSquare(solution, 1, 3, .2f);
        addSquare(solution, 3, 2, .2f);
        addSquare(solution, 3, 1, .2f);
        addSquare(solution, 4, 0, .2f);
        solution.close();
        solution.subPath = sub;
        solutions.add(solution);

        solution = new CustPath(Paint.Style.FILL_AND_STROKE);
        addSquare(solution, 2, 3, .2f);
        addSquare(solution, 3, 1, .2f);
        addSquare(solution, 1, 3, .2f);
        addSquare(solution, 2, 2, .2f);
        addSquare(solution, 0, 2, .2f);
        addSquare(solution, 0, 3, .2f);
        solution.subPath = sub;
        solutions.add(solution);

        solution = new CustPath(Paint.Style.FILL_AND_STROKE);
        addSquare(solution, 2, 3, .2f);
        addSquare(solution, 1, 1, .2f);
        addSquare(solution, 1, 3, .2f);
        addSquare(solution, 2, 2, .2f);
        addSquare(solution, 2, 3, .2f);
        addSquare(solution, 0, 4, .2f);
        solution.close();
        solution.subPath = sub;
        solutions.add(solution);

        solution = new CustPath(Paint.Style.FILL_AND_STROKE);
        addSquare(solution, 0, 0, .2f);
        addSquare(solution, 1, 1, .2f);
        addSquare(solution, 2, 3, .2f);
        addSquare(solution, 3, 1, .2f);
        addSquare(solution, 3, 3, .2f);
        addSquare(solution, 2, 2, .2f);
        solution.subPath = sub;
        solutions.add(solution);

        return solutions;
    }

    // Adds an inset square filling grid cell (x, y) of size s
    void addSquare(CustPath path, int x, int y, float s)
    {
        // With s = .2, r = .04, so cell (0, 1) spans x .04 to .16 and y .24 to .36. That gives a
        // .12 square with a .04 margin inside each edge of the grid cell.
        float r = s / 5f;
        path.addRect((r + s * x), (r + s * y), (s * (x + 1) - r), (s * (y + 1) - r), Path.Direction.CCW);
    }

    // Builds the lines of a 5x5 grid over the unit square
    CustPath buildGrid(int color, float width)
    {
        CustPath sub = new CustPath(color, width);
        // Four lines in each direction, at .2 to .8, cut the unit square into 25 cells of side .2.
        // This matches the s that every addSquare call passes.
        for (int i = 1; i < 5; i++)
        {
            float index = i * .2f;
            sub.moveTo(index, 0f);
            sub.lineTo(index, 1f);
            sub.moveTo(0f, index);
            sub.lineTo(1f, index);
        }
        return sub;
    }
}
