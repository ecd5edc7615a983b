/*
 * Lets an image be dragged with one finger inside its parent and, on release, slides it to the
 * nearer side edge. ACTION_DOWN records the raw touch point and caches the parent's size.
 * ACTION_MOVE shifts the view by the finger's travel within those bounds, and ACTION_UP starts the
 * snap animation. The isDrag flag, read through isNotDrag, decides whether the gesture is consumed
 * here or passed to the superclass click handling.
 */
package com.bradano.bubugao.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class DragImageView extends AppCompatImageView {

    private int lastX, lastY; // 记录手指按下时的坐标
    private boolean isDrag; // 是否拖动的标志
    /**
     * Parent size captured on each ACTION_DOWN and 0 before the first press; it bounds every move
     * and picks the snap side on release.
     */
    private int parentHeight;
    private int parentWidth;


    public DragImageView(Context context) {
        super(context);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: { // 捕获手指触摸按下动作
                this.setPressed(true); // 设置View为按下的状态
                isDrag = false; // 初始化为未拖动状态

                getParent().requestDisallowInterceptTouchEvent(true); // 拖动时，父控件不能拦截触摸事件
                // 记录触摸点坐标
                lastX = x;
                lastY = y;

                // 获取到父控件的高度
                ViewGroup parent;
                // 再次判断是否还有parent
                if (getParent() != null) {
                    parent = (ViewGroup) getParent();
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();//得到width
                }
            }
            break;

            case MotionEvent.ACTION_MOVE: { // 捕获手指触摸移动动作

                // Until a nonzero parent size has been cached, moves are ignored and the gesture
                // counts as not dragged.
                if (parentHeight > 0 && parentWidth != 0) {
                    boolean dragged = isDrag; // 之前的移动是否已算作拖动
                    isDrag = true; // 点击之后立即松开，算作点击，反之算拖动。
                    // 计算手指移动了多少
                    int dx = x - lastX;
                    int dy = y - lastY;
                    // 向下取整
                    int distance = (int) Math.sqrt(dx * dx + dy * dy);
                    // Travel under 10 px since the last applied move is treated as jitter: the
                    // earlier drag state is restored and lastX/lastY are kept, so small steps add
                    // up. For example dx=5, dy=5 gives (int)sqrt(50)=7 and nothing moves, while
                    // dx=6, dy=8 gives 10 and the view moves.
                    if (distance < 10) {
                        isDrag = dragged;
                        break;
                    }
                    float x1 = getX() + dx;
                    float y1 = getY() + dy;
                    // 检测是否到达边缘 左上右下
                    x1 = x1 < 0 ? 0 : x1 > parentWidth - getWidth() ? parentWidth - getWidth() : x1;
                    y1 = y1 < 0 ? 0 : y1 + getHeight() > parentHeight ? parentHeight - getHeight() : y1;
                    setX(x1);
                    setY(y1);
                    // 记录移动后的按下坐标
                    lastX = x;
                    lastY = y;
                } else {
                    isDrag = false;
                }

            }
            break;


            case MotionEvent.ACTION_UP: {// 捕获手指触摸离开动作
                // Snaps unless this was a tap on a view already flush with an edge. The side comes
                // from the finger's raw screen x against half the parent width. Left animates x to
                // 0, and right slides by the distance left to parentWidth - getWidth(), both over
                // 500 ms.
                if (!isNotDrag()) {
                    this.setPressed(false);
                    if (x < (parentWidth / 2)) {
                        final ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                        animatorX.setInterpolator(new DecelerateInterpolator());
                        animatorX.setDuration(500);
                        animatorX.start();

                    } else {
                        this.animate().setInterpolator(new DecelerateInterpolator()).setDuration(500).xBy(parentWidth - getWidth() - getX()).start();
                    }
                }
            }
            break;
        }
        // 如果是拖动动作，不好将事件分发给父控件或子控件，自己在这里消化掉
        // 如果是点击事件才分发给父父控件或子控件
        return !isNotDrag() || super.onTouchEvent(event);
    }

    /**
     * 未拖动且贴在左边缘或右边缘
     *
     * @return true 未拖动且在边缘 否则false
     */
    private boolean isNotDrag() {
        // True only for a press with no counted drag while the view sits exactly at x = 0 or at
        // the right edge; onTouchEvent then hands the event to the superclass as a click instead
        // of consuming it.
        return !isDrag && (getX() == 0 || getX() == parentWidth - getWidth());
    }
}
