/*
 * Returns the absolute path of the application's internal files directory.
 */
package com.bradano.bubugao.utils

import com.bradano.bubugao.AppApplication

object PathUtils {

    /**
     * 应用内部文件目录：/data/data/包名/files
     */
    fun getInternalAppFilesPath(): String = AppApplication.applicationContext().filesDir.absolutePath
}
