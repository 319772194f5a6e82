package ru.prilalix.stubs.host

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.awt.image.BufferedImage
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * STAND-IN for the device's native PDF renderer behind android.graphics.pdf.PdfRenderer, which Robolectric, the app's
 * host here, does not have. These shadows (registered for every run in robolectric.properties) open the descriptor's
 * bytes with PDFBox and do only what the ticket viewer calls: the page count, opening and closing pages and the
 * document, a page's size in points (its media box), and drawing a page over a Bitmap at the bitmap's size.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer

    lateinit var document: PDDocument
        private set

    /**
     * Android's PdfRenderer takes ownership of the descriptor and closes it with the renderer,
     * while this shadow never closes it.
     */
    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        // The descriptor stays open: its owner closes it.
        document = Loader.loadPDF(FileInputStream(input.fileDescriptor).readBytes())
    }

    @Implementation
    protected fun getPageCount(): Int = document.numberOfPages

    /**
     * Android's openPage throws when a page is still open or the index is outside the document,
     * but this one checks neither.
     */
    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, realRenderer),
        ClassParameter.from(Int::class.javaPrimitiveType, index),
    )

    @Implementation
    protected fun close() = document.close()
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var renderer: ShadowPdfRenderer
    private var index = 0

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        this.renderer = Shadow.extract(renderer)
        this.index = index
    }

    @Implementation
    protected fun getWidth(): Int = renderer.document.getPage(index).mediaBox.width.toInt()

    @Implementation
    protected fun getHeight(): Int = renderer.document.getPage(index).mediaBox.height.toInt()

    /** Draws the page over what [destination] holds, as the device does: unpainted areas keep their pixels. */
    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        // destClip, transform and renderMode are ignored here, though Android's render applies
        // them; the page is always scaled to the bitmap's width.
        val (width, height) = destination.width to destination.height
        val page = PDFRenderer(renderer.document).renderImage(index, width / getWidth().toFloat(), ImageType.ARGB)
        val pixels = IntArray(width * height).also { destination.getPixels(it, 0, width, 0, 0, width, height) }
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB).apply { setRGB(0, 0, width, height, pixels, 0, width) }
        image.createGraphics().run {
            drawImage(page, 0, 0, width, height, null)
            dispose()
        }
        image.getRGB(0, 0, width, height, pixels, 0, width)
        destination.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    @Implementation
    protected fun close() = Unit
}
