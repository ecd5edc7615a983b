// Stand-in for SuperTextView 3.x (com.coorchice.library, not served): a TextView drawing its own solid, stroke, corners, gradient, press colour and drawable.
package com.coorchice.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bradano.bubugao.R;

public class SuperTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float corner;
    private int solid = Color.TRANSPARENT;
    private float strokeWidth;
    private int strokeColor = Color.BLACK;
    private int pressBgColor = Color.TRANSPARENT;
    private int shaderStartColor;
    private int shaderEndColor;
    private boolean shaderEnable;

    public SuperTextView(Context context) {
        this(context, null);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        corner = a.getDimension(R.styleable.SuperTextView_stv_corner, 0);
        solid = a.getColor(R.styleable.SuperTextView_stv_solid, Color.TRANSPARENT);
        strokeWidth = a.getDimension(R.styleable.SuperTextView_stv_stroke_width, 0);
        strokeColor = a.getColor(R.styleable.SuperTextView_stv_stroke_color, Color.BLACK);
        shaderEnable = a.hasValue(R.styleable.SuperTextView_stv_shaderStartColor);
        shaderStartColor = a.getColor(R.styleable.SuperTextView_stv_shaderStartColor, 0);
        shaderEndColor = a.getColor(R.styleable.SuperTextView_stv_shaderEndColor, shaderStartColor);
        a.recycle();
    }

    public SuperTextView setSolid(int color) {
        solid = color;
        invalidate();
        return this;
    }

    public SuperTextView setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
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

    /** 文字左侧的图标 */
    public SuperTextView setDrawable(int resId) {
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
        float half = strokeWidth / 2;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        paint.setStyle(Paint.Style.FILL);
        if (isPressed() && pressBgColor != Color.TRANSPARENT) {
            paint.setShader(null);
            paint.setColor(pressBgColor);
        } else if (shaderEnable) {
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, shaderStartColor, shaderEndColor, Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
            paint.setColor(solid);
        }
        canvas.drawRoundRect(rect, corner, corner, paint);
        if (strokeWidth > 0) {
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawRoundRect(rect, corner, corner, paint);
        }
        super.onDraw(canvas);
    }
}
