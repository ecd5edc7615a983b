/*
 * Places a phone call directly, or asks for the CALL_PHONE permission when it is missing.
 */
package com.bradano.bubugao.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object PermissionUtils {
    private const val REQUEST_CALL_PHONE = 200

    /**
     * 拨打电话，没有权限时先申请权限
     */
    fun dial(activity: Activity, phone: String?) {
        // Null, empty or blank numbers do nothing.
        if (phone.isNullOrBlank()) return
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Returns after asking. Nothing here handles the result for request code 200, so the
            // call is placed only when dial runs again after the permission is granted.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CALL_PHONE), REQUEST_CALL_PHONE)
            return
        }
        activity.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$phone")))
    }
}
