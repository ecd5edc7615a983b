// Stand-in for SuperTextView 3.x (com.coorchice.library, not served): a TextView drawing its own solid, gradient, press colour and drawable.
package com.coorchice.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuperTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int solid = Color.TRANSPARENT;
    private int pressBgColor = Color.TRANSPARENT;
    private int shaderStartColor;
    private int shaderEndColor;
    private boolean shaderEnable;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView setSolid(int color) {
        solid = color;
        invalidate();
        return this;
    }

    /** The stroke has no width here: nothing to draw. */
    public SuperTextView setStrokeColor(int color) {
        return this;
    }

    public SuperTextView setPressBgColor(int color) {
        pressBgColor = color;
        invalidate();
        return this;
    }

    public SuperTextView setShaderStartColor(int color) {
        shaderStartColor = color;
        shaderEnable = true;
        invalidate();
        return this;
    }

    public SuperTextView setShaderEndColor(int color) {
        shaderEndColor = color;
        shaderEnable = true;
        invalidate();
        return this;
    }

    public SuperTextView setShaderEnable(boolean enable) {
        shaderEnable = enable;
        invalidate();
        return this;
    }

    /** The icon left of the text. */
    public SuperTextView setDrawable(int resId) {
        // The icon is set as a compound drawable here; SuperTextView draws its drawable itself,
        // placed by its drawable mode.
        setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        return this;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        if (isPressed() && pressBgColor != Color.TRANSPARENT) {
            paint.setShader(null);
            paint.setColor(pressBgColor);
        } else if (shaderEnable) {
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, shaderStartColor, shaderEndColor, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
            paint.setColor(solid);
        }
        // A plain rectangle is drawn here; SuperTextView rounds the corners by the radius set
        // through setCorner.
        canvas.drawRect(rect, paint);
        super.onDraw(canvas);
    }
}
