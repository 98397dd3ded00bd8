/*
 * Custom view that strokes a wavy line across its vertical centre. onSizeChanged stores the view
 * bounds in rect, and each onDraw rebuilds the shared path from them. The wave's height follows
 * the view, while its horizontal extent stays fixed in pixels.
 */
package quarovo.cri.qrcriapp.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SineView extends View{
    Path path = new Path();
    /**
     * Starts as an empty rectangle until onSizeChanged replaces it with one running from 0,0 to
     * w,h.
     */
    RectF rect = new RectF();

    public SineView(Context context) {
        super(context);
    }

    public SineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect = new RectF(0, 0, w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setUp(canvas);
    }

    /**
     * Draws five half-waves, each 100 px wide, from x=0 to x=500. They start and end on the
     * vertical centre and bend alternately toward the top and the bottom. The path is built anew on
     * each draw, for the current size.
     */
    private void setUp(Canvas canvas) {

        path.reset();

        path.moveTo(rect.left, rect.centerY());

        // Each quadTo is a quadratic curve that reaches halfway toward its control point. In an 80
        // px tall view, the first curve goes from (0,40) to (100,40) and rises to y=20.
        path.quadTo(rect.left + 50,
                rect.top,
                rect.left + 100,
                rect.centerY());

        path.quadTo(rect.left + 150,
                rect.bottom,
                rect.left + 200,
                rect.centerY());

        path.quadTo(rect.left + 250,
                rect.top,
                rect.left + 300,
                rect.centerY());

        path.quadTo(rect.left + 350,
                rect.bottom,
                rect.left + 400,
                rect.centerY());

          path.quadTo(rect.left + 450,
                rect.top,
                rect.left + 500,
                rect.centerY());

        // A fresh Paint on each draw keeps its defaults apart from the stroke style: black, with a
        // hairline width.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);

        canvas.drawPath(path, paint);

    }

}
