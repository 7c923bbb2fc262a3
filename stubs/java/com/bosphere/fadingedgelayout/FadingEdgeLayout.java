// Stand-in for the FadingEdgeLayout library's FadingEdgeLayout (not served here): a FrameLayout
// whose children fade to transparent over the set number of pixels at each edge.
package com.bosphere.fadingedgelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FadingEdgeLayout extends FrameLayout {

    private final Paint fadePaint = new Paint();
    private int fadeTop, fadeLeft, fadeBottom, fadeRight;

    public FadingEdgeLayout(Context context) {
        super(context);
        init();
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FadingEdgeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    public void setFadeSizes(int top, int left, int bottom, int right) {
        fadeTop = top;
        fadeLeft = left;
        fadeBottom = bottom;
        fadeRight = right;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if ((fadeTop <= 0 && fadeLeft <= 0 && fadeBottom <= 0 && fadeRight <= 0) || width <= 0 || height <= 0) {
            super.dispatchDraw(canvas);
            return;
        }

        // The children are drawn on their own layer, and each fade then erases them towards the
        // edge: opaque gradient at the edge removes everything, transparent keeps everything.
        int saveCount = canvas.saveLayer(0, 0, width, height, null);
        super.dispatchDraw(canvas);
        if (fadeTop > 0)
            drawFade(canvas, 0, 0, 0, Math.min(fadeTop, height), 0, 0, width, Math.min(fadeTop, height));
        if (fadeBottom > 0) {
            int start = Math.max(0, height - fadeBottom);
            drawFade(canvas, 0, height, 0, start, 0, start, width, height);
        }
        if (fadeLeft > 0)
            drawFade(canvas, 0, 0, Math.min(fadeLeft, width), 0, 0, 0, Math.min(fadeLeft, width), height);
        if (fadeRight > 0) {
            int start = Math.max(0, width - fadeRight);
            drawFade(canvas, width, 0, start, 0, start, 0, width, height);
        }
        canvas.restoreToCount(saveCount);
    }

    // The gradient runs from opaque at (edgeX, edgeY) to transparent at (innerX, innerY) and is
    // drawn over the given rectangle.
    private void drawFade(Canvas canvas, float edgeX, float edgeY, float innerX, float innerY,
                          float left, float top, float right, float bottom) {
        fadePaint.setShader(new LinearGradient(edgeX, edgeY, innerX, innerY,
                Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        canvas.drawRect(left, top, right, bottom, fadePaint);
    }
}
