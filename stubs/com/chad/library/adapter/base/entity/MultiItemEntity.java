// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served): the item type an item of a BaseMultiItemQuickAdapter gives.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
