/*
 * Draws one puzzle cell and tracks whether it is selected. onDraw paints a border, gold when the
 * cell is selectable and selected and silver otherwise. It then draws either a centered "?" when
 * textToDraw is non-empty, or the CustPath with its subPath drawn beneath it. A tap ends in
 * performClick, which flips selected and redraws, and setPath switches the cell from the
 * placeholder back to the path.
 */
package com.dorsarix.raventest;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ShapeView extends View {
    private float rotationAngle = 0;
    private boolean selected = false;
    /**
     * Read from the layout attribute. It decides whether the view is made clickable and whether
     * the highlight color shows, but a tap still flips selected either way.
     */
    private boolean selectable =true;

    // Create a path and paint for the shape
    private CustPath path = new CustPath();
    private Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint;
    private RectF bounds;
    /**
     * Any non-empty value makes onDraw show the "?" placeholder instead of the path.
     */
    public String textToDraw ="";
    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs) {

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapeView);
        // Index 0 is the first entry of R.styleable.ShapeView. The view stays selectable
        // when the attribute is absent.
        selectable = a.getBoolean(0, true);
        a.recycle();
    }

    private void initPaints() {
        // Initialize the border paint
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(Color.BLACK);

        bounds = new RectF();

        if(selectable) {
            setClickable(true);
        }
    }


    /**
     * Path coordinates are in unit space and scaled by the view size. For example, a point at
     * (0.5, 0.5) on a 200x100 view lands at (100, 50). A color of 0 keeps the paint's current
     * color, and a non-positive strokeWidth falls back to width 5.
     */
    void drawCustPath(Canvas canvas, CustPath path, Paint pathPaint)
    {
        // Set the color and stroke width of the path

        pathPaint.setStyle(path.strokeStyle);
        if(path.color!=0)pathPaint.setColor(path.color);
        if(path.strokeWidth>0.0f)pathPaint.setStrokeWidth(path.strokeWidth);
        else pathPaint.setStrokeWidth(5.0f);

        // Transforming a copy keeps the stored path in unit space; transforming the stored path
        // itself would rescale it again on every draw.
        Path path2 = new Path(path);
        Matrix matrix = new Matrix();
        float scale_x = getWidth();
        float scale_y = getHeight();
        // Scaling by width and height maps the unit square onto the whole view, so a non-square
        // view stretches the figure.
        matrix.postScale(scale_x, scale_y);
        float translationX = 0.0f;
        float translationY = 0.0f;
        matrix.postTranslate(translationX, translationY);
        path2.transform(matrix);
        // Draw the path
        canvas.drawPath(path2, pathPaint);

    }
    public void drawPlaceholder(Canvas canvas) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(80);
        paint.setTextAlign(Paint.Align.CENTER);
        String text ="?";
        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        // exactCenterY is negative for glyphs above the baseline, so subtracting it lowers the
        // baseline and puts the glyph's middle at the view's middle. With bounds from -58 to 0,
        // the baseline lands 29 px below center.
        canvas.drawText(text, getWidth()/2.0f, getHeight() / 2.0f - textBounds.exactCenterY(), paint);

    }

    public CustPath getPath() {
        return path;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw rectangle border

        borderPaint.setStrokeWidth(8);
        if(selectable&& (selected ) ){
            int highlightColor = Color.parseColor("#e6b800");
            borderPaint.setColor(highlightColor);
        } else {

            borderPaint.setColor(Color.parseColor("#C0C0C0"));
        }
        // Insetting by half the stroke width keeps the whole stroke inside the view; with width 8
        // on a 200x100 view the rectangle runs from (4,4) to (196,96).
        bounds.set(borderPaint.getStrokeWidth()/2, borderPaint.getStrokeWidth()/2, getWidth() - borderPaint.getStrokeWidth()/2, getHeight() - borderPaint.getStrokeWidth()/2);
        canvas.drawRect(bounds, borderPaint);

        if(!textToDraw.isEmpty()){
            drawPlaceholder(canvas);
            return;
        }

        if (path!=null) {
            // The sub-path is drawn before the main path so the main path is painted over it.
            if(path.subPath != null) {
                pathPaint.setStrokeWidth(path.subPath.strokeWidth);
                pathPaint.setColor(path.subPath.color);
                drawCustPath(canvas, path.subPath, pathPaint);

            }
            // Resetting to black, width 5, keeps the sub-path's color from carrying over when
            // path.color is 0.
            pathPaint.setStrokeWidth(5.0f);
            pathPaint.setColor(Color.BLACK);
            drawCustPath(canvas, path, pathPaint);

        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lifting counts as a click; other actions go to the default View
        // handling.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {

        super.performClick();
        // Each click toggles the state, so two taps return the cell to unselected.
        selected = !selected;
        invalidate();
        return true;
    }

    @Override
    public void setSelected(boolean selected) {
        // Both View's own selected state and this field are updated so isSelected and the border
        // agree.
        super.setSelected(selected);
        this.selected = selected;
        invalidate();
    }

    public void setPath(CustPath path) {
        this.path = path;
        // Clearing the text makes onDraw show the new path rather than the placeholder.
        setTextToDraw("");
        invalidate(); 
    }

    public void setRotationAngle(float rotationAngle) {
        this.rotationAngle = rotationAngle;
        invalidate(); 
    }
    public void setTextToDraw(String text) {
        this.textToDraw = text;
        invalidate(); 
    }
}
