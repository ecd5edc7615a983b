/*
 * File helpers that create a directory on demand and resolve a Uri to a filesystem path.
 */
package com.bradano.bubugao.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File

object FileUtil {

    /**
     * 目录不存在就创建，返回目录路径
     */
    fun checkDirPath(dirPath: String): String {
        val dir = File(dirPath)
        if (!dir.exists()) dir.mkdirs()
        return dirPath
    }

    /**
     * 由 Uri 得到文件的真实路径
     */
    fun getRealFilePathFromUri(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme == null || uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        var path: String? = null
        // Other Uris are queried for the DATA column. The result is null when there is no cursor,
        // no row or no such column, and use closes the cursor.
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.ImageColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) {
                val index = it.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                if (index > -1) path = it.getString(index)
            }
        }
        return path
    }
}
