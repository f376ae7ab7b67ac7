/*
 * Builds the rotating-dots puzzle on a 5x5 grid over the unit square. buildItems makes one grid
 * path and assigns that same object as subPath to all nine cells. In each row, addDot fills the
 * first cell, the second cell is the first turned 90 degrees about (.5, .5), and the third is the
 * second turned a further 90 degrees, so it is the first turned 180. buildSolutions builds its own
 * grid and five fixed dot patterns the same way. addDot and buildGrid both use a cell size of .2,
 * which keeps each dot centred in a grid cell.
 */
package com.dorsarix.raventest.creator.algdots;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.dorsarix.raventest.CustPath;
import com.dorsarix.raventest.R;
import com.dorsarix.raventest.creator.RavenAlgBase;

import java.util.ArrayList;
import java.util.List;

public class RavenAlgDots1 extends RavenAlgBase
{
    /**
     * A grey of 150 on each channel and a 3-unit line width, passed to buildGrid for the grid
     * lines in both builders.
     */
    int gridColor = Color.rgb(150, 150, 150);
    float gridLineWidth = 3f;

    public RavenAlgDots1()
    {
        instructionResId = R.string.puzzle_dots_instr_movedotshapes;
    }
    @Override
    public List buildItems()
    {
        Path.FillType fillType = Path.FillType.EVEN_ODD;
        Matrix transform;
        List images = new ArrayList();
        // This one grid object is assigned as subPath to every item cell below, not rebuilt per
        // cell.
        CustPath sub = buildGrid(gridColor, gridLineWidth);

        List rowImages = new ArrayList();
        CustPath image = new CustPath(Paint.Style.FILL_AND_STROKE);
        image.subPath = sub;
        addDot(image, 2, 3, .2f);
        addDot(image, 3, 1, .2f);
        addDot(image, 1, 3, .2f);
        addDot(image, 2, 2, .2f);
        rowImages.add(image);

        CustPath image2 = new CustPath(image, Paint.Style.FILL_AND_STROKE);
        Matrix imageTransform = new Matrix();
        // A 90-degree turn moves the dot in cell (x, y) to cell (4 - y, x). In this row, (2,3)
        // goes to (1,2), (3,1) to (3,3) and (1,3) to (1,1), while (2,2) stays put.
        imageTransform.postRotate(90f, .5f, .5f);
        image2.transform(imageTransform);
        image2.subPath = sub;
        rowImages.add(image2);

        CustPath image3 = new CustPath(image2, Paint.Style.FILL_AND_STROKE);
        transform = new Matrix();
        transform.postRotate(90f, 0.5f, 0.5f);
        // The third cell reuses imageTransform, the same 90-degree turn, applied to the already
        // turned second cell, giving 180 degrees from the first.
        image3.transform(imageTransform);
        image3.subPath = sub;
        rowImages.add(image3);

        images.addAll(rowImages);

        rowImages = new ArrayList();
        image = new CustPath(Paint.Style.FILL_AND_STROKE);
        image.subPath = sub;
        addDot(image, 4, 4, .2f);
        addDot(image, 3, 1, .2f);
        addDot(image, 0, 1, .2f);
        addDot(image, 2, 3, .2f);
        rowImages.add(image);

        image2 = new CustPath(image, Paint.Style.FILL_AND_STROKE);
        transform = new Matrix();
        transform.postRotate(90f, 0.5f, 0.5f);
        image2.transform(transform);
        image2.subPath = sub;
        rowImages.add(image2);

        image3 = new CustPath(image2, Paint.Style.FILL_AND_STROKE);
        transform = new Matrix();
        transform.postRotate(90f, 0.5f, 0.5f);
        image3.transform(transform);
        image3.subPath = sub;
        rowImages.add(image3);

        images.addAll(rowImages);

        rowImages = new ArrayList();
        image = new CustPath(Paint.Style.FILL_AND_STROKE);
        addDot(image, 3, 2, .2f);
        addDot(image, 2, 3, .2f);
        addDot(image, 3, 1, .2f);
        addDot(image, 3, 3, .2f);
        addDot(image, 3, 4, .2f);
        image.subPath = sub;
        rowImages.add(image);

        image2 = new CustPath(image, Paint.Style.FILL_AND_STROKE);
        transform = new Matrix();
        transform.postRotate(90f, 0.5f, 0.5f);
        image2.transform(transform);
        image2.subPath = sub;
        rowImages.add(image2);

        image3 = new CustPath(image2, Paint.Style.FILL_AND_STROKE);
        transform = new Matrix();
        transform.postRotate(90f, 0.5f, 0.5f);
        image3.transform(transform);
        image3.subPath = sub;
        rowImages.add(image3);

        images.addAll(rowImages);

        return images;
    }

    @Override
    public List buildSolutions()
    {
        CustPath sub = buildGrid(gridColor, gridLineWidth);
        List solutions = new ArrayList();
        // Options are built like the item cells but from fixed dot lists. Each carries the grid
        // that was made at the start of this method.
        CustPath solution = new CustPath(Paint.Style.FILL_AND_STROKE);
        addDot(solution, 3, 2, .2f);
        addDot(solution, 1, 4, .2f);
        addDot(solution, 3, 1, .2f);
        addDot(solution, 2, 2, .2f);
        solution.close();
        solution.subPath = sub;
        solutions.add(solution);

        solution = new CustPath(Paint.Style.FILL_AND_STROKE);
        addDot(solution, 3, 2, .2f);
        addDot(solution, 1, 3, .2f);
        addDot(solution, 3, 1, .2f);
        addDot(solution, 1, 1, .2f);
        solution.close();
        solution.subPath = sub;
        solutions.add(solution);

        solution = new CustPath(Paint.Style.FILL_AND_STROKE);
        addDot(solution, 2, 2, .2f);
        addDot(solution, 1, 3, .2f);
        addDot(solution, 2, 1, .2f);
        addDot(solution, 2, 3, .2f);
        addDot(solution, 2, 4, .2f);
        solution.subPath = sub;
        solutions.add(solution);

        solution = new CustPath(Paint.Style.FILL_AND_STROKE);
        addDot(solution, 3, 2, .2f);
        addDot(solution, 2, 3, .2f);
        addDot(solution, 3, 1, .2f);
        addDot(solution, 3, 3, .2f);
        solution.close();
        solution.subPath = sub;
        solutions.add(solution);

        solution = new CustPath(Paint.Style.FILL_AND_STROKE);
        addDot(solution, 3, 0, .2f);
        addDot(solution, 3, 2, .2f);
        addDot(solution, 2, 3, .2f);
        addDot(solution, 3, 1, .2f);
        addDot(solution, 3, 3, .2f);
        addDot(solution, 3, 4, .2f);
        solution.subPath = sub;
        solutions.add(solution);

        return solutions;
    }

    // Adds a circle centred in grid cell (x, y) of size s
    void addDot(CustPath path, int x, int y, float s)
    {
        // With s = .2, r = .1, so cell (2, 3) gets centre (.5, .7). The radius r - s/5 = .06
        // leaves a .04 gap to each edge of the cell. x and y are cell indices from 0 to 4.
        float r = s / 2f;
        path.addCircle((r + s * x), (r + s * y), r - s / 5f, Path.Direction.CCW);
    }

    // Builds the lines of a 5x5 grid over the unit square
    CustPath buildGrid(int color, float width)
    {
        CustPath sub = new CustPath(color, width);
        // i runs from 1 to 4, giving lines at .2, .4, .6 and .8 in each direction; no border lines
        // are drawn at 0 and 1. Each moveTo starts a separate straight line, so the lines are
        // never joined.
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
