/*
 * Tests GraphActivity reached from the detail screen's Graph item and from the custom-expression
 * calculator. Each path takes the Intent the source screen started, builds GraphActivity from it
 * and idles the main looper. It then checks pointCount, the number of curve views in graphly and,
 * in one case, the drawn pixels. Native graphics mode makes views draw onto a real Canvas, so a
 * curve's colours can be read back from a bitmap. Several tests also check that the screen leaves
 * no Rhino context entered on the test thread.
 */
package com.dorsarix.graph;

import static com.dorsarix.CustomExpr.CustomExprCalcActivityTest.startCalc;
import static com.dorsarix.ExpressionDescriptionActivityTest.row;
import static com.dorsarix.ExpressionDescriptionActivityTest.startDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.ads.FormulaInfo;

import com.dorsarix.CustomExpr.CustomExprCalcActivity;
import com.dorsarix.ExpressionDescriptionActivity;
import com.dorsarix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import plot.GraphView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphActivityTest {

    /** Taps the detail screen's Graph item and starts the graph screen it asks for. */
    static GraphActivity openGraph(FormulaInfo result, String operandsInput) {
        ExpressionDescriptionActivity detail = startDetail(result, operandsInput, false);
        shadowOf(detail).clickMenuItem(R.id.menu_item_graph);
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), started.getComponent().getClassName());
        GraphActivity graph = Robolectric.buildActivity(GraphActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return graph;
    }

    /**
     * Holds one child view per plotted curve.
     */
    static LinearLayout curves(GraphActivity graph) {
        return graph.findViewById(R.id.graphly);
    }

    @Test
    public void plotsARecurrenceFromItsSeedsAndZooms() {
        GraphActivity graph = openGraph(row("a[n] = 3*a[n-1]", "3*a[n-1]", 0, "Recurrence", "81"), "1, 3, 9, 27");

        // 3^9 at ten points is over 10000, so the screen drew again with five.
        assertEquals(5, graph.pointCount);
        assertEquals(1, curves(graph).getChildCount());
        // A null current context means the graph screen exited every Rhino context it entered on
        // this thread.
        assertNull(org.mozilla.javascript.Context.getCurrentContext());
        View curve = curves(graph).getChildAt(0);
        // Draws the curve view into an off-screen bitmap of its laid-out size. The test then scans
        // every pixel for an exact Color.BLUE, which only native graphics mode produces.
        Bitmap bitmap = Bitmap.createBitmap(curve.getWidth(), curve.getHeight(), Bitmap.Config.ARGB_8888);
        curve.draw(new Canvas(bitmap));
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        boolean blue = false;
        for (int pixel : pixels)
            blue |= pixel == Color.BLUE;
        assertTrue(blue);

        // The minimal item sets ten points and replaces the curve view with a new one. The expand
        // item returns this series to five points and the child is a GraphView.
        shadowOf(graph).clickMenuItem(R.id.action_graph_minimal);
        assertEquals(10, graph.pointCount);
        assertNotSame(curve, curves(graph).getChildAt(0));
        shadowOf(graph).clickMenuItem(R.id.action_graph_expand);
        assertEquals(5, graph.pointCount);
        assertTrue(curves(graph).getChildAt(0) instanceof GraphView);
    }

    @Test
    public void closedFormsAndInterleavedResults() {
        // A closed form in n, such as Math.pow(3,n), is also drawn again with five points and
        // gives a single curve.
        GraphActivity closed = openGraph(row("3^n", "Math.pow(3,n)", 1, "Geometric", "81"), "3, 9, 27");
        assertEquals(5, closed.pointCount);
        assertEquals(1, curves(closed).getChildCount());

        // The two parts of "n;n*n" give two curves. Their values stay small at ten points, so the
        // count stays at ten.
        FormulaInfo interleaved = row("n, n*n", "n;n*n", 3, "Interleaved", "5");
        interleaved.expressionSmall = "n;n*n";
        GraphActivity two = openGraph(interleaved, "1, 4, 3, 16, 5");
        assertEquals(10, two.pointCount);
        assertEquals(2, curves(two).getChildCount());
        assertNull(org.mozilla.javascript.Context.getCurrentContext());
    }

    @Test
    public void calculatorsGraphItemPlotsFromTheTypedSeeds() {
        // The typed value in eta1 becomes the OPERANDS extra of the started Intent, here just "1".
        CustomExprCalcActivity calc = startCalc("3*a[n-1]", 0);
        ((EditText) calc.findViewById(R.id.eta1)).setText("1");
        shadowOf(calc).clickMenuItem(R.id.action_graph);
        Intent started = shadowOf(calc).getNextStartedActivity();
        assertEquals("1", started.getStringExtra("OPERANDS"));
        // 3^9 at ten points is over 10000, so the graph is drawn again with five.
        assertEquals(5, Robolectric.buildActivity(GraphActivity.class, started).setup().get().pointCount);

        // A start value left empty sends "1,": one seed for a two-term recurrence, an empty curve.
        calc = startCalc("a[n-1]+a[n-2]", 0);
        ((EditText) calc.findViewById(R.id.eta1)).setText("1");
        shadowOf(calc).clickMenuItem(R.id.action_graph);
        GraphActivity graph = Robolectric.buildActivity(GraphActivity.class, shadowOf(calc).getNextStartedActivity()).setup().get();
        // Even with too few seeds to draw anything, graphly still gets one curve view.
        assertEquals(1, curves(graph).getChildCount());
    }
}
