/*
 * Provides a full-width comment input dialog, aligned to the bottom of the screen, that keeps its
 * draft between showings. A text watcher copies every edit into content and switches the send
 * button between an enabled accent state and a disabled gray state, depending on whether the
 * trimmed text is empty. The send button hands the text to the listener and clears the field,
 * which fires the watcher again and resets content. On show, a non-blank content is written back
 * into the field with the cursor at the end. On dismiss, the listener is told and the soft
 * keyboard is hidden.
 */
package com.bradano.bubugao.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText

import com.coorchice.library.SuperTextView
import com.bradano.bubugao.R
import com.bradano.bubugao.utils.SoftInputUtil

class CourseCommentInputDialog(context: Context) : Dialog(context, R.style.CommentInputDialog) {

    interface OnInputDialogListener {
        fun onDismiss(dialogInterface: DialogInterface)

        fun onShow(dialogInterface: DialogInterface)

        fun onSendClick(str: String)

        fun onTextChangeListener(str: String)
    }

    /**
     * Runs before the initializers of content and listener below, so it only registers callbacks
     * that read those properties later and never touches the properties directly.
     */
    init {
        setContentView(R.layout.dialog_course_comment_input)

        setCancelable(true)

        setCanceledOnTouchOutside(true)

        val window = window
        if (window != null) {
            val layoutParams = window.attributes
            if (layoutParams != null) {
                layoutParams.gravity = Gravity.BOTTOM
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                layoutParams.windowAnimations = R.style.AnimationChooseImage
            }
        }
        findViewById<SuperTextView>(R.id.stvSend).setOnClickListener {
            listener?.onSendClick(findViewById<EditText>(R.id.etContent).text.toString())
            // Clearing the field fires afterTextChanged with an empty string, which sets content
            // to empty and disables the send button.
            findViewById<EditText>(R.id.etContent).setText("")
        }

        findViewById<EditText>(R.id.etContent).apply {
            //设置多行
            inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
            gravity = Gravity.TOP
            isSingleLine = false
            setHorizontallyScrolling(false)
        }
        findViewById<EditText>(R.id.etContent).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                listener?.onTextChangeListener("$s")
                content = "$s"
                // Whitespace-only input counts as empty: "  " trims to "", so the button stays
                // gray and disabled.
                if ("$s".trim().isNotEmpty()) {
                    findViewById<SuperTextView>(R.id.stvSend)
                        .setPressBgColor(ContextCompat.getColor(context, R.color.color_main_darker))
                    findViewById<SuperTextView>(R.id.stvSend)
                        .setEnabled(true)
                    findViewById<SuperTextView>(R.id.stvSend)
                        .setSolid(ContextCompat.getColor(context, R.color.colorAccent))
                } else {
                    findViewById<SuperTextView>(R.id.stvSend).setPressBgColor(ContextCompat.getColor(context, R.color.colorGrayCC))
                    findViewById<SuperTextView>(R.id.stvSend).setEnabled(false)
                    findViewById<SuperTextView>(R.id.stvSend).setSolid(ContextCompat.getColor(context, R.color.colorGrayCC))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // nothing
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // nothing
            }

        })

        setOnShowListener {
            listener?.onShow(it)

            // Only a non-blank draft is restored; the setText below also fires the watcher, which
            // stores the same text back into content.
            if (content.isNullOrBlank().not()) {
                findViewById<SuperTextView>(R.id.stvSend)
                    .setPressBgColor(ContextCompat.getColor(context, R.color.color_main_darker))
                findViewById<SuperTextView>(R.id.stvSend)
                    .setEnabled(true)
                findViewById<SuperTextView>(R.id.stvSend)
                    .setSolid(ContextCompat.getColor(context, R.color.colorAccent))
                findViewById<EditText>(R.id.etContent).apply {
                    isFocusable = true
                    requestFocus()
                    setText(content)
                    // Places the cursor after the last restored character, for example index 5 for
                    // a five-character draft.
                    setSelection(content!!.length)
                }
            }
        }

        setOnDismissListener {
            listener?.onDismiss(it)
            SoftInputUtil.hideSoftInput(context, findViewById<EditText>(R.id.etContent))
        }

    }

    /**
     * 已输入的内容，再次显示时复原
     */
    var content: String? = null

    var listener: OnInputDialogListener? = null
}
