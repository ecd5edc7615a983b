/*
 * Base for RecyclerView adapters that use one item layout. onCreateViewHolder inflates layoutId,
 * and onBindViewHolder wires the item click before it hands the item to the subclass's convert.
 * ViewHolder offers short lookups and setters that convert uses to fill the row.
 */
package com.bradano.bubugao.adapter

import android.content.Context
import android.support.annotation.IdRes
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide

/**
 * RecyclerView适配器的基类：一种条目布局，子类在 [convert] 中绑定数据
 */
abstract class BaseRvAdapter<T>(protected val context: Context, @LayoutRes private val layoutId: Int,
                                protected var dataList: List<T>) : RecyclerView.Adapter<BaseRvAdapter.ViewHolder>() {

    var onItemClickListener: OnItemClickListener? = null
        /**
         * Renamed on the JVM so the generated setter does not clash with the explicit
         * setOnItemClickListener below.
         */
        @JvmName("putOnItemClickListener") set

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    abstract fun convert(holder: ViewHolder, data: T, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Set before convert runs, so a subclass that sets its own listener on itemView in convert
        // replaces this one. The position is the one at bind time.
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(it, position) }
        convert(holder, dataList[position], position)
    }

    override fun getItemCount(): Int = dataList.size

    interface OnItemClickListener {
        fun onItemClick(itemView: View, position: Int)

        fun onItemChildClick(childView: View, position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun getView(@IdRes id: Int): View = itemView.findViewById(id)

        /**
         * Renamed because both getView overloads take one Int and would erase to the same JVM
         * signature. The view type is inferred at the call site.
         */
        @JvmName("getTypedView")
        fun <V : View> getView(@IdRes id: Int): V = itemView.findViewById(id)

        fun setText(@IdRes id: Int, text: CharSequence?) {
            getView<TextView>(id).text = text
        }

        fun setImageRes(context: Context, url: String?, @IdRes id: Int) {
            Glide.with(context).load(url).into(getView<ImageView>(id))
        }
    }
}
