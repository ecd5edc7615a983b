// Stand-in for BadgeView 1.1 (q.rorbin.badgeview, not served): draws a count (a dot when negative, nothing at 0) over the corner of its target.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class QBadgeView extends View implements Badge {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private final RectF badge = new RectF();
    private final float density;
    private int number;
    private int gravity = Gravity.END | Gravity.TOP;
    private float offsetX;
    private float offsetY;
    private int backgroundColor = 0xFFE84E40;

    public QBadgeView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public Badge setBadgeNumber(int number) {
        this.number = number;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float offsetX, float offsetY, boolean isDpValue) {
        this.offsetX = isDpValue ? offsetX * density : offsetX;
        this.offsetY = isDpValue ? offsetY * density : offsetY;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        backgroundColor = color;
        invalidate();
        return this;
    }

    /** 把目标放进一个容器，徽标画在容器里目标之上；目标已有徽标时替换它 */
    @Override
    public Badge bindTarget(View target) {
        // A target whose parent is not a ViewGroup is left unbound here, and the badge comes back
        // without ever being shown; BadgeView instead throws IllegalStateException when the target
        // has no parent.
        ViewParent parent = target.getParent();
        if (parent instanceof Container) {
            Container container = (Container) parent;
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof QBadgeView) container.removeViewAt(i);
            }
            container.addView(this, new FrameLayout.LayoutParams(-1, -1));
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int index = group.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            group.removeViewAt(index);
            Container container = new Container(getContext());
            container.addView(target, new FrameLayout.LayoutParams(-1, -1));
            container.addView(this, new FrameLayout.LayoutParams(-1, -1));
            group.addView(container, index, lp);
        }
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (number == 0) return;
        String text = number < 0 ? "" : number > 99 ? "99+" : String.valueOf(number);
        float height = number < 0 ? 8 * density : paint.getFontSpacing() + 2 * density;
        float width = Math.max(height, paint.measureText(text) + 8 * density);
        Rect container = new Rect(0, 0, getWidth(), getHeight());
        Gravity.apply(gravity, (int) width, (int) height, container, (int) offsetX, (int) offsetY, bounds, getLayoutDirection());
        badge.set(bounds);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(badge, height / 2, height / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, badge.centerX(), badge.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    private static class Container extends FrameLayout {
        Container(Context context) {
            super(context);
        }
    }
}
