// Stand-in for the SimpleRatingBar library's SimpleRatingBar (not served here): a view that
// draws 5 stars, filled in amber up to the rating (fractions fill part of a star) and gray
// beyond it.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SimpleRatingBar extends View {

    private static final int NUMBER_OF_STARS = 5;
    private static final int COLOR_FILLED = 0xFFFFC107;
    private static final int COLOR_EMPTY = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private float rating;

    public SimpleRatingBar(Context context) {
        super(context);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRating(float rating) {
        this.rating = Math.max(0, Math.min(NUMBER_OF_STARS, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int starSize = Math.round(16 * density);
        int gap = Math.round(4 * density);
        int width = getPaddingLeft() + getPaddingRight() + NUMBER_OF_STARS * starSize + (NUMBER_OF_STARS - 1) * gap;
        int height = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0)
            return;

        // Stars are as big as the height allows while the 5 of them, with gaps of a quarter star
        // between them, still fit the width.
        float starSize = Math.min(height, width / (NUMBER_OF_STARS + (NUMBER_OF_STARS - 1) * 0.25f));
        float gap = starSize * 0.25f;
        float top = getPaddingTop() + (height - starSize) / 2;

        for (int i = 0; i < NUMBER_OF_STARS; i++) {
            float left = getPaddingLeft() + i * (starSize + gap);
            makeStar(left, top, starSize);

            paint.setColor(COLOR_EMPTY);
            canvas.drawPath(starPath, paint);

            float fill = Math.max(0, Math.min(1, rating - i));
            if (fill > 0) {
                int saveCount = canvas.save();
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                paint.setColor(COLOR_FILLED);
                canvas.drawPath(starPath, paint);
                canvas.restoreToCount(saveCount);
            }
        }
    }

    // A five-pointed star inside the square with the given top left corner and side.
    private void makeStar(float left, float top, float size) {
        starPath.reset();
        float centerX = left + size / 2;
        float centerY = top + size / 2;
        float outer = size / 2;
        float inner = outer * 0.4f;
        for (int point = 0; point < 10; point++) {
            float radius = point % 2 == 0 ? outer : inner;
            double angle = Math.PI / 5 * point - Math.PI / 2;
            float x = centerX + (float) (radius * Math.cos(angle));
            float y = centerY + (float) (radius * Math.sin(angle));
            if (point == 0)
                starPath.moveTo(x, y);
            else
                starPath.lineTo(x, y);
        }
        starPath.close();
    }
}
