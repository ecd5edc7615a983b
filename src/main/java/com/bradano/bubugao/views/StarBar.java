/*
 * Draws a row of five stars. Each star is first drawn empty and then filled up to the fractional
 * mark, and a touch or drag sets the mark to a whole number of stars. The star outline is one
 * path, rebuilt on each size change and reused at each star's offset. Drawing clips the fill to
 * the filled fraction of the star's width. Subclasses learn which star was touched through
 * onStarTouched, which fires only when the mark actually changes.
 */
package com.bradano.bubugao.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 星级评分条：按分数画出实心和空心的星星，可触摸时手指滑过的星星被选中
 */
public class StarBar extends View {
    private static final int STAR_COUNT = 5;
    private static final int FILL_COLOR = 0xFFFFB400;
    private static final int EMPTY_COLOR = 0xFFDDDDDD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final int starGap;
    private int starSize;
    private float starMark = 0f;
    /**
     * When false, touches go to the default View handling and the mark stays as set in code.
     */
    private boolean touch = true;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        starGap = (int) (4 * density);
        // This is the initial star size in px before layout, and onMeasure uses it. onSizeChanged
        // replaces it with a size that fits the real bounds.
        starSize = (int) (14 * density);
    }

    public boolean isTouch() {
        return touch;
    }

    public void setTouch(boolean touch) {
        this.touch = touch;
    }

    public float getStarMark() {
        return starMark;
    }

    public void setStarMark(float mark) {
        // Clamps the mark to 0..5, so 7.2 becomes 5 and -1 becomes 0. Fractions are kept, so a
        // mark of 3.5 half-fills the fourth star.
        starMark = Math.max(0f, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    /** 手指选中了第 index 颗星（从 0 开始） */
    protected void onStarTouched(int index) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = STAR_COUNT * starSize + (STAR_COUNT - 1) * starGap + getPaddingLeft() + getPaddingRight();
        int height = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The star size is the smaller of each star's share of the inner width and the inner
        // height, and never less than 1 px.
        int byWidth = (w - getPaddingLeft() - getPaddingRight() - (STAR_COUNT - 1) * starGap) / STAR_COUNT;
        starSize = Math.max(1, Math.min(byWidth, h - getPaddingTop() - getPaddingBottom()));
        float r = starSize / 2f, inner = r * 0.4f;
        starPath.reset();
        // Ten points alternate between the outer radius r and the inner radius 0.4 r, 36 degrees
        // apart and starting straight up. They form a five-pointed star inside a starSize square.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : inner;
            float x = r + (float) (radius * Math.cos(angle)), y = r + (float) (radius * Math.sin(angle));
            if (i == 0) starPath.moveTo(x, y);
            else starPath.lineTo(x, y);
        }
        starPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + starGap);
            canvas.save();
            canvas.translate(left, getPaddingTop());
            paint.setColor(EMPTY_COLOR);
            canvas.drawPath(starPath, paint);
            // This is the fraction of star i to fill. A mark of 3.5 gives 1 for stars 0 to 2, 0.5
            // for star 3 and 0 for star 4.
            float fill = Math.max(0f, Math.min(1f, starMark - i));
            if (fill > 0) {
                // The clip is undone by restore, so it affects only this star's fill.
                canvas.clipRect(0, 0, starSize * fill, starSize);
                paint.setColor(FILL_COLOR);
                canvas.drawPath(starPath, paint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touch) return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // The index comes from x divided by the star pitch and is clamped to 0..4. With 28 px
            // stars and an 8 px gap, x = 80 past the padding gives index 2, which sets mark 3.
            int index = (int) ((event.getX() - getPaddingLeft()) / (starSize + starGap));
            index = Math.max(0, Math.min(STAR_COUNT - 1, index));
            // Skips the update when nothing changes, so dragging within one star does not repeat
            // the callback.
            if (starMark != index + 1) {
                setStarMark(index + 1);
                onStarTouched(index);
            }
        }
        // Returning true claims the gesture, so the move events keep arriving here.
        return true;
    }
}
