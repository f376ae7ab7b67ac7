/*
 * Builds an addition puzzle: a three-by-three grid of shape paths plus five candidate answers, all
 * in unit-square coordinates from 0 to 1. In buildItems each row draws a first shape and a second
 * shape. The third cell turns the first shape 90 degrees about the centre (.5, .5) and passes it,
 * with the second shape, to the base class's xorPaths. The three cells of a row are appended
 * together, so the nine paths come back row by row: indices 0–2, 3–5 and 6–8. buildSolutions
 * returns the five answer paths in a fixed order.
 */
package com.dorsarix.raventest.creator.algaddition;

import android.graphics.Matrix;
import android.graphics.Path;

import com.dorsarix.raventest.CustPath;
import com.dorsarix.raventest.R;
import com.dorsarix.raventest.creator.RavenAlgBase;

import java.util.ArrayList;
import java.util.List;

public class RavenAlgAddition1 extends RavenAlgBase
{
    public RavenAlgAddition1()
    {
        instructionResId = R.string.puzzle_addition_instr_shapes;
    }

    @Override
    public List buildItems()
    {
        Path.FillType fillType = Path.FillType.EVEN_ODD;
        List images = new ArrayList();
        List rowImages = new ArrayList();
        CustPath shape = new CustPath();
        shape.moveTo(.2f, .2f);
        shape.lineTo(.2f, .8f);
        shape.lineTo(.5f, .8f);
        rowImages.add(shape);
        CustPath shape2 = new CustPath();
        shape2.moveTo(.1f, .5f);
        shape2.lineTo(.9f, .5f);
        shape2.moveTo(.1f, .1f);
        shape2.lineTo(.9f, .9f);
        rowImages.add(shape2);
        CustPath shape3 = new CustPath(shape);
        Matrix transform = new Matrix();
        // A positive postRotate about (.5, .5) maps a point (x, y) to (1 - y, x). For example,
        // this row's L, (.2,.2)-(.2,.8)-(.5,.8), turns into (.8,.2)-(.2,.2)-(.2,.5), which is the
        // same outline as row two's first shape.
        transform.postRotate(90, .5f, .5f);
        shape3.transform(transform);
        // The argument order is fixed in all three rows: the rotated first shape comes first, then
        // the second shape.
        rowImages.add(xorPaths(shape3, shape2));
        images.addAll(rowImages);
        rowImages = new ArrayList();
        shape = new CustPath();
        shape.moveTo(.8f, .2f);
        shape.lineTo(.2f, .2f);
        shape.lineTo(.2f, .5f);
        rowImages.add(shape);
        shape2 = new CustPath();
        shape2.moveTo(.5f, .1f);
        shape2.lineTo(.5f, .9f);
        shape2.moveTo(.1f, .9f);
        shape2.lineTo(.9f, .9f);
        rowImages.add(shape2);
        shape3 = new CustPath(shape);
        transform = new Matrix();
        transform.postRotate(90, .5f, .5f);
        shape3.transform(transform);
        rowImages.add(xorPaths(shape3, shape2));
        images.addAll(rowImages);
        rowImages = new ArrayList();
        shape = new CustPath();
        shape.moveTo(.1f, .8f);
        shape.lineTo(.5f, .4f);
        shape.lineTo(.9f, .8f);
        rowImages.add(shape);
        shape2 = new CustPath();
        shape2.addRect(.2f, .2f, .8f, .8f, Path.Direction.CCW);
        rowImages.add(shape2);
        shape3 = new CustPath(shape);
        transform = new Matrix();
        transform.postRotate(90, .5f, .5f);
        shape3.transform(transform);
        rowImages.add(xorPaths(shape3, shape2));
        images.addAll(rowImages);
        return images;
    }

    @Override
    public List buildSolutions()
    {
        // Each option is a separate unit-square path. The last one draws both diagonals as two
        // contours, forming an X.
        List solutions = new ArrayList();
        Path shape = new CustPath();
        shape.moveTo(.1f, .1f);
        shape.lineTo(.9f, .9f);
        solutions.add(shape);

        shape = new CustPath();
        shape.moveTo(.5f, .1f);
        shape.lineTo(.5f, .9f);
        solutions.add(shape);

        shape = new CustPath();
        shape.addCircle(.5f, .5f, .3f, Path.Direction.CCW);
        solutions.add(shape);

        shape = new CustPath();
        shape.addRect(.3f, .3f, .7f, .7f, Path.Direction.CCW);
        solutions.add(shape);

        shape = new CustPath();
        shape.moveTo(.1f, .1f);
        shape.lineTo(.9f, .9f);
        shape.moveTo(.9f, .1f);
        shape.lineTo(.1f, .9f);
        solutions.add(shape);
        return solutions;
    }
}
