/*
 * Relays a CourseCommentInputDialog's events to a CourseCommentsFragment. Typed text is mirrored
 * into the fragment's add-comment views, and the keyboard is requested once the dialog shows. A
 * send closes the dialog and posts the text against mGoodsDetail.
 */
package com.bradano.bubugao.components.course

import android.content.DialogInterface
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.bradano.bubugao.R
import com.bradano.bubugao.dialog.CourseCommentInputDialog
import com.bradano.bubugao.utils.SoftInputUtil

class CourseCommentsFragmentOnFragmentFirstVisibleClosure(private val fragment: CourseCommentsFragment) :
    CourseCommentInputDialog.OnInputDialogListener {
    override fun onTextChangeListener(str: String) {
        // view!! requires the fragment's view to exist whenever text changes.
        fragment.view!!.findViewById<SuperTextView>(R.id.stvAddComment).text = str
        // The header's matching view is updated only when mHeadView is set.
        fragment.mHeadView?.let { it.findViewById<TextView>(R.id.stvAddComment).text = str }
    }

    override fun onShow(dialogInterface: DialogInterface) {
        // The keyboard request is posted to the activity's decor view to run 100 ms later, not
        // inside onShow.
        fragment.requireActivity().window.decorView.postDelayed({
            SoftInputUtil.showSoftInput(
                fragment.requireContext()
            )
        }, 100)
    }

    override fun onDismiss(dialogInterface: DialogInterface) {

    }

    override fun onSendClick(str: String) {
        // The dialog is dismissed before addComment runs.
        fragment.mCommentInputDialog.dismiss()
        fragment.addComment(fragment.mGoodsDetail, str)
    }
}
