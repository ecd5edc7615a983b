// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): a RecyclerView adapter over a list with one header and one footer row, item and child clicks and expandable items.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub sets no span lookup, so header and footer rows take one cell in a grid;
 * BaseQuickAdapter makes them span the full width.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int HEADER_VIEW = 0x00000111;
    public static final int FOOTER_VIEW = 0x00000333;

    protected Context mContext;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;
    protected int mLayoutResId;
    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public void remove(int position) {
        mData.remove(position);
        notifyItemRemoved(position + getHeaderLayoutCount());
        notifyItemRangeChanged(position + getHeaderLayoutCount(), mData.size() - position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        mOnItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getFooterLayoutCount() {
        return mFooterLayout == null || mFooterLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void addHeaderView(View header) {
        if (mHeaderLayout == null) mHeaderLayout = newRowLayout(header.getContext());
        mHeaderLayout.addView(header);
        if (mHeaderLayout.getChildCount() == 1) notifyItemInserted(0);
    }

    public void addFooterView(View footer) {
        if (mFooterLayout == null) mFooterLayout = newRowLayout(footer.getContext());
        mFooterLayout.addView(footer);
        if (mFooterLayout.getChildCount() == 1) notifyItemInserted(getHeaderLayoutCount() + mData.size());
    }

    private static LinearLayout newRowLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public int getItemCount() {
        // Only the header, data and footer are counted; BaseQuickAdapter also counts its empty
        // view and load-more row, which this stub does not have.
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        int header = getHeaderLayoutCount();
        if (position < header) return HEADER_VIEW;
        if (position - header >= mData.size()) return FOOTER_VIEW;
        return getDefItemViewType(position - header);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        View view;
        if (viewType == HEADER_VIEW) {
            view = detach(mHeaderLayout);
        } else if (viewType == FOOTER_VIEW) {
            view = detach(mFooterLayout);
        } else {
            view = mLayoutInflater.inflate(getLayoutId(viewType), parent, false);
        }
        // This stub always builds a plain BaseViewHolder and casts it to K; BaseQuickAdapter
        // creates the subclass K by reflection, so a custom holder type would fail here.
        final K holder = (K) new BaseViewHolder(view);
        holder.adapter = this;
        if (viewType != HEADER_VIEW && viewType != FOOTER_VIEW) {
            view.setOnClickListener(v -> {
                int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                if (mOnItemClickListener != null && position >= 0) mOnItemClickListener.onItemClick(this, v, position);
            });
        }
        return holder;
    }

    private static View detach(View view) {
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type != HEADER_VIEW && type != FOOTER_VIEW) convert(holder, mData.get(position - getHeaderLayoutCount()));
    }

    // Sub items go into mData, the caller's own list, right after their parent.

    /** Expands the item at the adapter position; returns the number of rows added. */
    public int expand(int position) {
        int pos = position - getHeaderLayoutCount();
        AbstractExpandableItem item = expandable(pos);
        if (item == null || item.isExpanded()) return 0;
        int count = insertSubItems(pos, item);
        item.setExpanded(true);
        notifyItemChanged(position);
        notifyItemRangeInserted(position + 1, count);
        return count;
    }

    /** Collapses the item at the adapter position; returns the number of rows removed. */
    public int collapse(int position) {
        int pos = position - getHeaderLayoutCount();
        AbstractExpandableItem item = expandable(pos);
        if (item == null || !item.isExpanded()) return 0;
        int count = shownSubItemCount(item);
        mData.subList(pos + 1, pos + 1 + count).clear();
        item.setExpanded(false);
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    /** Expands every item, sub items included. */
    public void expandAll() {
        for (int i = 0; i < mData.size(); i++) {
            AbstractExpandableItem item = expandable(i);
            if (item != null && !item.isExpanded()) {
                insertSubItems(i, item);
                item.setExpanded(true);
            }
        }
        notifyDataSetChanged();
    }

    private AbstractExpandableItem expandable(int pos) {
        if (pos < 0 || pos >= mData.size()) return null;
        Object item = mData.get(pos);
        // Only AbstractExpandableItem subclasses can expand here; BaseQuickAdapter accepts any
        // item implementing IExpandable.
        return item instanceof AbstractExpandableItem ? (AbstractExpandableItem) item : null;
    }

    @SuppressWarnings("unchecked")
    private int insertSubItems(int pos, AbstractExpandableItem item) {
        List<T> subItems = item.getSubItems();
        if (subItems == null) return 0;
        mData.addAll(pos + 1, subItems);
        int count = subItems.size();
        // a sub item that is expanded brings its own sub items along
        for (int i = subItems.size() - 1; i >= 0; i--) {
            Object sub = subItems.get(i);
            if (sub instanceof AbstractExpandableItem && ((AbstractExpandableItem) sub).isExpanded()) {
                count += insertSubItems(pos + 1 + i, (AbstractExpandableItem) sub);
            }
        }
        return count;
    }

    private int shownSubItemCount(AbstractExpandableItem item) {
        List<?> subItems = item.getSubItems();
        if (!item.isExpanded() || subItems == null) return 0;
        int count = subItems.size();
        for (Object sub : subItems) {
            if (sub instanceof AbstractExpandableItem) count += shownSubItemCount((AbstractExpandableItem) sub);
        }
        return count;
    }
}
