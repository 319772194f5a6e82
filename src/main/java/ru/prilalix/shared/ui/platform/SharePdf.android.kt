/*
 * Shares PDF bytes through the system chooser. It writes them to a cache subfolder, turns the file
 * into a FileProvider content URI and starts an ACTION_SEND chooser that grants read access. An
 * attached activity is preferred as the context, with the application context as the fallback.
 */
package ru.prilalix.shared.ui.platform

import android.content.ClipData
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import ru.prilalix.shared.di.AndroidPlatformInfo

/**
 * Returns false when there is no context or when any step throws.
 */
fun shareOrSavePdf(bytes: ByteArray, fileName: String): Boolean {
    // The activity comes first so the chooser joins its task; falling back to the application
    // context is what makes the NEW_TASK flag below necessary.
    val context = AndroidPlatformInfo.activity
        ?: AndroidPlatformInfo.applicationContext
        ?: return false

    // Any exception becomes false, such as a failed file write, a path the FileProvider isn't
    // configured for, or no app able to handle the chooser.
    return runCatching {
        val dir = File(context.cacheDir, "ticket-pdf").apply { mkdirs() }
        // Reusing a fileName overwrites the earlier file.
        val file = File(dir, fileName)
        file.writeBytes(bytes)
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            // clipData lets the read grant reach the stream URI.
            clipData = ClipData.newRawUri(fileName, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(intent, "Сохранить PDF").apply {
            // Starting from a non-Activity context requires NEW_TASK.
            if (AndroidPlatformInfo.activity == null) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
        context.startActivity(chooser)
        true
    }.getOrDefault(false)
}
