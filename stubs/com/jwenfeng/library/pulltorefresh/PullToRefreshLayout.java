// Stand-in for jwenfeng PullToRefresh (com.jwenfeng.library.pulltorefresh, not served): pull down to refresh, pull up to load more, around one content child.
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

public class PullToRefreshLayout extends FrameLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;
    private final int touchSlop;
    private final float trigger;
    private BaseRefreshListener listener;
    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private View content;
    private TextView header;
    private TextView footer;
    private float downY;
    private float offset;
    private int state = IDLE;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trigger = 60 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        header = label(Gravity.TOP);
        footer = label(Gravity.BOTTOM);
    }

    private TextView label(int gravity) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setVisibility(INVISIBLE);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, (int) trigger, gravity));
        return tv;
    }

    public void setRefreshListener(BaseRefreshListener listener) {
        this.listener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void finishRefresh() {
        if (state == REFRESHING) finish();
    }

    public void finishLoadMore() {
        if (state == LOADING) finish();
    }

    /**
     * Puts the content and both labels straight back to rest, where the library animates the
     * return.
     */
    private void finish() {
        state = IDLE;
        setOffset(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (content == null || state != IDLE) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            return dy > touchSlop && canRefresh && !content.canScrollVertically(-1)
                    || dy < -touchSlop && canLoadMore && !content.canScrollVertically(1);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content == null || state != IDLE) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float pull = (ev.getY() - downY) / 2;
                if (pull > 0 && !canRefresh || pull < 0 && !canLoadMore) pull = 0;
                setOffset(pull);
                header.setText(pull >= trigger ? "释放立即刷新" : "下拉刷新");
                footer.setText(pull <= -trigger ? "释放加载更多" : "上拉加载更多");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset >= trigger) {
                    state = REFRESHING;
                    setOffset(trigger);
                    header.setText("正在刷新...");
                    if (listener != null) listener.refresh();
                } else if (offset <= -trigger) {
                    state = LOADING;
                    setOffset(-trigger);
                    footer.setText("正在加载...");
                    if (listener != null) listener.loadMore();
                } else {
                    setOffset(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void setOffset(float value) {
        offset = value;
        content.setTranslationY(value);
        header.setTranslationY(value - trigger);
        footer.setTranslationY(value + trigger);
        header.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        footer.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
    }
}
