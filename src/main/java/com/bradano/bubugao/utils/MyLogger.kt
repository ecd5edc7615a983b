/*
 * Logs messages at info level under one fixed tag.
 */
package com.bradano.bubugao.utils

import android.util.Log

object MyLogger {
    private const val TAG = "MyLogger"

    fun info(message: String) {
        Log.i(TAG, message)
    }
}
