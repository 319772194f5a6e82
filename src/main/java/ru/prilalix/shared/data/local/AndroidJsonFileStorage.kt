/*
 * Keeps one text document in a file under the app's internal files directory, which is resolved on
 * first access. A missing or unreadable file reads as null, and a write goes through a .tmp file
 * that is renamed over the target.
 */
package ru.prilalix.shared.data.local

import ru.prilalix.shared.di.AndroidPlatformInfo
import java.io.File

internal class AndroidJsonFileStorage(private val fileName: String) : JsonFileStorage {
    private val cacheFile: File by lazy {
        val context = AndroidPlatformInfo.applicationContext
            ?: error("Application context is not initialized")
        File(context.filesDir, fileName)
    }

    override fun read(): String? =
        if (cacheFile.isFile) runCatching { cacheFile.readText() }.getOrNull() else null

    override fun write(content: String) {
        val tmp = File(cacheFile.parentFile, "$fileName.tmp")
        tmp.writeText(content)
        if (!tmp.renameTo(cacheFile)) {
            cacheFile.writeText(content)
            tmp.delete()
        }
    }
}
