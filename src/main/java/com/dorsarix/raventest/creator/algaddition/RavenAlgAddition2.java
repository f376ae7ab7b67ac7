/*
 * Builds the appendage-addition puzzle: nine cells in unit-square coordinates and five candidate
 * answers. Each row of buildItems draws a bent line as its first cell and a second line drawing as
 * its second cell. The third cell turns the first cell's shape 90 degrees about (.5, .5) and hands
 * it, with the second cell, to the base class's xorPaths. Rows are appended in order, giving a
 * row-major list of nine paths. buildSolutions supplies the options as separate paths.
 */
package com.dorsarix.raventest.creator.algaddition;

import android.graphics.Matrix;
import android.graphics.Path;

import com.dorsarix.raventest.CustPath;
import com.dorsarix.raventest.R;
import com.dorsarix.raventest.creator.RavenAlgBase;

import java.util.ArrayList;
import java.util.List;

public class RavenAlgAddition2 extends RavenAlgBase
{
    public RavenAlgAddition2()
    {
        instructionResId = R.string.puzzle_addition_instr_appendages;
    }

    @Override
    public List buildItems()
    {
        Path.FillType fillType = Path.FillType.EVEN_ODD;
        List images = new ArrayList();
        List rowImages = new ArrayList();
        CustPath shape = new CustPath();
        shape.moveTo(.1f, .1f);
        shape.lineTo(.1f, .9f);
        shape.lineTo(.9f, .9f);
        rowImages.add(shape);
        CustPath shape2 = new CustPath();
        shape2.moveTo(.1f, .1f);
        shape2.lineTo(.9f, .1f);
        // The second moveTo starts a new contour, so the vertical at x = .4 is drawn on its own
        // rather than joined to the end of the top edge at (.9, .1).
        shape2.moveTo(.4f, .1f);
        shape2.lineTo(.4f, .9f);
        rowImages.add(shape2);
        new CustPath();
        CustPath shape3 = new CustPath(shape);
        Matrix transform = new Matrix();
        // The rotation maps (x, y) to (1 - y, x). This row's corner (.1,.1)-(.1,.9)-(.9,.9)
        // becomes (.9,.1)-(.1,.1)-(.1,.9), which covers the same segments that row two's first
        // shape traces in the opposite direction.
        transform.postRotate(90, .5f, .5f);
        shape3.transform(transform);
        rowImages.add(xorPaths(shape3, shape2));
        images.addAll(rowImages);

        rowImages = new ArrayList();
        shape = new CustPath();
        shape.moveTo(.1f, .9f);
        shape.lineTo(.1f, .1f);
        shape.lineTo(.9f, .1f);
        rowImages.add(shape);
        shape2 = new CustPath();
        shape2.moveTo(.1f, .1f);
        shape2.lineTo(.1f, .9f);
        shape2.lineTo(.9f, .9f);
        shape2.lineTo(.9f, .1f);
        rowImages.add(shape2);
        new CustPath().setFillType(fillType);
        shape3 = new CustPath(shape);
        transform = new Matrix();
        transform.postRotate(90, .5f, .5f);
        shape3.transform(transform);
        rowImages.add(xorPaths(shape3, shape2));
        images.addAll(rowImages);

        rowImages = new ArrayList();
        shape = new CustPath();
        shape.moveTo(.1f, .1f);
        shape.lineTo(.9f, .1f);
        shape.lineTo(.9f, .9f);
        rowImages.add(shape);
        shape2 = new CustPath();
        shape2.moveTo(.1f, .9f);
        shape2.lineTo(.9f, .9f);
        shape2.lineTo(.9f, .1f);
        // Restarting at the corner (.9, .9) lets the diagonal to (.1, .1) begin there, without a
        // joining segment from (.9, .1).
        shape2.moveTo(.9f, .9f);
        shape2.lineTo(.1f, .1f);
        rowImages.add(shape2);
        new CustPath().setFillType(fillType);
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
        List solutions = new ArrayList();
        Path shape = new CustPath();
        shape.moveTo(.9f, .1f);
        shape.lineTo(.1f, .9f);
        solutions.add(shape);

        shape = new CustPath();
        shape.moveTo(.2f, .1f);
        shape.lineTo(.2f, .9f);
        // close() on this two-point line adds a segment back to (.2, .1), which runs along the
        // same vertical.
        shape.close();
        solutions.add(shape);

        shape = new CustPath();
        shape.moveTo(.4f, .1f);
        shape.lineTo(.4f, .9f);
        solutions.add(shape);

        shape = new CustPath();
        shape.addCircle(.4f, .5f, .3f, Path.Direction.CCW);
        solutions.add(shape);

        shape = new CustPath();
        shape.addRect(.2f, .1f, .7f, .9f, Path.Direction.CCW);
        solutions.add(shape);
        return solutions;
    }
}
