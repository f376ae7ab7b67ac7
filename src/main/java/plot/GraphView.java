/*
 * Custom view that draws a titled plot from parallel x and y arrays. The constructor scales the
 * paints to screen density and decides from the recurrence info whether each point gets a dot.
 * onDraw finds the data ranges and maps data to pixels inside margins sized to the text. It then
 * draws the axes and corner labels and builds one path whose segments break at non-finite y
 * values. Both arrays are read on every draw, and y must be at least as long as x.
 */
package plot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import app.sequence.math.ExpressionUtils;

import com.dorsarix.CustomExpr.RecurrenceInfo;

/**
 * Plots the points it is given, y against x scaled to the view, with the axes and the expression as
 * title. A recurrence's terms are marked with dots; NaN and infinite values leave a gap.
 */
public class GraphView extends View {

    float[] xValues;
    float[] yValues;
    /**
     * True for any recurrent expression; each point then also gets a circle.
     */
    boolean discrete;
    String title;
    Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** style: the caller passes 1, a line through the points. */
    public GraphView(Context context, float[] xValues, float[] yValues, int style, RecurrenceInfo info, String title) {
        super(context);
        this.xValues = xValues;
        this.yValues = yValues;
        // Every recurrence type except NON_RECURRENT counts as discrete; a null info throws here.
        this.discrete = info.recurrence != RecurrenceInfo.RecurrenceType.NON_RECURRENT;
        this.title = title;
        float density = getResources().getDisplayMetrics().density;
        axisPaint.setColor(Color.DKGRAY);
        axisPaint.setStrokeWidth(density);
        curvePaint.setColor(Color.BLUE);
        // Line width grows with style, so style 1 at density 2 gives 4 px; the dot radius in
        // onDraw is 1.5 times this width.
        curvePaint.setStrokeWidth(2 * density * style);
        curvePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(12 * density);
        setBackgroundColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The margin is two text heights, 24 dp with 12 dp text; the right margin is only half of
        // it.
        float margin = textPaint.getTextSize() * 2;
        float left = margin, top = margin, right = getWidth() - margin / 2, bottom = getHeight() - margin;
        // The ranges take in the finite points and the origin, so both axes always show.
        float minX = 0, maxX = 0, minY = 0, maxY = 0;
        for (int i = 0; i < xValues.length; i++) {
            // A point with non-finite y is left out of both ranges, even when its x is finite.
            if (!isFinite(yValues[i]))
                continue;
            minX = Math.min(minX, xValues[i]);
            maxX = Math.max(maxX, xValues[i]);
            minY = Math.min(minY, yValues[i]);
            maxY = Math.max(maxY, yValues[i]);
        }
        // A zero span, for example when every finite point sits at the origin, is widened to 1 so
        // the scales never divide by zero.
        if (maxX == minX) maxX = minX + 1;
        if (maxY == minY) maxY = minY + 1;
        // Pixels per data unit: a 300 px wide plot area with x from 0 to 10 gives 30 px per unit.
        float scaleX = (right - left) / (maxX - minX);
        float scaleY = (bottom - top) / (maxY - minY);

        canvas.drawText(title, left, margin * 0.6f, textPaint);
        // Pixel position of x = 0 and y = 0. Screen y grows downward, so originY is measured up
        // from bottom: with minY -2 and scaleY 20 it lies 40 px above bottom.
        float originX = left - minX * scaleX;
        float originY = bottom + minY * scaleY;
        canvas.drawLine(left, originY, right, originY, axisPaint);
        canvas.drawLine(originX, top, originX, bottom, axisPaint);
        // Range labels: maxY and minY at the left edge, and minX and maxX under the plot, with
        // maxX right-aligned to end at right.
        canvas.drawText(label(maxY), 2, top + textPaint.getTextSize() / 2, textPaint);
        canvas.drawText(label(minY), 2, bottom, textPaint);
        canvas.drawText(label(minX), left, bottom + textPaint.getTextSize() * 1.5f, textPaint);
        String maxXText = label(maxX);
        canvas.drawText(maxXText, right - textPaint.measureText(maxXText), bottom + textPaint.getTextSize() * 1.5f, textPaint);

        Path path = new Path();
        boolean drawing = false;
        for (int i = 0; i < xValues.length; i++) {
            // A gap ends the current segment, so the next finite point starts a new one with
            // moveTo.
            if (!isFinite(yValues[i])) {
                drawing = false;
                continue;
            }
            float x = left + (xValues[i] - minX) * scaleX;
            float y = bottom - (yValues[i] - minY) * scaleY;
            if (drawing)
                path.lineTo(x, y);
            else
                path.moveTo(x, y);
            drawing = true;
            // Dots are drawn during the loop and the path only after it, so the line lies on top
            // of the dots.
            if (discrete)
                canvas.drawCircle(x, y, curvePaint.getStrokeWidth() * 1.5f, curvePaint);
        }
        canvas.drawPath(path, curvePaint);
    }

    static boolean isFinite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    static String label(float value) {
        // Rounds to two decimals before formatting, so 3.14159 becomes 314 / 100.0 = 3.14.
        return ExpressionUtils.formatNumber(Math.round(value * 100.0) / 100.0);
    }
}
