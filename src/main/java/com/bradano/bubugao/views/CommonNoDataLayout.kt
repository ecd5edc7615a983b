/*
 * Placeholder shown when there is no data: a ConstraintLayout that inflates an image and a text
 * child into itself and styles them from four XML attributes, falling back to the defaults held in
 * the fields. Only the attribute constructor exists, so the view is built from XML, and iv and tv
 * stay public for later changes.
 */
package com.bradano.bubugao.views

import android.content.Context
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.bradano.bubugao.R

/**
 * 无数据的占位图
 */

class CommonNoDataLayout(context: Context, attrs: AttributeSet) :
    ConstraintLayout(context, attrs) {

    var iv: ImageView
    var tv: TextView

    private var noDataText: String? = null
    private var noDataTextColor = Color.parseColor("#999999")
    private var noDataImage = R.mipmap.pic_common_no_data
    private var noDataTextSize: Float = 14f

    init {

        val obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CommonNoDataLayout)
        noDataText = obtainStyledAttributes.getString(R.styleable.CommonNoDataLayout_noDataText)
        noDataTextColor =
                obtainStyledAttributes.getColor(R.styleable.CommonNoDataLayout_noDataTextColor, Color.parseColor("#999999"))
        // getDimension returns pixels, so the default is converted too and setTextSize uses
        // COMPLEX_UNIT_PX to avoid scaling twice. At scaledDensity 3, 14sp gives 14*3+0.5=42.5,
        // truncated to 42.
        noDataTextSize = obtainStyledAttributes.getDimension(R.styleable.CommonNoDataLayout_noDataTextSize, sp2px(14f).toFloat())
        noDataImage =
                obtainStyledAttributes.getResourceId(R.styleable.CommonNoDataLayout_noDataImage,
                        R.mipmap.pic_common_no_data)
        obtainStyledAttributes.recycle()

        LayoutInflater.from(context).inflate(R.layout.layout_common_no_data, this)
        iv = findViewById(R.id.ivNoData)
        tv = findViewById(R.id.tvNoData)

        // Without the attribute, the text from the inflated layout is kept.
        if (noDataText != null) tv.text = noDataText
        tv.setTextColor(noDataTextColor)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, noDataTextSize)
        iv.setImageResource(noDataImage)

    }

    private fun dp2px(dp: Float): Int {
        val densityDpi = context.resources.displayMetrics.density
        return (dp * densityDpi + 0.5f).toInt()
    }

    private fun sp2px(sp: Float): Int {
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        return (sp * scaledDensity + 0.5f).toInt()
    }

}
