/*
 * Builds a rotation puzzle. Each row starts with a line figure in the unit square, then adds that
 * figure rotated 45 degrees and rotated 90 degrees, both about the centre (0.5, 0.5). buildItems
 * appends the three rows to one flat list of nine paths. buildSolutions assembles its answers from
 * two partial figures taken from the row 3 figure: a T (crossbar and stem) and an L (stem and
 * foot). These are rotated by varying angles, and the list also holds an unrotated T and a circle.
 */
package com.dorsarix.raventest.creator.algrotate45;

import android.graphics.Matrix;
import android.graphics.Path;

import com.dorsarix.raventest.CustPath;
import com.dorsarix.raventest.R;
import com.dorsarix.raventest.creator.RavenAlgBase;

import java.util.ArrayList;
import java.util.List;

public class RavenAlgRotate45 extends RavenAlgBase {
	
	public RavenAlgRotate45() {
		instructionResId = R.string.instruction_rotate_45;
	}

	@Override
	public List buildItems() {

		// build 3X3 matrix of drawings

		CustPath path;
		List items = new ArrayList();

		// row 1
		List<CustPath> path_list = new ArrayList();
		path = new CustPath();
		path.moveTo(0.5f, 0.1f);
		path.lineTo(0.5f, 0.9f);
		path.lineTo(0.9f, 0.9f);
		path_list.add(path);

		path = new CustPath(path);
		Matrix transform = new Matrix();
		transform.postRotate(45f, 0.5f, 0.5f);
		path.transform(transform);
		path_list.add(path);

		// This path is built from the row's first path, path_list.get(0), not from the 45-degree
		// one, so its angle is 90 degrees from the base figure.
		path = new CustPath(path_list.get(0));
		transform = new Matrix();
		// postRotate with a pivot turns points about (0.5, 0.5). At 90 degrees the start point
		// (0.5, 0.1), offset (0, −0.4), maps to (0.5 + 0.4, 0.5) = (0.9, 0.5), which is a
		// clockwise turn on a y-down canvas.
		transform.postRotate(90f, 0.5f, 0.5f);
		path.transform(transform);
		path_list.add(path);
				
		items.addAll( path_list );


		// row 2
		path_list = new ArrayList();
		path = new CustPath();
		// All three strokes start at (0.5, 0.1), each with its own moveTo, forming two slanted
		// lines on top of a vertical shaft.
		path.moveTo(0.5f, 0.1f);
		path.lineTo(0.2f, 0.5f);
		path.moveTo(0.5f, 0.1f);
		path.lineTo(0.8f, 0.5f);
		path.moveTo(0.5f, 0.1f);
		path.lineTo(0.5f, 0.9f);
		path_list.add(path);
		
		path = new CustPath(path);
		transform = new Matrix();
		transform.postRotate(45f, 0.5f, 0.5f);
		path.transform(transform);
		path_list.add(path);		

		path = new CustPath(path_list.get(0));
		transform = new Matrix();
		transform.postRotate(90f, 0.5f, 0.5f);
		path.transform(transform);
		path_list.add(path);

		items.addAll( path_list );

		
		// row 3
		 path_list = new ArrayList();
		path = new CustPath();
		path.moveTo(0.2f, 0.3f);
		path.lineTo(0.8f, 0.3f);
		path.moveTo(0.5f, 0.3f);
		path.lineTo(0.5f, 0.8f);
		path.moveTo(0.5f, 0.8f);
		path.lineTo(0.7f, 0.8f);
		path_list.add(path);

		path = new CustPath(path);
		transform = new Matrix();
		transform.postRotate(45f, 0.5f, 0.5f);
		path.transform(transform);
		path_list.add(path);

		path = new CustPath(path_list.get(0));
		transform = new Matrix();
		transform.postRotate(90f, 0.5f, 0.5f);
		path.transform(transform);

		path_list.add(path);

		items.addAll( path_list );

		return items;

	}

	@Override
	public List buildSolutions() {

		CustPath path;
		List solutions = new ArrayList();

		// T-shaped figure
		CustPath tShape = new CustPath();
		tShape.moveTo(0.2f, 0.3f);
		tShape.lineTo(0.8f, 0.3f);
		tShape.moveTo(0.5f, 0.3f);
		tShape.lineTo(0.5f, 0.8f);

		// L-shaped figure
		CustPath lShape = new CustPath();
		lShape.moveTo(0.5f, 0.3f);
		lShape.lineTo(0.5f, 0.8f);
		lShape.moveTo(0.5f, 0.8f);
		lShape.lineTo(0.7f, 0.8f);

		path = new CustPath(lShape);
		Matrix transform = new Matrix();
		transform.postRotate(90f, 0.5f, 0.5f);
		path.transform(transform);
		solutions.add(path);

		// The T rotations use the same pivot as the items, so the 45-degree version matches the
		// row 3 middle item minus its foot stroke.
		path = new CustPath(tShape);
		transform = new Matrix();
		transform.postRotate(135f, 0.5f, 0.5f);
		path.transform(transform);
		solutions.add(path);

		path = new CustPath(tShape);
		transform = new Matrix();
		transform.postRotate(45f, 0.5f, 0.5f);
		path.transform(transform);
		solutions.add(path);

		solutions.add(new CustPath(tShape));

		path = new CustPath();
		path.addCircle(0.5f, 0.5f, .3f, Path.Direction.CCW);
		solutions.add(path);

		return solutions;

	}
}
