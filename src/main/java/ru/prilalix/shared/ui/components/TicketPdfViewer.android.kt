/*
 * Renders ticket PDF bytes into one Compose ImageBitmap per page. The application context in
 * AndroidPlatformInfo must be set before the call. A temporary copy of the bytes in its cache
 * directory is read page by page into white bitmaps at twice the page size, and the copy is
 * removed afterwards.
 */
package ru.prilalix.shared.ui.components

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import java.io.File
import ru.prilalix.shared.di.AndroidPlatformInfo

fun loadTicketPdfPages(pdfBytes: ByteArray): List<ImageBitmap> {
    val context = AndroidPlatformInfo.applicationContext
        ?: error("AndroidPlatformInfo.applicationContext is not set")

    val cacheDir = context.cacheDir
        ?: error("AndroidPlatformInfo.applicationContext is not set")

    return renderPdfPages(cacheDir, pdfBytes)
        .map { it.asImageBitmap() }
}

private fun renderPdfPages(cacheDir: File, pdfBytes: ByteArray): List<Bitmap> {
    // PdfRenderer reads from a file descriptor rather than a byte array, so the bytes are written
    // to a temp file first.
    val tmpFile = File.createTempFile("fan-ticket-", ".pdf", cacheDir)
    return try {
        tmpFile.writeBytes(pdfBytes)
        ParcelFileDescriptor.open(tmpFile, ParcelFileDescriptor.MODE_READ_ONLY).use { descriptor ->
            PdfRenderer(descriptor).use { renderer ->
                buildList {
                    for (pageIndex in 0 until renderer.pageCount) {
                        // Each page is closed by use before the next one opens, because
                        // PdfRenderer allows only one open page at a time.
                        renderer.openPage(pageIndex).use { page ->
                            val scale = 2
                            // The bitmap is twice the page size in each dimension, so a 300×400
                            // page gives a 600×800 bitmap.
                            val bitmap = Bitmap.createBitmap(
                                page.width * scale,
                                page.height * scale,
                                Bitmap.Config.ARGB_8888
                            )
                            bitmap.eraseColor(Color.WHITE)
                            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            add(bitmap)
                        }
                    }
                }
            }
        }
    } finally {
        // This runs after the descriptor and renderer are closed, and also when writing or
        // rendering throws.
        tmpFile.delete()
    }
}
