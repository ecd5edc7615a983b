/*
 * Builds a scrollable vertical menu of text rows from a string array and keeps one row
 * highlighted. Callers set the labels with setMenuList, along with any colours, divider choice and
 * default position, then call setMenuAdapter, which inflates one row per label and highlights the
 * default. A row click recolours the rows, scrolls to centre that row in the ScrollView, and
 * passes the row index to OnClickMenuItemListener.
 */
package com.bradano.bubugao.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradano.bubugao.R;

public class MyClassifyItemLayout extends LinearLayout {
	private Context mContext;

	private TextView[] toolsTextViews;
	private View[] views;
	private String[] toolsList;
	private LayoutInflater inflater;
	private LinearLayout toolsLayout;
	private View view;
	private ScrollView scrollView;
	/**
	 * Measured lazily on the first click and cached; 0 means not yet measured, so a zero result is
	 * tried again next time, while a nonzero one is kept from then on.
	 */
	private int scrollViewHeight = 0;
	private int scrollViewMiddle = 0;
	private OnClickMenuItemListener listener;
	private int defaultPosition;
	private boolean showDivideLine = true;

	/**
	 * Colour resource ids are read on every recolour, so setters called after setMenuAdapter take
	 * effect from the next selection.
	 */
	private int SelectedBgColorId = android.R.color.white;
	private int SelectedTextColorId = R.color.color_1fd781;
	private int UnSelectedBgColorId = android.R.color.transparent;
	private int UnSelectedTextColorId = R.color.color_3f3f3f;

	public MyClassifyItemLayout(Context context) {
		this(context, null);
	}

	public MyClassifyItemLayout(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyClassifyItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}

	private void init(){
		inflater = LayoutInflater.from(mContext);
		// Inflated with no root and added as this layout's only child; the rows go into its tools
		// LinearLayout.
		view = inflater.inflate(R.layout.classify_view_layout, null);
		scrollView = (ScrollView) view.findViewById(R.id.tools_scrlllview);
		toolsLayout = (LinearLayout) view.findViewById(R.id.tools);
		addView(view);
	}

	public void setMenuList(String[] menuList){
		this.toolsList = menuList;
	}

	public void setMenuAdapter(){
		// Requires setMenuList first. Each row's id is its index, and the divider setting is read
		// only here. Rows are appended to toolsLayout without clearing it, so a second call adds
		// another set. The default position must be a valid index, so an empty list fails at the
		// final highlight.
		toolsTextViews = new TextView[toolsList.length];
		views = new View[toolsList.length];
		for (int i=0; i<toolsList.length; i++){
			View item = inflater.inflate(R.layout.item_classify_layout, null);
			item.setId(i);
			item.setOnClickListener(new MyOnClickListener(i));
			TextView textView = (TextView) item.findViewById(R.id.text);
			ImageView lineImg = (ImageView) item.findViewById(R.id.line);
			textView.setText(toolsList[i]);
			if(showDivideLine){
				lineImg.setVisibility(View.VISIBLE);
			}else {
				lineImg.setVisibility(View.GONE);
			}
			toolsLayout.addView(item);

			toolsTextViews[i] = textView;
			views[i] = item;
		}
		changeTextColor(defaultPosition);
	}

	class MyOnClickListener implements OnClickListener{
		private int position;
		public MyOnClickListener(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Recolours, centres and then notifies, all with the index captured when the row was
			// built.
			changeTextColor(position);
			changeTextLocation(position);
			if(listener != null){
				listener.OnClickMenu(position);
			}
		}
	}

	public void setDefaultSelectPosition(int defaultPosition){
		this.defaultPosition = defaultPosition;
	}

	public void setSelectViewBackground(int selectedBgColorId) {
		this.SelectedBgColorId = selectedBgColorId;
	}

	public void setSelectedTextColorId(int selectedTextColorId) {
		this.SelectedTextColorId = selectedTextColorId;
	}

	public void setUnSelectViewBackground(int unSelectedBgColorId) {
		this.UnSelectedBgColorId = unSelectedBgColorId;
	}

	public void setUnSelectedTextColorId(int unSelectedTextColorId) {
		this.UnSelectedTextColorId = unSelectedTextColorId;
	}

	public void setShowDivideLine(boolean showDivideLine){
		this.showDivideLine = showDivideLine;
	}

	private void changeTextColor(int position){
		// Every other row is reset before the chosen one is highlighted, so a single row shows the
		// selected colours.
		for (int i=0; i< toolsTextViews.length; i++){
			if(i == position){
				continue;
			}
			toolsTextViews[i].setBackgroundResource(UnSelectedBgColorId);
			toolsTextViews[i].setTextColor(mContext.getResources().getColor(UnSelectedTextColorId));
		}
		toolsTextViews[position].setBackgroundResource(SelectedBgColorId);
		toolsTextViews[position].setTextColor(mContext.getResources().getColor(SelectedTextColorId));

	}

	public void setOnClickMenuItemListener(OnClickMenuItemListener listener){
		this.listener = listener;
	}

	private void changeTextLocation(int position){
		// Scroll target that centres the row: its top, minus half the ScrollView height, plus half
		// the row height. With a 600 px ScrollView and a 100 px row at top 900, 900 - 300 + 50 =
		// 650, putting the row's centre at 950, the middle of the visible span 650 to 1250.
		int mViewTop = views[position].getTop() - getScrollViewMiddle() + getViewheight(views[position])/2;
		scrollView.smoothScrollTo(0, mViewTop);
	}

	private int getScrollViewMiddle(){
		if(scrollViewMiddle == 0){
			scrollViewMiddle = getScrollViewheight()/2;
		}
		return scrollViewMiddle;
	}

	private int getScrollViewheight(){
		if(scrollViewHeight == 0){
			scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
		}
		return scrollViewHeight;
	}

	private int getViewheight(View view){
		return view.getBottom() - view.getTop();
	}

	public interface OnClickMenuItemListener{
		void OnClickMenu(int position);
	}


}
