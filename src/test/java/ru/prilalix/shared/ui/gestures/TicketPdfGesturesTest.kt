/*
 * Checks the pure zoom rules for a ticket PDF: how a pinch or a double tap changes the scale, when
 * two taps count as a double tap, and how the content shifts so the tapped point stays put. It
 * also checks when zoom, extra fingers or a third value block the pager and the dismiss gesture.
 */
package ru.prilalix.shared.ui.gestures

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.prilalix.shared.ui.gestures.TicketPdfGestures as G

class TicketPdfGesturesTest {
    @Test
    fun zoomLimitsAndWhatZoomBlocks() {
        // The scale is the product of the two values held to 1..4, so 2 × 10 clamps to 4 and 2 ×
        // 0.1 clamps to 1.
        assertEquals(4f, G.nextScale(2f, 10f))
        assertEquals(1f, G.nextScale(2f, 0.1f))
        assertEquals(2.5f, G.scaleAfterDoubleTap(1f))
        assertEquals(1f, G.scaleAfterDoubleTap(2.5f))
        // A scale just above 1, such as 1.005, still counts as unzoomed and leaves the pager free.
        assertFalse(G.isZoomed(1.005f))
        assertTrue(G.pagerScrollEnabled(1.005f, 1, 0f))
        assertFalse(G.pagerScrollEnabled(1.5f, 1, 0f))
        assertFalse(G.pagerScrollEnabled(1f, 2, 0f))
        assertFalse(G.pagerScrollEnabled(1f, 1, 12f))
        assertTrue(G.dismissEnabled(1f, 1))
        assertFalse(G.dismissEnabled(1f, 2))
        assertFalse(G.dismissEnabled(2f, 1))
    }

    @Test
    fun doubleTapNeedsTwoCloseStillTapsInTime() {
        // Only these five inputs vary. By the cases below, a first tap must exist and the second
        // tap must come between 40 and 300 ms after it. It must also land within 24 px, with no
        // second pointer and no more than 8 px of drag.
        fun commit(prevAt: Long = 1_000, at: Long = 1_200, to: Offset = Offset(20f, 10f), second: Boolean = false, drag: Float = 0f) =
            G.shouldCommitDoubleTap(prevAt, Offset(10f, 10f), at, to, 300, 40, 24f, second, drag, 8f)
        assertTrue(commit())
        assertFalse("no first tap", commit(prevAt = 0))
        assertFalse("too soon", commit(at = 1_020))
        assertFalse("too late", commit(at = 1_301))
        assertFalse("too far", commit(to = Offset(40f, 10f)))
        assertFalse("a pinch", commit(second = true))
        assertFalse("a drag", commit(drag = 9f))
    }

    @Test
    fun doubleTapZoomKeepsTheTappedPointAndUnzoomRecenters() {
        val viewport = Size(400f, 800f)
        // The tap is 100 px right of the 400 px viewport's centre, so at 2.5× the shift is -(300 −
        // 200) × (2.5 − 1) = -150, which keeps that point under the finger; the tap's y is on the
        // centre, so y stays 0.
        assertEquals(Offset(-150f, 0f), G.offsetAfterDoubleTap(Offset(300f, 400f), viewport, 1f, 2.5f, Offset.Zero))
        assertEquals(Offset.Zero, G.offsetAfterDoubleTap(Offset(300f, 400f), viewport, 2.5f, 1f, Offset(-150f, 0f)))
    }
}
