/*
 * Builds the overlay puzzle: in each of three rows, the third cell is a new path that holds the
 * contours of both earlier cells. The five options follow in buildSolutions. All coordinates are
 * in the unit square. No rotation or xorPaths call is used here; the overlay relies only on
 * addPath and the EVEN_ODD fill type. Rows are appended one after another, so the nine cells come
 * back in row-major order.
 */
package com.dorsarix.raventest.creator.algaddition;

import android.graphics.Path;

import com.dorsarix.raventest.CustPath;
import com.dorsarix.raventest.R;
import com.dorsarix.raventest.creator.RavenAlgBase;

import java.util.ArrayList;
import java.util.List;

public class RavenAlgAddition3 extends RavenAlgBase
{
    public RavenAlgAddition3()
    {
        instructionResId = R.string.puzzle_addition_instr_overlay;
    }

    @Override
    public List buildItems()
    {
        List images = new ArrayList();
        List rowImages = new ArrayList();
        Path shape = new CustPath();
        shape.moveTo(.1f, .1f);
        shape.lineTo(.9f, .1f);
        shape.lineTo(.5f, .9f);
        // close() joins (.5, .9) back to (.1, .1), which forms the triangle's third side.
        shape.close();

        rowImages.add(shape);

        Path shape2 = new CustPath();
        shape2.moveTo(.1f, .5f);
        shape2.lineTo(.9f, .5f);
        rowImages.add(shape2);

        Path shape3 = new CustPath();
        // Under EVEN_ODD, a point counts as inside when an odd number of contours enclose it. When
        // this path is filled, areas covered by two closed shapes drop out. An open line such as
        // this row's horizontal adds no area.
        shape3.setFillType(Path.FillType.EVEN_ODD);
        shape3.addPath(shape);
        shape3.addPath(shape2);
        rowImages.add(shape3);

        images.addAll(rowImages);
        rowImages = new ArrayList();

        shape = new CustPath();
        shape.addRect(.1f, .1f, .9f, .9f, Path.Direction.CCW);
        rowImages.add(shape);
        shape2 = new CustPath();
        shape2.moveTo(.1f, .7f);
        shape2.lineTo(.9f, .3f);
        rowImages.add(shape2);
        shape3 = new CustPath();
        shape3.setFillType(Path.FillType.EVEN_ODD);
        shape3.addPath(shape);
        shape3.addPath(shape2);
        rowImages.add(shape3);

        images.addAll(rowImages);
        rowImages = new ArrayList();

        shape = new CustPath();
        shape.addCircle(.5f, .5f, .3f, Path.Direction.CCW);
        rowImages.add(shape);
        shape2 = new CustPath();
        shape2.addRect(.3f, .1f, .6f, .9f, Path.Direction.CCW);
        rowImages.add(shape2);
        shape3 = new CustPath();
        // The circle spans .2 to .8 on both axes, and the rectangle spans x .3 to .6 and y .1 to
        // .9. Under EVEN_ODD, the part of the circle that lies inside the rectangle becomes a hole
        // when the path is filled.
        shape3.setFillType(Path.FillType.EVEN_ODD);
        shape3.addPath(shape);
        shape3.addPath(shape2);
        rowImages.add(shape3);
        images.addAll(rowImages);
        return images;
    }

    @Override
    public List buildSolutions()
    {
        List solutions = new ArrayList();

        Path shape, shape2, shape3;
        shape = new CustPath();
        shape.moveTo(.2f, .7f);
        shape.lineTo(.8f, .3f);
        solutions.add(shape);

        shape2 = new CustPath();
        shape2.moveTo(.2f, .2f);
        shape2.lineTo(.9f, .1f);
        shape2.lineTo(.5f, .8f);
        shape2.close();
        solutions.add(shape2);

        shape3 = new CustPath();
        shape3.moveTo(0, 0);
        shape3.lineTo(1f, .4f);
        solutions.add(shape3);

        shape = new CustPath();
        shape.addCircle(.4f, .5f, .3f, Path.Direction.CCW);
        solutions.add(shape);

        shape = new CustPath();
        shape.addRect(.2f, .1f, .7f, .9f, Path.Direction.CCW);
        solutions.add(shape);
        return solutions;
    }
}
