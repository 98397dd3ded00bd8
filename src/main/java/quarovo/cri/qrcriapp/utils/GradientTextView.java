/*
 * Text view that paints its glyphs with a three-colour linear gradient instead of a flat colour.
 * Whenever layout reports a change, onLayout builds a shader sized to the current width and height
 * and sets it on the text paint, so the gradient stretches across the whole view.
 */
package quarovo.cri.qrcriapp.utils;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import quarovo.cri.qrcriapp.R;

public class GradientTextView extends AppCompatTextView {
    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shader is rebuilt only when the layout has changed; otherwise the one set earlier
        // stays on the paint.
        if (changed) {
            // Define the colors.
            int[] colors = new int[] {
                    ContextCompat.getColor(getContext(), R.color.colorPrimary),
                    ContextCompat.getColor(getContext(), R.color.colorDanger),
                    ContextCompat.getColor(getContext(), R.color.colorOrange)
            };
            // Define the positions of the colors
            float[] pos = new float[]{0, 0.5f, 1.0f};
            // The gradient runs diagonally from the top-left to the bottom-right corner, and CLAMP
            // repeats the end colours past either end.
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), getHeight(), colors, pos,
                    Shader.TileMode.CLAMP));
        }
    }
}
