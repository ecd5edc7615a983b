/*
 * Shows a short toast, doing nothing when either the context or the message is null.
 */
package com.bradano.bubugao.utils

import android.content.Context
import android.widget.Toast

object ToastUtil {

    fun showToast(context: Context?, str: String?) {
        if (context == null || str == null)
            return
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show()
    }

}
