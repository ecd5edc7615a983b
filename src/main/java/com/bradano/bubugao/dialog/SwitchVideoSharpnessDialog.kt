/*
 * Lets the user pick a video resolution from a list. initList must be called before show(): it
 * sets the content view, fills the list with each MediaAddress's resolvingPower text and sizes the
 * window to half the screen width. Tapping a row closes the dialog and reports the row's position
 * to the caller.
 */
package com.bradano.bubugao.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.ListView

import com.bradano.bubugao.R
import com.bradano.bubugao.bean.MediaAddress

/*
* 视频清晰度选择
* */
class SwitchVideoSharpnessDialog constructor(context: Context) : Dialog(context, R.style.SwitchVideoSharpnessStyle) {

    /**
     * Rows follow the order of addressList, so the position passed to itemClick is an index into
     * that list.
     */
    fun initList(addressList: List<MediaAddress>, itemClick: (position: Int) -> Unit) {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_switch_video_sharpness, null)
        val listView = dialogView.findViewById<ListView>(R.id.listView)
        setContentView(dialogView)
        val adapter = ArrayAdapter<String>(context, R.layout.item_switch_video_sharpness_dialog, addressList.map { it.resolvingPower })
        listView.adapter = adapter
        listView.setOnItemClickListener { parent, view, position, id ->
            dismiss()
            itemClick(position)
        }

        val window = window!!
        val layoutParams = window.attributes
        // A 1080-pixel-wide screen gives a width of 540 pixels.
        layoutParams.width = (context.resources.displayMetrics.widthPixels * 0.5).toInt()
        window.attributes = layoutParams
    }

}
