/*
 * Stores byte blobs as separate files in a named subdirectory of the app's internal files
 * directory, which is resolved from the application context on first use. Each operation goes
 * through fileFor, so an empty name or one containing a slash or backslash makes read return null
 * and turns write and delete into no-ops. Writes go through a .tmp file, and listing hides names
 * ending in .tmp.
 */
package ru.prilalix.shared.data.local

import ru.prilalix.shared.di.AndroidPlatformInfo
import java.io.File
import java.io.IOException

internal class AndroidBinaryDirStorage(private val dirName: String) : BinaryDirStorage {
    private val dir: File by lazy {
        val ctx = AndroidPlatformInfo.applicationContext
            ?: error("Application context is not initialized")
        File(ctx.filesDir, dirName).apply { mkdirs() }
    }

    override fun read(fileName: String): ByteArray? {
        val file = fileFor(fileName) ?: return null
        // A read that throws is reported as null, just like a missing file.
        return if (file.isFile) runCatching { file.readBytes() }.getOrNull() else null
    }

    @Throws(IOException::class)
    override fun write(fileName: String, bytes: ByteArray) {
        val file = fileFor(fileName) ?: return
        dir.mkdirs()
        // Write to a temp file first so a partial write never replaces the existing file.
        val tmp = File(dir, "$fileName.tmp")
        tmp.writeBytes(bytes)
        // If the rename fails, the bytes are written straight over the target and the temp file is
        // removed.
        if (!tmp.renameTo(file)) {
            file.writeBytes(bytes)
            tmp.delete()
        }
    }

    override fun delete(fileName: String) {
        fileFor(fileName)?.delete()
    }

    override fun listFileNames(): Set<String> {
        val files = dir.listFiles() ?: return emptySet()
        return files.filter { it.isFile && !it.name.endsWith(".tmp") }
            .map { it.name }
            .toSet()
    }

    // Only plain names inside the storage directory are accepted.
    private fun fileFor(fileName: String): File? {
        if (fileName.isEmpty() || fileName.contains('/') || fileName.contains('\\')) return null
        return File(dir, fileName)
    }
}
