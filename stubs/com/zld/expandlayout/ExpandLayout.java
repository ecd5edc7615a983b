// Stand-in for ExpandLayout (com.zld.expandlayout, not served): a text folded to a few lines with a 展开/收起 toggle when it is longer.
package com.zld.expandlayout;

import android.content.Context;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpandLayout extends LinearLayout {
    private static final int COLLAPSED_LINES = 3;
    private final TextView content;
    private final TextView toggle;
    private boolean expanded;
    private OnExpandListener listener;

    public interface OnExpandListener {
        void expandChange();
    }

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        content = new TextView(context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.setTextColor(0xFF333333);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggle = new TextView(context);
        toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toggle.setTextColor(0xFF678CD6);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        addView(toggle, lp);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                apply();
                if (listener != null) listener.expandChange();
            }
        });
    }

    public void setContent(String text, boolean expanded, OnExpandListener listener) {
        content.setText(text);
        this.expanded = expanded;
        this.listener = listener;
        apply();
    }

    private void apply() {
        content.setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        toggle.setText(expanded ? "收起" : "展开");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 全文超过折叠行数才显示开关
        CharSequence text = content.getText();
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()
                - content.getCompoundPaddingLeft() - content.getCompoundPaddingRight();
        int lines = width > 0 ? StaticLayout.Builder.obtain(text, 0, text.length(), content.getPaint(), width).build().getLineCount() : 0;
        toggle.setVisibility(lines > COLLAPSED_LINES ? VISIBLE : GONE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
